/*
 * Shows a fullscreen screen after sign-in with the stored account name, and returns the user's
 * choice to the activity that started it. Entering the game returns RESULT_OK with extra
 * "showLogin" set to "false" and the stored ticket. Logout clears the stored ticket and returns
 * "showLogin" set to "true". Password change runs ModifyPasswordActivity for a result, and a
 * RESULT_OK from it is passed straight up before this screen closes. The back key does nothing, so
 * the screen closes only through its buttons or a forwarded child result.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lansavel.gamesdk.demo.R;

public class LansavelShowMainActivity extends Activity{
	private LansavelShowMainActivity thisActibity;
	private String TAG = "LansavelShowMainActivity";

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
		
		setTheme(R.style.Transparent);

		// The layout id is looked up by name at runtime through GameResource instead of through a
		// compiled R constant.
		setContentView(GameResource.getIdByName(getApplication(),"layout","lansavel_show_main"));

		// The listener fields below are built before onCreate runs, but they only run on clicks,
		// which come after this field is set. They use it as their Context.
		thisActibity = this;
				
		// The touristBtn only shows the local account name
		// and gets no click listener.
		final Button touristBtn = (Button) findViewById(getResources().getIdentifier("touristBtn", "id", getPackageName()));

		String localAccount = LansavelUtil.getLocalAccount(thisActibity);
		
		touristBtn.setText(localAccount);

		final Button EnterGameBtn = (Button) findViewById(getResources().getIdentifier("EnterGameBtn", "id", getPackageName()));
		EnterGameBtn.setOnClickListener(enterGameBtnClickListener);

		final Button TouristBindBtn = (Button) findViewById(getResources().getIdentifier("TouristBindBtn", "id", getPackageName()));
		TouristBindBtn.setOnClickListener(touristBindBtnClickListener);
		
		
		final Button ModifyPasswordBtn = (Button) findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
		ModifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);
		
		// Tourist sign-ins can bind but not change a password, and registered accounts the
		// reverse. INVISIBLE keeps the hidden button's layout space.
		if(LansavelUtil.isTouristSignin(thisActibity))
		{
			ModifyPasswordBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			TouristBindBtn.setVisibility(View.INVISIBLE);
		}		
		
		final Button LogoutBtn = (Button) findViewById(getResources().getIdentifier("LogoutBtn", "id", getPackageName()));
		LogoutBtn.setOnClickListener(logoutBtnClickListener);
		
		
	}

	private OnClickListener logoutBtnClickListener = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {

			// The ticket is cleared by storing an empty string under "ticket" before the caller is
			// told to show the login screen again.
			Utils.storageTicket(thisActibity, "ticket", "");

			Intent data = new Intent();
			// showLogin travels as the string "true" or "false", not as a boolean, so the caller
			// must compare strings.
			data.putExtra("showLogin", "true");

			LansavelShowMainActivity.this.setResult(RESULT_OK , data);

			thisActibity.finish();
		}
	};	
	
	private OnClickListener enterGameBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "enterGameBtnClickListener  in ");
			
			Intent intent = new Intent();
			// The ticket comes from local storage, and whatever is stored, including an empty
			// string after a logout, is passed to the caller unchanged.
			String ticket = LansavelUtil.getLocalTicket(thisActibity);
			
			intent.putExtra("ticket", ticket);
			intent.putExtra("showLogin", "false");

			LansavelShowMainActivity.this.setResult(RESULT_OK , intent);

			LansavelShowMainActivity.this.finish();
		}
	};
		
	private OnClickListener touristBindBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			LansavelUtil.showBind(thisActibity);
		}
	};
	
	private OnClickListener modifyPasswordBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// For example, if the tourist-account resource string were "guest", an account named
			// "guest@123" gets the refusal toast.
			String localAccount = LansavelUtil.getLocalAccount(thisActibity);
			
			// tourist accounts cannot change their password
			if(!localAccount.startsWith(GameResource.getStringResourceByName(thisActibity.getApplicationContext(),"lansavel_viewstring_touristaccount")+"@"))
			{
				Intent intent = new Intent(getApplication(), ModifyPasswordActivity.class);
			
				// The request code 0 is never checked, because onActivityResult branches only on
				// the result code.
				startActivityForResult(intent,0);
			}
			else
			{
				Toast.makeText(thisActibity.getApplicationContext(), GameResource.getStringResourceByName(thisActibity.getApplicationContext(),"only_register_account_can_modify_password"), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// ModifyPasswordActivity returns an empty Intent on success, so this screen's caller then
		// gets RESULT_OK with no showLogin or ticket extra.
		switch (resultCode) 
		{ 
		case RESULT_OK: 

			setResult(RESULT_OK , data);
			finish();
			break; 

		// RESULT_CANCELED, for example from the child's close button or back key, leaves this
		// screen open.
		default: 
			break; 
		} 
	}

	private OnClickListener closeBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");

			Intent data = new Intent();

			// The result is RESULT_CANCELED with an Intent that has no extras.
			LansavelShowMainActivity.this.setResult(RESULT_CANCELED , data);
			LansavelShowMainActivity.this.finish();
		}
	};




	// the back key is ignored on this screen
	@Override
	public void onBackPressed() {
	}
	

}
