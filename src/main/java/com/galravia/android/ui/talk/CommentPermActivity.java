/*
 * Lets the user pick who may comment on a story or a talk post and saves the choice to the server.
 * onCreate builds a fixed two-row option table, maps the incoming commentPerm code to a row index,
 * and initView hands that index to TalkPermAdapter. Row taps move selectItem, and the confirm
 * button calls commentPermService. The request goes out only when the chosen code differs from the
 * starting one, and a success returns the new code to the caller under the "perm" extra.
 */
package com.galravia.android.ui.talk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.TalkPermAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class CommentPermActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private CustomRequest mRequest;
    private String[][] permArray;
    private TalkPermAdapter mAdapter;
    private String storyId,talkId;
    private int selectItem,commentPerm;
    private CustomToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_perm);
        // 初始化permArray数组
        permArray = new String[2][3];
        // Each row holds a label, an empty second field, then the permission code as a string;
        // column 2 is what gets compared with commentPerm and sent to the server.
        permArray[0]  = new String[]{"任何人都可以评论","","1"};
        permArray[1]  = new String[]{"不允许评论","","2"};

        Intent intent = getIntent();
        // A missing extra defaults to code 1, the first row.
        commentPerm = intent.getIntExtra("commentPerm",1);
        storyId = intent.getStringExtra("storyId");
        talkId = intent.getStringExtra("talkId");
        // Finds the row whose code matches commentPerm, e.g. commentPerm 2 gives selectItem 1; if
        // no row matches, selectItem keeps its default 0. This must run before initView, which
        // passes selectItem to the adapter.
        for(int i=0;i<permArray.length;i++){
            int perm = Integer.parseInt(permArray[i][2]);
            if(perm == commentPerm){
                selectItem = i;
            }
        }

        // initView must run first: it assigns rootView, which addToastView needs, and creates
        // mAdapter, which nightModel uses once the mode changes.
        initView();
        nightModel(false);
        mToast = addToastView(rootView);
    }

    @Override
    public void initView() {
        super.initView();
        // Requests made by this screen are queued under this name.
        QueueName = "commentPerm_queue";
        rootView = findViewById(R.id.commentPerm_layout);
        titleTv.setText("评论设置");
        setNavStyle(false, false);
        createSendButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPermService();
            }
        });

        ListView listView = (ListView) findViewById(R.id.commentPerm_lv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // Pushes the list below the navigation bar plus 15dp of spacing.
        layoutParams.topMargin = SystemConfiguration.dip2px(this, 15) + MainActivity.navigationHeight;
        mAdapter = new TalkPermAdapter(this,permArray,selectItem);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // Only a real mode change restyles the adapter; the initial nightModel(false) call leaves
        // the adapter as it was constructed.
        if (modeChanged) {
            boolean isNightModel = nightModelUtil.isNightModel();
            mAdapter.setNightModel(isNightModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // After a session change the screen is closed instead of being rebuilt in place.
        if(sessionChanged){
            isFadeOut = true;
            finish();
        }
    }

    private void commentPermService(){
        // Any earlier request is passed to Tools.cancelRequest before a new one replaces mRequest.
        Tools.cancelRequest(mRequest);
        final int mPerm = Integer.parseInt(permArray[selectItem][2]);
        // Unchanged choice: the screen closes without a request and without setResult, so the
        // caller gets the default RESULT_CANCELED.
        if(mPerm == commentPerm){
            finish();
            return;
        }
        RequestService requestService = new RequestService(this);
        Map<String, String> permParams;
        // A non-null storyId selects the story parameters; otherwise talkId is used, so callers
        // are expected to pass one of the two.
        if(storyId != null){
            permParams = requestService.commentPermParams(storyId,mPerm);
        }else{
            permParams = requestService.talkCommPermParams(talkId,mPerm);
        }
        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the new code is handed back as "perm" before closing; commentPerm
                // itself is not updated because the activity finishes.
                if(ParseJsonData.parseResultCode(response)){
                    Intent intent = new Intent();
                    intent.putExtra("perm",mPerm);
                    CommentPermActivity.this.setResult(RESULT_OK,intent);
                    finish();
                }else{
                    String failMsg = response.optString("message");
                    // An empty server message falls back to the generic service error, the
                    // session-expired marker shows the expired text and opens login, and a message
                    // for which Tools.noContainChinese returns true is also replaced by the
                    // generic error; any other message is shown as sent.
                    if(TextUtils.isEmpty(failMsg))
                        failMsg = getString(R.string.volley_error_service);
                    else if("SESSIONHASH_NOT_EXIST".equals(failMsg)){
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(CommentPermActivity.this, null);
                    }else if(Tools.noContainChinese(failMsg))
                        failMsg = getString(R.string.volley_error_service);
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are turned into display text by VolleyErrorHelper; the screen
                // stays open so the user can confirm again.
                String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(),error);
                mToast.setToastTitle(errorMsg);
            }
        },permParams);
        CustomApplication.getInstance().addRequestQueue(mRequest,QueueName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the already selected row does nothing; otherwise the adapter's highlight follows
        // selectItem, which commentPermService reads later.
        if(selectItem != position){
            selectItem = position;
            mAdapter.setSelectedItem(selectItem);
            mAdapter.notifyDataSetChanged();
        }
    }

}
