package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's chat threads with a community or shop (the "Chat" tile passes ShopEmail, ShopName and
 * shopSubCategory), latest first, each with the count of messages that came while no chat screen
 * was open. The list is kept in ApplicationData's chat threads. A chat push for a thread of this
 * kind opens this screen with ACTION "OpenChatWindow", and the screen then forwards to that
 * thread's chat window.
 */
public class ChatThreadsActivity extends AppCompatActivity {

    private ListView chat_threads_list;
    private TextView no_chat_threads_txt;

    private ThreadsAdapter threadsAdapter;
    private String shopEmail = "";
    private String shopName = "";
    private String origin = "";
    private BroadcastReceiver messageReceiver;
    private ProgressDialog shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_threads_layout);

        chat_threads_list = findViewById(R.id.chat_threads_list);
        no_chat_threads_txt = findViewById(R.id.no_chat_threads_txt);

        Bundle extras = getIntent().getExtras();
        shopEmail = extras.getString("ShopEmail", "");
        shopName = extras.getString("ShopName", "");
        // The tile gives the community's sub category; a push gives the thread's origin.
        origin = extras.getString("origin", extras.getString("shopSubCategory", ""));
        // A push names its sender under ShopEmail; a community's list is the community's.
        if ("Community".equals(origin) && ApplicationData.myCommunity != null) {
            shopEmail = ApplicationData.myCommunity.getShopEmail();
            shopName = ApplicationData.myCommunity.getShopName();
        }

        setupToolbar();

        threadsAdapter = new ThreadsAdapter(this);
        chat_threads_list.setAdapter(threadsAdapter);
        chat_threads_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openThread((ChatThread) threadsAdapter.getItem(position));
            }
        });

        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && Constants.CHAT_MESSAGE_LISTENER_THREADS.equals(intent.getAction())) {
                    onMessageReceived(intent.getStringExtra("threadID"));
                }
            }
        };

        if (savedInstanceState == null && "OpenChatWindow".equals(extras.getString("ACTION"))) {
            // Opened from a chat notification: the thread itself opens over this list.
            Intent chatWindow = new Intent(this, ChatWindowActivity.class);
            chatWindow.putExtras(extras);
            chatWindow.removeExtra("ACTION");
            startActivity(chatWindow);
        }

        loadThreads();
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView logo = toolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Chats</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(messageReceiver, new IntentFilter(Constants.CHAT_MESSAGE_LISTENER_THREADS));
        CurrentContext.CURRENT_ACTIVITY = "ChatThreadsActivity";
        // A thread read in the chat window has its count reset there.
        showThreads();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(messageReceiver);
        CurrentContext.CURRENT_ACTIVITY = "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_refresh:
                loadThreads();
                return true;
        }
        return false;
    }

    /**
     * A message pushed while this list is shown counts as unread for its thread, which moves to the
     * top. A thread not in the list yet is fetched with the others.
     */
    private void onMessageReceived(String threadId) {
        SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int count = preferences.getInt("THREAD_ID_" + threadId, 0);
        preferences.edit().putInt("THREAD_ID_" + threadId, count + 1).apply();

        for (ChatThread thread : ApplicationData.INSTANCE.getChatThreads()) {
            if (("" + thread.getThreadID()).equals(threadId)) {
                thread.setUpdatedAt(Constants.Formats.DATE_TIME_SERVER_FORMAT.format(new Date()));
                showThreads();
                return;
            }
        }
        loadThreads();
    }

    private void loadThreads() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView progressMsg = progressDialog.findViewById(R.id.asyn_task_msg);
        progressMsg.setText("Loading chats, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("adminID", ApiClient.getStringPart(shopEmail));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("threadID", ApiClient.getStringPart("0"));
        params.put("category", ApiClient.getStringPart(origin));

        Call<ApiResponse> call = apiService.getPartnerChatThreads(params);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                ApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getStatuscode() == 200 && apiResponse.getChatThreads() != null) {
                    ApplicationData.INSTANCE.setChatThreads(new ArrayList<>(Arrays.asList(apiResponse.getChatThreads())));
                } else {
                    ApplicationData.INSTANCE.setChatThreads(new ArrayList<ChatThread>());
                }
                showThreads();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ChatThreadsActivity.this, "Failed to load chats", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Unread counts from the preferences that the push receiver and the chat window keep. */
    private void showThreads() {
        ArrayList<ChatThread> threads = ApplicationData.INSTANCE.getChatThreads();
        SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        for (ChatThread thread : threads) {
            thread.setUnreadCount(preferences.getInt("THREAD_ID_" + thread.getThreadID(), 0));
        }
        Collections.sort(threads, new Comparator<ChatThread>() {
            @Override
            public int compare(ChatThread t1, ChatThread t2) {
                return t2.getUpdatedDateFormatted().compareTo(t1.getUpdatedDateFormatted());
            }
        });
        threadsAdapter.notifyDataSetChanged();
        no_chat_threads_txt.setVisibility(threads.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openThread(ChatThread thread) {
        Intent intent = new Intent(this, ChatWindowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("threadID", "" + thread.getThreadID());
        bundle.putString("threadName", thread.getThreadName());
        bundle.putString("origin", origin);
        bundle.putString("ShopEmail", shopEmail);
        bundle.putString("ShopName", shopName);
        bundle.putString("visibility", thread.getVisibility());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class ThreadsAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, hh:mm a");

        private ThreadsAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return ApplicationData.INSTANCE.getChatThreads().size();
        }

        @Override
        public Object getItem(int position) {
            return ApplicationData.INSTANCE.getChatThreads().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                if (inflater == null)
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.chat_thread_item_layout, null);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.chat_thread_item_icon);
                holder.name = view.findViewById(R.id.chat_thread_item_name);
                holder.time = view.findViewById(R.id.chat_thread_item_time);
                holder.unread = view.findViewById(R.id.chat_thread_item_unread);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ChatThread thread = (ChatThread) getItem(position);
            holder.name.setText(thread.getThreadName());
            holder.time.setText(timeFormat.format(thread.getUpdatedDateFormatted()));
            if (thread.getUnreadCount() > 0) {
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setText("" + thread.getUnreadCount());
            } else {
                holder.unread.setVisibility(View.GONE);
            }
            Glide.with(activity)
                    .load(thread.getThreadIcon())
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.drawable.svg_user_profile_purple)
                            .error(R.drawable.svg_user_profile_purple)
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.icon);
            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView time;
            TextView unread;
        }
    }
}
