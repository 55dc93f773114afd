/*
 * Lets the user choose who can see their posts from four fixed options, highlighting the current
 * one passed in the launching intent. Tapping a different option highlights it and, when the
 * activity returned by assignActivity(2) is a TalkActivity, sends it the new level and label. The
 * screen then closes itself after a short delay.
 */
package com.galravia.android.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.TalkPermAdapter;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;

import java.util.List;

/**
 * 动态加入权限的设定
 */
public class TalkPermissionActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Each row holds an option label and its description; a row's index is its permission level
	 * minus one.
	 */
	private String dataArr[][];

	private TalkPermAdapter mAdapter;

	private ListView mListView;

	/**
	 * One-based level from the intent extra, defaulting to 1 (public) when absent.
	 */
	private int talkPerm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_perm);

		dataArr = new String[4][2];
		dataArr[0] = new String[] { "公开", "所有人可见" };
		dataArr[1] = new String[] { "粉丝", "关注你的人可见" };
		dataArr[2] = new String[] { "好友", "相互关注好友可见" };
		dataArr[3] = new String[] { "仅自己可见", "" };

		talkPerm = getIntent().getIntExtra("talkPerm", 1);

		initView();

		nightModel(false);
	}

	@Override
	public void initView() {
		super.initView();

		QueueName = null;

		rootView = (RelativeLayout) findViewById(R.id.talkPerm_layout);

		titleTv.setText("动态权限");

		setNavStyle(false, false);

		mListView = (ListView) findViewById(R.id.talkPerm_lv);

		RelativeLayout.LayoutParams lvParmas = (android.widget.RelativeLayout.LayoutParams) mListView
				.getLayoutParams();
		int topMargin = SystemConfiguration.dip2px(TalkPermissionActivity.this, 24);
		// Places the list below the navigation bar plus 24 dp, converted to pixels for this
		// screen.
		lvParmas.topMargin = MainActivity.navigationHeight + topMargin;

		// The adapter takes a zero-based index, so level 3 selects row 2.
		mAdapter = new TalkPermAdapter(this, dataArr, talkPerm - 1);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

	}

	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		// onCreate passes false, so the adapter is only restyled on a later mode change.
		if (modeChanged) {

			mAdapter.setNightModel(nightModelUtil.isNightModel());
			mAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 3 map to levels 1 to 4.
		int newPerm = position + 1;
		if (newPerm != talkPerm) {

			// Disabled so further taps are ignored before the screen closes.
			mListView.setEnabled(false);
			mAdapter.setSelectedItem(position);
			mAdapter.notifyDataSetChanged();

			List<Activity> numPermList = CustomApplication.getInstance()
					.getActivities();
			numPermList.indexOf(this);

			Activity mActivity = CustomApplication.getInstance()
					.assignActivity(2);
			if (mActivity instanceof TalkActivity) {
				String titleStr = dataArr[position][0] + " ";
				((TalkActivity) mActivity).refreshPerm(newPerm, titleStr);
			}
		}
		// Runs even when the current option is tapped again, closing the screen 200 ms later
		// either way.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 200);
	}

}
