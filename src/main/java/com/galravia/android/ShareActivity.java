/*
 * Shows the Sina Weibo binding state and sets the weibo4j consumer key and secret as system
 * properties on create. On each resume it reads the stored token and secret through
 * LocalDataService. It then shows either the Sina logo with a login button, or the stored name and
 * avatar with a logout button. The "activity" intent extra and a "return" flag from request code 1
 * decide whether the screen closes itself on restart.
 */
package com.galravia.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sina.AuthConfig;
import com.galravia.android.service.LocalDataService;

import java.io.ByteArrayInputStream;

public class ShareActivity extends BaseActivity {
	private Button returnButton;
	Button logoutButton;
	Button sinaButton;
	TextView nameView;
	ImageView headView;
    private String avatarData;
    /**
     * This value is kept when the launching intent has no "activity" extra. With it, onRestart
     * finishes the screen unless the returned flag is set.
     */
    String sourceActivity ="otheractivity";
    /**
     * Set from a request-code-1 result and cleared in onRestart, so it affects at most one
     * restart.
     */
    private boolean returned=false;    
    LocalDataService dataService = new LocalDataService(this);
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. For code 1 the data intent is used without a
		// null check, so a successful result must carry one.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:

				returned = data.getBooleanExtra("return", false);
				break;


			default:
				break;
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.share);  
        if(getIntent().getStringExtra("activity")!=null){
        	sourceActivity = getIntent().getStringExtra("activity");
         }
        nameView= (TextView)findViewById(R.id.tv_name);
        headView = (ImageView)findViewById(R.id.iv_head);
        returnButton = (Button)findViewById(R.id.btn_return);
        logoutButton = (Button)findViewById(R.id.btn_logout);
        sinaButton = (Button)findViewById(R.id.btn_sina);
        System.setProperty("weibo4j.oauth.consumerKey", AuthConfig.consumerKey);
    	System.setProperty("weibo4j.oauth.consumerSecret", AuthConfig.consumerSecret);
       
    	logoutButton.setOnClickListener(new LogoutClickListener(this));
    	sinaButton.setOnClickListener(new SinaLoginClickListener(this));
    	returnButton.setOnClickListener(new ReturnClickListener(this));
    	
	}
	
	@Override
	protected void onRestart() {
		// The screen closes only when the source is "otheractivity" and no return flag was
		// recorded. The flag is then reset whether or not the screen closes.
		if(!(returned)&&sourceActivity.equals("otheractivity")){
			this.finish();
		}
		returned = false;
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// If either stored credential compares equal to the empty literal, the unbound state is
		// shown: the default logo, the default title and the login button.
		if(dataService.getToken()==""||dataService.getTokenSecret()==""){
			headView.setImageResource(R.drawable.sina_logo);
			nameView.setText("新浪微博");
			sinaButton.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.GONE);
		}else{
			if(dataService.getSinaImage()!="")
			{
			avatarData = dataService.getSinaImage();
			// The stored avatar is an encoded string. Its bytes are decoded into raw image data
			// and wrapped in a stream so Drawable.createFromStream can build the image.
			byte[] iconBuffer = util.codec.binary.ImageCodec.decode(avatarData.getBytes());
			ByteArrayInputStream is = new ByteArrayInputStream(iconBuffer);
			 is = new ByteArrayInputStream(iconBuffer);
			// Clearing first makes the view drop the previous drawable before the new one is set.
			headView.setImageDrawable(null);
			headView.setImageDrawable(Drawable.createFromStream(is, "imagesina"));
			}
			
			nameView.setText(dataService.getSinaName());
			sinaButton.setVisibility(View.GONE);
			logoutButton.setVisibility(View.VISIBLE);
		}
			
		
	}


}
