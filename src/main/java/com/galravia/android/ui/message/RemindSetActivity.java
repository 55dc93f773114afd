/*
 * Loads the list of reminder settings from the server into a ListView and sends a request whenever
 * the user flips one of its switches. loadRemindSetService clears the shared list and cancels any
 * earlier load. It then fills the list from the parsed response, or shows a failure text on the
 * refresh button. The adapter calls setRemindService for each switch change. Those requests are
 * kept in requestMap by reminder type, so a newer change for a type cancels an older one still in
 * flight. A failed change puts the switch back and shows the reason in a toast. Both kinds of
 * request go on the queue named in initView.
 */
package com.galravia.android.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.RemindSetAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.MenuFragment;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemindSetActivity extends BaseActivity implements
		RemindSetAdapter.RemindSetAdapterListener {

	private ProgressBar mBar;
	private CustomRefreshButton refreshBtn;
	private ListView mListView;
	private CustomToast mToast;
	private RemindSetAdapter mAdapter;

	/**
	 * Same list instance the adapter was built with, so it is only changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	private List<Map> listData;
	/**
	 * Pending switch requests, keyed by reminder type as a string, at most one per type.
	 */
	private Map<String, CustomRequest> requestMap;
	/**
	 * The current list load, kept so the next load can cancel it.
	 */
	private CustomRequest mRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindset);
		listData = new ArrayList<Map>();
		requestMap = new HashMap<String, CustomRequest>();
		initView();
		nightModel(false);
		// The toast is attached after initView because it needs the rootView set there.
		mToast = addToastView(rootView);
		loadRemindSetService();
	}

	@Override
	public void initView() {
		super.initView();

		// Queue tag used by both kinds of request when they are added to the application's request
		// queue.
		QueueName = "remindSet_queue";
		rootView = (RelativeLayout) findViewById(R.id.remindSet_layout);
		titleTv.setText(getString(R.string.remindSet));
		setNavStyle(false, true);

		mListView = (ListView) findViewById(R.id.remindSet_lv);
		RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		lvParams.topMargin = MainActivity.navigationHeight;

		mAdapter = new RemindSetAdapter(this, listData, nightModelUtil);
		mAdapter.setRemindSetAdapterListener(this);
		mListView.setAdapter(mAdapter);

		refreshBtn = (CustomRefreshButton) findViewById(R.id.remindSet_refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRemindSetService();
			}
		});

		mBar = (ProgressBar) findViewById(R.id.remindSet_bar);
	}

	@Override
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		refreshBtn.refreshBtnNightModel(mBar);
		if (modeChanged) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void navigationClickListener() {
		mListView.setSelection(0);
	}

	@Override
	public void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		loadRemindSetService();
	}

	private void loadRemindSetService() {
		// Emptying the list first makes the old rows disappear while the reload runs; the adapter
		// is notified only when something was removed.
		if (!listData.isEmpty()) {
			listData.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Cancelling the earlier load stops a late response from appending its rows to the new
		// list.
		Tools.cancelRequest(mRequest);
		mBar.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.GONE);
		String mUrl = "https://m.board.example/newService/interface.php?";
		RequestService mService = new RequestService(this);
		Map<String, String> paramsMap = mService.selfInfoParams(false);
		mRequest = new CustomRequest(mUrl,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (ParseJsonData.parseResultCode(response)) {
							mBar.setVisibility(View.GONE);
							List<Map> returnList = ParseJsonData.parseRemind(
									getBaseContext(), response);
							// A success code with no parsed rows is still treated as a failure.
							if (!returnList.isEmpty()) {
								listData.addAll(returnList);
								mAdapter.notifyDataSetChanged();
							} else {
								String failMsg = getString(R.string.volley_error_service);
								remindSetLoadFail(failMsg);
							}
						} else {
							String failMsg = response
									.optString("message");
							// Server message mapping: an empty message becomes the generic service
							// error. SESSIONHASH_NOT_EXIST becomes the expired-session text and
							// opens the login screen. A message for which Tools.noContainChinese
							// returns true is replaced by the generic service error; any other
							// message is shown as sent.
							if (TextUtils.isEmpty(failMsg)) {
								failMsg = getString(R.string.volley_error_service);
							} else if ("SESSIONHASH_NOT_EXIST"
									.equals(failMsg)) {
								failMsg = getString(R.string.volley_error_pastDue);
								StartActivity.startLogInActivity(
										RemindSetActivity.this, null);
							} else if (Tools.noContainChinese(failMsg)) {
								failMsg = getString(R.string.volley_error_service);
							}
							remindSetLoadFail(failMsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String failMsg = VolleyErrorHelper.failMessage(
								getBaseContext(), error);
						remindSetLoadFail(failMsg);
					}
				}, paramsMap);
		CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
	}

	private void remindSetLoadFail(String failMsg) {
		mBar.setVisibility(View.GONE);
		refreshBtn.setRefreshText(failMsg);
	}

	@Override
	public void setRemindService(final SwitchButton mButton) {
		// Each switch's tag is its reminder type plus 100; for a tag of 103 the type string is
		// "3".
		String remindTypeStr = String.valueOf((((Integer) mButton.getTag())
				.intValue() - 100));
		final CustomRequest currentRequest = requestMap.get(remindTypeStr);
		// A pending request for the same type is cancelled and dropped, so only the latest switch
		// state is sent.
		if (currentRequest != null) {
			Tools.cancelRequest(currentRequest);
			requestMap.remove(remindTypeStr);
		}
		String mUrl = "https://m.board.example/newService/interface.php?";
		RequestService mService = new RequestService(this);
		Map<String, String> paramsMap = mService.remindParams(
				Integer.parseInt(remindTypeStr), mButton.isChecked());
		CustomRequest newRequest = new CustomRequest(mUrl,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (ParseJsonData.parseResultCode(response)) {
							int unReadNum = ParseJsonData
									.parseRemindUnReadNum(response);
							// Only a non-zero unread count updates the menu fragment; the second
							// argument is the inverse of the switch state.
							if (unReadNum != 0) {
								MainActivity mainActivity = CustomApplication
										.getInstance().getMainActivity();
								if (mainActivity != null) {
									MenuFragment menuFragment = mainActivity
											.getMenuFragment();
									menuFragment.refreshMsgCount(-1,
											!mButton.isChecked(), unReadNum);
								}
							}
						} else {
							// When the server rejects the change, the switch is set back to its
							// state before the tap.
							mButton.setCheckedNoEvent(!mButton.isChecked());
							String failMsg = response
									.optString("message");
							if (TextUtils.isEmpty(failMsg)) {
								failMsg = getString(R.string.volley_error_service);
							} else if ("SESSIONHASH_NOT_EXIST"
									.equals(failMsg)) {
								failMsg = getString(R.string.volley_error_pastDue);
								StartActivity.startLogInActivity(
										RemindSetActivity.this, null);
							} else if (Tools.noContainChinese(failMsg)) {
								failMsg = getString(R.string.volley_error_service);
							}
							mToast.setToastTitle(failMsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors revert the switch the same way, and
						// VolleyErrorHelper turns the Volley error into the message.
						mButton.setCheckedNoEvent(!mButton.isChecked());
						String failMsg = VolleyErrorHelper.failMessage(
								getBaseContext(), error);
						mToast.setToastTitle(failMsg);
					}
				}, paramsMap);
		// The entry is stored before queueing so a quick second tap on the same switch finds this
		// request and cancels it.
		requestMap.put(remindTypeStr, newRequest);
		CustomApplication.getInstance()
				.addRequestQueue(newRequest, QueueName);
	}
}
