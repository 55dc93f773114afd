/*
 * Shows a privacy consent dialog over MainActivity in two panels. The first holds the policy text
 * and appears at once. The second appears only after the first refusal. Agreeing on either panel
 * removes the fragment, clears isShow, stores consent through ConfigurationManager, tells
 * MainActivity and starts the SDKs through CustomApplication. A second refusal closes the
 * activity. Policy links in both texts open BrowserActivity on the URL from RequestService.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BrowserActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.SystemConfiguration;

public class PrivacyFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by casting the context in onAttach. Attaching to any activity other than MainActivity
     * throws ClassCastException.
     */
    private MainActivity mainActivity;
    /**
     * True from attach until the user agrees, and read through isShow().
     */
    private boolean isShow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mainActivity = (MainActivity) context;
        this.isShow = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);

        TextView aboveTv = (TextView) rootView.findViewById(R.id.fragment_privacy_above_tv);

        SpannableString spannableString = new SpannableString(this.getString(R.string.privacyContent));
        // The clickable range is characters 30 to 37 of the privacyContent string, because the end
        // index is exclusive. These offsets are fixed, so editing that text means updating them.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startBrowserActivity();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                // Gives the link the app's blue with no underline, instead of the default link
                // colour.
                ds.setColor(getResources().getColor(R.color.liba_blue));
                ds.setUnderlineText(false);
            }

        }, 30, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable mDrawable = this.getResources().getDrawable(R.drawable.shape_rectangle);
        // The drawable is 1px wide and 20dp tall. Each ImageSpan below replaces one character, at
        // 90, 162 and 202, with this thin bar. setSpan throws IndexOutOfBoundsException if an
        // offset exceeds the string length.
        mDrawable.setBounds(0, 0, 1, SystemConfiguration.dip2px(this.mainActivity, 20));
        spannableString.setSpan(new ImageSpan(mDrawable), 90, 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ImageSpan(mDrawable), 162, 163, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ImageSpan(mDrawable), 202, 203, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        aboveTv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        aboveTv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView underTv = (TextView) rootView.findViewById(R.id.fragment_privacy_under_tv);

        SpannableString checkStr = new SpannableString("需同意《青禾隐私政策》后我们才能继续为您提供服务。");
        // Indices 3 to 10 cover the bracketed policy title in this literal, with the end index 11
        // excluded.
        checkStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startBrowserActivity();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.liba_blue));
                ds.setUnderlineText(false);
            }
        }, 3, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        underTv.setText(checkStr);
        underTv.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.fragment_privacy_above_disagree).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_privacy_above_agree).setOnClickListener(this);

        rootView.findViewById(R.id.fragment_privacy_under_disagree).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_privacy_under_agree).setOnClickListener(this);

        return rootView;
    }

    private void startBrowserActivity() {
        Intent mIntent = new Intent(this.mainActivity, BrowserActivity.class);

        // The policy URL comes from RequestService and reaches BrowserActivity as the linkUrl
        // extra.
        String privacyWapUrl = (new RequestService(this.mainActivity)).getPrivacyUrl();
        mIntent.putExtra("linkUrl", privacyWapUrl);

        this.startActivity(mIntent);
    }

    public boolean isShow() {
        return this.isShow;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The first refusal drops the first panel and shows the second, growing it from 70% to
        // full size about its centre over 100 ms.
        if (viewId == R.id.fragment_privacy_above_disagree) {
            View rootView = this.getView();
            if (rootView != null) {
                RelativeLayout aboveRL = (RelativeLayout) rootView.findViewById(R.id.fragment_privacy_aboveRL);
                ((RelativeLayout) getView()).removeView(aboveRL);

                RelativeLayout underRL = (RelativeLayout) rootView.findViewById(R.id.fragment_privacy_underRL);
                underRL.setVisibility(View.VISIBLE);

                ScaleAnimation scaleAnimation = new ScaleAnimation(0.7F, 1F, 0.7F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnimation.setDuration(100);
                scaleAnimation.setFillBefore(false);
                underRL.startAnimation(scaleAnimation);
            }
        }
        else if (viewId == R.id.fragment_privacy_above_agree || viewId == R.id.fragment_privacy_under_agree) {
            // Consent is saved before userAgreePrivacy and the SDK start run, so both see the
            // stored agreement.
            FragmentTransaction mTransaction = this.mainActivity.getFragmentManager().beginTransaction();
            mTransaction.remove(this);
            mTransaction.commitAllowingStateLoss();

            this.isShow = false;

            this.mainActivity.manageDrawerLayoutState(false);

            ConfigurationManager cManager = new ConfigurationManager(this.mainActivity);
            cManager.manageAgreePrivacy(true);

            this.mainActivity.userAgreePrivacy(cManager);
            CustomApplication.getInstance().initAllSDKValue();

        }
        else if (viewId == R.id.fragment_privacy_under_disagree) {
            // Refusing on the second panel closes MainActivity.
            this.mainActivity.finish();
        }
    }
}
