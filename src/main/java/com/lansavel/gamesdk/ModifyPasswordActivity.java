/*
 * Collects the old password, the new one and a repeat of the new one, then checks them locally in
 * that order. The first failed check shows its toast. When all three pass, a ModifyPasswordTask
 * sends them through LansavelUtil.backendModifyPassword off the UI thread. The task's UI-thread
 * callbacks share this activity's thisActivity and dialog fields. A 32-character reply is stored
 * as the new ticket and ends the screen with RESULT_OK. Codes -3 and -7, and every other reply
 * including null, only show a toast and keep the screen open for another try.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ModifyPasswordActivity extends Activity{
	private Activity thisActivity; 
	private String TAG ="RegActivity";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			super.handleMessage(msg);
			msg.getData().getString("value");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(GameResource.getIdByName(getApplication(),"layout","lansavel_modifypassword"));

		final Button CloseBtn = (Button) findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
		CloseBtn.setOnClickListener(closeBtnClickListener);

		final Button ModifyPasswordBtn = (Button) findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
		ModifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);

		// The task uses this field as the Context for its progress dialog and backend call. It is
		// set before any click can start a task.
		thisActivity = this;

		final Button loginedAccountBtn = (Button) findViewById(getResources().getIdentifier("loginedAccountBtn", "id", getPackageName()));
		
		String localAccount = LansavelUtil.getLocalAccount(this);
		
		loginedAccountBtn.setText(localAccount);
				
	}
	
	
	/**
	 * The default back handling finishes without calling setResult, so the parent receives
	 * RESULT_CANCELED and stays open.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}

	private OnClickListener closeBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			System.out.println("TouristBindActivity 按下了关闭键   onBackPressed()");

			Intent data = new Intent();

			// LansavelShowMainActivity takes its default branch and stays open.
			ModifyPasswordActivity.this.setResult(RESULT_CANCELED , data);
			ModifyPasswordActivity.this.finish();
		}
	};


	private OnClickListener modifyPasswordBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			EditText OriginPasswordField = (EditText) findViewById(getResources().getIdentifier("OriginPasswordField", "id", getPackageName()));
			String originPassword = OriginPasswordField.getText().toString();
			
			EditText passwdField = (EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
			String inputPassword = passwdField.getText().toString();
			
			EditText repeatPasswdField = (EditText) findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName()));
			// Only the repeat field is trimmed when read. The other two are trimmed in the checks
			// below, so surrounding spaces never count toward length or matching.
			String repeatInputPassword = repeatPasswdField.getText().toString().trim(); 


			// \w{6,14} needs 6 to 14 letters, digits or underscores after trimming. For example,
			// "abc12" (5) fails and "abc_123" (7) passes.
			if(originPassword != null && originPassword.trim().matches("\\w{6,14}"))   //密码验证 
			{
				if(inputPassword != null && inputPassword.trim().matches("\\w{6,14}"))   //密码验证 
				{
					// The repeat is compared with the trimmed new password, so "pass123 " and
					// "pass123" count as a match.
					if(repeatInputPassword.equals(inputPassword.trim()))
					{	
						// A new task is created on each valid click because an AsyncTask instance
						// can run only once.
						new ModifyPasswordTask( originPassword.trim(),  inputPassword.trim()).execute();
					}
					else
					{
						Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(),"password_verify_fail"), Toast.LENGTH_LONG).show();	
					}
				}
				else
				{	
					Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(),"status_passwd_format_invalid"), Toast.LENGTH_LONG).show();	
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(),"status_origin_password_format_invalid"), Toast.LENGTH_LONG).show();	
			}
		}
	};

	/**
	 * The dialog is shared with the task. It is null until the first task's onPreExecute assigns
	 * it.
	 */
	private ProgressDialog dialog=null;

	class ModifyPasswordTask extends AsyncTask<Void, Integer, Void>
	{
		String originPassword;
		String inputPassword;

		/**
		 * The result is written on the background thread and read only in onProgressUpdate.
		 * onProgressUpdate runs on the UI thread after publishProgress.
		 */
		String modifyPasswordResult;


		public ModifyPasswordTask( String originPassword,  String newPassword)
		{
			this.originPassword = originPassword;
			this.inputPassword = newPassword;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			// The dialog has no title and opens before the background work starts. Its fourth
			// argument sets indeterminate to false.
			dialog = ProgressDialog.show(thisActivity, null, GameResource.getStringResourceByName(getApplicationContext(),"action_in_porcessing"), false);
		}

		@Override    
		protected Void doInBackground(Void... params) 
		{    
			modifyPasswordResult = LansavelUtil.backendModifyPassword(thisActivity,  originPassword,  inputPassword);

			// onPostExecute is not overridden, so publishing the value 1 is the signal that moves
			// result handling onto the UI thread.
			publishProgress(1);    

			return null;    
		}    
		protected void onProgressUpdate(Integer ...values)
		{
			super.onProgressUpdate(values);

			// The dialog is dismissed before the result is examined, so every branch below runs
			// with it closed.
			dialog.dismiss();
			if(values[0] == 1)
			{
				Log.d(TAG, "modifyPasswordBtnClickListener modifyPasswordResult==>"+modifyPasswordResult+"<==");	

				// a 32-character result is the new ticket
				if(modifyPasswordResult != null && modifyPasswordResult.length() == 32)
				{
					Intent intent = new Intent();
					// The reply is saved under the same "ticket" key that the logout button on
					// LansavelShowMainActivity clears.
					Utils.storageTicket(getApplicationContext(), "ticket", modifyPasswordResult);

					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_success");


					// The parent screen forwards RESULT_OK to its own caller and closes.
					ModifyPasswordActivity.this.setResult(RESULT_OK , intent);
					ModifyPasswordActivity.this.finish();
				}
				else if(modifyPasswordResult != null && "-3".equalsIgnoreCase(modifyPasswordResult.trim()))
				{	
					Utils.showToastWithoutHandler(getApplicationContext(), "status_origin_password_invalid");	
				}
				else if(modifyPasswordResult != null && "-7".equalsIgnoreCase(modifyPasswordResult.trim()))
				{	
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_account");	
				}
				else
				{
					Utils.showToastWithoutHandler(getApplicationContext(),"status_modify_password_fail");
				}				
			}
		}            
	}
}
