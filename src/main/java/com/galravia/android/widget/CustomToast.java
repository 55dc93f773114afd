/*
 * Toast-like overlay that shows a title, with an optional spinner, and then hides itself.
 * setToastTitle drives everything: the first non-null title pops the view in, and progress titles
 * keep it up with the spinner. Any other title starts a delayed fade that ends in GONE, and null
 * dismisses the view. The mAnimator field holds the pending fade and its listener clears it, so
 * later calls can tell whether a fade is still running.
 */
package com.galravia.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravia.android.R;

public class CustomToast extends FrameLayout {

    private ProgressBar mBar;
    private TextView titleTv;

    private String sending,uploading,saving;
    private ObjectAnimator mAnimator;

    public CustomToast(Context context) {
        super(context);
        initView(context);
    }

    public CustomToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomToast(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.custom_toast_view, this);

        this.setVisibility(GONE);

        mBar=(ProgressBar)findViewById(R.id.custom_toast_progressBar);
        titleTv=(TextView)findViewById(R.id.custom_toast_tv);

        Resources mRes=getResources();
        sending=mRes.getString(R.string.sending);
        uploading=mRes.getString(R.string.uploading);
        saving=mRes.getString(R.string.saving);
    }

    public void setToastTitle(String title){
        if (title != null) {
            if(getVisibility()==GONE) {
                this.setVisibility(VISIBLE);
                this.setAlpha(1.0f);

                // On first showing, the view shrinks from 120% to full size about its centre over
                // 200ms.
                ScaleAnimation scaleAnimation=new ScaleAnimation(1.2f,1.0f,1.2f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                scaleAnimation.setDuration(200L);
                scaleAnimation.setFillBefore(false);
                this.startAnimation(scaleAnimation);
            }

            // Sending, uploading and saving titles stay up with the spinner. Any pending fade is
            // cancelled and opacity restored, since the fade may already have lowered it.
            if(sending.equals(title)||uploading.equals(title)||saving.equals(title)) {
                if(mAnimator!=null) {
                    mAnimator.cancel();
                    this.setAlpha(1.0f);
                }
                mBar.setVisibility(VISIBLE);
            }else {
                mBar.setVisibility(GONE);

                if(mAnimator!=null)
                    mAnimator.cancel();

                // Other titles fade from opaque to invisible over 200ms after a one-second delay.
                mAnimator=ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
                mAnimator.setStartDelay(1000L);
                mAnimator.setDuration(200L);
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // cancel() fires onAnimationCancel before onAnimationEnd, and the cancel
                        // handler nulls mAnimator. So a cancelled fade never hides the view, and
                        // only a finished one does.
                        if(mAnimator!=null) {
                            setVisibility(GONE);
                            mAnimator=null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mAnimator=null;
                    }
                });
                mAnimator.start();
            }

            titleTv.setText(title);
        } else {
            if(mAnimator!=null) {
                // end() jumps the fade to its end, so its listener hides the view and clears
                // mAnimator.
                mAnimator.end();
            }else
                setVisibility(GONE);

            this.clearAnimation();
        }
    }

    public String getToastText(){
        CharSequence mText=titleTv.getText();
        return mText==null?"":mText.toString();
    }

}
