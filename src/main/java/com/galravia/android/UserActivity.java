/*
 * Shows the forum account state along with share, return, login and logout buttons, each handled
 * by a listener given this activity. On each resume it asks LocalDataService whether a user is
 * logged in. If so, it shows the decoded avatar, the title plus user name, a welcome message and
 * the logout button. Otherwise it shows not-logged-in text and the login button. Refreshing in
 * onResume means a login or logout made on another screen appears when the user returns.
 */
package com.galravia.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.android.model.UserInfo;
import com.galravia.android.service.LocalDataService;

import java.io.ByteArrayInputStream;

public class UserActivity extends BaseActivity {

	Button loginButton;
	Button logoutButton;
	ImageView headView;
	TextView nameView;
	TextView messageView;
	private Button shareButton;
	private Button returnButton;

    /**
     * Built in a field initializer with this activity as its argument, so it exists before
     * onCreate runs.
     */
    LocalDataService dataService = new LocalDataService(this);
	
	public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
      
        shareButton = (Button)findViewById(R.id.btn_share);
        headView = (ImageView)findViewById(R.id.iv_head);
        loginButton = (Button)findViewById(R.id.btn_login);
        logoutButton = (Button)findViewById(R.id.btn_logout);
        nameView= (TextView)findViewById(R.id.tv_username);
        messageView = (TextView)findViewById(R.id.tv_message);
        returnButton = (Button) findViewById(R.id.btn_return);
        
        shareButton.setOnClickListener(new ShareClickListener(this));
        returnButton.setOnClickListener(new UserReturnClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        logoutButton.setOnClickListener(new UserLogoutClickListener(this));

		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(dataService.isLoggedIn()){
			UserInfo userinfo = dataService.getUserInfo();
			// When the user has no avatar, headView keeps whatever image it already shows.
			if(userinfo.getAvatar()!=null){
			String avatarData = userinfo.getAvatar();
			byte[] iconBuffer = util.codec.binary.ImageCodec.decode(avatarData.getBytes());
			ByteArrayInputStream is = new ByteArrayInputStream(iconBuffer);
			is = new ByteArrayInputStream(iconBuffer);
			headView.setImageDrawable(null);
			headView.setImageDrawable(Drawable.createFromStream(is, "avatar"));
			}
			// The user name is appended directly to the localized title, so any separator must be
			// part of the title resource.
			nameView.setText(this.getString(R.string.user_title)+ userinfo.getUserName());
			messageView.setText(this.getString(R.string.user_welcome));
			// The login and logout buttons are toggled together, so exactly one of them is visible
			// after each resume.
			loginButton.setVisibility(View.GONE);
			logoutButton.setVisibility(View.VISIBLE);
		}else {
			messageView.setText(this.getString(R.string.user_message));
			nameView.setText(this.getString(R.string.user_notlogin));
			loginButton.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.GONE);
		}
		
		
	}

	
}
