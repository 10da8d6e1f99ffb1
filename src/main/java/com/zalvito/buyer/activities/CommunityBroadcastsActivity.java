/*
 * Shows the broadcast messages a community sent to the current resident as a list of expandable
 * cards. onCreate needs a non-empty "communityEmail" extra, binds the views, sets up the toolbar
 * and starts LoadBroadcastsTask, and the refresh menu item starts another one. The task posts the
 * resident and community emails taken from ApplicationData and fills broadcastMessages from the
 * reply's "output" array on a background thread. onPostExecute then hands that list to
 * showBroadcasts, which sorts it newest first and wraps a copy in BroadcastsAdapter. Each
 * message's expanded flag lives on the BroadcastMessage itself, so recycled rows redraw in the
 * state the user left them in.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.BroadcastMessage;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityBroadcastsActivity extends AppCompatActivity {
    @BindView(R.id.broadcast_messages_list)
    ListView broadcast_messages_list;
    @BindView(R.id.broadcast_messages_empty)
    MarqueeTextView broadcast_messages_empty;

    /**
     * Filled only by LoadBroadcastsTask.doInBackground and read by onPostExecute; when a load
     * fails it keeps its previous contents, which are then shown again.
     */
    private ArrayList<BroadcastMessage> broadcastMessages = new ArrayList<>();
    /**
     * Receives the launch extra and is checked for null or empty in onCreate; the request in
     * LoadBroadcastsTask declares its own local of the same name, taken from
     * ApplicationData.myCommunity, so this value is not what gets sent.
     */
    private String communityEmail = "";
    private ImageLoader imageLoader;
    private BroadcastsAdapter broadcastsAdapter;
    /**
     * One static Calendar shared by every row; getView sets it from a message's date just before
     * formatting, so it carries nothing from one call to the next.
     */
    public static Calendar calendar;
    /**
     * Points to the dialog of the most recently started load so onDestroy can dismiss it; each
     * refresh replaces it with the new task's dialog.
     */
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_messages_layout);

        calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        communityEmail = getIntent().getStringExtra("communityEmail");
        if (communityEmail == null || communityEmail.isEmpty()) {
            // finish() only schedules the close, so return here so the task is not started.
            finish();
            return;
        }

        imageLoader = new ImageLoader(this);
        setActionBarView();
        new LoadBroadcastsTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a progress dialog that is still visible from outliving its window
        // when the screen closes during a load.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Hides the toolbar's logo image, turns on the up arrow with a custom drawable, and sets the
     * title through an HTML font tag so it renders in that color.
     */
    public void setActionBarView() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        ImageView imageView = (ImageView)toolbar.findViewById(R.id.toolbar_app_logo);
        imageView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Notifications</font>"));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /*
            * call method on menu click based on menu id
            * */
            case R.id.menu_item_refresh:
                // Each tap starts a new, independent task with its own dialog; earlier tasks keep
                // running and each one redraws the list when it finishes.
                new LoadBroadcastsTask(this).execute();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps its own copy of the messages given at construction, so later changes to
     * broadcastMessages reach the screen only when showBroadcasts builds a new adapter.
     */
    private class BroadcastsAdapter extends BaseAdapter {
        private ArrayList<BroadcastMessage> messages = new ArrayList<>();
        private LayoutInflater inflater;
        private Activity activity;

        private BroadcastsAdapter(Activity activity, ArrayList<BroadcastMessage> messages) {
            this.activity = activity;
            this.messages.clear();
            this.messages.addAll(messages);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            BroadcastViewHolder broadcastViewHolder;
            // Inflates a row only when the ListView offers no recycled view, and stores its child
            // views in a BroadcastViewHolder tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.community_broadcasts_item, null);

                broadcastViewHolder = new BroadcastViewHolder();
                broadcastViewHolder.content = convertView.findViewById(R.id.broadcast_message_content);
                broadcastViewHolder.image = convertView.findViewById(R.id.broadcast_message_image);
                broadcastViewHolder.partnerHeader = convertView.findViewById(R.id.partner_profile_header_txt);
                broadcastViewHolder.toggleIcon = convertView.findViewById(R.id.expandable_layout_toggle_icon);
                broadcastViewHolder.toggleText = convertView.findViewById(R.id.expandable_layout_toggle_text);
                broadcastViewHolder.expandSection = convertView.findViewById(R.id.expandable_layout_section);
                convertView.setTag(broadcastViewHolder);
            } else {
                broadcastViewHolder = (BroadcastViewHolder) convertView.getTag();
            }
            final BroadcastMessage message = messages.get(position);
            broadcastViewHolder.content.setText(message.getMessage());
            // A non-empty URL loads the image and makes a tap open AttachItemsListImage with
            // editing turned off; an empty URL just hides the image. getImageUrl() must not return
            // null here.
            if (!message.getImageUrl().isEmpty()) {
                // Glide is used when checkPermission reports the storage permission as not
                // granted, and ImageLoader when it reports it as granted; the Glide request shows
                // a thumbnail at a tenth of the size first and uses the app logo while loading and
                // on error.
                if (!ZalvitoPermissions.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Glide.with(getApplicationContext())
                            .load(message.getImageUrl())
                            .thumbnail(0.1f)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.app_name_logo)
                                    .error(R.drawable.app_name_logo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(broadcastViewHolder.image);
                } else {
                    imageLoader.DisplayImage(message.getImageUrl(), broadcastViewHolder.image);
                }
                broadcastViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommunityBroadcastsActivity.this, AttachItemsListImage.class);
                        intent.putExtra("TYPE",message.getImageUrl());
                        intent.putExtra("isEditAllowed", false);
                        intent.putExtra("origin", "ChatWindow");
                        startActivity(intent);
                    }
                });
            } else {
                broadcastViewHolder.image.setVisibility(View.GONE);
            }
            // Passes the creation date through the shared calendar and prints it in the header
            // with the app-wide display format.
            CommunityBroadcastsActivity.calendar.setTime(message.getCreatedDateFormatted());
            broadcastViewHolder.partnerHeader.setText(Constants.Formats.DATE_TIME_DISPLAY_FORMAT.format(CommunityBroadcastsActivity.calendar.getTime()));

            // The listener below needs a final reference to the holder, since broadcastViewHolder
            // is assigned in two branches.
            final BroadcastViewHolder holderCopy = broadcastViewHolder;
            broadcastViewHolder.expandSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws from the current flag first, then flips it; because the flag stays
                    // on the message, a row scrolled away and back keeps its state.
                    if (message.isExpanded()) collapseMessage(message, holderCopy);
                    else expandMessage(message, holderCopy);
                    message.setExpanded(!message.isExpanded());
                }
            });
            // Applies the stored state on every bind, which also resets a recycled view that a
            // different message left in the other state.
            if (message.isExpanded()) expandMessage(message, broadcastViewHolder);
            else collapseMessage(message, broadcastViewHolder);
            return convertView;
        }

        /**
         * Collapsed rows show at most five lines of text and never the image, even when the
         * message has one.
         */
        private void collapseMessage(BroadcastMessage message, BroadcastViewHolder holderTag) {
            holderTag.content.setMaxLines(5);
            holderTag.image.setVisibility(View.GONE);
            holderTag.toggleText.setText("Show More");
            holderTag.toggleText.setTextColor(Color.parseColor("#757575"));
            holderTag.toggleIcon.setImageResource(R.drawable.ic_expand_more_black_48dp);
            holderTag.toggleIcon.setColorFilter(Color.parseColor("#757575"));
        }

        private void expandMessage(BroadcastMessage message, BroadcastViewHolder holderTag) {
            // Integer.MAX_VALUE lifts the line limit so the whole message shows; the image comes
            // back only when the message has a URL.
            holderTag.content.setMaxLines(Integer.MAX_VALUE);
            if (!message.getImageUrl().isEmpty()) holderTag.image.setVisibility(View.VISIBLE);
            else holderTag.image.setVisibility(View.GONE);
            holderTag.toggleText.setText("Show Less");
            holderTag.toggleText.setTextColor(Color.parseColor("#9C27B0"));
            holderTag.toggleIcon.setImageResource(R.drawable.ic_expand_less_black_48dp);
            holderTag.toggleIcon.setColorFilter(Color.parseColor("#9C27B0"));
        }

        /**
         * Plain field holder kept as the row view's tag.
         */
        class BroadcastViewHolder {
            AppCompatCheckedTextView partnerHeader;
            AppCompatTextView content;
            AppCompatImageView image;
            AppCompatImageView toggleIcon;
            AppCompatTextView toggleText;
            LinearLayout expandSection;
        }
    }

    /**
     * With no messages, only the empty label is shown and the list is cleared.
     */
    private void showBroadcasts(ArrayList<BroadcastMessage> messages) {
        if (messages.size() == 0) {
            broadcast_messages_empty.setVisibility(View.VISIBLE);
            broadcast_messages_empty.setText("No messages from " + ApplicationData.myCommunity.getShopName());
            broadcast_messages_list.setAdapter(null);
        } else {
            broadcast_messages_empty.setVisibility(View.GONE);
            // Sorts the caller's list in place, which here is broadcastMessages itself, before the
            // adapter copies it.
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCreatedDesc((BroadcastMessage) o1, (BroadcastMessage) o2);
                }

                public int compareByCreatedDesc(BroadcastMessage message1, BroadcastMessage message2) {
                    // A later created date sorts first. For example, a message from 10:05 gets -1
                    // against one from 09:00. Equal dates return 0.
                    return message2.getCreatedDateFormatted().compareTo(message1.getCreatedDateFormatted());
                }
            });
            // Every load builds a fresh adapter that fully replaces the previous one.
            broadcastsAdapter = new BroadcastsAdapter(this, messages);
            broadcast_messages_list.setAdapter(broadcastsAdapter);
        }
    }

    private class LoadBroadcastsTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        /**
         * The dialog is built against the context passed in, which is the activity, so it belongs
         * to that activity's window.
         */
        private LoadBroadcastsTask(Context context) {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            // Registered before show() so onDestroy can dismiss it even if the task never
            // completes.
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom layout replaces the default progress layout, and its message view is
            // looked up from that layout.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView textView = progressDialog.findViewById(R.id.asyn_task_msg);
            textView.setText("Loading broadcasts, please wait...");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.GET_COMMUNITY_BROAD_CASTS);

            JSONObject reqObject = new JSONObject();
            try {
                String residentEmail = ApplicationData.INSTANCE.getBuyerMailId();
                String communityEmail = ApplicationData.myCommunity.getShopEmail();
                // If either email is empty, no request is made and 500 is returned.
                if (!residentEmail.isEmpty() && !communityEmail.isEmpty()) {
                    reqObject.put("residentEmail", residentEmail);
                    reqObject.put("communityEmail", communityEmail);
                    String jsonObj = reqObject.toString();
                    // The body is a JSON object such as
                    // {"residentEmail":"a","communityEmail":"b"}, sent as UTF-8 with a JSON
                    // content type.
                    httpPost.setEntity(new StringEntity(jsonObj, "UTF8"));
                    httpPost.setHeader("Content-type", "application/json");
                    HttpResponse response = httpClient.execute(httpPost);
                    if (response != null) {
                        try {
                            String responseStr = EntityUtils.toString(response.getEntity());
                            JSONObject respObj = new JSONObject(responseStr);
                            if (respObj.getInt("statuscode") == 200) {
                                Gson gson = new GsonBuilder().create();
                                JSONArray outputArray = respObj.getJSONArray("output");
                                // Gson maps each element of "output" onto BroadcastMessage fields;
                                // the list is cleared only after parsing succeeds, so a malformed
                                // array leaves the old messages in place.
                                BroadcastMessage[] messageArr = gson.fromJson(outputArray.toString(), BroadcastMessage[].class);
                                broadcastMessages.clear();
                                broadcastMessages.addAll(new ArrayList<>(Arrays.asList(messageArr)));
                                return 200;
                            } else if (respObj.getInt("statuscode") == 500){
                                return 500;
                            }
                        } catch (ParseException p) {
                            // This catch has no return, so an android.net.ParseException falls
                            // through to the return 500 after the try.
                            p.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 500;
                        }
                        return 500;
                    } else return 500;
                } else return 500;
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            } finally {
                // Runs on every return path, shutting down the client's connections whether or not
                // the call succeeded.
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Results are shown even when the dialog was cancelled with back. A closing screen
            // redraws nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isFinishing() || isDestroyed())
                return;
            // Shows broadcastMessages whatever code was returned, so a failed refresh redraws the
            // last successful list, or the empty label on a first load.
            showBroadcasts(broadcastMessages);
        }
    }
}
