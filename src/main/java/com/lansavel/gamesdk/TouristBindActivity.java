/*
 * A full-screen form where a tourist picks an account name and password to bind. Pressing Bind
 * checks both fields locally, then calls the backend on an AsyncTask while a non-cancelable
 * progress dialog is shown. A 32-character reply is saved as the new ticket together with the new
 * account name, and the screen finishes with RESULT_OK. Any other reply leaves the screen open
 * with a failure toast, and Close finishes with RESULT_CANCELED. The layout and views are found by
 * resource name, so the layout must define CloseBtn, BindBtn, accountField and passwdField.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class TouristBindActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(GameResource.getIdByName(getApplication(),"layout","lansavel_touristbind"));

		final Button CloseBtn = (Button) findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
		CloseBtn.setOnClickListener(closeBtnClickListener);

		final Button BindBtn = (Button) findViewById(getResources().getIdentifier("BindBtn", "id", getPackageName()));
		BindBtn.setOnClickListener(bindBtnClickListener);
	}

	/**
	 * Field initializers run at construction, before onCreate, so both listeners already exist
	 * when onCreate attaches them.
	 */
	private OnClickListener closeBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This code reaches the activity that started this screen through
			// startActivityForResult.
			TouristBindActivity.this.setResult(RESULT_CANCELED , new Intent());
			TouristBindActivity.this.finish();
		}
	};

	private OnClickListener bindBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			EditText accountField = (EditText) findViewById(getResources().getIdentifier("accountField", "id", getPackageName()));
			// Trimming lets input with spaces around it pass the pattern, so " player02 " is bound
			// as "player02".
			final String account = accountField.getText().toString().trim();

			EditText passwdField = (EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
			final String password = passwdField.getText().toString().trim();

			// \w accepts only letters, digits and underscore, and the length must be 6 to 14.
			// "short" (5 characters) fails, and so does "bad password!" because of its space and
			// '!'. The account is checked first, so only one toast is shown.
			if(!account.matches("\\w{6,14}"))
			{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_account_format_invalid");
			}
			else if(!password.matches("\\w{6,14}"))
			{
				Utils.showToastWithoutHandler(getApplicationContext(), "status_passwd_format_invalid");
			}
			else
			{
				// Cancelable is false, so the user cannot dismiss the dialog and send a second
				// request while one is running.
				final ProgressDialog dialog = ProgressDialog.show(TouristBindActivity.this, null, GameResource.getStringResourceByName(getApplicationContext(),"action_in_porcessing"), false);
				new AsyncTask<Void, Void, String>()
				{
					@Override
					protected String doInBackground(Void... params)
					{
						// Runs on a background thread and gives null if the request fails.
						return LansavelUtil.backendTouristBind(TouristBindActivity.this, account, password);
					}

					// Runs on the main thread. It dismisses the dialog first so the dialog closes
					// on success and on failure alike.
					protected void onPostExecute(String bindResult)
					{
						dialog.dismiss();

						// a 32-character result is the new ticket
						if(bindResult != null && bindResult.length() == 32)
						{
							// The ticket and the account are written under the keys that
							// LansavelUtil.getLocalTicket and getLocalAccount read. Each write is
							// committed on its own.
							Utils.storageTicket(getApplicationContext(), "ticket", bindResult);
							Utils.storageTicket(getApplicationContext(), "account", account);
							Utils.showToastWithoutHandler(getApplicationContext(), "status_bind_success");

							TouristBindActivity.this.setResult(RESULT_OK , new Intent());
							TouristBindActivity.this.finish();
						}
						else
						{
							// Any other reply ends up here, including null from a network failure
							// and short status codes.
							Utils.showToastWithoutHandler(getApplicationContext(), "status_bind_fail");
						}
					}
				}.execute();
			}
		}
	};
}
