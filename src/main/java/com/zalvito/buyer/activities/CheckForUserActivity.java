/*
 * Asks for a buyer's mail id, checks it with the server and then sends the user on to
 * LoginActivity, passing a result back to whoever started this screen. onCreate reads the intent
 * extras and wires the clear icon, focus-loss validation and the check button. A valid click
 * disables the button, stores the text in the static userNameTxt and runs CheckUserTask. That task
 * posts the name in the background and, on a 200 status, writes the static isNew from the server's
 * answer. onPostExecute then either cancels, when the user is new and signup is barred, or starts
 * LoginActivity with request code 2342; an OK result for that code finishes this screen with OK
 * too.
 */
package com.zalvito.buyer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.utils.Constants;

import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CheckForUserActivity extends AppCompatActivity {

    private AppCompatEditText mailIdInput;

    private ImageView clearButton;
    private TextView loginText;
    private Button checkButton;
    private LoginController loginController;
    /**
     * Static and shared with the task: doInBackground overwrites it only when the server answers
     * with status 200, and onPostExecute reads it to choose between cancelling and logging in.
     */
    public static boolean isNew;
    /**
     * Static, set on click just before the task starts; doInBackground sends it and onPostExecute
     * saves it as the buyer mail id.
     */
    public static String userNameTxt;
    private boolean loginRequired = true;
    /**
     * Stays true unless the intent explicitly carries the extra.
     */
    private boolean signUpAllowed = true;
    /**
     * getStringExtra can replace this with null; the "Community".equals check and the extra passed
     * on to LoginActivity both accept null.
     */
    private String origin = "";
    /**
     * Last dialog opened by the task, kept so onDestroy can dismiss it if the activity goes away
     * while a check is still running.
     */
    private ProgressDialog shownDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_checking_activity);
        loginRequired = getIntent().getBooleanExtra("loginRequired", true);
        origin = getIntent().getStringExtra("origin");

        if (getIntent().hasExtra("signUpAllowed")) {
            signUpAllowed = getIntent().getBooleanExtra("signUpAllowed", true);
        }

        mailIdInput = (AppCompatEditText) findViewById(R.id.check_user_mail_id);
        clearButton = (ImageView) findViewById(R.id.user_mail_id_clear);
        loginText = (TextView) findViewById(R.id.login_text);

        loginController = new LoginController(getApplicationContext());
        checkButton = (Button) findViewById(R.id.check_user_btn);
        isNew = new Random().nextBoolean();
        String email = getIntent().getStringExtra("email");
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginController.validateInput(mailIdInput)) {
                    // Disabled so repeated taps cannot start overlapping checks; onPostExecute
                    // re-enables it on every outcome.
                    checkButton.setEnabled(false);
                    userNameTxt = mailIdInput.getText().toString();
                    new CheckUserTask().execute();
                }
            }
        });
        // The clear icon is shown by hand here because the text watcher that normally toggles it
        // is only added further down.
        if (!TextUtils.isEmpty(email)) {
            mailIdInput.setText(email);
            clearButton.setVisibility(View.VISIBLE);
        }
        // Any touch event clears the input, and returning true consumes the event.
        clearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mailIdInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                return true;
            }
        });
        mailIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Called only for its side effect on the input; the boolean result is ignored
                    // here.
                    loginController.validateInput(mailIdInput);
                }
            }
        });
        mailIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear icon visible exactly while the field holds text.
                if (mailIdInput.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        if ("Community".equals(origin)) {
            loginText.setVisibility(View.GONE);
        }
        // Colours the two parts of the prompt differently; on the Community path the view is
        // already hidden but still receives the text.
        loginText.setText(Html.fromHtml("<font color=\"#0f9d58\"> Login |</font>" + " <font color=\"#7B1FA2\"> SignUp (New user ?)</font>"));
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy avoids leaving a dialog window attached to a destroyed
        // activity.
        if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        super.onDestroy();
    }


    private class CheckUserTask extends AsyncTask<Void, Void, Object> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckForUserActivity.this);
            shownDialog = progressDialog;
            progressDialog.show();
            // The custom layout replaces the dialog's default content, so the message is set
            // through that layout's own text view.
            progressDialog.setContentView(R.layout.async_task_dialog_view);
            TextView msg = (TextView) progressDialog.findViewById(R.id.asyn_task_msg);
            msg.setText("Checking your details...");
        }

        @Override
        protected Object doInBackground(Void... params) {
            // A new client is made per check and its connection manager is shut down in finally on
            // every path, including failures.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.Urls.CHECK_FOR_USER_URL);
            JSONObject data = new JSONObject();
            try {
                // Request body is a JSON object with the user name and a fixed user type of Buyer,
                // sent as UTF-8 JSON.
                data.put(Constants.UserKeys.USER_NAME, userNameTxt);
                data.put(Constants.UserKeys.USER_TYPE, "Buyer");
                String jsonString = data.toString();
                httpPost.setEntity(new StringEntity(jsonString, "UTF8"));
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse responses = httpClient.execute(httpPost);
                if (responses != null) {
                    try {
                        String resultString = EntityUtils.toString(responses.getEntity());
                        JSONObject resultJson = new JSONObject(resultString);
                        // Status 200 yields Integer 200 and updates isNew; status 500 yields the
                        // server's error text; any other status, a null response or an exception
                        // falls through to return null.
                        if (resultJson.getInt("statuscode") == 200) {
                            isNew = resultJson.getBoolean("output");
                            return 200;
                        } else if (resultJson.getInt("statuscode") == 500) {
                            return resultJson.getString("error");
                        }
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            checkButton.setEnabled(true);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result closes the dialog and shows a generic message.
            if (object != null) {
                // An Integer means the check succeeded; stored user data is cleared before
                // deciding where to go next.
                if (object instanceof Integer) {
                    ApplicationData.INSTANCE.clearUserData();
                    // Example: output true with signUpAllowed false cancels and closes; output
                    // false, or signup allowed, saves the mail id and opens login.
                    if (isNew && !signUpAllowed) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        loginController.saveBuyerMailID(userNameTxt);
                        Intent intent = new Intent(CheckForUserActivity.this, LoginActivity.class);
                        intent.putExtra("loginRequired", true);
                        intent.putExtra("origin", origin);
                        startActivityForResult(intent, 2342);
                    }
                } else if (object instanceof String) {
                    Toast.makeText(getApplicationContext(), (String) object, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to check", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to check", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or non-OK results, leave this screen open so the user
        // can try again.
        if (resultCode == RESULT_OK && requestCode == 2342) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the caller required login, backing out reports RESULT_CANCELED.
        if (loginRequired) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
