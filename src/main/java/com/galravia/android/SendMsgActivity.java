/*
 * Lets a logged-in user write a new post, with a title and body in a chosen board and an optional
 * picture and GPS position, and passes it to ContentService. The board comes either from the
 * launching intent's bundle or from BoardActivity, and boardId must be non-zero before a picture
 * can be added or the post sent. Results from the camera screen, the gallery and the preview
 * update the shared bitmap, picName and picPath fields, while the location listener fills latitude
 * and longitude from accepted fixes. Sending checks the title, then the body, then the board, and
 * its ResultReceiver closes the screen once the service returns a dataHolder.
 */
package com.galravia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.android.model.ApiResponse;
import com.galravia.android.service.LocalDataService;
import com.galravia.android.service.SmileData;
import com.galravia.android.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Request codes are 1 camera screen, 2 gallery pick, 3 picture preview, 4 board selection and 5
 * login; onActivityResult dispatches on them.
 */
public class SendMsgActivity extends BaseActivity{
	Button plateButton;
	LinearLayout plateLayout;
	RelativeLayout picLayout;
	LinearLayout smileLayout;
	EditText titleEdit;
	EditText contentEdit;
	Button smileButton;
	private Button returnButton;
	private Button sendButton;
	private Button picButton;
	private GridView smileGrid;
	Button locateButton;
	Button noLocateButton;
	ImageView picImage;
	TextView plateText;
	/**
	 * picPath is the file sent with the post, opened by the preview and deleted on clear or
	 * destroy. Alongside it, bitmap controls the clear item and the exit confirmation.
	 */
	String picPath = null;
	Uri imageUri;
	Bitmap bitmap;
	String picName;
	String caption;	
	/**
	 * 0 means no board has been chosen. It is set from the launching bundle or the board screen,
	 * where a missing boardId extra yields -1.
	 */
	int boardId;
	/**
	 * quickSendMsg by default, sendMsg when a bundle names the board, and cameraSendMsg when a
	 * bitmap is passed in. The bitmap check runs last, so it wins over the bundle.
	 */
	String sendType;
	/**
	 * An empty string means there is no accepted fix. Both fields stay null until locate is
	 * tapped, and send turns null into an empty string.
	 */
	String latitude;
	String longitude;
	LocationManager locationManager;
	ProgressDialog progressDialog;
	private ImageUtil imageScaler = new ImageUtil();
	LocalDataService dataService = new LocalDataService(this);
	protected List smileList = new ArrayList();
	/**
	 * Created on the main thread during construction, so the send ResultReceiver can touch views
	 * and call finish.
	 */
	Handler handler = new Handler();	
	ApiResponse dataHolder = new ApiResponse();
	boolean initialized = true;
	boolean timerStarted = false;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Resolves to a path ending in liba/tmp_pic/ with a trailing separator, so a gallery file name
	 * is appended directly.
	 */
	static String tmpPicDir = Environment.getExternalStorageDirectory()+File.separator+"liba"+File.separator+"tmp_pic"+File.separator;
	
	/**
	 * Menu positions 0 camera, 1 gallery and 2 clear must match the cases in dialogClickListener.
	 */
	final String[] pictureMenu = new String[]{"拍照", "相册"};
	final String[] pictureMenuWithClear = new String[]{"拍照", "相册", "清除"};
	
	/**
	 * Listeners are wired and the emoticon grid filled before the intent is read, so an incoming
	 * bitmap or board name can go straight into the views.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg);	
		
		
		locateButton = (Button) findViewById(R.id.btn_locate);
		returnButton = (Button) this.findViewById(R.id.btn_return);
		picLayout = (RelativeLayout) this.findViewById(R.id.rv_pic);
		plateLayout = (LinearLayout) this.findViewById(R.id.lin_plate);
		smileButton = (Button) this.findViewById(R.id.btn_simle);
		sendButton = (Button) this.findViewById(R.id.btn_send);
		noLocateButton = (Button) this.findViewById(R.id.btn_nolocate);
		titleEdit = (EditText) this.findViewById(R.id.et_title);
		picButton = (Button)this.findViewById(R.id.btn_pic);
		contentEdit = (EditText) this.findViewById(R.id.et_content);
		smileGrid = (GridView) this.findViewById(R.id.gv_smile);
		picImage = (ImageView) this.findViewById(R.id.img_pic);
		smileLayout = (LinearLayout)this.findViewById(R.id.lin_smile);
		
		smileButton.setOnClickListener(smileClickListener);	
		plateButton = (Button) this.findViewById(R.id.btn_plate);
		plateText = (TextView) this.findViewById(R.id.tv_plate);
		titleEdit.setOnFocusChangeListener(titleFocusListener);
		contentEdit.setOnFocusChangeListener(contentFocusListener);
		picButton.setOnClickListener(picClickListener);
		returnButton.setOnClickListener(returnClickListener);
		plateText.setOnClickListener(plateClickListener);
		plateButton.setOnClickListener(plateClickListener);
		sendButton.setOnClickListener(sendClickListener);
		contentEdit.setOnTouchListener(contentTouchListener);
		picImage.setOnClickListener(imageClickListener);
		locateButton.setOnClickListener(locateClickListener);
		noLocateButton.setOnClickListener(noLocateClickListener);
		
		// Each grid entry maps SmileText to a key of SmileData.smileMap and SmileIcon to its
		// value. Only SmileIcon is bound to a view, while SmileText is read back on click.
		Iterator iter = SmileData.smileMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry) iter.next();
			HashMap map = new HashMap();
			map.put("SmileText", entry.getKey());
			map.put("SmileIcon", entry.getValue());    			
			smileList.add(map);
		}
		
		SimpleAdapter sadapter = new SimpleAdapter(this, smileList, R.layout.smile_item, new String[]{"SmileIcon"}, new int[]{R.id.smileIcon});
		smileGrid.setAdapter(sadapter);
		smileGrid.setOnItemClickListener(smileItemClickListener);
		
		// Filled before any picture result can arrive, since camera and gallery results scale to
		// widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				
		// This label stays until a bundle or BoardActivity supplies a board name.
		plateButton.setText("请选择版块");
		sendType = "quickSendMsg";//Identify the outside invoking
		
		Intent operation = getIntent();
		if(operation != null){
			
			// A picture handed in by the launcher sets both imageUri and picPath.
			if(operation.getParcelableExtra("uri") != null){
				imageUri = (Uri) operation.getParcelableExtra("uri");//Prepare for receiving the picture
				picPath = imageUri.getPath();
			}
			
			picName = operation.getStringExtra("picname");
			
			// Only boardId and boardName are taken from the bundle. Example: boardId 7 with name X
			// labels the button X and sets sendType to sendMsg.
			if(operation.getBundleExtra("bundle") != null){
				Bundle extras = new Bundle();
				extras = operation.getBundleExtra("bundle");
				
				boardId = extras.getInt("boardId");
				plateButton.setText(extras.getString("boardName"));
				
				sendType = "sendMsg";
			}
			
			// A bitmap from the launcher is shown at once, and picPath from the uri extra above
			// then belongs to it.
			bitmap = (Bitmap) getIntent().getParcelableExtra("image");
			if(bitmap != null){
				picImage.setImageDrawable(null);
				picImage.setImageDrawable(new BitmapDrawable(bitmap));
				picLayout.setVisibility(View.VISIBLE);
				sendType = "cameraSendMsg";//Identify the outside invoking
			}
		}
		
		if(!dataService.isLoggedIn()) {

			// Prepare intent for login
			Intent intent = new Intent(this, com.galravia.android.ui.LogInActivity.class);
			
			// Request code 5 sends the login result to onActivityResult, which closes this screen
			// if the session is still logged out.
			startActivityForResult(intent,5);
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Cancel GPS
		if(locationManager != null){
			// Removing updates here keeps the listener from receiving fixes after the activity is
			// gone.
			locationManager.removeUpdates(locationListener);
			latitude = "";
			longitude = "";
		}
		
		// Deletes the file named by picPath, whether it came from the camera, the tmpPicDir copy
		// path or the launcher's uri.
		if(picPath != null){
			File tmpPicFile = new File(picPath);
			if(tmpPicFile.exists()){
				tmpPicFile.delete();
			}
		}
	}
	/**
	 * Focus on the body closes the emoticon grid and resets both the line background and the smile
	 * button image.
	 */
	private View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				//Hide the smile
				smileGrid.setVisibility(View.GONE);
				smileLayout.setBackgroundResource(R.drawable.touch_line);
				smileButton.setBackgroundResource(R.drawable.smile_off);
			}			
		}
	};
	/**
	 * Focus on the title closes the grid and resets the line, but it leaves the smile button image
	 * unchanged.
	 */
	private View.OnFocusChangeListener titleFocusListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				//Hide the smile
				smileGrid.setVisibility(View.GONE);
				smileLayout.setBackgroundResource(R.drawable.touch_line);
			}
			
		}
	};
	
	 /**
	  * Stops GPS updates and swaps the buttons back. The null check covers the case where locate
	  * was never tapped.
	  */
	 private View.OnClickListener noLocateClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noLocateButton.setVisibility(View.INVISIBLE);
				locateButton.setVisibility(View.VISIBLE);
				if(locationManager!=null){
					locationManager.removeUpdates(locationListener);
				}
			}
		};
				 /**
				  * GPS updates are requested at most every 10000 ms and 10 m, and the coordinates
				  * are blanked until a fix is accepted.
				  */
				 private View.OnClickListener locateClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						locateButton.setVisibility(View.INVISIBLE);
						noLocateButton.setVisibility(View.VISIBLE);
						// Acquire a reference to the system Location Manager
						locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

						// Register the listener with the Location Manager to receive location updates
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
						
						latitude = "";
						longitude = "";
					}
				};
		
		/**
		 * A fix is accepted only when its accuracy is within 40 m and its calendar day and year
		 * match now. Any other fix stops updates, resets the buttons and clears the
		 * coordinates.
		 */
		final LocationListener locationListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
				
				// Example: 35 m accuracy is accepted, while 60 m turns updates off and restores
				// the locate button.
				if(location.getAccuracy() <= 40){
					Log.v("accurate", "ok");
				} else {
					Log.v("accurate", "no");
					locationManager.removeUpdates(this);
					locateButton.setVisibility(View.VISIBLE);
					noLocateButton.setVisibility(View.INVISIBLE);
					latitude = "";
					longitude = "";
					return;					
				}
				
				
				Date curTime = new Date();
				// The millisecond time of the fix is passed to Date as milliseconds.
				String gpsTime = String.valueOf(location.getTime());
				// getTime is in epoch milliseconds, and the string round trip keeps the same long.
				long longTime = Long.parseLong(gpsTime);
				Date gpsDate = new Date(longTime);
				Log.v("curtime", String.valueOf(curTime));
				Log.v("gpstime", String.valueOf(gpsDate));
				
				// getDate gives the day of the month and getYear gives years since 1900, both in
				// local time. Example: a fix at 23:59 on the 5th checked at 00:01 on the 6th is
				// refused.
				if(String.valueOf(curTime.getDate()).equals(String.valueOf(gpsDate.getDate())) && String.valueOf(curTime.getYear()).equals(String.valueOf(gpsDate.getYear()))){
					Log.v("date", "ok");
				} else {
					Log.v("date", "no");
					locationManager.removeUpdates(this);
					locateButton.setVisibility(View.VISIBLE);
					noLocateButton.setVisibility(View.INVISIBLE);
					latitude = "";
					longitude = "";
					return;
				}
				
				// Only logging depends on the 0.0/0.0 test; the coordinates below are stored
				// either way.
				if(!(String.valueOf(location.getLongitude()).equals("0.0") && String.valueOf(location.getLatitude()).equals("0.0"))){
					Log.v("gps", "ok");
				} else {
					Log.v("gps", "no");
				}				
				
				//Get latitude and longitude
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());					
								
				Log.v("latitude", latitude);
				Log.v("longitude", longitude);
				Log.v("date", String.valueOf(location.getAccuracy()));			
			}

			// Provider and status callbacks do nothing, so only onLocationChanged affects the
			// coordinates and buttons.
			public void onProviderDisabled(String provider) {
				
			}

			
			public void onProviderEnabled(String provider) {
				
			}

			
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				
			}
		};
	/**
	 * The emoticon text always goes to the end of the body, even when the title has focus or the
	 * caret is elsewhere.
	 */
	private AdapterView.OnItemClickListener smileItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap item = (HashMap) parent.getItemAtPosition(position);
			
			contentEdit.append((String) item.get("SmileText"));
		}
	};	
	
	 /**
	  * Shows or hides the grid by its current visibility. Opening it hides the keyboard using
	  * contentEdit's window token, then swaps the line and button images.
	  */
	 private View.OnClickListener smileClickListener = new View.OnClickListener() {
		 
		 public void onClick(View v) {
			 
			 if(smileGrid.getVisibility() == View.GONE) {
				 
				 // Hide keyboard
				 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    
		    	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	 imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		    	 
		    	 smileGrid.setVisibility(View.VISIBLE);
		    	 smileLayout.setBackgroundResource(R.drawable.touch_line_down);
				 v.setBackgroundResource(R.drawable.smile_on);
			 } else {
				 smileGrid.setVisibility(View.GONE);
				 smileLayout.setBackgroundResource(R.drawable.touch_line);
				 v.setBackgroundResource(R.drawable.smile_off);
			 }

		 }
	};
	
	private View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			
			//Hide the smile
			smileGrid.setVisibility(View.GONE);
			smileLayout.setBackgroundResource(R.drawable.touch_line);
			
			// Example: with body text of length 5 and the caret at 5 after the tap, the keyboard
			// is forced open; with the caret at 2, it is not.
			if ((event.getAction() == MotionEvent.ACTION_UP)){
			
				// Get cursor position to check if cursor is at the end of the text
				int cursorPosition = contentEdit.getSelectionStart();
				int contentLength = contentEdit.getText().length();
				
				if(cursorPosition == contentLength) {
				
					// Show soft keyboard
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager mgr = (InputMethodManager)getSystemService(SendMsgActivity.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);					
				}
			}
			// Returning false lets the EditText go on to place the caret as usual.
			return false;
		} 		
	 };
	 
	 private View.OnClickListener sendClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String titleStr = titleEdit.getText().toString();
				String titleTmpStr = "";
				// Checks run in the order title, body, board, and the first failure shows its
				// toast and stops, so at most one toast appears per tap.
				if(titleStr.equals("")){
					Toast.makeText(SendMsgActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!titleStr.equals("")){
					// Newlines are removed before trimming, so a title of only line breaks and
					// spaces counts as empty. Example: newline, space gives one space, which trims
					// to empty.
					for(int i = 0; i < titleStr.length(); i++){
						if(!String.valueOf(titleStr.charAt(i)).equals("\n")){
							titleTmpStr += String.valueOf(titleStr.charAt(i));
						}
					}
					if(titleTmpStr.trim().equals("")){
						Toast.makeText(SendMsgActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				String postStr = contentEdit.getText().toString();
				String postTmpStr = "";
				if(postStr.equals("")){
					Toast.makeText(SendMsgActivity.this, "请填写正文内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// The same newline-strip-and-trim test is applied to the body, while the body
				// itself is sent unchanged.
				for(int i = 0; i < postStr.length(); i++){
					if(!String.valueOf(postStr.charAt(i)).equals("\n")){
						postTmpStr += String.valueOf(postStr.charAt(i));
					}
				}
				if(postTmpStr.trim().equals("")){
					Toast.makeText(SendMsgActivity.this, "请填写正文内容", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 0 means no board was chosen, either from the launching bundle or from
				// BoardActivity.
				if(boardId == 0) {
					Toast.makeText(SendMsgActivity.this, R.string.txt_select_board, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Null coordinates and picName become empty strings, so the service gets strings
				// throughout.
				if(latitude == null || latitude.equals("")){
					latitude = "";
				}
				if(longitude == null || longitude.equals("")){
					longitude = "";
				}				
				if(picName == null || picName.equals("")){					
					picName = "";
				}
				
				progressDialog = ProgressDialog.show(SendMsgActivity.this, "", "正在提交，请耐心等待...");
				// Cancelable lets the user dismiss the progress dialog if no usable result
				// returns.
				progressDialog.setCancelable(true);
				
				// send message
				Intent sendContentIntent = new Intent(SendMsgActivity.this, ContentService.class);
				sendContentIntent.putExtra("type", "sendMsg");		
				sendContentIntent.putExtra("picpath", picPath);
				sendContentIntent.putExtra("picname", picName);
				// The receiver runs on handler's thread. A result without a dataHolder is ignored
				// and the dialog stays up; a result with one closes the screen and shows the
				// success toast.
				sendContentIntent.putExtra("resultReceiver", new ResultReceiver(handler) {
					
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						super.onReceiveResult(resultCode, resultData);
						ApiResponse dataHolder = (ApiResponse) resultData.getSerializable("dataHolder");
						if(dataHolder == null) {
							return;
						}
						finish();
						progressDialog.cancel();        
						Toast.makeText(SendMsgActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					}
				});
				// boardId is put in unconditionally here, and title and content go out exactly as
				// typed.
				sendContentIntent.putExtra("boardId", boardId);				
				sendContentIntent.putExtra("title", titleEdit.getText().toString());
				sendContentIntent.putExtra("content", contentEdit.getText().toString());
				sendContentIntent.putExtra("gps_latitude", latitude);
				sendContentIntent.putExtra("gps_longitude", longitude);
				startService(sendContentIntent);
			}
		};
		
	/**
	 * Leaving at once needs an empty title, empty body and no bitmap; any one of these being
	 * present brings up the confirmation.
	 */
	private View.OnClickListener returnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!titleEdit.getText().toString().equals("") || !contentEdit.getText().toString().equals("")|| null != bitmap){
				showConfirmExitDialog();
			}else{
				Intent returnResult = new Intent();
				setResult(RESULT_OK,returnResult);
				finish();
			}
		}
	};
	 
	 /**
	  * Both the plate label and the plate button open BoardActivity with request code 4.
	  */
	 private View.OnClickListener plateClickListener = new View.OnClickListener() {
				
			public void onClick(View v) {
				// Prepare Intent for selecting plate
				Intent intent = new Intent(SendMsgActivity.this, BoardActivity.class);
				startActivityForResult(intent,4);
			}
		};
		
	/**
	 * Closes the emoticon grid, then shows two or three picture items depending on whether a
	 * bitmap is held.
	 */
	private View.OnClickListener picClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			//Hide the smile
			smileGrid.setVisibility(View.GONE);
			smileLayout.setBackgroundResource(R.drawable.touch_line);
						
			AlertDialog.Builder builder = new AlertDialog.Builder(SendMsgActivity.this);
			// Offer "clear" only when a picture is attached
			if(bitmap != null){
				builder.setItems(pictureMenuWithClear, dialogClickListener);
			} else {
				builder.setItems(pictureMenu, dialogClickListener);
			}
			AlertDialog dialog = builder.create();
			dialog.show();			
		}
	};
		
	 private View.OnClickListener imageClickListener = new View.OnClickListener(){
		public void onClick(View v) {	
			if(picPath!=null && !picPath.equals("")){
				Intent intent = new Intent();
				intent.putExtra("url", "file://"+picPath);	
				intent.putExtra("picPath", picPath);	
				intent.putExtra("picName", picName);	
				intent.setClass(SendMsgActivity.this, ShowPicActivity.class);
				startActivityForResult(intent, 3);					
			}
		}
	};
		
		/**
		 * Confirming sets RESULT_OK with an empty intent and finishes. Cancelling keeps the draft
		 * on screen.
		 */
		final void showConfirmExitDialog(){
	    	new AlertDialog.Builder(SendMsgActivity.this)
			.setMessage("确定返回吗？")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					Intent returnResult = new Intent();
					setResult(RESULT_OK,returnResult);
					finish();
				}
			})
			.setNegativeButton("取消", 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
				}
			})
			.show();
	    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. Any other result returns at once without touching fields or
		// the preview.
		if(resultCode != -1){
			return;
		}
		
		switch (requestCode) {			
			// Get image from camera
			case 1:
				
				try {
					// The camera screen hands back the photo's Uri; the scaled copy keeps its
					// name. Scaling errors are caught and logged, and the preview is left unchanged.
					imageUri = data.getData();
					// picPath becomes the camera file's path. Example: /mnt/sdcard/dcim/a.jpg
					// gives picName a.jpg.
					picPath = imageUri.getPath();
					picName = picPath.substring(picPath.lastIndexOf("/") + 1);
					bitmap = ImageUtil.scaleBitmap(BitmapFactory.decodeFile(picPath),picName,displayMetrics.widthPixels);
					picImage.setImageDrawable(null);
					picImage.setImageDrawable(new BitmapDrawable(bitmap));
					picLayout.setVisibility(View.VISIBLE);

				} catch (OutOfMemoryError e) {
					Log.e("bitmap", "OutOfMemoryError");
					e.printStackTrace();
				}catch (Exception e){
					Log.e("bitmap_pic", "Exception");
					e.printStackTrace();
				}	
				
				break;
			// Get image from gallery
			case 2:
				imageUri = data.getData(); // Get image URI		
				
				// The local shadows the field and holds the gallery original's path for decoding
				// only.
				String picPath = null;
				
				// A file-scheme uri carries its path directly, while other uris are resolved
				// through the MediaStore DATA column.
				if(String.valueOf(imageUri).substring(0, 4).equals("file")){
					picPath = imageUri.getPath();
				}else{
					// Prepare to query the database
					String[] filePathColumn = { MediaStore.Images.Media.DATA };	
					
					// Query the database
					Cursor cursor = managedQuery(imageUri, filePathColumn, null, null, null);
					
					// Get index of the column
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					
					// Go to the data column
					cursor.moveToFirst();
					
					// Get the absolute file path to the image
					picPath = cursor.getString(columnIndex);
				}
				
				
				// Get the file name of the image
				picName = picPath.substring(picPath.lastIndexOf("/") + 1);
				
				try {					
					bitmap = ImageUtil.scaleBitmap(BitmapFactory.decodeFile(picPath),picName,displayMetrics.widthPixels);
					picImage.setImageDrawable(null);
					picImage.setImageDrawable(new BitmapDrawable(bitmap));
					picLayout.setVisibility(View.VISIBLE);
					// The field is set to tmpPicDir plus the same file name, so that temp path is
					// what is sent, previewed and deleted. Example: /sdcard/DCIM/b.png gives
					// tmpPicDir plus b.png.
					this.picPath=tmpPicDir+picName;
				} catch (Exception e){
					Log.e("bitmap_pic", "Exception");
					e.printStackTrace();
				}	

				break;
			// Picture returned from the preview
			case 3:
				
				if(data != null) {
					// The preview's image extra replaces the shown bitmap, while picPath and
					// picName keep their values.
					bitmap=(Bitmap)data.getParcelableExtra("image");
					picImage.setImageDrawable(null);
					picImage.setImageDrawable(new BitmapDrawable(bitmap));
					picLayout.setVisibility(View.VISIBLE);
				}
				
				break;
			// Board selected
			case 4:
				if(data != null) {
					plateLayout.setBackgroundResource(R.drawable.touch_line);
					// Example: boardId 12 with name X relabels the button X. A missing boardId
					// gives -1, and the label is left as it was.
					boardId = data.getIntExtra("boardId", -1);
					String boardName = data.getStringExtra("boardName");
					Log.v("board_resume4", boardName+boardId);
					if(boardId != -1 && boardName != null){
						plateButton.setText(boardName);
					}
				}
				break;
			case 5:
				// Reached only on RESULT_OK. The screen closes only if the session is still not
				// logged in.
				if(!dataService.isLoggedIn()){
					finish();
				}
				break;
			default:
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		switch (which) {
		
			case 0:
				// Adding a picture requires a chosen board; otherwise a toast asks for one and
				// nothing is started.
				if(boardId == 0){
					Toast.makeText(SendMsgActivity.this, "请先选择版块", Toast.LENGTH_LONG).show();
					return;
				}
				Intent tmpTakePicturesIntent = new Intent(SendMsgActivity.this, CameraTestActivity.class);
			    startActivityForResult(tmpTakePicturesIntent, 1);
				break;
			case 1:
				if(boardId == 0){
					Toast.makeText(SendMsgActivity.this, "请先选择版块", Toast.LENGTH_LONG).show();
					return;
				}
				Intent getImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				startActivityForResult(getImageIntent, 2);
				break;
			// Reached only from the three-item menu. It blanks the preview, deletes the file at
			// picPath and sets picPath to empty, so preview taps stop and a send carries an empty
			// path.
			case 2:
				bitmap = null;
				picImage.setImageDrawable(null);
				picImage.setImageDrawable(new BitmapDrawable(bitmap));
				picLayout.setVisibility(View.GONE);
				
				picName = "";
				// Delete temp photo
				if(picPath != null){
					File tmpPicFile = new File(picPath);
					if(tmpPicFile.exists()){
						tmpPicFile.delete();
					}
				}
				picPath = "";
				break;
		}
		
		}
	};
	
	 // Listen to the keyboard back key
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 // The draft check counts a non-empty title, a non-empty body or a held bitmap.
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
			 // When there is a draft, the confirm dialog is shown and the key is consumed.
			 if(!titleEdit.getText().toString().equals("") || !contentEdit.getText().toString().equals("") || null != bitmap){
				 showConfirmExitDialog();
				 return true;
			 }
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	
	@Override
	protected void onRestart() {
		// Returning to this screen while logged out closes it.
		if(!dataService.isLoggedIn()){
			finish();
		}

		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		// The board row's line background is reset on every resume, including after returning from
		// BoardActivity.
		plateLayout.setBackgroundResource(R.drawable.touch_line);
		
//		Check if need to fire initially
		if(!timerStarted) {
		
			// Check if logged in
			if(dataService.isLoggedIn())	{		
				
				// When the user is logged in, the body keyboard is requested 500 ms later from the
				// Timer's own thread.
				new Timer().schedule(new TimerTask(){	
							
					public void run() {
						// Pop up the soft keyboard for the content field
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(contentEdit, 0);
					}
				}, 500);		
			}		
		}

	}

}
