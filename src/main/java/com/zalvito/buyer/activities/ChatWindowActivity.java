/*
 * Drives one chat conversation: it pages messages in from the server, renders them as chat
 * bubbles, sends text with an optional image or document attachment, deletes the user's own
 * messages, and appends messages that arrive by broadcast. `onCreate` reads the thread identity
 * from the intent extras, wires the listeners and starts two loads. `MessagesLoadTask` fetches a
 * page of 30 messages on a background thread and prepends it to the shared `messages` list.
 * `loadThreadDetails` separately decides whether this user may post and whether the group-info
 * screen is reachable. `MessageAdapter` reads that same `messages` list directly, so every path
 * that adds to or edits the list must call `notifyDataSetChanged` afterwards.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.CurrentContext;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatMessage;
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for a single chat thread. As the swipe-to-refresh listener, each pull fetches the next
 * older page of messages.
 */
public class ChatWindowActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.chat_messages_list)
    ListView chat_messages_list;

    @BindView(R.id.no_messages_text_card)
    CardView no_messages_text_card;

    @BindView(R.id.no_messages_text)
    TextView no_messages_text;

    @BindView(R.id.chat_messages_input)
    EditText chat_messages_input;

    @BindView(R.id.chat_messages_send_btn)
    AppCompatImageView chat_messages_send_btn;

    @BindView(R.id.chat_messages_attach_image)
    AppCompatImageView chat_messages_attach_image;

    @BindView(R.id.chat_attach_gallery)
    AppCompatImageView chat_attach_gallery;

    @BindView(R.id.chat_selected_file_layout)
    LinearLayout chat_selected_file_layout;

    @BindView(R.id.chat_selected_file_name)
    AppCompatTextView chat_selected_file_name;

    @BindView(R.id.chat_selected_file_type)
    AppCompatImageView chat_selected_file_type;

    @BindView(R.id.chat_attach_doc)
    AppCompatImageView chat_attach_doc;

    @BindView(R.id.chat_attachment_layout)
    LinearLayout chat_attachment_layout;

    @BindView(R.id.chat_attachment_options_layout)
    LinearLayout chat_attachment_options_layout;

    @BindView(R.id.chat_attachment_image)
    ImageView chat_attachment_image;

    @BindView(R.id.chat_attachment_remove)
    AppCompatImageView chat_attachment_remove;

    @BindView(R.id.send_chat_message_layout)
    LinearLayout send_chat_message_layout;

    @BindView(R.id.send_message_not_allowed)
    TextView send_message_not_allowed;

    @BindView(R.id.chatting_layout)
    CoordinatorLayout chatting_layout;

    /**
     * Page size for message fetches; it is sent as the "to" count and also used to detect whether
     * more pages may exist.
     */
    private final int pageSize = 30;
    /**
     * When true, the next loaded page is prepended without jumping to the newest message;
     * `scrollToLatest` resets it to false.
     */
    private boolean keepScrollPosition = false;
    private ImageLoader imageLoader;
    /**
     * 12-hour clock with AM/PM marker, used for the time under each bubble.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * One static `Calendar` that `getView` reuses for every row. It is reassigned in `onCreate`
     * with the default zone and locale.
     */
    public static Calendar cal;
    /**
     * Day-level format used both to label day separators and to decide whether two adjacent
     * messages fall on the same day.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");;
    private MessageAdapter messageAdapter;
    /**
     * Backing list for the adapter, oldest first. Older pages are inserted at index 0 and new or
     * received messages are appended at the end.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Thread identifier taken from the intent. `MessagesLoadTask` may overwrite it with the
     * "threadID" the server returns. An empty value or "0" means no usable thread.
     */
    private String threadId = "";
    private String threadName = "";
    private String buyerEmail = "";
    private String origin = "";
    private String shopEmail = "";
    private String shopName = "";
    /**
     * Local path of the pending attachment, or empty when there is none. Send is allowed whenever
     * this is non-empty, even with no text.
     */
    private String attachmentPath = "";
    /**
     * Thread visibility. The value "SubGroups" enables the group-info screen from both the toolbar
     * tap and the info menu item.
     */
    private String visibility = "";
    /**
     * The most recently shown progress dialog, kept so `onDestroy` can dismiss it. Each new dialog
     * replaces the reference.
     */
    private ProgressDialog shownDialog;
    /**
     * Receives pushed chat messages while the activity is resumed. It is created in
     * `setUpListeners`, registered in `onResume` and unregistered in `onPause`.
     */
    BroadcastReceiver messageReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting_layout);

        ZalvitoPermissions.init(getApplicationContext());

        // If view binding throws, the activity is asked to finish.
        try {
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        ZalvitoPermissions.init(getApplicationContext());

        cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        imageLoader = new ImageLoader(ChatWindowActivity.this);

        // Reads the intent extras. When no "threadName" extra is given, the thread id is used as
        // the title instead.
        Bundle extras = getIntent().getExtras();
        threadId = extras.getString("threadID");
        threadName = extras.getString("threadName");
        if(threadName == null) {
            threadName = "" + threadId;
        }
        origin = extras.getString("origin", "");
        shopEmail = extras.getString("ShopEmail");
        shopName = extras.getString("ShopName");

        if(extras.containsKey("visibility")) {
            visibility = extras.getString("visibility");
        }

        // The buyer's mail id identifies "me". Messages whose userID equals it are drawn on the
        // right and may be deleted.
        buyerEmail = ApplicationData.INSTANCE.getBuyerMailId();

        no_messages_text.setText("Loading messages from cloud, please wait.");

        setupToolbar();
        setUpListeners();

        // The adapter is attached to an empty list before the first load, so page results and
        // broadcasts are added to a list that is already on screen.
        messages.clear();
        messageAdapter = new MessageAdapter(ChatWindowActivity.this, messages);
        chat_messages_list.setAdapter(messageAdapter);

        // load messages
        loadMessages();

        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //set unread count to 0
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).edit();
        // Resets this thread's unread counter in shared preferences. The key is "THREAD_ID_"
        // followed by the thread id.
        editor.putInt("THREAD_ID_" + threadId, 0);
        editor.apply();

        // Fetches the thread's settings in parallel with the message load. When it succeeds,
        // `applyThreadSettings` may hide the input bar.
        loadThreadDetails();
    }

    /**
     * Applies server thread settings. Posting is allowed when the thread reports the user as admin
     * ("true") or when `getSendMessages` is "All". For example, a non-admin user with "Admins"
     * gets the input bar hidden and the admins-only notice shown.
     */
    private void applyThreadSettings(ChatThread chatThread) {
        String allowMessages = (chatThread.isAdmin().equals("true") ? "yes" : (chatThread.getSendMessages().equals("All") ? "yes" : "no"));
        if(!"yes".equalsIgnoreCase(allowMessages)) {
            send_chat_message_layout.setVisibility(View.GONE);
            send_message_not_allowed.setVisibility(View.VISIBLE);
            send_message_not_allowed.setText(Html.fromHtml("Only  <b><font color=\"#0f9d58\"> admins </font></b>  can send messages"));
        } else {
            send_chat_message_layout.setVisibility(View.VISIBLE);
        }

        // Stores the server's visibility, then rebuilds the toolbar so its tap handler sees the
        // new value.
        visibility = chatThread.getVisibility();
        setupToolbar();
    }

    /**
     * Installs the toolbar as the action bar with a white title (the thread name) and a back
     * arrow. Tapping the toolbar opens group info, but only for "SubGroups" threads; the check
     * runs at tap time, so later changes to `visibility` take effect.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ImageView app_logo = toolbar.findViewById(R.id.toolbar_app_logo);
        app_logo.setVisibility(View.GONE);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + threadName + "</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }

        // Reads `visibility` when tapped, not when the listener is installed.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visibility.equals("SubGroups")) {
                    Intent callGroupInfoActivity = new Intent(ChatWindowActivity.this, ChatGroupInfoActivity.class);
                    callGroupInfoActivity.putExtra("threadID", threadId);
                    startActivity(callGroupInfoActivity);
                }
            }
        });
    }

    /**
     * Wires all input controls: send, text watcher, attachment pickers, pull-to-refresh, the
     * broadcast receiver and attachment removal. It also registers the keyboard layout listener,
     * which `onDestroy` removes.
     */
    private void setUpListeners() {
        chat_messages_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs text or an attachment. With neither, an inline error is shown and
                // the button state is left unchanged.
                if(chat_messages_input.getText().toString().isEmpty() && attachmentPath.isEmpty()) {
                    chat_messages_input.setError("Enter your message");
                } else {
                    setSendButtonEnabled(false);

                    // The button is disabled before this check, and is only re-enabled by the
                    // network callbacks or by typing again. With an empty or "0" thread id, only a
                    // toast is shown.
                    if (threadId.isEmpty() || threadId.equals("0")) {
                        Toast.makeText(getApplicationContext(), "Not able to send message", Toast.LENGTH_SHORT).show();
                    } else {
                        // send message code here
                        sendMessage();
                    }
                }
            }
        });

        // Watches every layout pass of the root layout so the list can follow the keyboard; see
        // `layoutListener`.
        chatting_layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        chat_messages_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Not implemented
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables Send while there is any text or a pending attachment. Clearing the text
                // with an attachment still set leaves it enabled.
                if(charSequence.length() > 0 || !attachmentPath.isEmpty()) {
                    setSendButtonEnabled(true);
                } else {
                    setSendButtonEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Not implemented
            }
        });

        // The attach icon only opens the gallery/document option row. It hides any previous
        // preview but does not clear `attachmentPath`.
        chat_messages_attach_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chat_attachment_layout.setVisibility(View.VISIBLE);
                chat_attachment_options_layout.setVisibility(View.VISIBLE);
                chat_selected_file_layout.setVisibility(View.GONE);
                chat_attachment_image.setVisibility(View.GONE);
            }
        });

        // The gallery picker needs storage permission. Without it, the permission request runs and
        // no picker opens.
        chat_attach_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent imageActivity = new Intent(ChatWindowActivity.this, AttachItemsListImage.class);
                    imageActivity.putExtra("isEditAllowed", true);
                    imageActivity.putExtra("origin", "ChatWindow");
                    imageActivity.putExtra("TYPE", "EMPTY");
                    // Request code 1003 is the image picker; `onActivityResult` reads the chosen
                    // path from the "PATH" extra.
                    startActivityForResult(imageActivity, 1003);
                } else {
                    requestStoragePermission();
                }
            }
        });

        // The document picker asks the system for Excel, PDF or Word content through a chooser.
        // The result comes back under request code 1004.
        chat_attach_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                            "application/vnd.ms-excel", // .xls annd .xla
                            "application/pdf", // .pdf
                            "application/msword" // .doc, .dot
                    });
                    intent = Intent.createChooser(intent, "Select a file");
                    startActivityForResult(intent, 1004);
                } else {
                    requestStoragePermission();
                }
            }
        });

        swipe_refresh_layout.setOnRefreshListener(this);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);


        // Builds a `ChatMessage` from the broadcast extras and appends it, but only when its
        // threadID matches this screen's thread. Messages for other threads are ignored here.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared again inside `onReceive`, even though the receiver is
                // registered with a filter for this same action.
                if(intent != null && intent.getAction().equals(Constants.CHAT_MESSAGE_LISTENER_CHATTING)) {
                    String receivedThreadId = intent.getStringExtra("threadID");
                    if(threadId.equals(receivedThreadId)) {
                        // add message
                        ChatMessage message = new ChatMessage();
                        message.setUserID(intent.getStringExtra("userID"));
                        message.setThreadID(intent.getStringExtra("threadID"));
                        message.setImageUrl(intent.getStringExtra("imageUrl"));
                        message.setMessage(intent.getStringExtra("message"));
                        message.setUserName(intent.getStringExtra("ShopName"));

                        // Pushed messages are appended as newest, and the list then scrolls to
                        // them.
                        messages.add(message);

                        if(messageAdapter == null) {
                            messageAdapter = new MessageAdapter(ChatWindowActivity.this, messages);
                            chat_messages_list.setAdapter(messageAdapter);
                        } else {
                            messageAdapter.notifyDataSetChanged();
                        }

                        no_messages_text_card.setVisibility(View.GONE);
                        scrollToLatest();
                    }
                }
            }
        };

        // Removes the pending attachment and disables Send. The visibility changes match
        // `clearAttachment`.
        chat_attachment_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chat_attachment_layout.setVisibility(View.GONE);
                chat_selected_file_layout.setVisibility(View.GONE);
                chat_attachment_options_layout.setVisibility(View.GONE);
                attachmentPath = "";
                setSendButtonEnabled(false);
            }
        });
    }

    /**
     * Hides the attachment panels, forgets the path and disables Send. It is called after a
     * successful send, so the button stays grey until the user types again.
     */
    private void clearAttachment() {
        chat_attachment_layout.setVisibility(View.GONE);
        chat_selected_file_layout.setVisibility(View.GONE);
        chat_attachment_options_layout.setVisibility(View.GONE);
        attachmentPath = "";
        setSendButtonEnabled(false);
    }

    /**
     * Pull-to-refresh loads the next older page and keeps the current scroll position instead of
     * jumping to the bottom.
     */
    @Override
    public void onRefresh() {
        keepScrollPosition = true;
        loadMessages();
    }

    /**
     * Requests the page starting at the current message count, but only when that count is a
     * multiple of 30. For example, 0 loads from 0 and 60 loads from 60, while 45 means the last
     * page came back short, so the spinner stops and a toast says nothing more is available.
     */
    private void loadMessages() {
        // load messages
        if (messages.size() % pageSize == 0) {
            new MessagesLoadTask(this).execute(messages.size());
        } else {
            swipe_refresh_layout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), "No messages available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scrolls to the newest message when the visible window is shorter than the screen minus its
     * system bars. For example, a 1920 px root with a 72 px status bar, a 144 px navigation bar
     * and a 1704 px visible frame gives 0, so nothing happens. With the keyboard cutting the frame
     * to 900 px, the result is 804, so the list scrolls.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = 0;
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // A system bar dimension that is not found counts as 0 px in this sum.
            int heightDiff = chatting_layout.getRootView().getHeight() - (getStatusBarHeight() + navigationBarHeight + Rect());
            if (heightDiff > 0) {
                scrollToLatest();
            }
        }

        private int getStatusBarHeight() {

            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        // Height of the window's visible display frame, which shrinks while the soft keyboard is
        // shown.
        private int Rect() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            return r.height();
        }
    };

    /**
     * The receiver is registered here and unregistered in `onPause`, so broadcasts are only
     * handled while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // `CurrentContext.CURRENT_ACTIVITY` names this screen while it is resumed, and `onPause`
        // clears it to an empty string.
        registerReceiver(messageReceiver, new IntentFilter(Constants.CHAT_MESSAGE_LISTENER_CHATTING));
        CurrentContext.CURRENT_ACTIVITY = "ChatWindowActivity";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering must pair with the registration in `onResume`. Unregistering a receiver
        // that is not registered throws an `IllegalArgumentException`.
        unregisterReceiver(messageReceiver);
        CurrentContext.CURRENT_ACTIVITY = "";
    }

    /**
     * Handles picker results. Cancelled results (any code other than `RESULT_OK`) change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Image picker result: an empty path is ignored. Otherwise the file is decoded
                // into the preview, the option row is hidden and Send is enabled.
                case 1003:
                    String pathFromListImage = data.getStringExtra("PATH");
                    if (!TextUtils.isEmpty(pathFromListImage)) {
                        attachmentPath = pathFromListImage;
                        chat_attachment_layout.setVisibility(View.VISIBLE);
                        chat_attachment_image.setVisibility(View.VISIBLE);
                        chat_attachment_options_layout.setVisibility(View.GONE);
                        Bitmap myBitmap = BitmapFactory.decodeFile(pathFromListImage);
                        chat_attachment_image.setImageBitmap(myBitmap);
                        setSendButtonEnabled(true);
                    }
                    break;

                // Document result: the content Uri is turned into a file path, the file name is
                // shown and an icon is chosen by extension.
                case 1004:
                    String docPath = FileUtils.getRealPath(ChatWindowActivity.this, data.getData());
                    attachmentPath = docPath;
                    chat_attachment_layout.setVisibility(View.VISIBLE);
                    chat_selected_file_layout.setVisibility(View.VISIBLE);
                    chat_attachment_options_layout.setVisibility(View.GONE);
                    File selectedFile = new File(docPath);
                    chat_selected_file_name.setText(selectedFile.getName());
                    setSendButtonEnabled(true);

                    // The extension is everything from the last dot of the whole path. For
                    // example, "/x/report.PDF" gives ".PDF", which matches the PDF icon
                    // case-insensitively. A path with no dot gives "", which gets the generic
                    // attachment icon.
                    String fileExtension = docPath.lastIndexOf(".") >= 0 ? docPath.substring(docPath.lastIndexOf(".")) : "";
                    if(fileExtension.equalsIgnoreCase(".pdf")) {
                        chat_selected_file_type.setImageResource(R.drawable.svg_pdf);
                    } else if(fileExtension.equalsIgnoreCase(".doc")) {
                        chat_selected_file_type.setImageResource(R.drawable.svg_doc);
                    } else if(fileExtension.equalsIgnoreCase(".xls")) {
                        chat_selected_file_type.setImageResource(R.drawable.svg_xls);
                    } else {
                        chat_selected_file_type.setImageResource(R.drawable.svg_attach_doc);
                    }
                    break;
            }
        }
    }

    /**
     * The progress dialog is dismissed before `super.onDestroy`, because a dialog still showing
     * when its activity is destroyed leaks its window.
     */
    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
        chatting_layout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /**
     * Pins the list to its bottom and smoothly scrolls to the last item (count minus 1). It also
     * clears `keepScrollPosition`, so the next page load scrolls again unless a refresh sets it
     * first.
     */
    private void scrollToLatest() {
        if (messageAdapter != null) {
            chat_messages_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            chat_messages_list.setStackFromBottom(true);
            chat_messages_list.smoothScrollToPosition(messageAdapter.getCount() - 1);
        }

        keepScrollPosition = false;
    }

    /**
     * The info item is hidden unless `visibility` is "SubGroups" at the time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_window, menu);

        if (!visibility.equals("SubGroups")) {
            menu.findItem(R.id.menu_item_info).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the back arrow, the refresh item and the info item; any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Refresh empties the shared list. `loadMessages` then sees size 0 and fetches the
            // first page again.
            case R.id.menu_item_refresh:
                if (messageAdapter != null) {
                    messageAdapter.getMessages().clear();
                    messageAdapter.notifyDataSetChanged();
                }

                messages.clear();

                loadMessages();

                return true;

            case R.id.menu_item_info:
                Intent callGroupInfoActivity = new Intent(this, ChatGroupInfoActivity.class);
                callGroupInfoActivity.putExtra("threadID", threadId);
                startActivity(callGroupInfoActivity);
                return true;

            default:
                return false;
        }
    }

    /**
     * Builds a long-press menu from whichever options apply. "Delete message" appears only for the
     * user's own messages, and "Copy message" only when there is text. Clicks are dispatched by
     * comparing the label text, so the labels here and in the click handler must stay identical.
     */
    private void showMessageOptions(final ChatMessage message) {
        final ArrayList<String> options = new ArrayList<>();

        if(message.getUserID().equals(ApplicationData.INSTANCE.getBuyerMailId())) {
            options.add("Delete message");
        }

        if(!message.getMessage().isEmpty()) {
            options.add("Copy message");
        }

        AlertDialog.Builder messageAlertBuilder = new AlertDialog.Builder(ChatWindowActivity.this);

        messageAlertBuilder.setCancelable(true);
        // `which` indexes into `options`, whose contents vary per message, so the handler looks up
        // the label instead of relying on a fixed position.
        messageAlertBuilder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (options.get(which).equals("Copy message")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Message", message.getMessage());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Message copied to clip board", Toast.LENGTH_SHORT).show();
                } else if(options.get(which).equals("Delete message")) {
                    deleteMessage(message);
                }
            }
        });

        messageAlertBuilder.show();
    }

    /**
     * Posts the typed text and any attachment as a multipart request. A modal progress dialog is
     * shown until the Retrofit callback returns.
     */
    private void sendMessage() {
        final ProgressDialog progressDialog = new ProgressDialog(ChatWindowActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView progressMsg = progressDialog.findViewById(R.id.asyn_task_msg);
        progressMsg.setText("Sending message, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();

        // The file part and the "fileName" field are added only when an attachment is pending.
        // Without a file, the text-only overload of `sendChatMessage` is used.
        MultipartBody.Part file = null;
        if(!attachmentPath.isEmpty()) {
            File fileAttachment = new File(attachmentPath);
            file = ApiClient.getFilePart(ChatWindowActivity.this, "file", fileAttachment);
            params.put("fileName", ApiClient.getStringPart(fileAttachment.getName()));
        }

        params.put("threadID", ApiClient.getStringPart(threadId));
        params.put("threadName", ApiClient.getStringPart(threadName));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("userName", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerName()));
        params.put("message", ApiClient.getStringPart(chat_messages_input.getText().toString()));
        params.put("adminID", ApiClient.getStringPart(shopEmail));
        // Marks the thread as a community thread for the "Community" and "Association" origins.
        // Any other origin sends "false".
        params.put("isCommunityThread", ApiClient.getStringPart(origin.equals("Community") || origin.equals("Association") ? "true" : "false"));

        Call<ApiResponse> call = null;

        if(file == null) {
            call = apiService.sendChatMessage(params);
        } else {
            call = apiService.sendChatMessage(params, file);
        }

        // Both callbacks re-enable Send and dismiss the dialog.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                setSendButtonEnabled(true);

                ApiResponse apiResponse = response.body();

                // Success requires a parsed body with status code 200. A non-null HTTP response
                // with any other body counts as failure and shows a toast.
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    // success

                    // delete attachment file (if present)
                    if(!attachmentPath.isEmpty()) {
                        // After a successful send, the local attachment file is deleted when its
                        // extension contains png, jpg or jpeg. For example, "/x/img.jpeg" is
                        // deleted while "/x/doc.pdf" is kept.
                        String fileExtension = attachmentPath.lastIndexOf(".") >= 0 ? attachmentPath.substring(attachmentPath.lastIndexOf(".")) : "";
                        if(fileExtension.contains("png") || fileExtension.contains("jpg") || fileExtension.contains("jpeg")) {
                            File fileToDelete = new File(attachmentPath);
                            fileToDelete.delete();
                        }
                    }

                    // The server's copy of the sent message is appended as the newest item, rather
                    // than one built locally.
                    messages.add(apiResponse.getChatMessage());
                    if(messageAdapter == null) {
                        messageAdapter = new MessageAdapter(ChatWindowActivity.this, messages);
                        chat_messages_list.setAdapter(messageAdapter);
                    } else {
                        messageAdapter.notifyDataSetChanged();
                    }

                    no_messages_text_card.setVisibility(View.GONE);
                    chat_messages_input.setText("");
                    scrollToLatest();
                    // The input is emptied before `clearAttachment` runs. The text watcher would
                    // enable Send, but `clearAttachment` then disables it again.
                    clearAttachment();
                } else {
                    // failure
                    Toast.makeText(ChatWindowActivity.this, "failed to send message", Toast.LENGTH_SHORT).show();
                }

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // failure
                setSendButtonEnabled(true);
                Toast.makeText(ChatWindowActivity.this, "Error while sending message", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Toggles clickability and enabled state together and tints the icon green when enabled and
     * grey when disabled.
     */
    private void setSendButtonEnabled(boolean isEnabled) {
        if(isEnabled) {
            chat_messages_send_btn.setClickable(true);
            chat_messages_send_btn.setEnabled(true);
            chat_messages_send_btn.setColorFilter(Color.parseColor("#0f9d58"));
        } else {
            chat_messages_send_btn.setClickable(false);
            chat_messages_send_btn.setEnabled(false);
            chat_messages_send_btn.setColorFilter(Color.parseColor("#757575"));
        }
    }

    /**
     * The empty-state text depends on the origin: "Community", "Order" and "Shopping" each set a
     * message. Any other origin keeps the previous text, which starts as the loading notice.
     */
    private void showNoMessagesText() {
        if (origin.equals("Community")) {
            no_messages_text.setText("No messages in this conversation");
        } else if (origin.equals("Order")) {
            no_messages_text.setText("No messages for this order");
        } else if(origin.equals("Shopping")) {
            no_messages_text.setText("No messages");
        }

        no_messages_text_card.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one page of messages on a background thread. It returns an `ArrayList` for status
     * 200, the Integer 201 for status 201, an Exception on failure, and null for status 500, any
     * other status, or a null response. `onPostExecute` branches on the runtime type of that
     * result.
     */
    private class MessagesLoadTask extends AsyncTask<Integer, Void, Object> {
        private MessagesLoadTask(Context context) {
            // Nothing to be done
        }

        @Override
        protected void onPreExecute() {
            swipe_refresh_layout.setRefreshing(true);
        }

        @Override
        protected Object doInBackground(Integer... params) {
            // The parameter is the current message count, sent as the "from" offset. For example,
            // 30 asks for messages after the first 30.
            Integer requestedPage = params[0];

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.Urls.GET_CHAT_MESSAGES_URL);

            JSONObject json = new JSONObject();
            try {
                json.put("threadID", threadId);
                // "from" is the offset and "to" is the page size of 30, not an end index.
                json.put("from", requestedPage);
                json.put("to", pageSize);
                json.put("buyerEmail", buyerEmail);
                json.put("shopEmail", shopEmail);

                String strJson = json.toString();

                StringEntity stringEntity = new StringEntity(strJson, "UTF8");

                post.setEntity(stringEntity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);

                if (response != null) {
                    try {
                        String responseString = EntityUtils.toString(response.getEntity());
                        JSONObject chatResp = new JSONObject(responseString);
                        ArrayList<ChatMessage> messages;
                        // The server may return the thread id, which replaces `threadId` for the
                        // whole activity. This lets a conversation that started without an id pick
                        // one up.
                        if(chatResp.has("threadID")) {
                            threadId = chatResp.getString("threadID");
                        }

                        // Status 200 maps the "output" JSON array to `ChatMessage` objects with
                        // Gson.
                        if (chatResp.getInt("statuscode") == 200) {
                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();

                            ChatMessage[] msgs = gson.fromJson(chatResp.getJSONArray("output").toString(), ChatMessage[].class);
                            messages = new ArrayList<>(Arrays.asList(msgs));
                            return messages;
                        } else if (chatResp.getInt("statuscode") == 201) {
                            return 201;
                        } else if (chatResp.getInt("statuscode") == 500) {
                            return null;
                        }
                    } catch (ParseException e) {
                        // failed to parse
                        e.printStackTrace();
                        return e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return e;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Reached when the response is null or the status code is not 200, 201 or 500.
            return null;
        }

        /**
         * Runs on the UI thread. A missing thread id closes the screen first. Otherwise it shows
         * the empty state, an error toast, a start hint, or the sorted page.
         */
        @Override
        protected void onPostExecute(Object result) {
            swipe_refresh_layout.setRefreshing(false);

            // The check uses `threadId` after the background step may have replaced it from the
            // response.
            if (threadId.isEmpty() || threadId.equals("0")) {
                Toast.makeText(getApplicationContext(), "Can not start this conversation at the moment.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A null result shows the empty-state card.
                if (result == null) {
                    showNoMessagesText();
                } else {
                    if (result instanceof Exception) {
                        Toast.makeText(getApplicationContext(), "Failed to load messages", Toast.LENGTH_SHORT).show();
                    } else if (result instanceof Integer) {
                        if (((Integer) result) == 201) {
                            Toast.makeText(getApplicationContext(), "Start sending messages", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>) result;
                        if (chatMessages.size() == 0) {
                            showNoMessagesText();
                            no_messages_text_card.setVisibility(View.VISIBLE);
                        } else {
                            no_messages_text_card.setVisibility(View.GONE);
                            // Sorts the page oldest first by creation date, so that inserting it
                            // at index 0 keeps the whole list in time order.
                            Collections.sort(chatMessages, new Comparator<ChatMessage>() {
                                public int compare(ChatMessage o1, ChatMessage o2) {
                                    return compareByDate(o1, o2);
                                }

                                public int compareByDate(ChatMessage o1, ChatMessage o2) {
                                    return o1.getCreateDateFormatted().compareTo(o2.getCreateDateFormatted());
                                }
                            });

                            // The adapter returns the activity's own `messages` list, so the page
                            // is inserted at the front of the list the screen shows.
                            if (messageAdapter != null) {
                                messageAdapter.getMessages().addAll(0, chatMessages);
                                messageAdapter.notifyDataSetChanged();
                            } else {
                                messageAdapter = new MessageAdapter(ChatWindowActivity.this, messages);
                                chat_messages_list.setAdapter(messageAdapter);
                            }

                            // During a pull-to-refresh the view stays where it was. Otherwise the
                            // list jumps to the newest message.
                            if (!keepScrollPosition)
                                scrollToLatest();
                        }
                    }
                }
            }
        }
    }

    /**
     * List adapter that draws each message as a left or right bubble, with a day separator, a
     * time, an optional sender name and an optional image or document attachment. It reads the
     * enclosing activity's `messages` list.
     */
    private class MessageAdapter extends BaseAdapter {
        Activity activity;
        private LayoutInflater inflater;

        /**
         * Only the activity is kept, and it is used to get the layout inflater.
         */
        private MessageAdapter(Activity activity, Collection<ChatMessage> messages) {
            this.activity = activity;
        }

        /**
         * A null list is reported as 0 rows.
         */
        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returns the activity's live list, so callers that change it must call
         * `notifyDataSetChanged`.
         */
        public ArrayList<ChatMessage> getMessages() {
            return messages;
        }

        /**
         * Fills one row. Recycled views keep their holder in the view tag, so every field is reset
         * on each call and values from an earlier message do not leak into this row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row inflates `chat_message_layout` and caches its child views in a
            // `ViewHolder` stored as the tag.
            if (convertView == null) {
                if(inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.chat_message_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.messageText = (TextView) convertView.findViewById(R.id.chat_message_message);
                viewHolder.senderName = (TextView) convertView.findViewById(R.id.chat_message_sender_name);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.chat_message_container);
                viewHolder.content = (LinearLayout) convertView.findViewById(R.id.chat_message_content);
                viewHolder.dateText = convertView.findViewById(R.id.chat_message_date);
                viewHolder.timeText = convertView.findViewById(R.id.chat_message_time);
                viewHolder.dateCard = convertView.findViewById(R.id.chat_message_date_card);
                viewHolder.messageImage = convertView.findViewById(R.id.chat_message_image);
                viewHolder.attachmentLayout = convertView.findViewById(R.id.chat_message_attachment_layout);
                viewHolder.attachmentIcon = convertView.findViewById(R.id.chat_message_attachment_icon);
                viewHolder.attachmentName = convertView.findViewById(R.id.chat_message_attachment_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The date and time logic below shares the static `cal`, so each row sets it again
            // before formatting.
            final ChatMessage message = messages.get(position);

            String previousMessageDate = null;
            String messageDate = null;

            // The first row has no previous date, so it always shows its day header.
            if(position > 0) {
                cal.setTime(messages.get(position-1).getCreateDateFormatted());
                previousMessageDate = dateFormat.format(cal.getTime());
            }

            // `cal` is set to this message last, so the time text below formats this message and
            // not the previous one. Reordering these steps would print the previous message's
            // time.
            cal.setTime(message.getCreateDateFormatted());
            messageDate = dateFormat.format(cal.getTime());

            // The day header is hidden when this message's formatted day equals the previous one.
            // A change of day, or position 0, shows it.
            if(previousMessageDate != null && previousMessageDate.equals(messageDate)) {
                viewHolder.dateText.setVisibility(View.GONE);
                viewHolder.dateCard.setVisibility(View.GONE);
            } else {
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.dateText.setText(messageDate);
                viewHolder.dateCard.setVisibility(View.VISIBLE);
            }

            // `cal` still holds this message's creation time from the step above.
            viewHolder.timeText.setText(timeFormat.format(cal.getTime()));
            if(TextUtils.isEmpty(message.getMessage())) {
                viewHolder.messageText.setVisibility(View.GONE);
            } else {
                viewHolder.messageText.setVisibility(View.VISIBLE);

                String displayMessage = message.getMessage();
                // The deletion placeholder is shown as italic grey text with its asterisks
                // removed. `deleteMessage` sets exactly this string locally.
                if(displayMessage.equals("***This message was deleted***")) {
                    displayMessage = displayMessage.replace("***", "");
                    viewHolder.messageText.setText(Html.fromHtml("<i><font color=\"#808080\">" + displayMessage + "</font></i>"));
                } else {
                    viewHolder.messageText.setText(displayMessage);
                }
            }

            // No name for the user's own messages. The shop's messages show `shopName` from the
            // intent, and anyone else shows the name the message carries.
            if (message.getUserID().equals(buyerEmail)) {
                viewHolder.senderName.setText("");
            } else if (message.getUserID().equals(shopEmail)) {
                viewHolder.senderName.setText(shopName);
            } else {
                viewHolder.senderName.setText(message.getUserName());
            }

            // Own messages sit on the right with the right-hand bubble and 30 px left padding.
            // Others sit on the left with the left-hand bubble, 30 px right padding and a visible
            // sender name.
            if (message.getUserID().equals(buyerEmail)) {
                viewHolder.senderName.setVisibility(View.GONE);
                viewHolder.container.setGravity(Gravity.RIGHT);
                viewHolder.senderName.setGravity(Gravity.RIGHT);
                viewHolder.content.setBackgroundResource(R.drawable.bubble_right);
                viewHolder.container.setPadding(30, 0, 0, 0);
            } else {
                viewHolder.senderName.setVisibility(View.VISIBLE);
                viewHolder.container.setGravity(Gravity.LEFT);
                viewHolder.senderName.setGravity(Gravity.LEFT);
                viewHolder.content.setBackgroundResource(R.drawable.bubble_left);
                viewHolder.container.setPadding(0, 0, 30, 0);
            }

            // An empty image URL means no attachment, so both the image and the document views are
            // hidden.
            String messageImage = message.getImageUrl();
            if(messageImage.isEmpty()) {
                viewHolder.messageImage.setVisibility(View.GONE);
                viewHolder.attachmentLayout.setVisibility(View.GONE);
            } else {

                // Image types (.jpg, .png, .jpeg, matched case-insensitively) show an inline
                // image.
                if(message.getAttachmentType().equalsIgnoreCase(".jpg") || message.getAttachmentType().equalsIgnoreCase(".png") || message.getAttachmentType().equalsIgnoreCase(".jpeg")) {
                    viewHolder.messageImage.setVisibility(View.VISIBLE);
                    viewHolder.attachmentLayout.setVisibility(View.GONE);

                    // Without storage permission, the image is loaded through Glide as a 128×128
                    // thumbnail with disk caching. With permission, the app's own `ImageLoader` is
                    // used.
                    if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Glide.with(getApplicationContext()).load(messageImage).thumbnail(0.1f).apply(new RequestOptions().dontTransform().override(128, 128).diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder.messageImage);
                    } else {
                        imageLoader.DisplayImage(messageImage, viewHolder.messageImage);
                    }
                } else if(message.getAttachmentType().equalsIgnoreCase(".pdf") || message.getAttachmentType().equalsIgnoreCase(".doc") || message.getAttachmentType().equalsIgnoreCase(".xls")) {
                    if(message.getAttachmentType().equalsIgnoreCase(".pdf")) {
                        viewHolder.attachmentIcon.setImageResource(R.drawable.svg_pdf);
                    } else if(message.getAttachmentType().equalsIgnoreCase(".doc")) {
                        viewHolder.attachmentIcon.setImageResource(R.drawable.svg_doc);
                    } else if(message.getAttachmentType().equalsIgnoreCase(".xls")) {
                        viewHolder.attachmentIcon.setImageResource(R.drawable.svg_xls);
                    } else {
                        chat_selected_file_type.setImageResource(R.drawable.svg_attach_doc);
                    }

                    viewHolder.messageImage.setVisibility(View.GONE);
                    viewHolder.attachmentLayout.setVisibility(View.VISIBLE);
                    // Encoded spaces in the attachment name are shown as spaces. For example,
                    // "my%20file.pdf" becomes "my file.pdf".
                    viewHolder.attachmentName.setText(message.getAttachmentName().replace("%20", " "));
                } else {
                    viewHolder.messageImage.setVisibility(View.GONE);
                    viewHolder.attachmentLayout.setVisibility(View.GONE);
                }
            }

            // Tapping the image opens the read-only image viewer with the image URL, passed
            // through the "TYPE" extra. Without storage permission, the permission request runs
            // instead.
            viewHolder.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent imageActivity = new Intent(ChatWindowActivity.this, AttachItemsListImage.class);
                        imageActivity.putExtra("TYPE", message.getImageUrl());
                        imageActivity.putExtra("isEditAllowed", false);
                        imageActivity.putExtra("origin", "ChatWindow");
                        startActivity(imageActivity);
                    } else {
                        requestStoragePermission();
                    }
                }
            });

            // Long-press offers message options only when the message has text or an attachment
            // URL.
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(!message.getMessage().isEmpty() || !message.getImageUrl().isEmpty()) {
                        showMessageOptions(message);
                    }
                    // Returning false leaves the long-click event unconsumed.
                    return false;
                }
            });

            // Tapping a document row hands its URL to any app that can view it, through
            // `ACTION_VIEW`.
            viewHolder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getImageUrl()));
                    startActivity(i);
                }
            });

            return convertView;
        }

        /**
         * Holds the child views of one row so that recycled rows skip repeated `findViewById`
         * calls.
         */
        class ViewHolder {
            TextView messageText;
            TextView senderName;
            LinearLayout container;
            LinearLayout content;
            TextView dateText;
            TextView timeText;
            CardView dateCard;
            ImageView messageImage;

            LinearLayout attachmentLayout;
            AppCompatImageView attachmentIcon;
            AppCompatTextView attachmentName;
        }
    }

    /**
     * Asks the server to delete one message. On status 200 the message is edited in place into the
     * deletion placeholder, with its image URL cleared, and the list is redrawn. It is not
     * removed.
     */
    private void deleteMessage(final ChatMessage message) {
        final ProgressDialog progressDialog = new ProgressDialog(ChatWindowActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView progressMsg = progressDialog.findViewById(R.id.asyn_task_msg);
        progressMsg.setText("Loading chat details, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("adminID", ApiClient.getStringPart(shopEmail));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("threadID", ApiClient.getStringPart(threadId));
        // The message is identified by its server ID together with the thread and the requesting
        // user.
        params.put("chatMessageID", ApiClient.getStringPart(message.getID()));

        Call<ApiResponse> call = apiService.deleteChatMessage(params);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                ApiResponse apiResponse = response.body();

                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    // success

                    message.setImageUrl("");
                    // Both this string and the empty image URL must match what `getView` checks,
                    // to render the italic placeholder and hide the attachment.
                    message.setMessage("***This message was deleted***");

                    messageAdapter.notifyDataSetChanged();

                    Toast.makeText(ChatWindowActivity.this, "Deleted message", Toast.LENGTH_SHORT).show();
                } else {
                    // failure
                    Toast.makeText(ChatWindowActivity.this, "Failed to delete chat message", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // failure
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ChatWindowActivity.this, "Failed to delete chat message", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the thread record for this thread and origin. The first entry returned is passed to
     * `applyThreadSettings`. An empty or failed result leaves the input bar and `visibility` as
     * they were.
     */
    private void loadThreadDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(ChatWindowActivity.this);
        shownDialog = progressDialog;
        progressDialog.show();
        progressDialog.setContentView(R.layout.async_task_dialog_view);
        TextView progressMsg = progressDialog.findViewById(R.id.asyn_task_msg);
        progressMsg.setText("Loading chat details, please wait...");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> params = new HashMap<>();

        params.put("adminID", ApiClient.getStringPart(shopEmail));
        params.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        params.put("threadID", ApiClient.getStringPart(threadId));
        // The origin extra is sent as the "category".
        params.put("category", ApiClient.getStringPart(origin));

        Call<ApiResponse> call = apiService.getPartnerChatThreads(params);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                ApiResponse apiResponse = response.body();

                // A body that is not 200, or that is missing, is ignored silently; only a network
                // failure shows a toast.
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    // success
                    if(apiResponse.getChatThreads() != null && apiResponse.getChatThreads().length > 0) {
                        // Only the first returned thread is used.
                        ArrayList<ChatThread> chatThreads = new ArrayList<ChatThread>(Arrays.asList(apiResponse.getChatThreads()));
                        applyThreadSettings(chatThreads.get(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // failure
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ChatWindowActivity.this, "Failed to load chat details", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Callback passed to permission requests. Both outcomes are empty, so a grant does not reopen
     * the picker the user tapped; the user must tap again.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {
        }
    };

    /**
     * Requests storage permission. If a rationale is due, the explanation dialog runs first and
     * only its OK button starts the request; Cancel does nothing.
     */
    private void requestStoragePermission() {

        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRationaleDialog("To attach image to Order," + "This permission must be granted", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ZalvitoPermissions.askForPermission(ChatWindowActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {

                }
            });
        } else {
            ZalvitoPermissions.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
        }
    }

    /**
     * Shows a two-button alert whose OK and Cancel actions are supplied by the caller.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(ChatWindowActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }
}
