/*
 * Shows font size choices passed in by the caller, marks the one matching the stored setting, and
 * on a tap saves the new size and closes itself a quarter second later. onCreate must call
 * initView first, because nightModel and refreshFontSize both use the list and adapter it creates.
 * Rows 0, 1 and 2 map to stored sizes 3, 2 and 1, and the same mapping is used for reading and for
 * writing the setting.
 */
package com.galravia.android.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.adapter.list.FontSizeAdapter;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class FontSizeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

	private ListView mListView;
	private FontSizeAdapter mAdapter;
	/**
	 * Row currently highlighted, kept in step with the adapter's selected item; onItemClick uses
	 * it to ignore taps on the row already chosen.
	 */
	private int selectItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // When PatchProxy reports the call as supported, the method returns here and its own body
        // is skipped; every method in this class opens with the same guard.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1392, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fontsize);

		initView();
		nightModel(false);
		refreshFontSize();
	}

	@Override
	public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1393, new Class[0], Void.TYPE).isSupported) {
            return;
        }
		super.initView();
		QueueName = null;

		rootView = (RelativeLayout) findViewById(R.id.fontSize_layout);

		titleTv.setText("正文字号");
		setNavStyle(false, true);

		mListView = (ListView) findViewById(R.id.fontSize_lv);
		RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		int topMargin = SystemConfiguration.dip2px(this, 12.0F);
		// The list sits below the navigation bar height taken from MainActivity, plus a 12 dp gap
		// converted to pixels.
		lvParams.topMargin = MainActivity.navigationHeight + topMargin;
		
		// Row labels come from the "fontSizeData" extra of the starting Intent; SettingActivity
		// supplies its three labels under this key.
		String[] listData = getIntent().getStringArrayExtra("fontSizeData");
		mAdapter = new FontSizeAdapter(this,listData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 1394, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);

        nightModelUtil.backgroundColor(mListView, R.color.item_normal_d,R.color.item_normal_n);
        nightModelUtil.dividerDrawable(mListView, R.drawable.item_divider_d,R.drawable.item_divider_n);
        if (modeChanged) {
        	mAdapter.notifyDataSetChanged();
        }
    }

	public void refreshFontSize(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1395, new Class[0], Void.TYPE).isSupported) {
            return;
        }
		ConfigurationManager cManager = new ConfigurationManager(this);
		int fontSize = cManager.fontSize();
		// Stored 3 selects row 0 and stored 1 selects row 2; any other value, including 2 or an
		// unexpected number, falls back to row 1.
		if (fontSize == 3) {
			selectItem = 0;
		}else if (fontSize == 1) {
			selectItem = 2;
		}else {
			selectItem = 1;
		}
		mAdapter.setSelectedItem(selectItem);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, new Integer(position), new Long(id)}, this, changeQuickRedirect, false, 1396, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
		if (selectItem == position) {
			return;
		}
		selectItem = position;
		// Inverse of refreshFontSize: a tap on row 2 stores 1, row 0 stores 3, and row 1 keeps the
		// default 2.
		int fontSize = 2;
		if (selectItem == 0) {
			fontSize = 3;
		}
		else if (selectItem == 2) {
			fontSize = 1;
		}
		
		ConfigurationManager cManager = new ConfigurationManager(this);
		cManager.setFontSize(fontSize);
		// Disabling the list keeps a second tap from storing another value during the 250 ms
		// before finish runs.
		mListView.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;
			
			@Override
			public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1397, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
				finish();
			}
		}, 250);
	}

}
