/*
 * Lets the user compose a new topic, a reply, a quote or an edit of an existing post, then send it
 * to the forum service. The launch bundle sets the reply type, and that type decides which views
 * exist, which draft is restored and which request fields are sent. On send, local images in
 * imageList are compressed and uploaded one at a time, and each upload feeds back into
 * replyService until no local paths remain. Only then is the text request queued. finish() stores
 * or clears the draft text, so leaving the screen and posting successfully both pass through it.
 */
package com.galravia.android.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.KeyboardPatch;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.EditModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.account.ImageListActivity;
import com.galravia.android.ui.account.PickImageActivity;
import com.galravia.android.ui.fragment.GuideFragment;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.ExpressionView;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.nanchen.compresshelper.CompressHelper;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the listener for clicks, focus changes and the delete-picture dialog's buttons, so
 * one onClick switch serves the views, the focus handler and the nav send button.
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,
        CustomDialog.CustomDialogListener{

    private RelativeLayout mLayout;
    private CustomToast mToast;

    private EditText titleEt,contentEt;
    private ExpressionView expressionView;
    private WheelView themeWheel,boardWheel;

    private ImageButton expressionBtn;
    private Button boardBtn,cancelBtn,sureBtn,sendBtn;

    /**
     * Each entry is a Map holding a "themeName" String and a "boardArray" list of BoardModel; it
     * is read only for new topics (type 1).
     */
    private List themeList;//所有的版区

    private InputMethodManager imm;
    private EditModel editModel;//编辑信息Model
    private CustomDialog mDialog;//删除相片对话框
    /**
     * True means the soft keyboard is treated as showing and the emoji panel as hidden;
     * showKeyboard and the emoji button keep this flag in step with the panels.
     */
    private boolean keyboardOpen;//键盘是否打开默认开

    private View titleLine;//帖子标题底部的分割线
    private LinearLayout bottomViewOne,bottomViewTwo;//贴图贴表情View、贴版区的View

    private int replyType;//1：发帖、2：回复、3：引用、4：编辑首楼、5：编辑其它楼层
    /**
     * addImageBtnPosition records the last tapped image slot so positiveListener knows which
     * imageList entry to delete.
     */
    private int boardId,topicId,quoteId,addImageBtnPosition;
    private String topicTitle,topicContent;//主题标题、主题内容

    private boolean sendSuccess;//发送成功？
    /**
     * Mixes remote URLs (starting with "http") and local file paths; its order matches the five
     * slots in addImageBtnList.
     */
    private List<String> imageList;//存放图片地址
    private List<SimpleDraweeView> addImageBtnList;//添加图片按钮数组

    private CustomRequest replyRequest;//发帖\回复请求
    private MultipartRequest uploadImageRequest;//上传图片请求

    private Handler mHandler;//发帖、回复、编辑成功，延时finish
    private Runnable mRunnable;//发帖、回复、编辑成功，回到上一页面Runnable

    /**
     * Order matters: initialize must read the bundle before initView picks views by replyType, and
     * initViewValue needs mToast and the views to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        initialize();
        initView();
        mToast = addToastView(mLayout);
        initViewValue();
        nightModel(false);

        ConfigurationManager mConfig=new ConfigurationManager(this);
        // The guide fragment is added over the layout only for new topics, and only while the
        // stored config reports the reply guide as not yet seen.
        if(replyType==1&&!mConfig.guideReply()){
            FragmentTransaction transaction=getFragmentManager().beginTransaction();
            GuideFragment guideFragment=new GuideFragment();
            Bundle bundle=new Bundle();
            bundle.putInt("guideOfView",4);
            guideFragment.setArguments(bundle);

            transaction.add(R.id.reply_layout,guideFragment);
            transaction.commit();
        }

        contentEt .setMovementMethod(ScrollingMovementMethod .getInstance());
        // Puts the cursor at the end of any restored draft text.
        contentEt .setSelection(contentEt .getText().length(),contentEt .getText().length());
        //Android 6.0及以上适配键盘，并延时弹出键盘
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyboardPatch.patch(ReplyActivity.this,mLayout).enable();
            // The 350 ms delay gives the window time to attach before the soft keyboard is toggled
            // open.
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 350);
        }
    }

    /**
     * When the activity stops with the emoji or board panel showing, the panel state is reset to
     * keyboard mode, so the screen returns in that mode.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if(!keyboardOpen){
            keyboardOpen=false;
            showKeyboard();
        }
    }

    /**
     * The draft is saved or cleared before any pending close runnable is removed; removing it
     * stops a delayed result from calling finish a second time.
     */
    @Override
    public void finish(){
        managerReplyContent();
        if(mHandler!=null){
            mHandler.removeCallbacks(mRunnable);
            mHandler=null;
        }
        super.finish();
    }

    /**
     * Reads the launch bundle; it must run before any view setup because every later branch
     * depends on replyType.
     */
    private void initialize(){
        QueueName="reply_queue";
        addImageBtnList=new ArrayList<>();
        imageList=new ArrayList<>();
        Bundle bundle=getIntent().getBundleExtra("replyInfo");

        replyType=bundle.getInt("replyType");
        if(replyType==1){
            topicId=0;
            boardId=bundle.getInt("boardId");
            // A new topic with no board id falls back to board 13, which initWheelView then tries
            // to find in themeList.
            boardId=(boardId==0)?13:boardId;//未指定版区时默认13
            themeList=(List)bundle.getSerializable("themeList");
        }else if(replyType==2||replyType==3){
            topicId=bundle.getInt("topicId");
            boardId=bundle.getInt("boardId");
            quoteId=bundle.getInt("quoteId");
        }else {
            topicId=bundle.getInt("topicId");
            boardId=bundle.getInt("boardId");
            quoteId=bundle.getInt("quoteId");
            editModel = (EditModel) bundle.getSerializable("editModel");
            replyType=(editModel!=null&& !TextUtils.isEmpty(editModel.getEditTitle()))?4:5;
        }

        imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard starts out as open because onCreate pops it up.
        keyboardOpen=true;
    }

    /**
     * The title field and its divider exist only for types 1 and 4; titleEt and titleLine stay
     * null otherwise, and later code guards them with the same type checks.
     */
    @Override
    public void initView(){
        super.initView();
        String titleStr="";
        switch (replyType){
            case 1:
                titleStr=getResources().getString(R.string.post);
                break;
            case 2:
                titleStr=getResources().getString(R.string.reply);
                break;
            case 3:
                titleStr=getResources().getString(R.string.quote);
                break;
            case 4:
            case 5:
                titleStr=getResources().getString(R.string.edit);
                break;
        }

        titleTv.setText(titleStr);
        // The base class's right button is swapped for a text "send" button, and that button is
        // given the nav_rightBtn id so onClick can route it.
        navLayout.removeView(rightBtn);
        sendBtn = addRightTextButton(getString(R.string.send));
        sendBtn.setId(R.id.nav_rightBtn);
        sendBtn.setOnClickListener(this);

        mLayout=(RelativeLayout)findViewById(R.id.reply_layout);

        boolean titleEtVisible=(replyType==1||replyType==4);
        if(titleEtVisible){
            titleEt=(EditText)findViewById(R.id.reply_titleEt);
            titleEt.setVisibility(View.VISIBLE);
            titleEt.setOnClickListener(this);
            titleEt.setOnFocusChangeListener(this);

            titleLine=findViewById(R.id.reply_title_line);
            titleLine.setVisibility(View.VISIBLE);
        }

        contentEt=(EditText)findViewById(R.id.reply_contentTv);
        contentEt.setOnClickListener(this);
        contentEt.setOnFocusChangeListener(this);
        expressionBtn=(ImageButton)findViewById(R.id.reply_expression_btn);
        expressionBtn.setOnClickListener(this);

        bottomViewOne=(LinearLayout)findViewById(R.id.reply_bottomViewOne);
        initAddImageButton();

        //表情View
        expressionView=(ExpressionView)findViewById(R.id.reply_expression);
        expressionView.setContentEt(contentEt);

        // Content sits below the title for types with a title field, and directly under the nav
        // bar otherwise.
        RelativeLayout.LayoutParams mParams=(RelativeLayout.LayoutParams)contentEt.getLayoutParams();
        if(replyType==1||replyType==4){
            mParams.addRule(RelativeLayout.BELOW,R.id.reply_titleEt);
        }else {
            mParams.addRule(RelativeLayout.BELOW,R.id.nav_layout);
        }

        boardBtn=(Button)findViewById(R.id.reply_boardBtn);
        bottomViewTwo=(LinearLayout)findViewById(R.id.reply_bottomViewTwo);

        // The board picker, its cancel and confirm buttons, and the wheels are wired only for new
        // topics. Other types remove the board button and the whole second bottom panel from the
        // layout.
        if(replyType==1){
            boardBtn.setVisibility(View.VISIBLE);
            boardBtn.setOnClickListener(this);

            cancelBtn=(Button)findViewById(R.id.reply_cancelBtn);
            cancelBtn.setOnClickListener(this);
            sureBtn=(Button)findViewById(R.id.reply_sureBtn);
            sureBtn.setOnClickListener(this);

            initWheelView();
        }else {
            bottomViewOne.removeView(boardBtn);
            mLayout.removeView(bottomViewTwo);
        }
    }

    //初始化添加图片按钮
    private void initAddImageButton(){
        LinearLayout addBtnLayout=(LinearLayout)findViewById(R.id.reply_add_img_linear);
        addBtnLayout.setGravity(Gravity.CENTER_VERTICAL);

        int btnWidth=(int)getResources().getDimension(R.dimen.reply_add_image_width);
        int btnHeight=(int)getResources().getDimension(R.dimen.reply_tool_bar_height);
        int mPadding= SystemConfiguration.dip2px(this,4);

        GenericDraweeHierarchyBuilder builder=new GenericDraweeHierarchyBuilder(getResources());
        Drawable mDrawable=getResources().getDrawable(R.mipmap.reply_default_image);
        Drawable defaultDrawable=getResources().getDrawable(R.mipmap.reply_add_image);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(btnWidth,btnHeight);
        GenericDraweeHierarchy hierarchy;
        SimpleDraweeView addBtn;
        for(int i=0;i<5;i++){
            addBtn=new SimpleDraweeView(this);
            addBtn.setVisibility(View.INVISIBLE);
            addBtn.setBackgroundColor(Color.TRANSPARENT);
            addBtn.setPadding(mPadding,mPadding,mPadding,mPadding);

            hierarchy=builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImage((i==0)?mDrawable:defaultDrawable).setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            addBtn.setHierarchy(hierarchy);
            addBtn.setClickable(true);
            // The tag is 100 plus the slot index; the click listener subtracts 100 to get the
            // index back.
            addBtn.setTag(100+i);
            addBtn.setOnClickListener(new replyOnClickListener());

            addImageBtnList.add(addBtn);
            addBtnLayout.addView(addBtn, params);
        }
    }

    /**
     * Handles a slot tap. A slot that already holds an image opens the delete dialog; the slot
     * just past the last image asks for storage permission and then opens the album. Example: with
     * 2 images, tag 101 gives slot 1 and the delete dialog, while tag 102 gives slot 2 and the
     * picker.
     */
    private class replyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view){
            int btnPosition=(int)view.getTag()-100;
            addImageBtnPosition=btnPosition;

            if(btnPosition<imageList.size()){
                // The dialog is created once and reused, and addImageBtnPosition tells it which
                // image to remove.
                if(mDialog==null){
                    mDialog=new CustomDialog(ReplyActivity.this,2,getString(R.string.deletePicture),"");
                    mDialog.setCustomDialogListener(ReplyActivity.this);
                }
                mDialog.show();
            }else{
                // The album opens here only when permission is already held; otherwise the result
                // arrives later in onRequestPermissionsResult.
                boolean permission=new PermissionUtils(ReplyActivity.this).activityRequestWriteSDCardPermissions();
                if(permission)
                    replyCallSystemAlbum();
            }
        }
    }

    /**
     * Applies day or night colours. The title, divider and board-panel views are touched only for
     * the types that created them.
     */
    @Override
    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(mLayout,R.color.white,R.color.view_bg_n);

        if(replyType==1||replyType==4){
            nightModelUtil.textColor(titleEt,R.color.color_3,R.color.color_a);
            nightModelUtil.hintTextColor(titleEt,R.color.color_a,R.color.color_6);
            nightModelUtil.editTextCursorColor(titleEt);

            nightModelUtil.backgroundColor(titleLine,R.color.color_c,R.color.color_4);
        }

        nightModelUtil.textColor(contentEt,R.color.color_3,R.color.color_a);
        nightModelUtil.hintTextColor(contentEt,R.color.color_a,R.color.color_6);
        nightModelUtil.editTextCursorColor(contentEt);

        View horizonLine=findViewById(R.id.reply_horizonLine);
        nightModelUtil.backgroundColor(horizonLine,R.color.color_a,R.color.color_4);

        View verticalLine=findViewById(R.id.reply_verticalLine);
        nightModelUtil.backgroundColor(verticalLine,R.color.color_c,R.color.color_4);

        if(replyType==1){
            nightModelUtil.textColor(cancelBtn,R.color.color_6,R.color.color_9);
            nightModelUtil.textColor(sureBtn,R.color.purple,R.color.color_a);

            RelativeLayout toolBarTwo=(RelativeLayout)findViewById(R.id.reply_toolBarTwo);
            nightModelUtil.backgroundColor(toolBarTwo,R.color.view_bg_d,R.color.dialog_cancelBtn_bg);
            nightModelUtil.backgroundColor(bottomViewTwo,R.color.white,R.color.view_bg_n);
        }
    }

    @Override
    protected void navigationClickListener() {
        contentEt.setSelection(0);
    }

    /**
     * New topics restore the saved title and content drafts, and replies and quotes restore the
     * saved reply draft. Edits instead load the title, text and images from the EditModel.
     */
    private void initViewValue(){
        if(replyType==1||replyType==2||replyType==3){
            ConfigurationManager sConfig=new ConfigurationManager(this);
            if(replyType==1){
                titleEt.setText(sConfig.manageTopicTitle(null));
                expressionView.initContentValue(sConfig.manageTopicContent(null));
            }else {
                expressionView.initContentValue(sConfig.manageReplyTopic(null));
            }
        }else {
            if(replyType==4){
                titleEt.setText(editModel.getEditTitle());
                // Content is made focusable for title edits.
                contentEt.setFocusable(true);
            }
            expressionView.initContentValue(editModel.getEditContent());
            imageList.addAll(editModel.getEditImgList());
        }
        initAddImageButtonValue();
    }

    //初始化添加图片按钮，有图片显示，没图片显示添加图片按钮
    private void initAddImageButtonValue(){
        int imageCount=imageList.size();
        String filePrefix="file://",imageUrl;
        SimpleDraweeView imageBtn;
        for(int i=0;i<5;i++){
            imageBtn=addImageBtnList.get(i);
            if(i<imageCount){
                imageUrl=imageList.get(i);
                imageBtn.setVisibility(View.VISIBLE);
                if(isMobileImage(imageUrl)){
                    if(!imageUrl.startsWith(filePrefix))
                        imageUrl=filePrefix+imageUrl;
                    imageBtn.setImageURI(imageUrl);
                }else{
                    imageBtn.setImageURI(Uri.parse(imageUrl));
                }
            }else if(i==imageCount){
                imageBtn.setVisibility(View.VISIBLE);
                imageBtn.setImageURI("");
            }else{
                imageBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Anything not starting with "http" counts as a local file that still needs uploading.
     */
    private boolean isMobileImage(String imgUrl){
        return !imgUrl.startsWith("http");
    }

    //初始化版区
    private void initWheelView() {
        BoardModel boardModel;
        Map mMap;
        List boardList;
        int themePosition=0,boardPosition=0;
        String boardName="老干部闲聊";
        List<String>themeNames=new ArrayList<>();
        HashMap<String,List<String>>boardMap=new HashMap<>();
        String themeName;
        List<String>boardNameList;

        for (int i=0;i<themeList.size();i++){
            mMap =(Map) themeList.get(i);
            themeName=(String)mMap.get("themeName");
            themeNames.add(themeName);
            boardList=(List) mMap.get("boardArray");
            boardNameList=new ArrayList<>();
            for (int j=0;j<boardList.size();j++){
                boardModel=(BoardModel) boardList.get(j);
                if(boardId==boardModel.getBoardId()){
                    themePosition=i;
                    boardPosition=j;
                    boardName=boardModel.getBoardName();
                }
                boardNameList.add(boardModel.getBoardName());
            }
            boardMap.put(themeName,boardNameList);
        }
        boardBtn.setText(boardName);

        WheelView.WheelViewStyle style=new WheelView.WheelViewStyle();
        float fontsize=getResources().getDimension(R.dimen.textSize_middle);
        style.backgroundColor=Color.TRANSPARENT;
        // The wheel style takes sizes in dip, so the pixel dimension is converted back.
        style.selectedTextSize= SystemConfiguration.px2dip(this,fontsize);
        style.textSize= SystemConfiguration.px2dip(this,fontsize);

        style.selectedTextColor=getResources().getColor(R.color.purple);

        int textColor,borderColor;
        if(nightModelUtil.isNightModel()){
            textColor=getResources().getColor(R.color.color_6);
            borderColor=getResources().getColor(R.color.color_4);
        }else{
            textColor=getResources().getColor(R.color.color_9);
            borderColor=getResources().getColor(R.color.color_c);
        }
        style.textColor=textColor;
        style.holoBorderColor=borderColor;


        themeWheel = (WheelView) findViewById(R.id.reply_themeWheel);
        themeWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        themeWheel.setSkin(WheelView.Skin.Holo);
        themeWheel.setLoop(false);
        themeWheel.setWheelSize(5);
        themeWheel.setWheelData(themeNames);
        themeWheel.setSelection(themePosition);
        themeWheel.setStyle(style);

        boardWheel = (WheelView) findViewById(R.id.reply_boardWheel);
        boardWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        boardWheel.setSkin(WheelView.Skin.Holo);
        boardWheel.setLoop(false);
        boardWheel.setWheelSize(5);
        boardWheel.setWheelData(boardMap.get(themeNames.get(themePosition)));
        boardWheel.setStyle(style);

        // Joining the wheels lets the board wheel swap its data from boardMap when the theme wheel
        // moves.
        themeWheel.join(boardWheel);
        themeWheel.joinDatas(boardMap);

        final int mPosition=boardPosition;
        // The board selection is applied 600 ms later, and after another 600 ms the panel is
        // hidden and its alpha restored to full.
        bottomViewTwo.postDelayed(new Runnable() {
            @Override
            public void run() {
                boardWheel.setSelection(mPosition);
                bottomViewTwo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewTwo.setVisibility(View.GONE);
                        bottomViewTwo.setAlpha(1);
                    }
                }, 600);
            }
        }, 600);
    }

    //判断发帖、回复、编辑的格式
    private void judgeReplyContent(){
        topicContent=contentEt.getText().toString().trim();

        if(replyType==1||replyType==4){
            topicTitle=titleEt.getText().toString().trim();
            int length=topicTitle .length();

            if(length<4)
                mToast.setToastTitle(getString(R.string.titleIsFail));
            else{
                length=topicContent .length();
                if(length<4)
                    mToast .setToastTitle(getString(R.string.contentIsFail));
                else
                    replyService();
            }
        }else{
            if(topicContent .length()<4)
                mToast .setToastTitle(getString(R.string.contentIsFail));
            else
                replyService();
        }
    }

    //发帖、回复、编辑信息、引用
    private void replyService(){
        // Any running upload and earlier text request are cancelled first, so a second tap on send
        // does not run two chains at once.
        if(uploadImageRequest!=null&&uploadImageRequest.running)
            uploadImageRequest.cancel();
        Tools.cancelRequest(replyRequest);

        mToast.setToastTitle(getString(R.string.sending));

        String mobileImage=null;
        for(String img:imageList){
            if(isMobileImage(img)){
                mobileImage=img;
                break;
            }
        }

        if(mobileImage!=null)
            manageImageData(mobileImage);
        else{
            // The title is still null for reply types that have no title field, and the request
            // map gets an empty string in its place.
            topicTitle=(topicTitle==null)?"":topicTitle;
            topicContent=(topicContent==null)?"":topicContent;

            int actType;
            Map<String,String>requestMap;
            // actType is 0 for a new topic (board id sent), 1 for reply or quote (topic and post
            // ids), and 2 for edits (title plus topic and post ids).
            if(replyType==1){
                actType=0;
                requestMap= ImmutableMap.of("title",topicTitle, "content", topicContent,"forum_id",String.valueOf(boardId));
            }else if(replyType==2||replyType==3){
                actType=1;
                requestMap=ImmutableMap.of("content", topicContent,"topic_id",String.valueOf(topicId),"post_id",String.valueOf(quoteId));
            }else {
                actType=2;
                requestMap= ImmutableMap.of("title",topicTitle, "content", topicContent,"topic_id",String.valueOf(topicId),"post_id",String.valueOf(quoteId));
            }

            RequestService mService=new RequestService(this);
            // imageList, by now holding only uploaded URLs, is passed along with the text fields.
            Map<String,String>paramsMap=mService.manageTopicParams(actType,requestMap,imageList);
            String url="https://m.forum-site.example/newService/interface.php?";
            replyRequest=new CustomRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    boolean succeed=ParseJsonData.parseResultCode(jsonObject);
                    if(succeed){
                        // Only a new topic takes its topicId from the response, because the result
                        // intent returns it to the caller.
                        if(replyType==1)
                            topicId=ParseJsonData.parsePostTopicSuccess(jsonObject);
                        uploadSuccess();
                    }else {
                        uploadFail(jsonObject.optString("message"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String message= VolleyErrorHelper.failMessage(getBaseContext(),volleyError);
                    uploadFail(message);
                }
            }, paramsMap);

            CustomApplication.getInstance().addRequestQueue(replyRequest,QueueName);
        }
    }

    //处理图片选择器提供的URL
    private void manageImageData(final String uri){
        File oldFile=new File(uri);
        if(!oldFile.exists()){
            imageList.remove(uri);
            replyService();
        }else {
            File compressFile=new CompressHelper.Builder(this)
                    .setMaxWidth(500)
                    .setMaxHeight(5000)
                    .setQuality(85)
                    .setFileName(String.valueOf(System.currentTimeMillis()))
                    .build()
                    .compressToFile(oldFile);
            if(compressFile!=null) {
                sendImageService(compressFile, uri);
            }else {
                imageList.remove(uri);
                replyService();
            }
        }
    }

    //发送图片服务
    private void sendImageService(File file,final String imagePath){
        RequestService mService=new RequestService(this);
        Map<String,String>paramsMap=mService.uploadImageParams(boardId,topicId);
        String url="https://m.forum-site.example/newService/interface.php?";
        uploadImageRequest=new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                imageList.remove(imagePath);
                replyService();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(ParseJsonData.parseResultCode(jsonObject)){
                    String imageUrl=jsonObject.optString("data");
                    int index=imageList.indexOf(imagePath);
                    if(index>=0){
                        imageList.remove(index);
                        if(imageUrl!=null)
                            imageList.add(index,imageUrl);
                    }
                    replyService();
                }else {
                    imageList.remove(imagePath);
                    replyService();
                }
            }
        },false,file, paramsMap);
        CustomApplication.getInstance().addRequestQueue(uploadImageRequest,QueueName);
    }

    /**
     * Disables send and sets sendSuccess, so finish clears the draft instead of saving it. The
     * result is delivered 500 ms later so the success toast can be seen.
     */
    private void uploadSuccess(){
        sendBtn.setEnabled(false);
        sendSuccess=true;
        String message=null;
        if(replyType==1)
            message=getString(R.string.postSuccess);
        else if(replyType==2)
            message=getString(R.string.replySuccess);
        else if(replyType==3)
            message=getString(R.string.quoteSuccess);
        else
            message=getString(R.string.editSuccess);

        mToast.setToastTitle(message);
        hideKeyboard();

        mHandler=new Handler();
        mRunnable=new Runnable() {
            @Override
            public void run() {
                Intent mIntent=new Intent();
                // A new topic returns its new topicId; every other type returns quoteId.
                if(replyType==1)
                    mIntent.putExtra("topicId",topicId);
                else
                    mIntent.putExtra("quoteId",quoteId);
                setResult(RESULT_OK,mIntent);
                finish();
            }
        };
        mHandler.postDelayed(mRunnable,500);
    }

    private void uploadFail(String failMsg){
        // This specific server message means the session is no longer valid, so the login screen
        // is started.
        if(failMsg.equals("SESSIONHASH_NOT_EXIST")){
            mToast.setToastTitle(getString(R.string.volley_error_pastDue));
            StartActivity.startLogInActivity(this,null);
        }
        mToast.setToastTitle(failMsg);
    }

    //弹出键盘
    private void showKeyboard(){
        if(!keyboardOpen){
            expressionBtn.setImageDrawable(getResources().getDrawable(R.mipmap.reply_expression));
            if(bottomViewOne.getVisibility()!=View.VISIBLE)
                bottomViewOne.setVisibility(View.VISIBLE);
            if(expressionView.getVisibility()!=View.GONE)
                expressionView.setVisibility(View.GONE);
            if(replyType==1&&bottomViewTwo.getVisibility()!=View.GONE)
                bottomViewTwo.setVisibility(View.GONE);
            keyboardOpen=true;
        }
    }

    //收起键盘
    private void hideKeyboard(){
        // For types with a title field, the token used depends on whether titleEt is focusable;
        // other types always use the content field's window.
        if(replyType==1||replyType==4){
            if(titleEt.isFocusable())
                imm.hideSoftInputFromWindow(titleTv.getWindowToken(),0);
            else
                imm.hideSoftInputFromWindow(contentEt.getWindowToken(),0);
        }else {
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(),0);
        }
    }

    //显示表情布局
    private void showExpressionView(){
        bottomViewOne.setVisibility(View.VISIBLE);
        expressionView.setVisibility(View.VISIBLE);
        if(replyType==1&&bottomViewTwo.getVisibility()!=View.GONE)
            bottomViewTwo.setVisibility(View.GONE);
    }

    //显示版区选择布局
    private void showSelectBoardView(){
        bottomViewTwo.setVisibility(View.VISIBLE);
        if(bottomViewOne.getVisibility()!=View.GONE){
            bottomViewOne.setVisibility(View.GONE);
            expressionView.setVisibility(View.GONE);
        }
    }

    //管理发帖、回复文本内容
    private void managerReplyContent(){
        ConfigurationManager mConfig=new ConfigurationManager(ReplyActivity.this);
        if(sendSuccess){
            if(replyType==1){
                mConfig.manageTopicTitle("");
                mConfig.manageTopicContent("");
            }else if(replyType==2||replyType==3){
                mConfig.manageReplyTopic("");
            }
        }else {
            if(replyType==1){
                mConfig.manageTopicTitle(titleEt.getText().toString().trim());
                mConfig.manageTopicContent(contentEt.getText().toString().trim());
            }else if(replyType==2||replyType==3){
                mConfig.manageReplyTopic(contentEt.getText().toString());
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.reply_titleEt:
            case R.id.reply_contentTv:
                showKeyboard();
                break;
            case R.id.reply_cancelBtn:
                showKeyboard();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.reply_sureBtn:
                // The confirmed board comes from the wheels' current positions into themeList, so
                // the wheel data must stay in the same order as themeList.
                Map map=(Map)themeList.get(themeWheel.getCurrentPosition());
                List boardList= (List) map.get("boardArray");
                BoardModel boardModel=(BoardModel) boardList.get(boardWheel.getCurrentPosition());
                boardId=boardModel.getBoardId();
                boardBtn.setText(boardModel.getBoardName());

                // Going back to keyboard mode means resetting the panels and then toggling the
                // soft keyboard open.
                showKeyboard();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.reply_expression_btn:
                //设置主题表情
                if(keyboardOpen){
                    expressionBtn.setImageDrawable(getResources().getDrawable(R.mipmap.reply_keyboard));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showExpressionView();
                        }
                    },300);

                    hideKeyboard();
                    keyboardOpen=false;
                }else{
                    expressionBtn.setImageDrawable(getResources().getDrawable(R.mipmap.reply_expression));
                    expressionView.setVisibility(View.GONE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    keyboardOpen=true;
                }
                break;
            case R.id.reply_boardBtn:
                //发帖子选择版区
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSelectBoardView();
                    }
                },300);

                hideKeyboard();
                keyboardOpen=false;
                break;
            case R.id.nav_rightBtn:
                judgeReplyContent();
                break;
        }
    }

    //打开相册选择图片
    private void replyCallSystemAlbum(){
        List<String> selectedList=new ArrayList<String>();
        for(String img:imageList){
            if(isMobileImage(img))
                selectedList.add(img);
        }

        int maxCount=5-imageList.size()+selectedList.size();
        Intent mIntent=new Intent(this,ImageListActivity.class);
        mIntent.putExtra("className",getClass().getSimpleName());
        mIntent.putExtra("maxCount",maxCount);
        mIntent.putStringArrayListExtra("selectedList", (ArrayList<String>)selectedList);
        startActivityForResult(mIntent,1);
    }

    @Override
    public void positiveListener() {
        imageList.remove(addImageBtnPosition);
        initAddImageButtonValue();
    }

    @Override
    public void negativeListener() {}

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if(replyType==1||replyType==4){
            if(view==titleEt){
                expressionBtn.setEnabled(false);
                expressionBtn.setAlpha(0.7f);

                for(SimpleDraweeView image:addImageBtnList){
                    image.setEnabled(false);
                    image.setAlpha(0.7f);
                }
            }else {
                //点击contentEt
                expressionBtn.setEnabled(true);
                expressionBtn.setAlpha(1);

                for(SimpleDraweeView image:addImageBtnList){
                    image.setEnabled(true);
                    image.setAlpha(1);
                }
            }
        }
        onClick(view);
    }

    /**
     * The picker can return the selection through a new intent; the picker activities still open
     * are then closed before the list is applied.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        List<Activity> activityList=CustomApplication.getInstance().getActivities();
        List<Activity> temList=new ArrayList<>();
        Activity activity;
        for(int i=0;i<activityList.size();i++){
            activity=activityList.get(i);
            // Each match is inserted at the front, so they finish in reverse of the application's
            // list order.
            if(activity instanceof ImageListActivity)
                temList.add(0,activity);
            else if(activity instanceof PickImageActivity)
                temList.add(0,activity);
        }

        for(Activity temActivity:temList){
            temActivity.finish();
        }

        List<String> newImageList=intent.getStringArrayListExtra("selectedList");
        if(newImageList!=null)
            replyCompleteSelectImage(newImageList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the album launch in replyCallSystemAlbum. A missing list on
        // RESULT_OK shows a failure toast.
        if(requestCode==1&&resultCode==RESULT_OK){
            List<String>newImageList=data.getStringArrayListExtra("selectedList");
            if(newImageList!=null)
                replyCompleteSelectImage(newImageList);
            else
                mToast.setToastTitle(getString(R.string.selectImageFail));
        }
    }

    //完成选择图片
    private void replyCompleteSelectImage(List<String> newImageList){
        List<String>temImageList=new ArrayList<>();
        for(String str:imageList){
            if(isMobileImage(str))
                temImageList.add(str);
        }
        imageList.removeAll(temImageList);
        imageList.addAll(newImageList);

        initAddImageButtonValue();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 200 is handled here, and a grant reopens the album. Every other code
        // goes to the base class.
        if(requestCode==200){
            if(grantResults.length>0){
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    replyCallSystemAlbum();
                }else if(grantResults[0]==PackageManager.PERMISSION_DENIED){
                    mToast.setToastTitle(getString(R.string.openReadSDCard));
                }
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
