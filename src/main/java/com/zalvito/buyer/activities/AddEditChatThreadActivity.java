/*
 * Lets the user create a new chat sub group or edit an existing one, with a name, a description
 * and an optional icon picked from local storage. onCreate picks the mode from the "threadID"
 * extra. In edit mode it copies the thread held in ChatGroupInfoActivity.chatThread into a local
 * ChatThread, so edits don't touch the shared object until the server confirms them. Save fills
 * that object from the text fields, and saveChatThread posts it as a multipart request. On success
 * the server's copy replaces the local one, the shared thread is updated in edit mode, and the
 * activity finishes with RESULT_OK; a path chosen in the icon picker comes back through
 * onActivityResult and is sent with the next save.
 */
package com.zalvito.buyer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.ChatThread;
import com.zalvito.buyer.imageloading.ImageLoader;
import com.zalvito.buyer.permissions.ZalvitoPermissions;
import com.zalvito.buyer.permissions.PermissionCallback;
import com.zalvito.buyer.retrofit.ApiClient;
import com.zalvito.buyer.retrofit.ApiInterface;
import com.zalvito.buyer.retrofit.ApiResponse;
import com.zalvito.buyer.utils.Constants;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEditChatThreadActivity extends AppCompatActivity {
    @BindView(R.id.chat_thread_icon)
    AppCompatImageView chat_thread_icon;
    @BindView(R.id.edit_chat_thread_icon)
    FloatingActionButton edit_chat_thread_icon;
    @BindView(R.id.chat_thread_description)
    AppCompatEditText chat_thread_description;
    @BindView(R.id.chat_thread_name)
    AppCompatEditText chat_thread_name;
    @BindView(R.id.save_chat_thread)
    AppCompatButton save_chat_thread;
    @BindView(R.id.cancel_chat_thread)
    AppCompatButton cancel_chat_thread;
    /**
     * Passed to both storage permission requests, and both outcomes do nothing, so a grant takes
     * effect only on the next tap of an icon control or the next icon load.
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
     * Path of the picked icon file. Empty means no new icon: saveChatThread then sends no file
     * part and keeps the thread's current icon URL.
     */
    private String imagePath = "";
    /**
     * Null means create mode until Save builds a new thread. It is set in edit mode by onCreate
     * and replaced by the server's copy after a successful save.
     */
    private ChatThread chatThread = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creaate_chat_thread_layout);
        // Must run before the checkPermission calls below and in the click handlers.
        ZalvitoPermissions.init(getApplicationContext());
        try {
            // Fills the annotated view fields from the layout; if binding throws, the activity is
            // finished.
            ButterKnife.bind(this);
        } catch (Exception e) {
            finish();
        }
        // A non-empty "threadID" extra selects edit mode, and the shared thread must be non-null
        // then. Fields are copied one by one so typing and a failed save leave the thread that
        // ChatGroupInfoActivity shows unchanged.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("threadID"))) {
            ChatThread sharedThread = ChatGroupInfoActivity.chatThread;
            chatThread = new ChatThread();
            chatThread.setThreadID(sharedThread.getThreadID());
            chatThread.setVisibility(sharedThread.getVisibility());
            chatThread.setThreadName(sharedThread.getThreadName());
            chatThread.setThreadDescription(sharedThread.getThreadDescription());
            chatThread.setThreadIcon(sharedThread.getThreadIcon());
        }
        // These use the bound views, so they come after binding. populateFields reads chatThread,
        // so it must follow the copy above.
        setupToolbar();
        setClickListeners();
        populateFields();
        // Asks for storage access at start; a refusal is tolerated because the icon controls ask
        // again when tapped.
        if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        }
    }

    private void setClickListeners() {
        cancel_chat_thread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save_chat_thread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty name blocks the save; a name of spaces passes.
                if (chat_thread_name.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter thread Name", Toast.LENGTH_SHORT).show();
                } else {
                    // In create mode the thread is built on the first tap only, so a retry after a
                    // failed save reuses the same object.
                    if (chatThread == null) {
                        chatThread = new ChatThread();
                        // Thread ID 0 is what is sent for a thread that does not exist on the
                        // server yet. A new thread is a sub group of the community.
                        chatThread.setThreadID(0);
                        chatThread.setVisibility("SubGroups");
                    }
                    // Name and description are read again on every tap, so a retry sends the
                    // current text.
                    chatThread.setThreadName(chat_thread_name.getText().toString());
                    chatThread.setThreadDescription(chat_thread_description.getText().toString());
                    saveChatThread();
                }
            }
        });
        edit_chat_thread_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission, opens the picker with editing allowed; request code 1003 routes
                // the chosen path back to onActivityResult.
                if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(AddEditChatThreadActivity.this, AttachItemsListImage.class);
                    intent.putExtra("isEditAllowed", true);
                    intent.putExtra("origin", "ChatThread");
                    intent.putExtra("TYPE", "EMPTY");
                    startActivityForResult(intent, 1003);
                } else {
                    requestStoragePermission();
                }
            }
        });
    }

    /**
     * Edit mode fills the fields from the copied thread and relabels the button "Update"; create
     * mode only shows the default icon.
     */
    private void populateFields() {
        if (chatThread != null) {
            chat_thread_name.setText(chatThread.getThreadName());
            chat_thread_description.setText(chatThread.getThreadDescription());
            loadThreadIcon(chatThread.getThreadIcon());
            save_chat_thread.setText("Update");
        } else {
            loadThreadIcon("");
        }
    }
    /**
     * An empty URL shows the placeholder drawable and sets no click listener. A non-empty URL is
     * loaded by Glide when storage permission is missing, otherwise by ImageLoader, and tapping
     * the icon opens the picker read-only with the URL passed as "TYPE".
     */
    private void loadThreadIcon(final String threadIconUrl) {
        final ImageLoader imageLoader = new ImageLoader(this);
        if (!threadIconUrl.isEmpty()) {
            if (!ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Loads at 128 by 128 pixels, shows the placeholder while loading and on error,
                // and caches on disk.
                Glide.with(getApplicationContext()).load(threadIconUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.svg_user_profile_purple)
                                .error(R.drawable.svg_user_profile_purple)
                                .override(128, 128).dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        ).into(chat_thread_icon);
            } else {
                imageLoader.DisplayImage(threadIconUrl, chat_thread_icon);
            }
            chat_thread_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ZalvitoPermissions.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(AddEditChatThreadActivity.this, AttachItemsListImage.class);
                        intent.putExtra("isEditAllowed", false);
                        intent.putExtra("origin", "ChatGroupIcon");
                        intent.putExtra("TYPE", threadIconUrl);
                        startActivityForResult(intent, 1003);
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        } else {
            chat_thread_icon.setImageResource(R.drawable.svg_user_profile_purple);
        }
    }
    /**
     * Hides the toolbar logo and shows a back arrow; the title is the same in both modes.
     */
    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) mToolbar.findViewById(R.id.toolbar_app_logo);
        logo.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Create Sub Group</font>"));
            actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_arrow);
        }
    }
    /**
     * Precondition: chatThread is non-null, which the Save handler ensures. userID is the buyer who
     * saves, createdBy the community's shop email.
     */
    private void saveChatThread() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, RequestBody> partMap = new HashMap<>();
        MultipartBody.Part chatThreadImage = null;
        // A new icon adds the file part and its name, and sets the icon URL to the server icon
        // path plus the file name: a file "a.jpg" gives CHAT_THREAD_ICON_PATH + "a.jpg" before the
        // server answers.
        if (!imagePath.isEmpty()) {
            File file = new File(imagePath);
            chatThreadImage = ApiClient.getFilePart(this, "uploadFile", file);
            partMap.put("fileName", ApiClient.getStringPart(file.getName()));
            String iconUrl = Constants.Urls.CHAT_THREAD_ICON_PATH + file.getName();
            chatThread.setThreadIcon(iconUrl);
        }
        partMap.put("userID", ApiClient.getStringPart(ApplicationData.INSTANCE.getBuyerMailId()));
        // The ID is sent as text, for example "0" for a new thread.
        partMap.put("threadID", ApiClient.getStringPart(chatThread.getThreadID()+""));
        partMap.put("threadName", ApiClient.getStringPart(chatThread.getThreadName()));
        partMap.put("threadIcon", ApiClient.getStringPart(chatThread.getThreadIcon()));
        partMap.put("createdBy", ApiClient.getStringPart(ApplicationData.myCommunity.getShopEmail()));
        partMap.put("threadDescription", ApiClient.getStringPart(chatThread.getThreadDescription()));
        partMap.put("visibility", ApiClient.getStringPart(chatThread.getVisibility()));
        Call<ApiResponse> call;
        // Without a new icon, the request carries only the text parts.
        if (chatThreadImage == null) {
            call = apiInterface.createChatSubGroup(partMap);
        } else {
            call = apiInterface.createChatSubGroup(partMap, chatThreadImage);
        }
        // The button stays disabled until a response or a failure arrives, so further taps can't
        // send a second request meanwhile.
        save_chat_thread.setEnabled(false);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                save_chat_thread.setEnabled(true);
                ApiResponse apiResponse = response.body();
                // Success needs both a parsed body and status code 200 inside it. Any other
                // outcome keeps imagePath and the local thread, so the user can tap Save again.
                if (apiResponse != null && apiResponse.getStatuscode() == 200) {
                    if (!imagePath.isEmpty()) {
                        // The picked file is deleted only once the server has reported success.
                        new File(imagePath).delete();
                    }
                    chatThread = null;
                    // The server's thread replaces the local one, so its threadID is the one the
                    // server assigned.
                    chatThread = apiResponse.getChatSubGroup();
                    ApplicationData.INSTANCE.updateChatSubGroup(chatThread);
                    // The original intent decides the message. In edit mode, name, description and
                    // icon are copied into the shared thread so ChatGroupInfoActivity shows them
                    // on return.
                    if (TextUtils.isEmpty(getIntent().getStringExtra("threadID"))) {
                        Toast.makeText(getApplicationContext(), "New Chat Group Created", Toast.LENGTH_SHORT).show();
                    } else {
                        ChatGroupInfoActivity.chatThread.setThreadName(chatThread.getThreadName());
                        ChatGroupInfoActivity.chatThread.setThreadDescription(chatThread.getThreadDescription());
                        ChatGroupInfoActivity.chatThread.setThreadIcon(chatThread.getThreadIcon());
                        Toast.makeText(getApplicationContext(), "Chat Group Updated", Toast.LENGTH_SHORT).show();
                    }
                    // The same intent goes back to the caller with "threadID" set to the server's
                    // ID, so in create mode the caller learns the new ID.
                    final Intent intent = getIntent();
                    intent.putExtra("threadID", chatThread.getThreadID());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(AddEditChatThreadActivity.this, "failed to save details", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                save_chat_thread.setEnabled(true);
                Toast.makeText(AddEditChatThreadActivity.this, "failed to update details", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow acts, but every item is reported as handled.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results (1003) with RESULT_OK and a non-empty "PATH" extra change imagePath;
        // a cancelled pick keeps any earlier choice.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                final String sImagePath = data.getStringExtra("PATH");
                if (!TextUtils.isEmpty(sImagePath)) {
                    imagePath = sImagePath;
                    // The file is decoded downsampled to about the icon's size for the preview.
                    Bitmap shopImage = decodeScaledBitmap(sImagePath);
                    chat_thread_icon.setImageBitmap(shopImage);
                }
            }
        }
    }
    /**
     * Shows a rationale dialog first when the system says one is due. OK then requests the
     * permission; Cancel does nothing.
     */
    private void requestStoragePermission() {
        if (ZalvitoPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog("To attach Identity Proof,This permission must be granted", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalvitoPermissions.askForPermission(AddEditChatThreadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else
            ZalvitoPermissions.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
    }
    /**
     * The target size is the icon view's size, or the screen's size when the view is not measured
     * yet.
     */
    private Bitmap decodeScaledBitmap(String path) {
        int reqWidth = chat_thread_icon.getWidth() > 0 ? chat_thread_icon.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int reqHeight = chat_thread_icon.getHeight() > 0 ? chat_thread_icon.getHeight() : getResources().getDisplayMetrics().heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode reads only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // inSampleSize doubles while one more halving still meets both targets. For a 4000 by 3000
        // image and a 200 by 200 view: at 4 the next check gives 500 by 375, which passes, so it
        // becomes 8; at 8 the check gives 250 by 187, and 187 is below 200, so the result is 8 and
        // the decode is 500 by 375. A zero target skips this and decodes at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        // The flag must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
    /**
     * Two-button confirm dialog used by requestStoragePermission; each listener runs on its
     * button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }
}
