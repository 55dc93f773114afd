/*
 * Shows a dimmed beginner hint overlay on top of the host activity and removes itself when tapped.
 * The arguments decide what it draws: guideType 1 draws a detail hint placed from a pixel offset
 * in "params", and guideType 2 draws three home hints stacked at the top right under the status
 * bar. The overlay fades in once the activity is created, and any tap fades it out over 200 ms
 * before the fragment removes itself. isShow is true from attach until a type 2 guide closes, and
 * only a type 2 close calls MainActivity.manageDrawerLayoutState(false).
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;

/**
 * Name: GuideFragment
 * Description: 新人引导提示
 */

public class GuideFragment extends Fragment {
    private RelativeLayout rootLayout;
    private Resources mResources;
    private int mLayoutParams, guideType, tColor;
    private boolean isShow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isShow = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        mLayoutParams = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tColor = Color.TRANSPARENT;
        mResources = getResources();
        rootLayout = rootView.findViewById(R.id.fragment_guide_layout);
        Bundle mBundle = getArguments();
        guideType = mBundle.getInt("guideType");
        // Type 1 leaves the root fully transparent because initDetailTopic draws its own dark
        // panel. Other types dim the whole root with alpha 217 of 255.
        rootLayout.setBackgroundColor(Color.argb(guideType == 1? 0 : 217, 0, 0, 0));
        Activity mActivity = getActivity();

        if (guideType == 1) {//详情引导
            // The horizontal pixel position the detail hint image should point at. It is only read
            // for type 1.
            int mParams = mBundle.getInt("params");
            initDetailTopic(mActivity, mParams);
        } else if (guideType == 2) {//首页引导
            initHome(mActivity);
        }
        // Making the root clickable stops taps from reaching views underneath. Each tap starts the
        // fade-out and removal.
        rootView.setClickable(true);
        rootView.setFocusable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseFragment(false);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fade-in runs here rather than in onAttach because rootLayout only exists after
        // onCreateView.
        openOrCloseFragment(true);
    }

    /**
     * Stays true for type 1 guides even after they close, because only the type 2 close path
     * clears it.
     */
    public boolean isShow() {
        return isShow;
    }

    /* 显示详情引导 */
    private void initDetailTopic(Context context, int params) {
        View topView = new View(context);
        topView.setBackgroundColor(Color.argb(217, 0, 0, 0));
        RelativeLayout.LayoutParams paramsOne = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The dark panel stops height_50 above the bottom, which leaves the bottom strip undimmed.
        int marginBottom = (int) mResources.getDimension(R.dimen.height_50);
        paramsOne.setMargins(0, 0, 0, marginBottom);
        rootLayout.addView(topView, paramsOne);

        ImageView ivOne = new ImageView(context);
        ivOne.setBackgroundColor(tColor);
        int mWidth = SystemConfiguration.dip2px(context, 161);
        ivOne.setBackgroundDrawable(mResources.getDrawable(R.mipmap.guide_detail));
        RelativeLayout.LayoutParams paramsTwo = new RelativeLayout.LayoutParams(mWidth, mLayoutParams);
        paramsTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Shifts the image left so the point 82% across its width lands on params. Example: a
        // width of 322 px gives (int)264.04 = 264, so with params 500 the left margin is 236.
        int mParams = params - (int)(mWidth * 0.82f);
        // Uses the same bottom margin as the panel, so the image sits directly on top of the
        // undimmed strip.
        paramsTwo.setMargins(mParams, 0, 0, marginBottom);
        rootLayout.addView(ivOne, paramsTwo);
    }

    /* 显示首页引导 */
    private void initHome(Context context) {
        ImageView ivOne = new ImageView(context);
        ivOne.setBackgroundColor(tColor);
        ivOne.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivOne.setBackgroundDrawable(mResources.getDrawable(R.mipmap.guide_home_two));
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(mLayoutParams, mLayoutParams);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Places the first hint 7 dp below the status bar, using the height that MainActivity
        // stores statically.
        int marginTop = MainActivity.statusHeight + SystemConfiguration.dip2px(context, 7);
        int marginRight = SystemConfiguration.dip2px(context, 6);
        lParams.setMargins(0, marginTop, marginRight, 0);
        rootLayout.addView(ivOne, lParams);

        ImageView ivTwo = new ImageView(context);
        ivTwo.setBackgroundColor(tColor);
        ivTwo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivTwo.setBackgroundDrawable(mResources.getDrawable(R.mipmap.main_more_d));
        RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(mLayoutParams, mLayoutParams);
        lParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The second image reuses the running margins and sits 2 dp lower and 10 dp further from
        // the right. At 3 px per dp that adds 6 px to the top margin and moves the right margin
        // from 18 to 48.
        marginTop += SystemConfiguration.dip2px(context, 2);
        marginRight += SystemConfiguration.dip2px(context, 10);
        lParams1.setMargins(0, marginTop, marginRight, 0);
        rootLayout.addView(ivTwo, lParams1);

        ImageView ivThree = new ImageView(context);
        ivThree.setBackgroundColor(tColor);
        ivThree.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivThree.setBackgroundDrawable(mResources.getDrawable(R.mipmap.guide_home_one));
        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(mLayoutParams, mLayoutParams);
        lParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // marginRight is reset to 36 dp and also added to the top margin, so the third hint sits
        // 36 dp below the second one's top and 36 dp from the right.
        marginRight = SystemConfiguration.dip2px(context, 36);
        lParams2.setMargins(0, marginTop + marginRight, marginRight, 0);
        rootLayout.addView(ivThree, lParams2);
    }

    public void openOrCloseFragment(boolean isOpen) {
        // Opening fades from 0 to 1 and closing fades from 1 to 0. fillAfter keeps the final
        // alpha, so a closed overlay stays invisible until the removal runs.
        AlphaAnimation alphaAnim = new AlphaAnimation(isOpen? 0.0f : 1.0f, isOpen? 1.0f : 0.0f);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(200);
        rootLayout.startAnimation(alphaAnim);
        // Only the closing fade gets a listener, and it removes the fragment when the fade ends.
        if (!isOpen) {
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        if (guideType == 2) {
                            isShow = false;
                            ((MainActivity)getActivity()).manageDrawerLayoutState(false);
                        }
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.remove(GuideFragment.this);
                        // Unlike commit, commitAllowingStateLoss does not throw if the activity
                        // has already saved its state when the animation ends.
                        mTransaction.commitAllowingStateLoss();
                    }catch (Exception e) {}
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
