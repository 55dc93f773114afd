/*
 * A list screen for choosing who can see something, with four levels stored as a 1-based talkPerm:
 * public, fans, friends and only me. It reads the current level from the intent, and the adapter
 * highlights row talkPerm-1. Tapping a different row disables the list, marks the new row, and
 * sends the level to OptionActivity through refreshPerm when assignActivity(2) returns one. Any
 * tap closes the screen after 150 ms.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.TalkPermAdapter;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;

public class TalkPermissionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private TalkPermAdapter mAdapter;

    private String[][] dataArr;
    private int talkPerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_perm);
        // Defaults to 1, the first row ("公开").
        talkPerm=getIntent().getIntExtra("talkPerm", 1);

        String[] item1={"公开","所有人可见"};
        String[] item2={"粉丝","关注你的人可见"};
        String[] item3={"好友","相互关注好友可见"};
        String[] item4={"仅自己可见",""};
        // Each row holds a title and a subtitle; the last row has an empty subtitle.
        dataArr=new String[4][2];
        dataArr[0]=item1;
        dataArr[1]=item2;
        dataArr[2]=item3;
        dataArr[3]=item4;

        initView();
        nightModel(false);
    }

    public void initView(){
        super.initView();
        QueueName=null;
        rootView=(RelativeLayout)findViewById(R.id.talkPerm_layout);
        titleTv.setText("谁可以看");
        setNavStyle(false,false);

        mListView=(ListView)findViewById(R.id.talkPerm_lv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mListView.getLayoutParams();
        params.topMargin= MainActivity.navigationHeight+SystemConfiguration.dip2px(this,15);

        // The adapter takes a 0-based selected index, so level 1 highlights row 0.
        mAdapter=new TalkPermAdapter(this,dataArr,talkPerm-1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // The adapter is redrawn only when the mode actually changes; the first call in onCreate
        // passes false.
        if(modeChanged){
            mAdapter.setNightModel(nightModelUtil.isNightModel());
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
        // Rows map to levels by adding one, so position 2 gives level 3 (friends).
        final int talk_perm=position+1;
        if(talk_perm!=talkPerm){
            mListView.setEnabled(false);
            mAdapter.setSelectedItem(position);
            mAdapter.notifyDataSetChanged();
            Activity activity = CustomApplication.getInstance().assignActivity(2);
            if (activity instanceof OptionActivity) {
                OptionActivity oActivity=(OptionActivity)activity;
                oActivity.refreshPerm(talk_perm);
            }
        }
        // Runs whether or not the level changed, so tapping the current level simply closes the
        // screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 150);
    }
}
