/*
 * Shows a list of community photo albums kept in the shared ApplicationData album list, and
 * fetches them from the server only when that list is empty. onCreate binds the views, sets up the
 * toolbar and, if the cache is empty, starts AlbumsLoadTask. That task posts the shop email from
 * the launching intent as JSON on a worker thread and hands the parsed albums back on the UI
 * thread. A non-empty result replaces the cache and rebuilds the list. onResume rebuilds the list
 * from the cache whenever it holds albums, so a later visit reuses the earlier result without a
 * request. Tapping a row opens CommunityAlbumView for that album.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityAlbum;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommunityAlbumsActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; it is null until then.
     */
    @BindView(R.id.community_albums_list)
    ListView community_albums_list;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Static, so every instance of this screen shares it, and each onCreate replaces it with a
     * fresh Calendar.
     */
    public static Calendar cal;
    /**
     * Kept so that onDestroy can reach the task's dialog; it stays null when the cache already had
     * albums and no task was started.
     */
    private AlbumsLoadTask albumsLoadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_albums_layout);
        // If binding fails, finish() only asks for the screen to close, so the rest of onCreate
        // still runs.
        try{
            ButterKnife.bind(CommunityAlbumsActivity.this);
        }catch (Exception e){
            finish();
        }
        setupToolbar();
        cal = Calendar.getInstance();
        // On a first visit onResume runs right after this and finds the cache still empty, so the
        // list is filled later by the task's onAlbumsLoaded.
        if (ApplicationData.INSTANCE.getCommunityAlbums().size() == 0) {
            albumsLoadTask = new AlbumsLoadTask(CommunityAlbumsActivity.this);
            albumsLoadTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a return to the screen and a new instance created after an earlier load, when no
        // task is started.
        if(ApplicationData.INSTANCE.getCommunityAlbums().size()>0){
            populateAlbumList();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity goes away avoids Android's
        // leaked-window error for a window tied to this activity.
        if (albumsLoadTask != null && albumsLoadTask.progressDialog.isShowing()) {
            albumsLoadTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Each call makes a new adapter, which copies the cache, so later changes to the cache appear
     * only when this runs again.
     */
    private void populateAlbumList(){
        AlbumsAdapter adapter = new AlbumsAdapter(this,ApplicationData.INSTANCE.getCommunityAlbums());
        community_albums_list.setAdapter(adapter);
    }

    /**
     * Hides the app logo, installs the toolbar as the action bar with a custom up arrow and sets a
     * white title.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Community Albums</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    /**
     * Returns true for every item, so all menu selections count as handled, and only the home (up)
     * item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    /**
     * The result has three meanings: a filled list for statuscode 200, an empty list for
     * statuscode 500, and null for any other code or any failure, which closes the screen.
     */
    private class AlbumsLoadTask extends AsyncTask<Void, Void, ArrayList<CommunityAlbum>> {
        /**
         * Built with the activity as its context when the task object is created, on the UI thread
         * in onCreate.
         */
        private ProgressDialog progressDialog = new ProgressDialog(CommunityAlbumsActivity.this);
        private AlbumsLoadTask(Context context) {

        }
        @Override
        protected void onPreExecute() {
            // show() comes first so that the custom layout set next replaces the default progress
            // content the dialog builds when it is shown.
            progressDialog.show();
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView asynTaskMsg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            asynTaskMsg.setText("Loading albums, please wait...");
        }


        @Override
        protected ArrayList<CommunityAlbum> doInBackground(Void... arg0) {
            // Runs on a worker thread; the client's connection manager is shut down in the finally
            // block on every path.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.GET_COMMUNITY_ALBUMS);
            String result;
            JSONObject jsonRequest = new JSONObject();
            try {
                // Android's JSONObject.put removes the key when the value is null, so a missing
                // "ShopEmail" extra sends an empty object.
                jsonRequest.put("adminID", getIntent().getStringExtra("ShopEmail"));
                result = jsonRequest.toString();
                StringEntity entity = new StringEntity(result, "UTF8");
                httpPost.setEntity(entity);
                httpPost.setHeader("Content-type", "application/json");
                // Network errors thrown here are caught by the outer catch and turn into null.
                HttpResponse response = httpClient.execute(httpPost);
                if (response != null) {
                    try {
                        result = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(result);
                        // statuscode is a field in the JSON body, not the HTTP status; with 200,
                        // Gson maps the "output" array, so three entries become a list of three
                        // albums.
                        if (jsonObject.getInt("statuscode") == 200) {
                            CommunityAlbum[] albums = new GsonBuilder().create().fromJson(jsonObject.getJSONArray("output").toString(), CommunityAlbum[].class);
                            return new ArrayList<>(Arrays.asList(albums));
                        } else if (jsonObject.getInt("statuscode") == 500) {
                            return new ArrayList<>();
                        } else
                            return null;
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs after the return value has been computed, so the result is kept even though
                // the client is closed.
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CommunityAlbum> albums) {
            onAlbumsLoaded(albums);
        }

        protected void onAlbumsLoaded(ArrayList<CommunityAlbum> albums) {
            // The result is used even when the progress dialog was cancelled with back; a closing
            // screen uses nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // isDestroyed needs API level 17 or later.
            if (isFinishing() || isDestroyed())
                return;
            if (albums != null) {
                // An empty result leaves the cache untouched, so a later visit will load again.
                if (albums.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No albums available now", Toast.LENGTH_SHORT).show();
                }//No albums
                else {
                    // Clearing and then adding replaces the contents of the shared list object in
                    // place rather than swapping in a new list.
                    ApplicationData.INSTANCE.getCommunityAlbums().clear();
                    ApplicationData.INSTANCE.getCommunityAlbums().addAll(albums);
                    populateAlbumList();
                }
            }//Albums list not null
            else {
                finish();//Activity finished only when albums is explicitly set to null
            }
        }//onAlbumsLoaded
    }//AlbumsLoadTask

    /**
     * Binds each album to a row that shows its name, description, updated date, image count and
     * first image as thumbnail.
     */
    private class AlbumsAdapter extends BaseAdapter {

        class AlbumViewHolder {
            MarqueeTextView name;
            AppCompatImageView icon;
            TextView description;
            TextView updatedAt;
            TextView imageCount;
        }

        private LayoutInflater inflater;
        /**
         * The adapter's own copy, filled in the constructor, so changes to the cache after
         * construction do not alter the rows.
         */
        private ArrayList<CommunityAlbum> albums = new ArrayList<>();
        private ImageLoader imageLoader;

        /**
         * Each adapter builds its own ImageLoader, so every populateAlbumList call creates a new
         * one.
         */
        private AlbumsAdapter(Activity context,ArrayList<CommunityAlbum> albums){
            this.albums.clear();
            this.albums.addAll(albums);
            this.imageLoader = new ImageLoader(CommunityAlbumsActivity.this);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            // Inflates and looks up child views only for a new row; a recycled row gets its views
            // back from the holder stored in its tag.
            if (convertView == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) CommunityAlbumsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent ignores the root element's own layout width and
                // height, so the ListView applies its default row params.
                convertView = inflater.inflate(R.layout.community_album_list_item, null);
                holder = new AlbumViewHolder();
                holder.name = (MarqueeTextView) convertView.findViewById(R.id.community_album_name);
                holder.icon = (AppCompatImageView) convertView.findViewById(R.id.community_album_icon);
                holder.description = (TextView) convertView.findViewById(R.id.community_album_description);
                holder.updatedAt = (TextView) convertView.findViewById(R.id.community_album_updated_at);
                holder.imageCount = (TextView) convertView.findViewById(R.id.community_album_image_count);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            final CommunityAlbum album = albums.get(position);
            holder.name.setText(album.getAlbumName());
            holder.description.setText(album.getDescription());
            // Formats the album's parsed updated date with the shared display format in Constants.
            holder.updatedAt.setText(Constants.Formats.DATE_MONTH_DISPLAY_FORMAT.format(album.getUpdatedDateFormatted()));
            // Counts the album's images, so an album with 12 images shows "12 pics".
            holder.imageCount.setText(album.getAlbumImagesAsList().size()+" pics");
            // The thumbnail is the album's first image; an empty album has none. Without
            // write-storage permission it loads through Glide with its disk cache; with the
            // permission, through ImageLoader.
            if (album.getAlbumImagesAsList().size() == 0) {
                // A recycled row could still hold the previous album's thumbnail, so it is
                // cleared.
                holder.icon.setImageDrawable(null);
            }
            else if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
                // Loading through the application context ties the Glide request to the app's
                // lifecycle rather than to this activity.
                Glide.with(getApplicationContext()).load(album.getAlbumImagesAsList().get(0).getAlbumImageUrl()).apply(options).into(holder.icon);
            }
            else {
                imageLoader.DisplayImage(album.getAlbumImagesAsList().get(0).getAlbumImageUrl(), holder.icon);
            }
            // The listener is set again on every bind so that a recycled row opens the album it
            // now shows; album is final so the listener can capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommunityAlbumsActivity.this,CommunityAlbumView.class);
                    intent.putExtra("ID",album.getID());
                    intent.putExtra("albumName",album.getAlbumName());
                    intent.putExtra("description",album.getDescription());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
