/*
 * Builds the settings screen as a grouped list whose rows are "tag#label" strings, keeps every
 * group expanded, and routes a tap by its numeric tag to another screen, a cache clear or a logout
 * request. initSetData fills the shared itemsList, adding the account group and the logout group
 * only when a session hash is present, and runs again from customOnResume when the session
 * changes. The logout request goes to the queue named by QueueName and is handed to
 * Tools.cancelRequest both before a new one is made and in onPause. The font size label uses the
 * same stored-value mapping as FontSizeActivity.
 */
package com.galravia.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.SettingAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.DataCleanManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, SettingAdapter.SettingAdapterListener {
    public static ChangeQuickRedirect changeQuickRedirect;

	private ExpandableListView mListView;
	private SettingAdapter mAdapter;
	private List<List<String>> itemsList;
	/**
	 * Labels for stored sizes 3, 2 and 1 in that order; this array is also sent to
	 * FontSizeActivity, so both screens show the same words.
	 */
	private String[] fontSizeData = {"大","中","小"};
	private CustomRequest quitRequest;
	private CustomToast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1398, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// itemsList must exist before initView hands it to the adapter, and initSetData must
		// follow initView because it notifies that adapter and expands groups of mListView.
		itemsList = new ArrayList<List<String>>();
		initView();
		nightModel(false);
        mToast = addToastView(rootView);
		initSetData();
		
	}

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1399, new Class[0], Void.TYPE).isSupported) {
            return;
        }
		super.onPause();
		
		// The logout request, if one was made, goes to Tools.cancelRequest on every pause;
		// quitRequest is still null here when logout was never tapped.
		Tools.cancelRequest(quitRequest);
	}

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1400, new Class[0], Void.TYPE).isSupported) {
            return;
        }
		super.initView();
		// quitService adds its request to the queue named here.
		QueueName = "setting_queue";

		rootView = (RelativeLayout) findViewById(R.id.setting_layout);

		titleTv.setText(getText(R.string.setting));
		setNavStyle(false, true);

		mListView = (ExpandableListView) findViewById(R.id.setting_lv);
		RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		// Unlike FontSizeActivity, no extra gap is added; the list starts right at the navigation
		// bar height.
		lvParams.topMargin = MainActivity.navigationHeight;
		
		mAdapter = new SettingAdapter(this, itemsList,fontSizeText(),nightModelUtil);
		mAdapter.setSettingAdapterListener(this);
		mListView.setAdapter(mAdapter);
		// Returning true marks every group tap as handled, so the list does not collapse a group;
		// with the expandGroup loop in initSetData, all groups stay open.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		mListView.setOnChildClickListener(this);
	}
	
	@Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 1401, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);

        if (modeChanged) {
        	mAdapter.notifyDataSetChanged();
        }
    }
	
	@Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 1402, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
		super.customOnResume(sessionChanged);

		// The list is rebuilt only when the session changed, since the items depend on the user.
		if (sessionChanged) {
			initSetData();
		}
	}

	private String fontSizeText(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1403, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
		// Index 1 covers stored size 2 and any unexpected value; stored 3 gives index 0 and "大",
		// stored 1 gives index 2 and "小".
		int mIndex = 1;
		ConfigurationManager cManager = new ConfigurationManager(this);
		int fontSize = cManager.fontSize();
		if (fontSize == 3) {
			mIndex = 0;
		}else if (fontSize == 1) {
			mIndex = 2;
		}
		return fontSizeData[mIndex];
	}
	
	/*
	 * 设置设置项的数据
	 * 10#name     帐号
	 * 
	 * 30#name     意见反馈
	 * 31#name     关于我们
	 * 32#name     联系我们
	 * 
	 * 40#name     退出
	 * */
    private void initSetData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1404, new Class[0], Void.TYPE).isSupported) {
            return;
        }
    	// The list is cleared and refilled in place, so the object passed to the adapter in
    	// initView stays the same across rebuilds.
    	if (!itemsList.isEmpty()) {
    		itemsList.clear();
		}
    	// A non-empty sessionHash counts as logged in; when it is empty the account group is not
    	// added, so every later group sits one position lower than for a logged-in user.
    	boolean isLogged = !sessionHash.isEmpty();
		if (isLogged) {
			List<String> itemsOne = new ArrayList<String>();

			String str = "10#"+getString(R.string.accountSafe);
			itemsOne.add(str);

			str = "11#"+getString(R.string.accountPrivacy);
			itemsOne.add(str);
			itemsList.add(itemsOne);
		}
		
		// Every entry, including those from this resource array, has to start with an integer
		// followed by '#', because onChildClick parses that prefix with Integer.parseInt, which
		// throws on anything else.
		String[] itemsTwoData = getResources().getStringArray(R.array.setting_items_one);
		itemsList.add(Arrays.asList(itemsTwoData));
		
		List<String> itemsThree = new ArrayList<String>();
		
		String str = "30#意见反馈";
		itemsThree.add(str);
		
		str = "31#关于我们";
		itemsThree.add(str);
		
		str = "32#联系我们";
		itemsThree.add(str);
		itemsList.add(itemsThree);
		if (isLogged) {
			List<String> itemsForth = new ArrayList<String>(1);
			str = "40#退出登录";
			itemsForth.add(str);
			itemsList.add(itemsForth);
		}
		
		mAdapter.notifyDataSetChanged();
		// Expansion runs after the data change, so each rebuilt group, including the extra ones
		// added after a login, is opened.
		for (int i = 0; i < itemsList.size(); i++) {
			mListView.expandGroup(i);
		}
	}
    
    private void quitService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1405, new Class[0], Void.TYPE).isSupported) {
            return;
        }
    	// Any earlier logout request goes to Tools.cancelRequest before a new one replaces it in
    	// quitRequest.
    	Tools.cancelRequest(quitRequest);
    	
    	RequestService mService = new RequestService(this);
    	Map<String, String> paramsMap = mService.quitParams();
    	quitRequest = new CustomRequest("https://m.club.example/newService/interface.php?", 
    			new Response.Listener<JSONObject>() {
                    public static ChangeQuickRedirect changeQuickRedirect;
                    
						@Override
						public void onResponse(JSONObject response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1409, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                                return;
                            }
							boolean isSuccess = ParseJsonData.parseResultCode(response);
							// On success the stored user info is cleared, the list and back button
							// are disabled so no further taps are handled, and the screen finishes
							// 500 ms after the toast text is set.
							if (isSuccess) {
								ConfigurationManager cManager = new ConfigurationManager(getBaseContext());
								cManager.setUserInfo(null);
								mToast.setToastTitle("退出成功");
								mListView.setEnabled(false);
								backBtn.setEnabled(false);
								rootView.postDelayed(new Runnable() {
                                    public static ChangeQuickRedirect changeQuickRedirect;
									
									@Override
									public void run() {
                                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1410, new Class[0], Void.TYPE).isSupported) {
                                            return;
                                        }
										finish();
									}
								}, 500);
							}
							else {
								// Server text is shown as is, except that an empty message or one
								// for which Tools.noContainChinese returns true becomes the
								// generic service error, and "SESSIONHASH_NOT_EXIST" shows the
								// expired-session text and opens the login screen.
								String message = response.optString("message");
								if (TextUtils.isEmpty(message)) {
									message = getString(R.string.volley_error_service);
								}else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
									message = getString(R.string.volley_error_pastDue);
									//跳转到登录界面
									StartActivity.startLogInActivity(SettingActivity.this, null);
								}else if (Tools.noContainChinese(message)) {
									message = getString(R.string.volley_error_service);
								}
								mToast.setToastTitle(message);
							}
						}
					}, new Response.ErrorListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;
						
						@Override
						public void onErrorResponse(VolleyError error) {
                            if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1411, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                                return;
                            }
							// VolleyErrorHelper turns the failure into a message that is shown in
							// the same toast.
							String message = VolleyErrorHelper.failMessage(getBaseContext(), error);
							mToast.setToastTitle(message);
						}
					}, paramsMap);
    	CustomApplication.getInstance().addRequestQueue(quitRequest,QueueName);
    }

	public void refreshFontSize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1406, new Class[0], Void.TYPE).isSupported) {
            return;
        }
		// Only the label held by the adapter changes here; the stored value itself is written by
		// FontSizeActivity.
		String fontSize = fontSizeText();
		mAdapter.setFontSize(fontSize);
	}
	
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, v, new Integer(groupPosition), new Integer(childPosition), new Long(id)}, this, changeQuickRedirect, false, 1407, new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Integer.TYPE, Long.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
		List<String> itemsData = itemsList.get(groupPosition);
		String str = itemsData.get(childPosition);
		// The tag is the text before the first '#'; "31#关于我们" gives 31, which opens AboutActivity.
		int iTag = Integer.parseInt(str.split("#")[0]);
		Intent mIntent = null;
		switch (iTag) {
		case 10:
		{
			mIntent = new Intent(this,AccountSafeActivity.class);
		}
			break;
		case 11:
		{
			mIntent = new Intent(this,AccountPrivacyActivity.class);
		}
			break;

		case 22:
		{
			// After clearing, the shown size is set straight to "0K" rather than measuring the
			// cache again.
			DataCleanManager.clearAllCache(getBaseContext());
			mAdapter.setCacheSize("0K");
			mToast.setToastTitle(getString(R.string.clearCacheSuccess));
		}
			break;
			
		case 23:
		{
			mIntent = new Intent(this,FontSizeActivity.class);
			mIntent.putExtra("fontSizeData", fontSizeData);
		}
			break;
		case 30:
		{
			mIntent = new Intent(this,FeedbackActivity.class);
		}
			break;
		case 31:
		{
			mIntent = new Intent(this,AboutActivity.class);
		}
			break;
		case 32:
		{
			mIntent = new Intent(this,ContactUsActivity.class);
		}
			break;
		case 40:
			// Logout sends a request instead of opening a screen, so mIntent stays null and
			// nothing is started below.
			quitService();
			break;
		default:
			break;
		}
		if (mIntent != null) {
			startActivity(mIntent);
		}
		// The click is reported as handled in every case, including tags that match no case and do
		// nothing.
		return true;
	}

	@Override
	public void showSettingToast(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1408, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
		mToast.setToastTitle(msg);
	}
	

}
