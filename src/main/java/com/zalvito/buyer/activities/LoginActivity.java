/*
 * Runs the buyer sign-in screen, which has a sign-up form, a login form and a password reset by
 * one-time code. onCreate finds the views and wires the click handlers, and updateFormVisibility
 * picks the sign-up or login form from static state held by CheckForUserActivity. Click handlers
 * copy user input into fields such as password and registeredMail, then start AsyncTasks that read
 * those fields on a background thread, POST JSON to a URL from Constants, and hand a status to a
 * UI-thread callback. The callback either switches layouts or finishes the activity. The otp field
 * carries the generated code from GenerateOtpTask to the verify handler, and shownDialog holds the
 * latest progress dialog so onDestroy can dismiss it.
 */
package com.zalvito.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.controller.BuyerDetailsController;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.views.FloatLabel;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The four layouts act as steps: the sign-up/login password layout, the send-code layout, the
 * verify-code layout and the update-password layout. The handlers and task callbacks show one step
 * and hide another.
 */
public class LoginActivity extends Activity {

	private AppCompatEditText passwordEdit;
	private FloatLabel userOtpMailField;
	private FloatLabel otpField;
	private FloatLabel newPasswordField;
	private FloatLabel confirmPasswordField;
	private Button signUpButton,loginButton, sendOtpButton, verifyOtpButton, updatePasswordButton;
	private TextView resetPwdText, signUpLoginText, mailTextView, termsTextView;
	private LinearLayout signUpLoginPwdLayout, verifyOtpLayout, sendOtpLayout, updatePwdLayout;
	private AppCompatImageView editEmailButton;
	/**
	 * Read once in onCreate. It is the user name that LoginTask and SignUpTask post and save as
	 * credentials, and the text shown to a returning user.
	 */
	private String buyerMailId;
	/**
	 * Set by the send-code click before GenerateOtpTask runs, and read later by
	 * UpdatePasswordTask, so the new password is posted for the address the code was requested
	 * for.
	 */
	private String registeredMail;
	/**
	 * Holds "" until GenerateOtpTask stores the server's output, and is cleared back to "" when
	 * generation fails. The verify handler compares typed input against it.
	 */
	private String otp = "";
	/**
	 * Copied from the field on the UI thread just before a task starts, because doInBackground
	 * reads it off the UI thread.
	 */
	private String password;
	private BroadcastReceiver registrationReceiver;
	/**
	 * Filled inside the installation task just before its fields are read.
	 */
	private PackageInfo packageInfo;

	private LoginController loginController;
	private BuyerDetailsController buyerDetailsController;
	/**
	 * When true, a successful login or sign-up sends RESULT_OK to the caller and finishes. When
	 * false, login instead finishes and opens HomePage.
	 */
	private boolean returnResultOnSuccess = true;
	/**
	 * Each task's onPreExecute overwrites this with its own dialog, so onDestroy dismisses only
	 * the most recently started one.
	 */
	private ProgressDialog shownDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this has to
		// stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);

		passwordEdit = (AppCompatEditText) findViewById(R.id.login_password);
		userOtpMailField = (FloatLabel) findViewById(R.id.login_user_otp_mail);
		otpField = (FloatLabel) findViewById(R.id.login_otp_edit_txt);
		newPasswordField = (FloatLabel) findViewById(R.id.update_pwd_new_pwd);
		confirmPasswordField = (FloatLabel) findViewById(R.id.update_pwd_confirm_pwd);

		loginController = new LoginController(getApplicationContext());
		buyerDetailsController = new BuyerDetailsController(getApplicationContext());
		signUpButton = (Button) findViewById(R.id.login_signup_btn);
		loginButton = (Button) findViewById(R.id.login_login_btn);
		sendOtpButton = (Button) findViewById(R.id.login_send_OTP_btn);
		verifyOtpButton = (Button) findViewById(R.id.login_verify_otp_btn);
		updatePasswordButton = (Button) findViewById(R.id.update_pwd_btn);
		resetPwdText = (TextView) findViewById(R.id.reset_pwd_text);
		signUpLoginText = (TextView) findViewById(R.id.signup_login_text);
		mailTextView = (TextView) findViewById(R.id.mailTextView);
		termsTextView = (TextView) findViewById(R.id.terms_and_conditions);
		signUpLoginPwdLayout = (LinearLayout) findViewById(R.id.signup_login_pwd_layout);
		verifyOtpLayout = (LinearLayout) findViewById(R.id.verify_otp_layout);
		sendOtpLayout = (LinearLayout) findViewById(R.id.send_otp_layout);
		updatePwdLayout = (LinearLayout) findViewById(R.id.update_pwd_layout);
		editEmailButton = (AppCompatImageView) findViewById(R.id.edit_email_btn);

		// Read before updateFormVisibility, whose returning-user branch displays it.
		buyerMailId = loginController.getBuyerMailID();

		// Relies on the buttons and text views found above; moving it earlier would dereference
		// null views.
		updateFormVisibility();
		
		passwordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password, 0, 0, 0);
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation runs only when focus leaves the password field, not on every
				// keystroke.
				if (!hasFocus) {
					loginController.validateInput(passwordEdit);
				}
			}
		});

		signUpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				password = passwordEdit.getText().toString();
				// An empty password stops here with an inline error, and no task starts.
				if(password.isEmpty()){
					passwordEdit.setError("Please Enter Valid Password");
					return;
				}
				// Both buttons are disabled so a second tap cannot start a parallel request.
				// Failure paths in the result callbacks enable them again.
				setButtonsEnabled(false);
				new SignUpTask().execute();
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setButtonsEnabled(false);
				// The password is copied before execute() because LoginTask's background thread
				// reads the field rather than the view.
				password=passwordEdit.getText().toString();
				new LoginTask().execute();
			}
		});
		resetPwdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the password step for the send-code step; signUpLoginText below does the
				// reverse.
				signUpLoginPwdLayout.setVisibility(View.GONE);
				sendOtpLayout.setVisibility(View.VISIBLE);
			}
		});	
		sendOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registeredMail = userOtpMailField.getEditText().getText().toString();
				if(registeredMail.isEmpty()){
					userOtpMailField.getEditText().setError("Enter registered mail ID");
					return;
				}
				// The button stays disabled after a successful send, because the layout moves on.
				// Only the failure branch of GenerateOtpTask enables it again.
				sendOtpButton.setEnabled(false);
				// The address travels as params[0]. It is also kept in registeredMail for the
				// later password update.
				new GenerateOtpTask(LoginActivity.this).execute(registeredMail);
			}
		});
		signUpLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpLoginPwdLayout.setVisibility(View.VISIBLE);
				sendOtpLayout.setVisibility(View.GONE);
			}
		});
		verifyOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String givenOtp = otpField.getEditText().getText().toString();
				// Empty input returns silently. This also stops an empty entry from matching otp
				// while it still holds its initial "".
				if(givenOtp.isEmpty()){
					return;
				}
				// The typed code is compared with the code the server returned to GenerateOtpTask.
				// A match reveals the new-password step, and anything else leaves the verify step
				// showing.
				if(givenOtp.equals(otp)) {
					verifyOtpLayout.setVisibility(View.GONE);
					updatePwdLayout.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(getApplicationContext(), "wrong otp enterd.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		updatePasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPwd = newPasswordField.getEditText().getText().toString();
				String confPwd = confirmPasswordField.getEditText().getText().toString();

				// For example, "abc" with an empty confirmation shows "Enter new password", and
				// "abc" with "abd" shows the mismatch toast. Only "abc" with "abc" starts the
				// update.
				if(newPwd.isEmpty() || confPwd.isEmpty()){
					Toast.makeText(getApplicationContext(), "Enter new password", Toast.LENGTH_SHORT).show();
				}else if(!newPwd.equals(confPwd)){
					Toast.makeText(getApplicationContext(), "Passwords did not match.", Toast.LENGTH_SHORT).show();
				}else{
					// The new password is passed as params[0]. The address comes from
					// registeredMail inside the task.
					new UpdatePasswordTask(LoginActivity.this).execute(newPwd);
				}
			}
		});
	 	editEmailButton.setOnClickListener(new View.OnClickListener() {
	 		@Override
			 public void onClick(View v) {
		 		// The shown address and the origin go to the check screen, so it can start from
		 		// the same email.
		 		Intent emailEditorIntent = new Intent(getApplicationContext(), CheckForUserActivity.class);
		 		emailEditorIntent.putExtra("email", mailTextView.getText().toString());
			 	emailEditorIntent.putExtra("loginRequired", true);
				emailEditorIntent.putExtra("origin", "Login");
				// The new check screen answers the caller of this one, so a login made there still
				// reaches it; that needs this screen unfinished when the new one starts.
				emailEditorIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		 		startActivity(emailEditorIntent);
			 	// Closing this screen after the start hands the pending result to the new screen.
			 	finish();
		  }
		 });

		registrationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("RegistrationSuccess")) {
					// Get the device's registration token
					String deviceToken = intent.getStringExtra("token");
					// A fresh token is stored and posted to the installation endpoint by
					// registerGcmToken.
					registerGcmToken(deviceToken);
				} else if (intent.getAction().equals("RegistrationError")) {
					// Failed to complete registration, show error message

					Toast.makeText(LoginActivity.this, "GCM registration error!",
							Toast.LENGTH_LONG).show();
				} else {

					Toast.makeText(LoginActivity.this, "Error occurred",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// Html.fromHtml turns the <br> into a line break and the <u> part into underlined text.
		termsTextView.setText(Html.fromHtml("Clicking SignUp means you are Accepting our <br> <u>Terms & Conditions, Privacy Policy</u>"));
		termsTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,PrivacyPolicyActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The progress dialog's window belongs to this activity. Dismissing it before destruction
		// prevents a leaked-window error if a task is still running.
		if (shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The static flag CheckForUserActivity.isNew selects the form. A new user sees the sign-up
	 * button, the terms and CheckForUserActivity.userNameTxt. Anyone else sees the login button,
	 * the reset link and buyerMailId.
	 */
	private void updateFormVisibility() {
		if(CheckForUserActivity.isNew){
			signUpButton.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			resetPwdText.setVisibility(View.GONE);
			mailTextView.setText(CheckForUserActivity.userNameTxt);
			termsTextView.setVisibility(View.VISIBLE);
		}else{
			signUpButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			resetPwdText.setVisibility(View.VISIBLE);
			mailTextView.setText(buyerMailId);
			termsTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets both the enabled and the clickable state, so both buttons lock and unlock together.
	 */
	private void setButtonsEnabled(boolean enabled) {
		signUpButton.setEnabled(enabled);
		signUpButton.setClickable(enabled);
		loginButton.setEnabled(enabled); 
		loginButton.setClickable(enabled);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start listening for registration events
		IntentFilter registrationFilter = new IntentFilter("RegistrationSuccess");
		registrationFilter.addAction("RegistrationError");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				registrationReceiver, registrationFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening for registration events
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				registrationReceiver);
	}

	/**
	 * Posts the stored mail and password to the login URL. On a 200 response it replaces the
	 * cached user data and returns the server's status code, or null when the request itself
	 * fails.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progressDialog = new ProgressDialog(LoginActivity.this);
			// Published so onDestroy can dismiss the dialog if the activity dies mid-request.
			shownDialog = progressDialog;
			progressDialog.show();
			// The custom layout is applied after show(), and the message lookup below depends on
			// that layout being in place.
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			((TextView)progressDialog.findViewById(R.id.asyn_task_msg)).setText("Logging in...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			// A new client is created for each request and shut down in finally, whatever the
			// outcome.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.LOG_IN_URL);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(Constants.UserKeys.USER_NAME, buyerMailId);
				jsonObject.put(Constants.UserKeys.USER_PWD, password);
				// The body looks like {USER_NAME: buyerMailId, USER_PWD: password, USER_TYPE:
				// "Buyer"}, with key names taken from Constants.UserKeys.
				jsonObject.put(Constants.UserKeys.USER_TYPE, "Buyer");
				String stringToPost = jsonObject.toString();
				StringEntity entity = new StringEntity(stringToPost,"UTF8");
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse response = httpClient.execute(httpPost);
				try {
					String responseBody = EntityUtils.toString(response
							.getEntity());
					jsonObject = new JSONObject(responseBody);
					if (jsonObject.getInt("statuscode") == 200) {
						// Old user data is cleared before the new credentials and details are
						// saved, so nothing from a previous account remains.
						ApplicationData.INSTANCE.clearUserData();
						buyerDetailsController.saveCredentials(buyerMailId, password);
						Gson gson = new GsonBuilder().create();
						if (jsonObject.has("output")) {
							String outputStr = jsonObject.getJSONObject("output").toString();
							// The object is wrapped in brackets so Gson can parse it as a
							// one-element array. For example, {"a":1} becomes [{"a":1}], and
							// element 0 becomes the buyer details.
							outputStr = "[" + outputStr + "]";
							BuyerDetails[] buyerDetailsArr = gson.fromJson(outputStr,BuyerDetails[].class);
							ApplicationData.INSTANCE.setBuyerDetails(buyerDetailsArr[0]);
							int oustandingAmount = 0;
							if (jsonObject.has("outstanding")) {
								String outstandingStr = jsonObject.getString("outstanding");
								// A missing field, the text "null" or an empty string leaves the
								// amount at 0, and "250" saves 250. Non-numeric text throws
								// NumberFormatException, which the outer catch turns into a null
								// result after the credentials have already been saved.
								if (outstandingStr != null && !outstandingStr.equalsIgnoreCase("null") && !outstandingStr.isEmpty()) {
									oustandingAmount = Integer.parseInt(outstandingStr);
								}
							}
							ApplicationData.INSTANCE.saveOutStandingAmount(oustandingAmount);
						}
					}
					// Any status code is returned as it came. The callback acts on 200 and 500,
					// and other codes only re-enable the buttons.
					return jsonObject.getInt("statuscode");
				} catch (ParseException e) {
					e.printStackTrace();
					// A body that cannot be read is reported as 500, which shows the error on the
					// password field.
					return 500;
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// Null signals a network or JSON failure, which leads to the generic toast and a
			// cleared password.
			return null;
		}

		@Override
		protected void onPostExecute(Integer statusCode) {
			onLoginResult(statusCode);
		}

		protected void onLoginResult(Integer statusCode) {
			// The buttons are re-enabled before branching, so every outcome unlocks them.
			setButtonsEnabled(true);			
			progressDialog.dismiss();
			if(statusCode!=null){
				if (statusCode == 200) {
					if(returnResultOnSuccess){
						// A token saved before this login is posted again now that the buyer mail
						// is set, because the installation ID is built from that mail.
						String gcmToken = ApplicationData.INSTANCE.getGcmToken();
						if(!gcmToken.isEmpty()){
							registerGcmToken(gcmToken);
						}
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						finish();
						// Without a result for the caller, the activity finishes and opens
						// HomePage instead.
						startActivity(new Intent(LoginActivity.this,HomePage.class));
					}
					Toast.makeText(getApplicationContext(), "Successfully Logged in", Toast.LENGTH_LONG).show();
				} 
				else if(statusCode == 500){
					// Only 500 sets an inline error. Other non-200 codes leave the form as it is,
					// with the buttons enabled.
					passwordEdit.setError("Invalid Mobile Number");
				}
				
			}else{
				setButtonsEnabled(true);
				passwordEdit.setText("");
				Toast.makeText(getApplicationContext(), "Something went wrong,",Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Posts the stored mail and password together with location and device details to the sign-up
	 * URL. On 200 it builds the buyer details locally rather than from the response.
	 */
	private class SignUpTask extends AsyncTask<Void, Void, Integer>{
		
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progressDialog = new ProgressDialog(LoginActivity.this);			
			shownDialog = progressDialog;
			progressDialog.show();
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			((TextView)progressDialog.findViewById(R.id.asyn_task_msg)).setText("Creating New Account...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.SIGN_UP_URL);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(Constants.UserKeys.USER_NAME, buyerMailId);
				jsonObject.put(Constants.UserKeys.USER_PWD, password);
				jsonObject.put(Constants.UserKeys.USER_TYPE, "Buyer");
				// The last known coordinates come from loginController and are sent alongside the
				// credentials.
				jsonObject.put("latitude", loginController.getLastKnownLocationLat());
				jsonObject.put("longitude", loginController.getLastKnownLocationLon());
				jsonObject.put("appName", "Android B2C");
				// ANDROID_ID identifies the device to the server.
				jsonObject.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
				jsonObject.put("deviceOsVersion", android.os.Build.VERSION.RELEASE);
				String stringToPost = jsonObject.toString();

				StringEntity entity = new StringEntity(stringToPost,"UTF8");
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse response = httpClient.execute(httpPost);
				// A null response skips parsing and falls through to return 500.
				if(response != null) {
					try {
						String responseBody = EntityUtils.toString(response.getEntity());
						jsonObject = new JSONObject(responseBody);
						if (jsonObject.getInt("statuscode") == 200) {
							// As in login, cached user data is cleared before the new credentials
							// and details are stored.
							ApplicationData.INSTANCE.clearUserData();
							buyerDetailsController.saveCredentials(buyerMailId, password);
							BuyerDetails details = new BuyerDetails();
							details.setBuyerEmailID(buyerMailId);
							details.setBuyerMobileNuber(password);
							details.setLatitude(loginController.getLastKnownLocationLat());
							details.setLongitude(loginController.getLastKnownLocationLon());
							ApplicationData.INSTANCE.setBuyerDetails(details);
						}
						// A ParseException is caught and falls through to return 500 below. Any
						// other parse failure returns 500 directly.
						return jsonObject.getInt("statuscode");
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						return 500;
					}
				}
				return 500;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			// Null comes back only when building or sending the request throws.
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer statusCode) {			
			onSignUpResult(statusCode);
		}
		
		protected void onSignUpResult(Integer statusCode) {
			// The buttons are not re-enabled on success, because every success branch finishes the
			// activity.
			progressDialog.dismiss();
			if(statusCode!=null){
				if (statusCode == 200){
					Toast.makeText(getApplicationContext(), "Successfully Signed up...", Toast.LENGTH_LONG).show();
					if(returnResultOnSuccess){
						String gcmToken = ApplicationData.INSTANCE.getGcmToken();
						if(!gcmToken.isEmpty()){
							registerGcmToken(gcmToken);
						}
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						finish();
					}
				} 
				else{
					// A non-200 code and a null result get the same handling: a toast, unlocked
					// buttons and a cleared password.
					Toast.makeText(getApplicationContext(), "Try after some time", Toast.LENGTH_SHORT).show();
					setButtonsEnabled(true);
					passwordEdit.setText("");
				}
			}else{
				Toast.makeText(getApplicationContext(), "Try after some time", Toast.LENGTH_SHORT).show();
				setButtonsEnabled(true);
				passwordEdit.setText("");
			}
		}
	}


	/**
	 * Saves the token, then posts an installation record on a background thread. The task returns
	 * "Success", "Failure" or "".
	 */
	private void registerGcmToken(final String token) {

		// The save happens before the empty check below, so even an empty token is stored.
		ApplicationData.INSTANCE.saveGcmToken(token);
		new AsyncTask<String, Object, String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Constants.Urls.SAVE_INSTALLATION_URL);
				JSONObject jsonObject = new JSONObject();

				try{
					// An empty token returns "" without sending a request.
					if(token.isEmpty()){
						return  "";
					}
					try {
						packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						// The installation ID combines a fixed prefix with the buyer mail stored
						// in ApplicationData.
						jsonObject.put("installationID", "Buyer----"+ApplicationData.INSTANCE.getBuyerMailId());
						jsonObject.put("appName", "Zalvito B2C");
						jsonObject.put("appIdentifier",packageInfo.packageName);
						jsonObject.put("appVersion", packageInfo.versionName);
						jsonObject.put("deviceType", "Android");
						jsonObject.put("deviceToken", token);
						jsonObject.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
						jsonObject.put("deviceOsVersion", android.os.Build.VERSION.RELEASE);
						jsonObject.put("deviceModel", android.os.Build.MODEL);
						// A home location takes priority, then the last known location, then 0.0.
						// For example, with no home location but a last known point of (12.9,
						// 77.6), that point is sent.
						Double lati = 0.0d,longt = 0.0d;
						if(loginController.isHomeLocationAvailable()) {
							lati = Double.valueOf(loginController.getHomeLatitude());
							longt = Double.valueOf(loginController.getHomeLongitude());
						}else if(loginController.isLastKnownLocationAvailable()){
							lati = loginController.getLastKnownLocationLat();
							longt = loginController.getLastKnownLocationLon();
						}
						jsonObject.put("latitude", lati);
						jsonObject.put("longitude", longt);
					} catch (Exception e) {
						e.printStackTrace();
						return "";
					}
					try {
						String stringToPost = jsonObject.toString();
						StringEntity entity = new StringEntity(stringToPost, "UTF8");
						httpPost.setEntity(entity);
						httpPost.setHeader("Content-type", "application/json");
						HttpResponse response = httpClient.execute(httpPost);
						if (response != null) {
							try {
								String responseBody = EntityUtils.toString(response.getEntity());
								jsonObject = new JSONObject(responseBody);
								// 200 maps to "Success" and 500 to "Failure". Any other code or
								// error ends with "" after the client is shut down.
								if (jsonObject.getInt("statuscode") == 200) {
									return "Success";
								}
								if(jsonObject.getInt("statuscode") == 500){
									return "Failure";
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return "";
			}
			@Override
			protected void onPostExecute(String message) {
				onInstallationResult(message);
			}
			protected void onInstallationResult(String message){
				message.equals("Success");
			}
		}.execute();
	}

	/**
	 * Requests a one-time code for an address. The dialog is built in the constructor, which runs
	 * on the UI thread when the click handler creates the task.
	 */
	private class GenerateOtpTask extends AsyncTask<String, Void, Boolean>{

		private ProgressDialog progressDialog;

		private GenerateOtpTask(Activity activity){
			progressDialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			// Published so onDestroy can dismiss this dialog.
			shownDialog = progressDialog;
			progressDialog.show();
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			((TextView)progressDialog.findViewById(R.id.asyn_task_msg)).setText("Generating OTP, please wait...");
		}

		@Override
		protected Boolean doInBackground(String... params){
			String userName = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.GENERATE_OTP_URL);
			JSONObject jsonObject = new JSONObject();
			try {
				// Only the user name is sent.
				jsonObject.put(Constants.UserKeys.USER_NAME, userName);
				String stringToPost = jsonObject.toString();
				StringEntity entity = new StringEntity(stringToPost, "UTF8");
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse response = httpClient.execute(httpPost);
				if (response != null) {
					try {
						String responseBody = EntityUtils.toString(response.getEntity());
						jsonObject = new JSONObject(responseBody);
						if (jsonObject.getInt("statuscode") == 200) {
							// Written on the background thread and read by the verify handler on
							// the UI thread, which can happen only after this task's callback has
							// revealed the verify step.
							otp = jsonObject.getString("output");
							return true;
						}
						if (jsonObject.getInt("statuscode") == 500) {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// Every outcome other than a 200 response ends here as false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			onOtpGenerated(isSuccess);
		}

		protected void onOtpGenerated(Boolean passwordUpdationSatus){
			super.onPostExecute(passwordUpdationSatus);
			progressDialog.dismiss();
			// doInBackground returns only true or false, so unboxing here cannot meet null.
			if(passwordUpdationSatus){
				Toast.makeText(getApplicationContext(),  "OTP has been send to the entered mail id", Toast.LENGTH_SHORT).show();
				sendOtpLayout.setVisibility(View.GONE);
				verifyOtpLayout.setVisibility(View.VISIBLE);

			}else{
				Toast.makeText(getApplicationContext(), "failed to send OTP", Toast.LENGTH_SHORT).show();
				// On failure the send step stays visible, the button is enabled again and otp is
				// cleared, so no earlier code can pass verification.
				sendOtpLayout.setVisibility(View.VISIBLE);
				sendOtpButton.setEnabled(true);
				otp = "";
			}
		}
	}

	/**
	 * Posts a new password for registeredMail and reports true only on a 200 response.
	 */
	private class UpdatePasswordTask extends AsyncTask<String, Void, Boolean>{

		private ProgressDialog progressDialog;

		private UpdatePasswordTask(Activity activity){
			progressDialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			shownDialog = progressDialog;
			progressDialog.show();
			progressDialog.setContentView(R.layout.async_task_dialog_view);
			((TextView)progressDialog.findViewById(R.id.asyn_task_msg)).setText("Updating password, please wait...");
		}

		@Override
		protected Boolean doInBackground(String... params){
			String newPassword = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.Urls.UPDATE_PASSWORD_URL);
			JSONObject jsonObject = new JSONObject();
			try {
				// Uses the address from the send-code step, not buyerMailId, so the reset applies
				// to the account the code was sent for.
				jsonObject.put(Constants.UserKeys.USER_NAME, registeredMail);
				jsonObject.put(Constants.UserKeys.USER_PWD, newPassword);
				jsonObject.put(Constants.UserKeys.USER_TYPE, "Buyer");
				String stringToPost = jsonObject.toString();
				StringEntity entity = new StringEntity(stringToPost, "UTF8");
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse response = httpClient.execute(httpPost);
				if (response != null) {
					try {
						String responseBody = EntityUtils.toString(response.getEntity());
						jsonObject = new JSONObject(responseBody);
						if (jsonObject.getInt("statuscode") == 200) {
							return true;
						}
						if (jsonObject.getInt("statuscode") == 500) {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// Errors and codes other than 200 all return false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			onPasswordUpdated(isSuccess);
		}


		protected void onPasswordUpdated(Boolean passwordUpdationSatus){
			super.onPostExecute(passwordUpdationSatus);
			progressDialog.dismiss();
			// Success returns to the password step so the user can log in. Failure leaves the
			// update step open for another try.
			if(passwordUpdationSatus){
				Toast.makeText(getApplicationContext(), "Password successfully updated.", Toast.LENGTH_SHORT).show();
				updatePwdLayout.setVisibility(View.GONE);
				signUpLoginPwdLayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(getApplicationContext(), "Password not updated.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
