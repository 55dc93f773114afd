/*
 * Shows a full-screen panel where the user reorders, deletes or picks boards, then saves the order
 * to a server or closes. Board data arrives through the fragment arguments and is turned into tips
 * for the drag view. The edit button's selected state acts as the mode flag: the first tap enters
 * editing, the next tap sends the list. Every way out runs through
 * manageBoardTranslateAnimation(true) or removeWithAlpha, which release the drawer state, cancel
 * the pending request and remove the fragment. Async callbacks check mainActivity, which onDetach
 * clears, before touching the activity.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.easytagdragview.EasyTipDragView;
import com.galravia.android.widget.easytagdragview.bean.SimpleTitleTip;
import com.galravia.android.widget.easytagdragview.bean.Tip;
import com.galravia.android.widget.easytagdragview.widget.TipItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManageBoardFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; request and delayed callbacks return early when it
     * is null.
     */
    private MainActivity mainActivity;
    private View rootView;
    private RelativeLayout headerLayout;
    private EasyTipDragView dragView;

    private ImageButton editBtn, closeBtn;

    /**
     * Initial position read from the arguments; it is filled inside dragViewListData, not in
     * onCreate.
     */
    private int mPosition;

    /**
     * Last save request, kept so every exit path can cancel it before the fragment goes away.
     */
    private CustomRequest mRequest;

    private CustomToast mToast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_manage_board, container, false);

        //拦截点击事件，点击空白处取消编辑状态
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragView.cancelEditingStatus();
            }
        });

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_manage_board_header);

        editBtn = (ImageButton) rootView.findViewById(R.id.fragment_manage_board_edit);
        editBtn.setOnClickListener(this);
        closeBtn = (ImageButton) rootView.findViewById(R.id.fragment_manage_board_close);
        closeBtn.setOnClickListener(this);

        dragView = (EasyTipDragView) rootView.findViewById(R.id.fragment_manage_board_drag_view);
        // Java evaluates arguments left to right, so dragViewListData() runs first and stores
        // mPosition before mPosition is read as the second argument.
        dragView.setDragViewData(dragViewListData(),mPosition,editBtn);
        dragView.setAdapterListener(new TipItemView.TipItemViewListener() {
            @Override
            public void onTileSelected(Tip tip, int position, View view) {

                // The callback can fire after detach, when mainActivity is null.
                if(mainActivity==null) return;
                MainFragment mFragment = mainActivity.getMainFragment();
                // Passes the tapped index to the main fragment, then closes this panel.
                mFragment.manageBoardResult(position);
                manageBoardTranslateAnimation(true);

            }

            @Override
            public void onDeleteClick(Tip tip, int position, View view) {
                dragView.refreshAdapter(position);
            }
        });


        View shadowView = rootView.findViewById(R.id.fragment_manage_board_shadow);
        // Builds a gradient scrim drawable that starts from opaque black.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000,0, 48);
        shadowView.setBackgroundDrawable(mDrawable);

        //提示
        mToast = (CustomToast) rootView.findViewById(R.id.fragment_manage_board_toast);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //修改一级抽屉开关状态
        mainActivity.manageDrawerLayoutState(true);

        // The toast sits at 35% of the usable height, screen height minus the navigation height;
        // for example, 1920 minus 120 gives 1800, so the top margin is 630.
        int mHeight = SystemConfiguration.getScreenHeight(mainActivity);
        int realHeight = mHeight- MainActivity.navigationHeight;
        RelativeLayout.LayoutParams mLayoutParams=(RelativeLayout.LayoutParams)mToast.getLayoutParams();
        mLayoutParams.topMargin=(int)(realHeight*0.35);

        //设置夜间模式
        manageBoardNightModel();
        //显示动画
        manageBoardTranslateAnimation(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    /**
     * 设置夜间模式
     */
    public void manageBoardNightModel() {
        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        //头部背景
        nightModelUtil.backgroundColor(headerLayout, R.color.nav_bg_d, R.color.nav_bg_n);

        //标签管理文心
        TextView titleTv = (TextView) rootView.findViewById(R.id.fragment_manage_board_title);
        nightModelUtil.textColor(titleTv, R.color.color_3, R.color.color_c);


        //标签管理文心2
        TextView tipsTv = (TextView) rootView.findViewById(R.id.fragment_manage_board_tips);
        nightModelUtil.textColor(tipsTv, R.color.color_9, R.color.color_6);

        //拖拽背景
        nightModelUtil.backgroundColor(dragView, R.color.nav_bg_d, R.color.nav_bg_n);
    }

    /**
     * 返回拖拽View适配器数据
     *
     * @return List<Tip>
     */
    private List<Tip> dragViewListData() {

        Bundle mBundle = getArguments();
        // getArguments() must not be null, and the caller has to supply "position" and
        // "boardList".
        mPosition = mBundle.getInt("position");

        // Unchecked cast: the serializable list must hold BoardModel objects.
        List<BoardModel> boardList = (List<BoardModel>) mBundle.getSerializable("boardList");
        int templateId = 0;
        List<Tip> listData = new ArrayList<>();
        if (boardList != null) {
            for (int i = 0; i < boardList.size(); i++) {
                BoardModel mBoardModel = boardList.get(i);
                SimpleTitleTip mTip = new SimpleTitleTip();
                mTip.setTip(mBoardModel.getBoardName());
                // Boards with id 0 get placeholder ids 0, -1, -2 and so on, so each one stays
                // distinct in the drag view. For ids [5, 0, 0] the tips get 5, 0 and -1.
                // manageBoardService sends only ids above 0, so these placeholders never reach the
                // server.
                if (mBoardModel.getBoardId() == 0) {
                    mTip.setId(templateId);
                    templateId--;
                } else {
                    mTip.setId(mBoardModel.getBoardId());
                }
                listData.add(mTip);

            }
        }
        return listData;
    }

    /**
     * 管理版块
     *
     * @param hidePage 隐藏还是显示
     */
    public void manageBoardTranslateAnimation(boolean hidePage) {

        Animation mAnim = headerLayout.getAnimation();
        // Ignores calls while the header animation is still running, so a second tap cannot start
        // a second show or hide.
        if (mAnim != null && !mAnim.hasEnded()) return;

        AlphaAnimation mAlphaAnimation;
        TranslateAnimation mTranslateAnimation;


        if (hidePage) {
            // Hiding turns the close button to 360 degrees and showing turns it to 180, so each
            // direction ends at a fixed angle.
            closeBtn.animate().rotation(360);
            mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Slides the drag view from its own position up by one full height of itself. The show
            // branch below runs the same path in reverse.
            mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        } else {
            closeBtn.animate().rotation(180);
            mAlphaAnimation = new AlphaAnimation(0f, 1.0f);
            mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }

        // fillAfter keeps the faded-out or slid-away state on screen until the fragment is
        // removed.
        mAlphaAnimation.setFillAfter(true);
        mAlphaAnimation.setDuration(350);
        headerLayout.startAnimation(mAlphaAnimation);

        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(350);
        dragView.startAnimation(mTranslateAnimation);

        if (hidePage) {

            //修改内层抽屉开关状态
            mainActivity.manageDrawerLayoutState(false);

            Tools.cancelRequest(mRequest);
            // The FragmentManager is captured now because mainActivity may be null by the time the
            // animation ends.
            final FragmentManager fragmentManager = mainActivity.getFragmentManager();
            mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the 350 ms fade to finish. commitAllowingStateLoss lets it
                    // commit even if the activity has already saved its state.
                    if (fragmentManager != null) {
                        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
                        mTransaction.remove(ManageBoardFragment.this);
                        mTransaction.commitAllowingStateLoss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


        }
    }

    /***
     * 渐变动画消失
     */
    public void removeWithAlpha() {
        //修改内层抽屉开关状态
        mainActivity.manageDrawerLayoutState(false);

        // Unlike manageBoardTranslateAnimation, this path commits the removal right away instead
        // of from an animation listener.
        Tools.cancelRequest(mRequest);
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
        mAlphaAnimation.setFillAfter(true);
        mAlphaAnimation.setDuration(250);
        rootView.startAnimation(mAlphaAnimation);

        FragmentManager mFragmentManager = mainActivity.getFragmentManager();
        if (mFragmentManager != null) {
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.remove(this);
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 保存用户的管理列表
     */
    private void manageBoardService() {
        // Cancels any earlier save, so only the latest request can answer.
        Tools.cancelRequest(mRequest);
        List<Tip> tipList = dragView.getDragViewData();
        StringBuilder boardIdStr = new StringBuilder("");
        for (int i = 0; i < tipList.size(); i++) {
            int mBoardId = tipList.get(i).getId();
            // Keeps only real board ids above 0 and puts a comma before each. For ids [3, 0, -1,
            // 7] the builder holds ",3,7".
            if (mBoardId > 0) {
                boardIdStr.append(",").append(mBoardId);
            }
        }

        // Drops the leading comma, so ",3,7" becomes "3,7". An empty list leaves "" and skips the
        // delete.
        if (boardIdStr.length() != 0) {
            boardIdStr.deleteCharAt(0);
        }


        mToast.setToastTitle(getString(R.string.sending));

        RequestService mService = new RequestService(mainActivity);
        final Map<String, String> paramsMap = mService.manageAttentionBoardsParams(boardIdStr.toString());
        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // The response can arrive after detach, so nothing here runs once
                        // mainActivity is null.
                        if(mainActivity==null) return;
                        if (ParseJsonData.parseResultCode(object)) {
                            //保存成功
                            editBtn.setEnabled(false);
                            closeBtn.setEnabled(false);
                            mToast.setToastTitle(getString(R.string.saveSuccess));
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(mainActivity==null) return;
                                    MainFragment mFragment = mainActivity.getMainFragment();
                                    // Passes -1 instead of a board index after a save, then hides
                                    // the panel.
                                    mFragment.manageBoardResult(-1);
                                    manageBoardTranslateAnimation(true);
                                }
                            }, 500);


                        } else {
                            String failMsg = object.optString("message");
                            // A missing message falls back to the generic service error text.
                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);
                                editBtn.setEnabled(false);
                                closeBtn.setEnabled(false);
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mainActivity==null) return;
                                        manageBoardTranslateAnimation(true);
                                    }
                                }, 500);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            mToast.setToastTitle(failMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(mainActivity==null) return;
                //输出错误信息
                String failMsg = VolleyErrorHelper.failMessage(mainActivity, volleyError);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);

        //为当前请求设置TAG
        CustomApplication.getInstance().addRequestQueue(mRequest, "main_queue");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_manage_board_close:
                manageBoardTranslateAnimation(true);
                break;

            case R.id.fragment_manage_board_edit:
                // The button's selected state is the mode: if it is already selected the list is
                // saved, otherwise the button is selected and editing starts.
                if (v.isSelected()) {
                    manageBoardService();
                } else {
                    boolean ifSelected = true;
                    //进入编辑状态
                    v.setSelected(ifSelected);
                    dragView.setEditingStatus();

                }
                break;
        }
    }
}
