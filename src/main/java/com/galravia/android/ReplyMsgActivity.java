/*
 * Lets a logged-in user write a reply to a topic, with an optional picture and GPS position, and
 * hands it to ContentService for sending. onCreate binds the views and sets their listeners, fills
 * the emoticon grid from SmileData.smileMap, and reads the launching intent: its bundle (topicId,
 * optionally boardId), an optional bitmap and an optional picture uri. The picture menu starts the
 * camera screen or the gallery, or clears the picture. onActivityResult folds each result into the
 * shared bitmap, picName and picPath fields, which the preview, send and exit checks read. The
 * location listener fills latitude and longitude only from fixes it accepts, and the send button
 * packs text, picture path and coordinates into a service intent whose ResultReceiver closes the
 * screen.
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
 * Request codes passed to startActivityForResult are 1 for the camera screen, 2 for the gallery
 * pick, 3 for the picture preview and 5 for login, and onActivityResult dispatches on them.
 */
public class ReplyMsgActivity extends BaseActivity {

	RelativeLayout picLayout;
	LinearLayout smileLayout;
	EditText contentEdit;
	Button locateButton;
	Button noLocateButton;
	private Button returnButton;
	private Button sendButton;
	private Button smileButton;
	private Button picButton;
	private GridView smileGrid;
	ImageView picImage;
	/**
	 * imageUri, bitmap, picName and picPath together describe the attached picture. bitmap decides
	 * whether "clear" is offered and whether leaving needs confirmation, while picPath is what
	 * gets sent, previewed and deleted.
	 */
	Uri imageUri;
	Bitmap bitmap;
	Bundle extras = new Bundle();
	/**
	 * An empty string means there is no accepted fix. Both fields stay null until location is
	 * first requested, and the send handler turns null into an empty string.
	 */
	String latitude;
	String longitude;
	String picName;
	String picPath = null;
	LocationManager locationManager;
	/**
	 * Set to replyMsg by default, or to cameraReplyMsg when the launching intent carries a bitmap.
	 */
	String sourceType;
	ProgressDialog progressDialog;
	private ImageUtil imageScaler = new ImageUtil();
	LocalDataService dataService = new LocalDataService(this);
	/**
	 * Each entry is a map holding SmileText (a key of SmileData.smileMap) and SmileIcon (its
	 * value), in the map's iteration order. The grid adapter and the item click read these two
	 * keys.
	 */
	protected List smileList = new ArrayList();
	/**
	 * Created while the activity is constructed on the main thread, so the send ResultReceiver
	 * runs onReceiveResult there and may touch views.
	 */
	Handler handler = new Handler();	
	ApiResponse dataHolder = new ApiResponse();
	boolean initialized = true;
	boolean timerStarted = false;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Built once from the external storage root, giving a path that ends in liba/tmp_pic/ with a
	 * trailing separator, so a file name can be appended directly.
	 */
	static String tmpPicDir = Environment.getExternalStorageDirectory()+File.separator+"liba"+File.separator+"tmp_pic"+File.separator;
	
	 /**
	  * Dialog items by index are 0 camera, 1 gallery and 2 clear. dialogClickListener switches on
	  * these positions, so the order must match it.
	  */
	 final String[] pictureMenu = new String[]{"拍照", "相册"};
	 final String[] pictureMenuWithClear = new String[]{"拍照", "相册", "清除"};
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// -1 is Activity.RESULT_OK. A cancelled or failed child screen returns here, leaving every
		// field and the preview untouched.
		if(resultCode != -1){
			return;
		}
		
		switch (requestCode) {			
			// Get image from camera
			case 1:
				
				try {
					// The camera screen hands back the photo's Uri; the scaled copy keeps its name.
					imageUri = data.getData();
					// picPath becomes the camera file's own path, so a later clear or onDestroy
					// deletes that file. Example: /mnt/sdcard/dcim/a.jpg gives picName a.jpg.
					picPath = imageUri.getPath();
					picName = picPath.substring(picPath.lastIndexOf("/") + 1);
					// Decoding and scaling to the screen width can exhaust memory on large photos.
					// The catch below covers OutOfMemoryError, in which case the earlier preview
					// stays.
					bitmap = ImageUtil.scaleBitmap(BitmapFactory.decodeFile(picPath),picName,displayMetrics.widthPixels);
					// Clearing the drawable first detaches the old bitmap before the new one is
					// wrapped and shown.
					picImage.setImageDrawable(null);
					picImage.setImageDrawable(new BitmapDrawable(bitmap));
					picLayout.setVisibility(View.VISIBLE);			

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				
				break;
			// Get image from gallery
			case 2:
				imageUri = data.getData(); // Get image URI		
				
				// This local shadows the field, so the gallery original's path is used only for
				// decoding. The field is assigned separately below.
				String picPath = null;
				
				// A file-scheme uri already carries the path. Any other uri, such as a MediaStore
				// content uri, is resolved through its DATA column.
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
					// The field is pointed at the same file name inside tmpPicDir, not at the
					// gallery original, so that temp path is what is sent, previewed and deleted.
					// Example: /sdcard/DCIM/b.png becomes tmpPicDir plus b.png.
					this.picPath=tmpPicDir+picName;
				} catch (Exception e){
					e.printStackTrace();
				}	

				break;
			// Picture returned from the preview
			case 3:

				// ShowPicActivity hands back a bitmap in the image extra, and it replaces the
				// shown one. picPath and picName are left as they were.
				if(data != null) {
					bitmap=(Bitmap)data.getParcelableExtra("image");
					picImage.setImageDrawable(null);
					picImage.setImageDrawable(new BitmapDrawable(bitmap));
					picLayout.setVisibility(View.VISIBLE);
				}

				break;
			// Logged in
			case 5:
				// Reached only when the login screen returns RESULT_OK, because every other result
				// returns early above.
				finish();
				break;
			default:
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	 
	private View.OnClickListener imageClickListener = new View.OnClickListener(){
			public void onClick(View v) {	
				if(picPath!=null && !picPath.equals("")){
					Intent intent = new Intent();
					intent.putExtra("url", "file://"+picPath);	
					intent.putExtra("picPath", picPath);	
					intent.putExtra("picName", picName);	
					intent.setClass(ReplyMsgActivity.this, ShowPicActivity.class);
					startActivityForResult(intent, 3);		
				}
			}
	};
	
		 /**
		  * Stops GPS updates and swaps the buttons back. removeUpdates is skipped when location
		  * was never requested, because locationManager is then still null.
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
				  * Asks GPS for updates at most every 10000 ms and 10 m. The coordinates are
				  * blanked so that only a fix accepted after this tap is sent.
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
		 * A fix is accepted only when its accuracy is within 40 m and its calendar day
		 * and year match the current time. Any other fix stops updates, resets the buttons and
		 * clears the coordinates.
		 */
		final LocationListener locationListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
				
				// Example: a fix with 35 m accuracy passes, while one with 60 m fails and turns
				// location off until the user taps locate again.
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
				// The fix time is kept in milliseconds, as Date expects.
				String gpsTime = String.valueOf(location.getTime());
				// getTime is in epoch milliseconds, and the string round trip yields the same
				// long.
				long longTime = Long.parseLong(gpsTime);
				Date gpsDate = new Date(longTime);
				Log.v("curtime", String.valueOf(curTime));
				Log.v("gpstime", String.valueOf(gpsDate));
				
				// getDate is the day of the month and getYear counts years since 1900, both in the
				// device time zone. Example: a fix stamped 23:59 on the 5th and checked at 00:01
				// on the 6th is rejected.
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
				
				// The 0.0/0.0 test only logs; the coordinates below are stored in both cases.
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

			// Provider and status changes are ignored, so only onLocationChanged alters state.
			public void onProviderDisabled(String provider) {
				
			}

			
			public void onProviderEnabled(String provider) {
				
			}

			
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				
			}
		};
	
	/**
	 * Views are bound and listeners set before the intent is read, because an incoming bitmap is
	 * shown in picImage straight away.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replymsg);
		
		// Metrics must be filled before any picture result arrives, since camera and gallery
		// results both scale to widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		locateButton = (Button) findViewById(R.id.btn_locate);
		noLocateButton = (Button) findViewById(R.id.btn_nolocate);
		returnButton = (Button) this.findViewById(R.id.btn_return);	
		picLayout = (RelativeLayout) this.findViewById(R.id.rv_pic);					
		smileButton = (Button) this.findViewById(R.id.btn_simle);
		sendButton = (Button) this.findViewById(R.id.btn_send);	
		picButton = (Button) this.findViewById(R.id.btn_pic);
		contentEdit = (EditText) this.findViewById(R.id.et_content);
		smileGrid = (GridView) this.findViewById(R.id.gv_smile);
		picImage = (ImageView) this.findViewById(R.id.img_pic);
		smileLayout = (LinearLayout)this.findViewById(R.id.lin_smile);
		
		smileButton.setOnClickListener(smileClickListener);	
		contentEdit.setOnFocusChangeListener(contentFocusListener);
		picButton.setOnClickListener(picClickListener);
		returnButton.setOnClickListener(returnClickListener);
		sendButton.setOnClickListener(sendClickListener);
		contentEdit.setOnTouchListener(contentTouchListener);
		picImage.setOnClickListener(imageClickListener);
		locateButton.setOnClickListener(locateClickListener);
		noLocateButton.setOnClickListener(noLocateClickListener);
		
		// The grid is filled once here. SmileText is not bound to any view but is read back on
		// item click.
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
		
		Intent operation = getIntent();
		sourceType = "replyMsg";// Identify the outside invoking
		if(operation != null){
			
			// A bitmap from the launcher is shown at once and marks this as a camera reply. The
			// bundle extra replaces the default empty Bundle and is read both in the log line
			// below and on send.
			bitmap = (Bitmap) getIntent().getParcelableExtra("image");
			extras = operation.getBundleExtra("bundle");
			picName = operation.getStringExtra("picname");
			// The uri extra supplies picPath, so a picture attached by the launcher is sent and
			// later deleted just like one picked here.
			if(picPath == null && operation.getParcelableExtra("uri") != null){
				Uri uri = (Uri) operation.getParcelableExtra("uri");
				picPath = uri.getPath();
				Log.d("send",picPath);
			}
			Log.v("send", extras.getInt("boardId")+"topicid"+extras.getInt("topicId"));
			if(bitmap != null){
				picImage.setImageDrawable(null);
				picImage.setImageDrawable(new BitmapDrawable(bitmap));
				picLayout.setVisibility(View.VISIBLE);
				sourceType = "cameraReplyMsg";// Identify the outside invoking
			}
		}
		// Check if logged in
		if(!dataService.isLoggedIn()) {

			// Prepare intent for login
			Intent intent = new Intent(this, com.galravia.android.ui.LogInActivity.class);
			
			// Request code 5 routes the login result to onActivityResult, which finishes this
			// screen when login returns RESULT_OK.
			startActivityForResult(intent,5);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Cancel GPS
		if(locationManager != null){
			// Removing updates here stops the listener from receiving fixes after the activity is
			// gone.
			locationManager.removeUpdates(locationListener);
			latitude = "";
			longitude = "";
		}
		
		// Whatever file picPath names is deleted, whether it is the camera file, the tmpPicDir
		// copy path or the launcher's uri path.
		if(picPath != null){
			File tmpPicFile = new File(picPath);
			if(tmpPicFile.exists()){
				tmpPicFile.delete();
			}
		}
	}
	private View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			//Hide the smile
			smileGrid.setVisibility(View.GONE);
			smileLayout.setBackgroundResource(R.drawable.touch_line);
			
			// Example: with text abc (length 3), a tap that leaves the caret at 3 forces the
			// keyboard open, while a tap that places it at 1 does not.
			if ((event.getAction() == MotionEvent.ACTION_UP)){
				// Get cursor position to check if cursor is at the end of the text
				int cursorPosition = contentEdit.getSelectionStart();
				int contentLength = contentEdit.getText().length();
				
				if(cursorPosition == contentLength) {
				
					// Show soft keyboard
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager mgr = (InputMethodManager)getSystemService(ReplyMsgActivity.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);					
				
				}
			}
			// Returning false lets the EditText still handle the touch, so the caret moves as
			// usual.
			return false;
		} 		
	 };
	 /**
	  * Gaining focus closes the emoticon grid and resets the smile button to its off image,
	  * matching the grid's closed state.
	  */
	 private View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				//Hide the smile
				smileGrid.setVisibility(View.GONE);
				smileButton.setBackgroundResource(R.drawable.smile_off);
			}
			
		}
	 };
	 
	 private View.OnClickListener sendClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String postStr = contentEdit.getText().toString();
				String postTmpStr = "";
				if(postStr.equals("")){
					Toast.makeText(ReplyMsgActivity.this, R.string.txt_input_content, Toast.LENGTH_SHORT).show();
					return;
				}
				// Newlines are stripped before the blank check, so content made only of line
				// breaks and spaces is refused. Example: newline, space, newline leaves one space,
				// which trims to empty.
				for(int i = 0; i < postStr.length(); i++){
					if(!String.valueOf(postStr.charAt(i)).equals("\n")){
						postTmpStr += String.valueOf(postStr.charAt(i));
					}
				}
				if(postTmpStr.trim().equals("")){
					Toast.makeText(ReplyMsgActivity.this, R.string.txt_input_content, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Null coordinates and picName become empty strings, so the service receives
				// strings throughout, and an empty string means no value.
				if(latitude == null || latitude.equals("")){
					latitude = "";
				}
				if(longitude == null || longitude.equals("")){
					longitude = "";
				}				
				if(picName == null || picName.equals("")){					
					picName = "";
				}
				
				progressDialog = ProgressDialog.show(ReplyMsgActivity.this, "", "正在提交，请耐心等待...");
				// Making the dialog cancelable lets the user dismiss it while the service works.
				progressDialog.setCancelable(true);
				
				Intent sendContentIntent = new Intent(ReplyMsgActivity.this, ContentService.class);
				sendContentIntent.putExtra("type", "replyMsg");		
				sendContentIntent.putExtra("picpath", picPath);
				sendContentIntent.putExtra("picname", picName);
				// The receiver runs on handler's thread. Any result code closes the screen,
				// cancels the dialog and shows the success toast.
				sendContentIntent.putExtra("resultReceiver", new ResultReceiver(handler) {
					
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						super.onReceiveResult(resultCode, resultData);
						finish();
						progressDialog.cancel();        
						Toast.makeText(ReplyMsgActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					}
				});
				// A zero boardId, which is what getInt returns when the key is absent, is left out
				// of the intent. topicId is put in unconditionally, as 0 when missing.
				if(extras.getInt("boardId") != 0){
					sendContentIntent.putExtra("boardId", extras.getInt("boardId"));	
				}				
				sendContentIntent.putExtra("topicId", extras.getInt("topicId"));
				// The content is sent as typed, newlines included; the stripped copy served only
				// the emptiness check.
				sendContentIntent.putExtra("content", contentEdit.getText().toString());
				sendContentIntent.putExtra("gps_latitude", latitude);
				sendContentIntent.putExtra("gps_longitude", longitude);
				startService(sendContentIntent);
			}
		};
		
	/**
	 * Leaving at once is allowed only when the text is empty and there is no bitmap; otherwise the
	 * user confirms first.
	 */
	private View.OnClickListener returnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!contentEdit.getText().toString().equals("") || null != bitmap){
				showConfirmExitDialog();
			} else{
				Intent returnResult = new Intent();
				setResult(RESULT_OK,returnResult);
				finish();
			}
		}
	};
	 
	/**
	 * append adds the emoticon text at the end of the content, not at the caret.
	 */
	private AdapterView.OnItemClickListener smileItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap item = (HashMap) parent.getItemAtPosition(position);
			
			contentEdit.append((String) item.get("SmileText"));
		}
	};
		
	/**
	 * Confirming sets RESULT_OK with an empty intent and finishes. Cancelling just closes the
	 * dialog and keeps the draft.
	 */
	final void showConfirmExitDialog(){
    	new AlertDialog.Builder(ReplyMsgActivity.this)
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
	
	 // Listen to the keyboard back key
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
			 // The confirm dialog is shown and the key is consumed, so the screen stays open
			 // until the dialog is answered.
			 if(!contentEdit.getText().toString().equals("") || null != bitmap){
				 showConfirmExitDialog();
				 return true;
			 }
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
	  * Toggles the emoticon grid by its current visibility. Opening it hides the keyboard first,
	  * and both branches keep the line background and button image in step.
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
	
	/**
	 * Closes the emoticon grid before showing the picture menu. A third item appears only while a
	 * bitmap is held.
	 */
	private View.OnClickListener picClickListener = new View.OnClickListener() {
		
		
		public void onClick(View v) {
			
			//Hide the smile
			smileGrid.setVisibility(View.GONE);
			smileLayout.setBackgroundResource(R.drawable.touch_line);
						
			AlertDialog.Builder builder = new AlertDialog.Builder(ReplyMsgActivity.this);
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

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		switch (which) {
		
			case 0:
				Intent tmpTakePicturesIntent = new Intent(ReplyMsgActivity.this, CameraTestActivity.class);
				extras.putInt("boardId", extras.getInt("boardId"));					
				extras.putInt("topicId", extras.getInt("topicId"));
			    startActivityForResult(tmpTakePicturesIntent, 1);
				break;
			case 1:
				Intent getImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				startActivityForResult(getImageIntent, 2);
				break;
			// Reached only from the three-item menu. It blanks the preview, deletes the file at
			// picPath and sets picPath to empty, so preview taps do nothing and a send carries an
			// empty path.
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
		
//		Check if need to fire initially
		if(!timerStarted) {
		
			// Check if logged in
			if(dataService.isLoggedIn())	{		
				
				// When the user is logged in, the content keyboard is requested 500 ms later, from
				// the Timer's own thread rather than the main thread.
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
