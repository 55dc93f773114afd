/*
 * A slide-in drawer panel that shows a story's comments in a web view, with a navigation bar
 * holding the poster's avatar and name and a reply button at the bottom. The host DetailActivity
 * hands it a TopicModel through storyCommentInitialize and forwards pause, destroy and activity
 * results to it. Drag callbacks start the first page load once the drawer is more than 40% open
 * and cancel queued requests when it closes. Links tapped inside the page come back through
 * enterLinkView, which opens the permission screen, starts a reply after phone authentication, or
 * passes the link on. Finished replies are pushed into the page by calling a JavaScript function,
 * and the view fields are set in initView, which must run before the other methods.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.TopicModel;
import com.galravia.android.model.UserModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.yanxuwen.mydrawer.BaseDragLayout;

import java.util.Map;

public class StoryCommentDragLayout extends BaseDragLayout implements View.OnClickListener,CustomWebViewClient.CustomWebViewClientListener{
    /**
     * Whether the drawer is open; set by onViewStatus and by the delayed load in
     * storyCommentInitialize.
     */
    private boolean openLayout;
	/**
	 * Stays true until the comment page is first requested, so dragging triggers the load only
	 * once.
	 */
	private boolean firsLoadWebView;
	private DetailActivity dActivity;
    private RelativeLayout rootView;
	private CustomWebView mWebView;
	private ImageView coverIv;
    private ProgressBar mBar;
	private TextView titleTv;
	private SimpleDraweeView avatarIv;
	private Button replyBtn;
    private CustomRefreshButton refreshBtn;
    private CustomToast mToast;

	/**
	 * Last phone-authentication request; it is passed back to phoneAuthentication and cancelled in
	 * activityOnPause.
	 */
	private CustomRequest authRequest;
    private TopicModel topicModel;
	/**
	 * Horizontal limit in pixels (40dp) used by onInterceptTouchEvent to decide which moves reach
	 * the drag logic.
	 */
	private float divideX;
	/**
	 * Request tag shared by SpecificRequest calls, so closing the drawer can cancel them all
	 * together.
	 */
	private String QueueName;
    private boolean nightModel;

    public StoryCommentDragLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public StoryCommentDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initLayout(context);
	}

	public StoryCommentDragLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout(context);
	}

    /**
     * The context must be a DetailActivity; the cast throws for any other context.
     */
    private void initLayout(Context context){
        dActivity=(DetailActivity)context;
		QueueName="layout_storyComment_queue";
		openLayout=false;
		firsLoadWebView=true;
    }
	
	/**
	 * Closing cancels every pending request tagged with QueueName, including a running
	 * authentication.
	 */
	public void onViewStatus(boolean isOpen) {
		openLayout=isOpen;
		if(isOpen==false){
			CustomApplication.getInstance().cancelPendingRequests(QueueName);
		}
	}

	/**
	 * The cover darkens with the drag: at percent 0.5 its alpha is 0.3, and because 0.5 is past
	 * 0.4 the first load starts here.
	 */
	public void onViewOffset(float percent) {
		coverIv.setAlpha(0.6f*percent);
		if(firsLoadWebView&&(percent>0.4f)){ //加载评论列表
            firsLoadWebView=false;
			loadStoryCommentWebView();
		}
	}

	public boolean isOpenLayout() {
		return openLayout;
	}
	
	/**
	 * With a known poster the nav bar and reply button are filled in; otherwise a progress bar
	 * shows, the reply button hides, and after 200 ms the page loads directly, clearing
	 * firsLoadWebView so a later drag does not load it again.
	 */
	public void storyCommentInitialize(TopicModel model) {
		this.topicModel=model;
        UserModel posterModel=model.getPosterModel();
        if(posterModel!=null){
            setNavValue(posterModel);
            storyCommentReplyBtnValue();
            replyBtn.setVisibility(View.VISIBLE);
        }else {
            mBar.setVisibility(View.VISIBLE);
            replyBtn.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openLayout=true;
					firsLoadWebView=false;
					loadStoryCommentWebView();
				}
			},200);
        }
	}

	@Override
	public void initView() {
		// 40dp converted to pixels for the current screen density.
		divideX=SystemConfiguration.dip2px(dActivity,40);
		rootView=(RelativeLayout)findViewById(R.id.layout_storyComment_rl);
        setContentView(rootView);
		coverIv=(ImageView)findViewById(R.id.layout_storyComment_coverIv);
		initNavigation();
		mWebView=(CustomWebView)findViewById(R.id.layout_storyComment_webView);
        // The top margin equals the navigation bar height so the comments begin below the bar.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mWebView.getLayoutParams();
        params.topMargin=MainActivity.navigationHeight;
		// Returning true consumes every long press, so the WebView's default long-press handling
		// does not run.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {			
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// This layout is the client listener and receives webStart, webViewDidFinish,
		// webViewDidError and enterLinkView.
		mWebView.setWebViewClient(new CustomWebViewClient(false, this));

        replyBtn=(Button)findViewById(R.id.layout_storyComment_btn);
		replyBtn.setOnClickListener(this);
		refreshBtn=(CustomRefreshButton)findViewById(R.id.layout_storyComment_refreshBtn);
		refreshBtn.setOnClickListener(this);
        mBar=(ProgressBar)findViewById(R.id.layout_storyComment_bar);
		View maskView=(View)findViewById(R.id.layout_storyComment_shadow);
		maskView.setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, 80));
		mToast=(CustomToast)findViewById(R.id.layout_storyComment_toast);
		RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)mToast.getLayoutParams();
		// The toast sits 35% of the way down the view height.
		params1.topMargin=(int) (SystemConfiguration.getViewHeight(dActivity)*0.35f);
		// Applies the current mode without touching the web view, since refreshState is false.
		storyCommentLayoutNightModel(NightModelUtil.getInstance().isNightModel(),false);
	}
	
    private void initNavigation(){
		Resources resource=getResources();
        RelativeLayout navLayout=(RelativeLayout)findViewById(R.id.nav_layout);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)navLayout.getLayoutParams();
		params.height= MainActivity.navigationHeight;
		navLayout.setOnClickListener(this);
        // Lets children draw outside their own bounds.
        rootView.setClipChildren(false);
		findViewById(R.id.nav_shadow).setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, 48));
        // Keeps the navigation bar drawn above the web view, which sits in the same
        // RelativeLayout.
        navLayout.bringToFront();
		ImageButton backBtn=(ImageButton)findViewById(R.id.nav_backBtn);
		backBtn.setOnClickListener(this);

        View rightView=(View)findViewById(R.id.nav_rightBtn);
        // This panel has no right-hand nav button, so it is taken out of the bar.
        navLayout.removeView(rightView);

		//头像
		avatarIv=new SimpleDraweeView(dActivity);
		// The avatar is 26dp square, rounded into a circle below, placed 9dp from the bottom just
		// right of the back button.
		int width=SystemConfiguration.dip2px(dActivity,26);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(width,width);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.bottomMargin=SystemConfiguration.dip2px(dActivity,9);
		params1.addRule(RelativeLayout.RIGHT_OF, R.id.nav_backBtn);
		navLayout.addView(avatarIv, params1);
		RoundingParams roundingParams=new RoundingParams();
		roundingParams.setRoundAsCircle(true);
		GenericDraweeHierarchy hierarchy= new GenericDraweeHierarchyBuilder(resource)
				.setRoundingParams(roundingParams)
                .build();
		avatarIv.setHierarchy(hierarchy);
		//名字
		titleTv=(TextView)findViewById(R.id.nav_titleTv);
		float textSize=resource.getDimension(R.dimen.textSize_min);
        // getDimension returns pixels, while setTextSize(float) expects scaled pixels, so the
        // value is converted back first.
        titleTv.setTextSize(SystemConfiguration.px2dip(dActivity,textSize));
		titleTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)titleTv.getLayoutParams();
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.leftMargin=SystemConfiguration.dip2px(dActivity,80);
        params2.rightMargin=(int)resource.getDimension(R.dimen.normal_margin_middle);
		titleTv.setLayoutParams(params2);
	}
	
	/**
	 * Chooses one set of resources per mode and then applies them; refreshState true also switches
	 * the web page's own colours.
	 */
	public void storyCommentLayoutNightModel(boolean isNightModel,boolean refreshState){
        this.nightModel=isNightModel;
		Resources resources=getResources();
		int view_bg,nav_bg,nav_back,title_color,reply_bg;
		float alpha;
		int replyText_textColor;
		Drawable avatar_bg;
		if(isNightModel){
			view_bg=R.color.view_bg_n;
            nav_bg=R.color.nav_bg_n;
            alpha=0.6f;
			nav_back=R.mipmap.nav_back_n;
            title_color=R.color.color_c;
            reply_bg=R.drawable.stroke_reply_n;
            replyText_textColor=Color.rgb(141, 145, 149);
            avatar_bg=resources.getDrawable(R.drawable.corner_nav_avatar_n);
		}else {
			view_bg=R.color.view_bg_d;
            nav_bg=R.color.nav_bg_d;
            alpha=1.0f;
			nav_back=R.mipmap.nav_back_d;
            title_color=R.color.color_3;
            reply_bg=R.drawable.stroke_reply_d;
            replyText_textColor=Color.rgb(153, 153, 153);
            avatar_bg=resources.getDrawable(R.drawable.corner_nav_avatar_d);
		}
        rootView.setBackgroundColor(resources.getColor(view_bg));
		findViewById(R.id.nav_layout).setBackgroundColor(resources.getColor(nav_bg));
		ImageButton backBtn=(ImageButton)findViewById(R.id.nav_backBtn);
		backBtn.setAlpha(alpha);
		backBtn.setImageDrawable(resources.getDrawable(nav_back));
		avatarIv.setBackground(avatar_bg);
		titleTv.setTextColor(resources.getColor(title_color));
		titleTv.setAlpha(alpha);
        RelativeLayout bottomLayout=(RelativeLayout)findViewById(R.id.layout_storyComment_bottom);
        bottomLayout.setBackgroundColor(resources.getColor(nav_bg));

		replyBtn.setBackground(resources.getDrawable(reply_bg));
        replyBtn.setTextColor(replyText_textColor);
        // topicModel is read only when the button already has a left drawable, and
        // storyCommentReplyBtnValue sets that drawable only after topicModel is assigned.
        if(replyBtn.getCompoundDrawables()[0]!=null){
            Drawable marginDrawable;
            // Status 1 means comments are open (reply icon); any other status shows the lock,
            // matching storyCommentReplyBtnValue.
            if(topicModel.getStatus()==1){
                marginDrawable=resources.getDrawable(isNightModel?R.mipmap.reply_icon_n:R.mipmap.reply_icon_d);
            }else {
                marginDrawable=resources.getDrawable(isNightModel?R.mipmap.lock_n:R.mipmap.lock_d);
            }
            // Bounds are square, using the minimum width for both sides.
            int width=marginDrawable.getMinimumWidth();
            marginDrawable.setBounds(0,0,width,width);
            replyBtn.setCompoundDrawables(marginDrawable,null,null,null);
        }

        refreshBtn.refreshBtnNightModel(mBar);
        if(refreshState){
            mWebView.setCustomWebNightModel(isNightModel);
        }
	}
	
	private void setNavValue(UserModel model){
		avatarIv.setImageURI(model.getUserAvatar());
        String name=model.getUserName();
        // A non-zero role adds a role icon to the right of the name, and the trailing space
        // separates it from the text.
        if(model.getUserRole()!=0){
            Resources resources=getResources();
            Drawable drawable=resources.getDrawable(R.mipmap.personal_role);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null,null,drawable,null);
            name+=" ";
        }
		titleTv.setText(name);
	}

    //===========================评论
    private void storyCommentReplyBtnValue(){
        // imgType 1 means open with reply icon, 2 means closed with lock, 0 means the button
        // already shows that label and is left as is; enabled state is updated in every case.
        String btnName;
        int imgType;
        if(topicModel.getStatus()==1){
            btnName="添加评论…";
            imgType=1;
            replyBtn.setEnabled(true);
        }else {
            btnName="评论区已关闭";
            imgType=2;
            replyBtn.setEnabled(false);
        }
        String title=replyBtn.getText()==null?"":replyBtn.getText().toString();
        // For example, status 1 with the button already reading "添加评论…" sets imgType 0, so neither
        // text nor icon is reset.
        if(btnName.equals(title)){
            imgType=0;
            btnName=title;
        }
        if(imgType!=0){
            replyBtn.setText(btnName);
            Drawable drawable= imgType==1?
                    getResources().getDrawable(nightModel?R.mipmap.reply_icon_n:R.mipmap.reply_icon_d):
                    getResources().getDrawable(nightModel?R.mipmap.lock_n:R.mipmap.lock_d);
            int width=drawable.getMinimumWidth();
            drawable.setBounds(0,0,width,width);
            replyBtn.setCompoundDrawables(drawable,null,null,null);
        }
    }

	public CustomWebView storyCommentDragLayoutWebView(){
		return mWebView;
	}

	/**
	 * The page is blanked first so stale comments vanish, then after Constant.DELAYMILLIS the
	 * pondComment URL for this storyId is loaded.
	 */
	public void loadStoryCommentWebView(){
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
		}
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The runnable rechecks mWebView because activityOnDestroy may have nulled it
                // during the delay.
                if(mWebView!=null){
                	if (SystemConfiguration.isNetworkAvailable(dActivity)) {
                		Map<String, String> params = ImmutableMap.of("storyId", topicModel.getStoryId());
						String url =RequestService.getWebUrlWithAct(dActivity,"pondComment", params);
						mWebView.loadUrl(url);
                	}else {
                		// With no network, errorType 1 makes webViewDidError show the internet
                		// error text on the refresh button.
                		webViewDidError(null,1);
					}
                }
            }
        }, Constant.DELAYMILLIS);
	}
	
	/**
	 * Called after the comment permission changes: recomputes the reply button state, then reloads
	 * the page.
	 */
	public void refreshCommentPerm() {
		storyCommentReplyBtnValue();
		loadStoryCommentWebView();
	}
	
	public void activityOnPause() {
		Tools.cancelRequest(authRequest);
	}

	/**
	 * Clears the web view and nulls the field so delayed runnables skip it; any exception during
	 * cleanup is ignored.
	 */
	public void activityOnDestroy() {
		try {
			if(mWebView!=null){
				Tools.clearWebView(mWebView);
				mWebView=null;
			}
		} catch (Exception e) {
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_layout:
			if(mWebView!=null){
				// Tapping the bar scrolls comments to the top after 200 ms; the runnable rechecks
				// mWebView for null.
				mWebView.postDelayed(new Runnable() {
					public void run() {
						if(mWebView!=null){
							mWebView.setScrollY(0);
						}
					}
				}, 200);
			}
			break;
		case R.id.nav_backBtn:
      		close();
			break;
		case R.id.layout_storyComment_refreshBtn:
			// If the poster is still unknown, the activity is asked to fetch the topic info again
			// before the page reloads.
			UserModel posterModel=topicModel.getPosterModel();
			if(posterModel==null){
				dActivity.topicInfoService();
			}
			loadStoryCommentWebView();
			break;
		case R.id.layout_storyComment_btn:
			storyCommentJudgeAuth(0,null);
			break;
		default:
			break;
		}
	}

	//评论
	private void storyCommentJudgeAuth(final int postId, final String replyId){
		// Returns early when assignActivity(1) already gives a ReplyTopicActivity, so no second
		// reply screen is started.
		Activity activity = CustomApplication.getInstance().assignActivity(1);
		if (activity instanceof ReplyTopicActivity) {
			return;
		}
        SpecificRequest request=new SpecificRequest(dActivity,QueueName);
		authRequest = request.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
            public void specificRequestSuccess(Object obj) {
				// A true result reloads the comments first; the reply screen opens on every
				// successful check.
				if((boolean)obj){
					loadStoryCommentWebView();
				}
                Bundle bundle=new Bundle();
                bundle.putInt("topicType",3);
                bundle.putInt("topicId",0);
                bundle.putInt("boardId",0);
                // postId 0 means a new top-level comment, and replyId is added only for a non-zero
                // postId.
                bundle.putInt("postId",postId);
                bundle.putString("storyId", topicModel.getStoryId());
                if(postId!=0){
                	bundle.putString("replyId", replyId);
				}
				Intent intent = new Intent(dActivity, ReplyTopicActivity.class);
				intent.putExtra("replyTopicInfo", bundle);
				// Request code 15 returns through DetailActivity, which passes the result to
				// onActivityResult here.
				dActivity.startActivityForResult(intent, 15);
            }
            public void specificRequestFail(String errorString) {
                mToast.setToastTitle(errorString);
            }
        });
	}

	
	/**
	 * Every branch returns true. Clicked PermissionSetting and commentReply links are handled
	 * here, pondComment links are ignored, and every other URL goes to
	 * StartActivity.startSomeOneActivity.
	 */
	public boolean enterLinkView(boolean isClick, String url) {
		if(url.contains("act=PermissionSetting&")&&isClick){
			Activity activity = CustomApplication.getInstance().assignActivity(1);
			// Does not open a second permission screen if one is already the activity returned by
			// assignActivity(1).
			if (activity instanceof CommentPermActivity) {
				return true;
			}
			Intent intent=new Intent(dActivity,CommentPermActivity.class);
			intent.putExtra("commentPerm", topicModel.getStatus());
			intent.putExtra("storyId",topicModel.getStoryId());
			// Request code 16 carries the current status and storyId to the permission screen.
			dActivity.startActivityForResult(intent, 16);
		}else if(url.contains("act=commentReply&")&&isClick){ //回复评论
			// For "comment_id=42&quote_reply_id=7" this gives postId 42 and replyId "7";
			// substring(15) skips "quote_reply_id" plus one separator character.
			String[] strs=url.split("&");
			int postId=0;
			String replyId="";
			for (String string : strs) {
				if(string.startsWith("comment_id=")){
					postId=Integer.parseInt(string.substring(11));
				}else if(string.startsWith("quote_reply_id")){
					replyId=string.substring(15);
				}
			}
			// Both a positive comment id and a non-empty reply id are needed; otherwise the
			// quoteFail message is shown.
			if(postId>0&&replyId.length()!=0){
				storyCommentJudgeAuth(postId,replyId);
			}else{
				mToast.setToastTitle(dActivity.getResources().getString(R.string.quoteFail));
			}
		}else if(url.contains("act=pondComment&")){

		}else {
			StartActivity.startSomeOneActivity(dActivity, url,false,true);	
		}
		return true;
	}

    @Override
    public void webStart(String url) {
        // Shows progress and hides the refresh button while a page loads.
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
    }

    public void webViewDidFinish(String url, String title) {
        mBar.setVisibility(View.GONE);
    }

    /**
     * A given description is used as is; when null, errorType 1 gives the internet message, 3 the
     * past-due message, and any other value the service message.
     */
    public void webViewDidError(String description, int errorType) {
        mBar.setVisibility(View.GONE);
        String errorString=description;
        if(errorString==null){
            switch (errorType) {
                case 1:
                    errorString=dActivity.getString(R.string.volley_error_internet);
                    break;
                case 3:
                    errorString=dActivity.getString(R.string.volley_error_pastDue);
                    break;
                default:
                    errorString=dActivity.getString(R.string.volley_error_service);
                    break;
            }
        }
        refreshBtn.setRefreshText(errorString);
    }

	/**
	 * Only move events within divideX of the left edge reach the base drag logic unchanged. With
	 * divideX 120px, a move at x=300 is passed on as a cancel copy.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if(divideX<ev.getX()){
				MotionEvent e = MotionEvent.obtain(ev);
				e.setAction(MotionEvent.ACTION_CANCEL);
				return super.onInterceptTouchEvent(e);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * replyType 1 uses the returned postId with replyPostId 0; otherwise postId is parsed from
	 * replyId. A reply with postId 42 and replyId "7" gives "NewGetCommentContent(7,42)", while a
	 * new comment 42 gives "NewGetCommentContent(42,0)".
	 */
	public void onActivityResult(Intent data) {
		int replyPostId=0,postId=0;
		boolean replyType=data.getIntExtra("replyType",0)==1;
		if(replyType){
			postId=data.getIntExtra("postId",0);
		}else {
			replyPostId=data.getIntExtra("postId",0);
			postId=Integer.parseInt(data.getStringExtra("replyId"));
		}
		StringBuilder builder=new StringBuilder();
		builder.append("NewGetCommentContent(");
		builder.append(postId);
		builder.append(",");
		builder.append(replyPostId);
		builder.append(")");
		mWebView.evaluateJavascript(builder.toString(), null);
	}
}
