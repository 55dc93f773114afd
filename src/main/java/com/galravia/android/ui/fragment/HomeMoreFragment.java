/*
 * Shows a drop-down menu over the main screen for changing the home list style and sort order,
 * opening tag management and starting a QR scan. onCreateView builds option keys "zero" to "five"
 * from the BoardModel argument and passes them to HomeMoreAdapter, which reports taps back through
 * onItemClick. isClassic is read from and saved through ConfigurationManager, while sortByReply
 * comes from the arguments. Each change is pushed to the adapter and to the main fragment. Opening
 * calls manageDrawerLayoutState(true) and slides the panel in. Closing reverses the animation,
 * then calls manageDrawerLayoutState(false) and removes the fragment.
 */
package com.galravia.android.ui.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.HomeMoreAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ScanCodeActivity;
import com.galravia.android.ui.TagManageActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Name: HomeMoreFragment
 * Description: 扩展菜单
 */

public class HomeMoreFragment extends Fragment implements View.OnClickListener, HomeMoreAdapter.HomeMoreListener {
    private View rootView;
    private HomeMoreAdapter mAdapter;
    private MainActivity mainActivity;
    private BoardModel boardModel;
    private boolean isClassic, sortByReply;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity. The reference is cleared again in
        // onDetach.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_more, container, false);
        rootView.setOnClickListener(this);
        Bundle mBundle = getArguments();
        // The arguments must hold a serializable "boardModel"; its type and act decide which
        // options are shown.
        boardModel = (BoardModel) mBundle.getSerializable("boardModel");
        List<String[]> dataList = new ArrayList<>();
        // Passing -1 reads the saved list style. onItemClick passes 1 or 0 to save a new one.
        isClassic = new ConfigurationManager(mainActivity).manageHomeListClassic(-1);
        // Boards of type 1 get the two style options only when their act is "recommend". Otherwise
        // they show the scan option alone.
        if (boardModel.getBoardType() == 1) {
            if (boardModel.getBoardAct().equals("recommend")) {//推荐列表才显示经典/图文切换
                dataList.add(new String[]{"zero", "经典版"});
                dataList.add(new String[]{"one", "图文版"});
            }
        } else {
            // Only boards other than type 1 read the sort flag. For type 1 it stays at the field's
            // current value, which is false on a fresh instance.
            sortByReply = mBundle.getBoolean("sortByReply");
            dataList.add(new String[]{"zero", "经典版"});
            dataList.add(new String[]{"one", "图文版"});
            dataList.add(new String[]{"two", "最新回复"});
            dataList.add(new String[]{"three", "最新发帖"});
            dataList.add(new String[]{"four", "标签管理"});
        }
        // The scan entry is added last, on every board.
        dataList.add(new String[]{"five", "扫一扫"});

        RelativeLayout contentView = rootView.findViewById(R.id.fragment_homeMore_rl);
        TextView titleTv = rootView.findViewById(R.id.fragment_homeMore_tv);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        // Pushes the title below the status bar, whose height differs between devices.
        tvParams.topMargin = MainActivity.statusHeight + SystemConfiguration.dip2px(mainActivity, 16);//根据机型适配
        ImageButton closeBtn = rootView.findViewById(R.id.fragment_homeMore_btn);
        closeBtn.setOnClickListener(this);
        boolean mMode = NightModelUtil.getInstance().isNightModel();
        // Night mode uses a dark gray background of 36 with light text and the night close icon.
        // Day mode uses 230 with dark text.
        int bgColor = mMode? 36 : 230, textColor = mMode? R.color.color_a : R.color.color_3, mDrawable = mMode? R.mipmap.home_more_close_n : R.mipmap.home_more_close_d;
        contentView.setBackgroundColor(Color.rgb(bgColor, bgColor, bgColor));
        Resources mResources = getResources();
        titleTv.setTextColor(mResources.getColor(textColor));
        closeBtn.setBackground(mResources.getDrawable(mDrawable));

        RecyclerView mRecyclerView = rootView.findViewById(R.id.fragment_homeMore_recycler);
        // Four columns, so the six options for non-type-1 boards take two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 4));
        mAdapter = new HomeMoreAdapter(mainActivity, mMode, dataList, isClassic, sortByReply);
        mAdapter.setHomeMoreListener(this);
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Calls manageDrawerLayoutState(true) while the menu is open. homeMoreState(false) then
        // plays the entry animation.
        mainActivity.manageDrawerLayoutState(true);
        homeMoreState(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    /* 执行动画 */
    public void homeMoreState(boolean isGo) {
        RelativeLayout bgView = rootView.findViewById(R.id.fragment_homeMore_bg);
        Animation mAnimation = bgView.getAnimation();
        // A new request is ignored while the previous 300 ms animation is still running, so
        // repeated taps cannot stack animations.
        if (mAnimation == null || mAnimation.hasEnded()) {
            AlphaAnimation alphaAnim = new AlphaAnimation(isGo? 1.0f : 0.0f, isGo? 0.0f : 1.0f);
            alphaAnim.setFillAfter(true);
            alphaAnim.setDuration(300);
            bgView.startAnimation(alphaAnim);

            // Moves the panel vertically by its own height: from -100% to 0 on entry and from 0 to
            // -100% on exit. The background fades in step with it.
            TranslateAnimation TranslateAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, isGo? 0.0f : -1.0f, Animation.RELATIVE_TO_SELF, isGo? -1.0f : 0.0f
            );
            TranslateAnim.setFillAfter(true);
            TranslateAnim.setDuration(300);
            rootView.findViewById(R.id.fragment_homeMore_rl).startAnimation(TranslateAnim);
            // Only the exit animation removes the fragment, and it does so after the background
            // fade ends.
            if (isGo) {
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainActivity.manageDrawerLayoutState(false);
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.remove(HomeMoreFragment.this);
                        mTransaction.commitAllowingStateLoss();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /* 移除view */
    public void removeHomeMoreView() {
        // Removes the menu at once without waiting for the 250 ms fade. The fade may not be seen
        // once the view is detached.
        mainActivity.manageDrawerLayoutState(false);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.0f);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(250);
        rootView.startAnimation(alphaAnim);
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.remove(this);
        mTransaction.commitAllowingStateLoss();
    }

    /* 开启二维码扫描 */
    private void startScanCodeActivity() {
        // Requests the camera permission. The result handler fetches the activity from
        // CustomApplication rather than the mainActivity field, which onDetach sets to null, and
        // does nothing if none is returned.
        RxPermissions rxPermissions = new RxPermissions(mainActivity);
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(Boolean granted) {
                MainActivity mActivity = CustomApplication.getInstance().getMainActivity();
                if (mActivity != null) {
                    if (granted) {
                        // On grant it clears the picture cache directory before opening
                        // ScanCodeActivity. On denial it shows the openCamera text as a toast.
                        PictureFileUtils.deleteCacheDirFile(mActivity);
                        mActivity.startActivity(new Intent(mActivity, ScanCodeActivity.class));
                    } else {
                        String titleStr = mActivity.getString(R.string.openCamera);
                        mActivity.getToast().setToastTitle(titleStr);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The source is either the backdrop or the close button. Disabling it stops a second tap
        // from starting another close.
        v.setEnabled(false);
        homeMoreState(true);
    }

    @Override
    public void onItemClick(String position) {
        // Tag management needs a login. An empty session hash sends the user to the login screen,
        // and otherwise the board's theme and board ids go to TagManageActivity.
        if (position.equals("four")) {//标签管理
            ConfigurationManager cManager = new ConfigurationManager(mainActivity);
            String sessionHash = cManager.getUserSessionHash();
            if (sessionHash.isEmpty()) {//未登录
                StartActivity.startLogInActivity(mainActivity, null);
            } else {
                Intent mIntent = new Intent(mainActivity, TagManageActivity.class);
                mIntent.putExtra("themeId", boardModel.getThemeId());
                mIntent.putExtra("boardId", boardModel.getBoardId());
                startActivity(mIntent);
            }
        } else if (position.equals("five")) {//扫一扫
            startScanCodeActivity();
        } else {
            // Acts only when the tapped style differs from the current one. Example: with
            // isClassic true, tapping "one" sets it to false, saves 0 and refreshes the main list
            // in graphic style.
            if ((position.equals("zero") && !isClassic) || (position.equals("one") && isClassic)) {//列表形式
                isClassic = !isClassic;
                mAdapter.setIsClassic(isClassic);
                ConfigurationManager cManager = new ConfigurationManager(mainActivity);
                cManager.manageHomeListClassic(isClassic ? 1 : 0);
                mainActivity.getMainFragment().refreshMainList(isClassic);
            } else if ((position.equals("two") && !sortByReply) || (position.equals("three") && sortByReply)) {//排序
                sortByReply = !sortByReply;
                mAdapter.setSortByReply(sortByReply);
                MainListFragment mFragment = mainActivity.getMainFragment().getMainListFragment();
                if (mFragment != null) {
                    // Maps reply order to sort style 1 and post order to 2. Nothing happens if the
                    // list fragment is not available.
                    mFragment.setSortStyle(sortByReply ?1: 2);
                }
            }
            // Style, sort and unchanged taps all close the menu. The "four" and "five" branches
            // leave it open.
            homeMoreState(true);
        }
    }
}
