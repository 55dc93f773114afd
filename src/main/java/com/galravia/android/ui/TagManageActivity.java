/*
 * Lets the user browse themes, the boards under each theme and each board's tag groups in three
 * lists, and add or remove attention on single tags. onCreate reads the starting themeId and
 * boardId, builds the views and requests every theme with its boards; tagManageLoadThemeSuccess
 * then works out which theme and board to select and calls tagService to load that board's tag
 * groups. Taps on the theme or board list change themeId or boardId and reload tags, and
 * TagAdapter calls back into manageAttentionTagAction. All network calls share the mRequest field
 * and QueueName, and themeId, boardId and themeList are the state that every step reads and
 * updates.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.TagAdapter;
import com.galravia.android.adapter.list.TagManageAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.TagModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 标签管理页面
public class TagManageActivity extends BaseActivity implements AdapterView.OnItemClickListener,TagAdapter.TagAdapterListener{

    /**
     * Every method and listener below first calls PatchProxy.proxy with this field; when the
     * result reports isSupported, the call has been taken over and the method returns without
     * running its own body, returning proxyResult.result where a value is expected.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private ListView themeLv,boardLv;
    private ExpandableListView tagLv;
    private TagManageAdapter themeAdapter,boardAdapter;
    private TagAdapter tagAdapter;

    /**
     * Parsed themes from the first request, one Map per theme with keys themeId (Integer),
     * themeName (String) and boardList (List of BoardModel); positions in this list match row
     * positions in themeLv.
     */
    private List<Map> themeList;
    /**
     * Current selection; 0 means the caller gave none, and loadTagFail sets boardId to -1 after a
     * failed tag load.
     */
    private int themeId,boardId;

    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    /**
     * Holds the latest request; the theme, tag and attention requests all reuse this field, and
     * each one first passes the previous request to Tools.cancelRequest.
     */
    private CustomRequest mRequest;

    private CustomToast mToast;

    /**
     * initView must run before addToastView because it assigns rootView, and before nightModel
     * because that recolours the views it finds; the theme request is sent last, once every view
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 786, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_manage);

        Intent nowIntent = getIntent();
        // Missing extras read as 0: a themeId matching no theme later falls back to the first
        // theme, and a boardId of 0 means the first board of the matched theme.
        themeId = nowIntent.getIntExtra("themeId",0);
        boardId = nowIntent.getIntExtra("boardId",0);

        initView();
        mToast = addToastView(rootView);
        nightModel(false);

        tagManageThemeService();
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 787, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();

        // Every request of this screen is added to the application queue under this name.
        QueueName = "tagManage_queue";

        // 根布局
        rootView = findViewById(R.id.tagManage_layout);

        titleTv.setText("标签管理");
        setNavStyle(false,false);

        // 总版块
        themeLv = findViewById(R.id.tagManage_themeLv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) themeLv.getLayoutParams();
        // Moves the theme list down by the height stored in MainActivity.navigationHeight.
        params.topMargin = MainActivity.navigationHeight;
        // Theme and board lists use the same adapter class with a different second argument;
        // onItemClick handles taps on both.
        themeAdapter = new TagManageAdapter(this,1,nightModelUtil);
        themeLv.setAdapter(themeAdapter);
        themeLv.setOnItemClickListener(this);
        // 副版块
        boardLv = findViewById(R.id.tagManage_boardLv);
        boardAdapter = new TagManageAdapter(this,2,nightModelUtil);
        boardLv.setAdapter(boardAdapter);
        boardLv.setOnItemClickListener(this);
        // 标签组
        tagLv = findViewById(R.id.tagManage_tagLv);
        tagAdapter = new TagAdapter(this,nightModelUtil);
        tagAdapter.setTagAdapterListener(this);
        tagLv.setAdapter(tagAdapter);
        // 刷新按钮
        refreshBtn = findViewById(R.id.tagManage_refreshBtn);
        // Retrying starts again from the theme request, which on success also reloads the tags.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 799, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                tagManageThemeService();
            }
        });
        mBar = findViewById(R.id.tagManage_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 788, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);

        refreshBtn.refreshBtnNightModel(mBar);

        boolean isNightModel = nightModelUtil.isNightModel();
        // At night the lists get grey levels 36, 45 and 60, by day 230, 240 and 250, so in both
        // modes the tag list is the lightest and the theme list the darkest.
        int themeGrey = isNightModel ? 36 : 230;
        int boardGrey = isNightModel ? 45 : 240;
        int tagGrey = isNightModel ? 60 : 250;

        themeLv.setBackgroundColor(Color.rgb(themeGrey,themeGrey,themeGrey));
        boardLv.setBackgroundColor(Color.rgb(boardGrey,boardGrey,boardGrey));
        tagLv.setBackgroundColor(Color.rgb(tagGrey,tagGrey,tagGrey));

        // Adapters are redrawn only when the mode actually changed, so the first call from
        // onCreate just sets the background colours.
        if (modeChanged) {
            themeAdapter.notifyDataSetChanged();

            boardAdapter.notifyDataSetChanged();

            // TagAdapter is told the new mode before its redraw, unlike the two list adapters.
            tagAdapter.setNightModel(isNightModel);
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 789, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Tapping the navigation bar scrolls the tag list back to its first row.
        tagLv.setSelection(0);
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 790, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);

        // Runs when the session or the phone verification changed while away, so tags reload
        // with the current boardId.
        tagService();
    }

    // 获取板块的各种信息
    private void tagManageThemeService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 791, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Fetches every theme with its boards; success leads to tagManageLoadThemeSuccess, while a
        // bad result code, an empty theme list or a network error leads to tagManageLoadThemeFail.
        Tools.cancelRequest(mRequest);

        mBar.setVisibility(View.VISIBLE);

        RequestService mService = new RequestService(this);
        Map<String, String> params = mService.allThemeAndBoardParams();
        mRequest = new CustomRequest("https://m.libaclub.com/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 800, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                            return;
                        }

                        boolean isOk = ParseJsonData.parseResultCode(response);
                        if (isOk) {
                            /*
                              返回数据结构:
                              themeId  themeName  boardList
                              boardId  boardName
                             */
                            themeList = ParseJsonData.parseTheme(response);
                            // An OK result with no themes is handled like a service error, since
                            // the rest of the screen indexes into themeList.
                            if (themeList.size() != 0) {
                                tagManageLoadThemeSuccess();
                            }else{
                                tagManageLoadThemeFail(getString(R.string.volley_error_service));
                            }
                        } else {
                            String message = getString(R.string.volley_error_service);
                            tagManageLoadThemeFail(message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 801, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The shown text is built from the Volley error by VolleyErrorHelper.
                        String message = VolleyErrorHelper.failMessage(TagManageActivity.this.getBaseContext(),error);
                        tagManageLoadThemeFail(message);
                    }
                },
                params);

        CustomApplication.getInstance().addRequestQueue(mRequest,QueueName);
    }

    /**
     * Shows the three lists, resolves themeIndex and boardIndex from themeId and boardId, fills
     * both adapters and then loads tags. Example: with themeId 5 and boardId 0, the theme with id
     * 5 is selected with its first board, whose id becomes boardId; with themeId 99 and no such
     * theme, the block after the loop selects theme 0 and its first board and rewrites both ids.
     */
    private void tagManageLoadThemeSuccess(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 792, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        mBar.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);

        themeLv.setVisibility(View.VISIBLE);
        boardLv.setVisibility(View.VISIBLE);
        tagLv.setVisibility(View.VISIBLE);

        // boardIndex stays -1 until a matching board is found.
        int themeIndex = 0;
        int boardIndex = -1;

        List<String> themeStringList = new ArrayList<>();
        // Every theme name is collected, but only a theme whose id equals themeId sets the
        // indexes; the loop never breaks, so if ids repeat, the last match wins.
        for (int i = 0;i < themeList.size();i++){
            Map nowThemeMap = themeList.get(i);
            // 确定主版块名字
            String modelThemeName = (String)nowThemeMap.get("themeName");
            themeStringList.add(modelThemeName);
            // 确定主版块和副版块id
            int modelThemeId = (Integer)nowThemeMap.get("themeId");
            if (themeId == modelThemeId){
                themeIndex = i;
                List<BoardModel> nowBoardList = (List<BoardModel>) nowThemeMap.get("boardList");
                // With a known boardId, boardIndex is set only if that board lies under the matched
                // theme; otherwise it stays -1 and is resolved below.
                if (boardId != 0){
                    // 有副版块号,主,副均匹配
                    for (int j = 0;j < nowBoardList.size();j++){
                        BoardModel boardModel = nowBoardList.get(j);
                        int modelBoardId = boardModel.getBoardId();
                        if (modelBoardId == boardId){
                            boardIndex = j;
                            break;
                        }
                    }
                }else{
                    // 暂无副版块号,给主版块对应主版块id和其主版块下的第一个版块id
                    boardIndex = 0;
                    BoardModel firstBoardModel = nowBoardList.get(0);
                    // Expects the matched theme to have at least one board; boardId is filled in
                    // here so tagService asks for that board.
                    boardId = firstBoardModel.getBoardId();
                }
            }
        }

        // Covers a themeId matching no theme (themeIndex stays 0) and a boardId not found under the
        // matched theme; in both cases the first board of theme themeIndex is chosen.
        if (boardIndex == -1) {
            // 主版块存在,没有副版块号(或副版块不存在这个主版块下)
            Map nowThemeMap = themeList.get(themeIndex);
            // Both ids are rewritten to the ones actually selected, so later taps in onItemClick
            // compare against what is shown.
            themeId = (Integer) nowThemeMap.get("themeId");
            List<BoardModel> nowBoardList = (List<BoardModel>) nowThemeMap.get("boardList");
            BoardModel firstBoardModel = nowBoardList.get(0);
            boardId = firstBoardModel.getBoardId();
            boardIndex = 0;
        }

        // 主版块
        themeAdapter.setSelectedItem(themeIndex);
        themeAdapter.setDataList(themeStringList);
        themeLv.setSelection(themeIndex);
        
        // 副版块
        boardAdapter.setSelectedItem(boardIndex);
        boardLv.setSelection(boardIndex);
        List<String> boardStringList = getBoardNameList(themeIndex);
        boardAdapter.setDataList(boardStringList);

        // 标签组
        tagService();
    }

    /**
     * Returns the board names of the theme at selectIndex in boardList order, so a row position in
     * boardLv equals the index in that theme's boardList; onItemClick relies on this.
     */
    private List<String> getBoardNameList(int selectIndex){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{selectIndex}, this, changeQuickRedirect, false, 793, new Class[]{int.class}, List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        List<String> returnList = new ArrayList<>();

        Map selectThemeMap = themeList.get(selectIndex);
        List<BoardModel> boardList = (List<BoardModel>) selectThemeMap.get("boardList");
        for (int i = 0;i < boardList.size();i++){
            BoardModel boardModel = boardList.get(i);
            String boardName = boardModel.getBoardName();
            returnList.add(boardName);
        }
        return returnList;
    }
    
    /**
     * Keeps the lists as they are and shows the message on the refresh button; only
     * tagManageLoadThemeSuccess here makes the lists visible and hides the button.
     */
    private void tagManageLoadThemeFail(String message){
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 794, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(message);
    }

    // 获取标签的各种信息
    private void tagService(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 795, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 置空标签组数据
        tagAdapter.setDataList(null);

        // The tag list was emptied just above, before any reply, and the request replaced here may
        // be a pending attention request, since all requests share mRequest.
        Tools.cancelRequest(mRequest);

        RequestService mService = new RequestService(this);
        // Asks for the tag groups of whatever boardId holds at call time, so callers set boardId
        // before calling.
        Map<String,String> params = mService.tagGroupParams(boardId);
        mRequest = new CustomRequest("https://m.libaclub.com/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 802, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        boolean isOk = ParseJsonData.parseResultCode(response);
                        if (isOk) {
                            // 成功
                            ParseJsonData mParser = new ParseJsonData();
                            List<Map> returnList = mParser.parseTag(response);
                            // An empty result only shows a toast; the list stays empty from the
                            // clearing above.
                            if (returnList.size() == 0){
                                // 没有标签组(提示没有标签)
                                mToast.setToastTitle("暂无标签");
                            }else{
                                // 成功获取到标签
                                tagAdapter.setDataList(returnList);
                                // Expands each group so its tags show without a tap; group i is
                                // index i of returnList.
                                for (int i = 0;i < returnList.size();i++){
                                    tagLv.expandGroup(i);
                                }
                            }
                        } else {
                            // An empty message becomes the generic service text;
                            // SESSIONHASH_NOT_EXIST becomes the expired-session text and opens the
                            // login screen; any other message for which Tools.noContainChinese is
                            // true is also replaced by the generic text.
                            String failMessage = response.optString("message");
                            if (TextUtils.isEmpty(failMessage)) {
                                failMessage = getString(R.string.volley_error_service);
                            }else if ("SESSIONHASH_NOT_EXIST".equals(failMessage)){
                                // 通知登录
                                failMessage = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(TagManageActivity.this,null);
                            }else{
                                if (Tools.noContainChinese(failMessage)){
                                    failMessage = getString(R.string.volley_error_service);
                                }
                            }
                            loadTagFail(failMessage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 803, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        String failMessage = VolleyErrorHelper.failMessage(TagManageActivity.this.getBaseContext(),error);
                        loadTagFail(failMessage);
                    }
                },
                params);

        CustomApplication.getInstance().addRequestQueue(mRequest,QueueName);
    }

    /**
     * After a failed tag load, the board row is deselected and boardId set to -1, so tapping any
     * board whose id is not -1, the failed one included, counts as a change in onItemClick and
     * reloads tags.
     */
    private void loadTagFail(String message){
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 796, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        mToast.setToastTitle(message);
        boardId = -1;
        boardAdapter.setSelectedItem(-1);
        boardAdapter.notifyDataSetChanged();
    }
    
    /**
     * Handles taps on both lists, told apart by comparing parent with themeLv and boardLv.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, Integer.valueOf(position), Long.valueOf(id)}, this, changeQuickRedirect, false, 797, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (parent == themeLv){
            // 点击主版块
            Map nowThemeMap = themeList.get(position);
            int tempThemeId = (Integer) nowThemeMap.get("themeId");
            // Tapping the theme already selected does nothing; otherwise the new theme's first
            // board becomes the selection before tags reload.
            if (tempThemeId != themeId){
                themeId = tempThemeId;

                themeAdapter.setSelectedItem(position);
                themeAdapter.notifyDataSetChanged();

                // 先获取主版块下的第一个副版块的id
                List<BoardModel> nowBoardList = (List<BoardModel>) nowThemeMap.get("boardList");
                // Expects the tapped theme to have at least one board.
                BoardModel firstBoardModel = nowBoardList.get(0);
                boardId = firstBoardModel.getBoardId();

                // 再更新副版块UI
                List<String> boardStringList = getBoardNameList(position);

                boardAdapter.setSelectedItem(0);
                boardAdapter.setDataList(boardStringList);

                // 再更新标签
                tagService();
            }
        }else if (parent == boardLv){
            // 点击副版块
            for (int i = 0;i < themeList.size();i++){
                // Finds the current theme by its id rather than by a stored index, then takes the
                // board at the tapped position, which lines up because getBoardNameList keeps
                // boardList order.
                Map nowThemeMap = themeList.get(i);
                int nowThemeId = (Integer) nowThemeMap.get("themeId");
                if (nowThemeId == themeId){
                    // 先配置boardId,再重新加载标签
                    List<BoardModel> boardList = (List<BoardModel>) nowThemeMap.get("boardList");
                    BoardModel boardModel = boardList.get(position);
                    int tempBoardId = boardModel.getBoardId();
                    // Tapping the board already selected sends no request.
                    if (tempBoardId != boardId){
                        boardId = tempBoardId;

                        boardAdapter.setSelectedItem(position);
                        boardAdapter.notifyDataSetChanged();

                        tagService();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called by TagAdapter when the user toggles attention on a tag: actType 2 removes attention
     * from an attended tag and 1 adds it. The old state is captured before sending and flipped on
     * the model only after the server confirms.
     */
    @Override
    public void manageAttentionTagAction(final TagModel tagModel) {
        if (PatchProxy.proxy(new Object[]{tagModel}, this, changeQuickRedirect, false, 798, new Class[]{TagModel.class}, Void.TYPE).isSupported) {
            return;
        }
        Tools.cancelRequest(mRequest);

        final boolean isAttention = tagModel.isAttention();

        int actType = isAttention ? 2 : 1;
        RequestService mService = new RequestService(this);
        Map<String,String> params = mService.manageTagAttentionParams(actType,tagModel.getTagId());
        // When manageTagAttentionParams returns null, nothing is sent and nothing is shown, though
        // the previous request was already handed to Tools.cancelRequest above.
        if (params != null){
            mRequest = new CustomRequest("https://m.libaclub.com/newService/interface.php?",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 804, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            boolean isOk = ParseJsonData.parseResultCode(response);
                            if (isOk) {
                                // 成功
                                int successInt = isAttention ? R.string.attentionRemoveSuccess : R.string.attentionAddSuccess;
                                mToast.setToastTitle(TagManageActivity.this.getString(successInt));

                                // Flips the same TagModel instance that the adapter shows, then
                                // redraws; a failed call leaves it unchanged.
                                tagModel.setAttention(!isAttention);

                                tagAdapter.notifyDataSetChanged();
                            } else {
                                // Same message rules as in tagService, except the text goes to a
                                // toast and the board selection is kept.
                                String failMessage = response.optString("message");
                                if (TextUtils.isEmpty(failMessage)) {
                                    failMessage = TagManageActivity.this.getString(R.string.volley_error_service);
                                }else if ("SESSIONHASH_NOT_EXIST".equals(failMessage)){
                                    // 通知登录
                                    failMessage = TagManageActivity.this.getString(R.string.volley_error_pastDue);

                                    StartActivity.startLogInActivity(TagManageActivity.this,null);
                                }else{
                                    if (Tools.noContainChinese(failMessage)){
                                        failMessage = TagManageActivity.this.getString(R.string.volley_error_service);
                                    }
                                }
                                mToast.setToastTitle(failMessage);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 805, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            String failMessage = VolleyErrorHelper.failMessage(TagManageActivity.this.getBaseContext(),error);
                            // Network errors only show a toast; the tag keeps its attention state.
                            mToast.setToastTitle(failMessage);
                        }
                    },
                    params);

            CustomApplication.getInstance().addRequestQueue(mRequest,QueueName);
        }
    }
}
