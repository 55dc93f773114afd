/*
 * Transparent button that shows a status message under an icon, followed by a smaller, greyed hint
 * line. setRefreshText picks one of four styles from the text. Listed error strings enable the
 * button and add a hint line, and any other text disables it. refreshBtnNightModel then chooses
 * the icon for the current mode and recolours the hint, relying on the style and text length that
 * setRefreshText stored.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CustomRefreshButton extends AppCompatButton{

    private int tipsStyle;
    private int mLength;
    private List<String> btnEnabledList;

    public CustomRefreshButton(Context context) {
        super(context);
        initView(context);
    }

    public CustomRefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomRefreshButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        this.setBackgroundColor(Color.TRANSPARENT);

        int mWidth= SystemConfiguration.dip2px(context,183);
        this.setWidth(mWidth);

        int mHeight=(int)getResources().getDimension(R.dimen.refreshBtn_height);
        this.setHeight(mHeight);
        // The minimum height is zeroed so that the button's default minimum cannot raise the fixed
        // refreshBtn_height.
        this.setMinHeight(0);

        this.setPadding(0,0,0,0);

        float mSize=getResources().getDimension(R.dimen.textSize_middle);
        // setTextSize(float) reads its argument as scaled units, so the pixel dimension goes
        // through px2dip first.
        mSize=SystemConfiguration.px2dip(context,mSize);
        this.setTextSize(mSize);
        this.setLineSpacing(SystemConfiguration.dip2px(context,2),1.0f);
        this.setCompoundDrawablePadding(SystemConfiguration.dip2px(context,4));
        this.setAllCaps(false);
        // Removing the state list animator drops the default press animation.
        this.setStateListAnimator(null);

        this.setVisibility(GONE);

        // Only texts equal to one of these four strings make the button clickable.
        btnEnabledList=new ArrayList<>();
        Resources mResource=getResources();
        btnEnabledList.add(mResource.getString(R.string.volley_error_pastDue));
        btnEnabledList.add(mResource.getString(R.string.volley_error_internet));
        btnEnabledList.add(mResource.getString(R.string.volley_error_service));
        btnEnabledList.add(mResource.getString(R.string.closeAllRemind));
    }

    public void setRefreshText(String text){
        // A null message hides the button. Visibility is set only when it actually changes.
        if(text==null){
            if(getVisibility()!=GONE)
                this.setVisibility(GONE);
        }else {
            if(getVisibility()!=VISIBLE)
                this.setVisibility(VISIBLE);

            // mLength marks where the message ends, so the size span and the later colour span
            // cover only the appended part.
            mLength=text.length();

            String mText;
            if(btnEnabledList.contains(text)){
                this.setEnabled(true);
                Resources mResource=getResources();
                // Style 3 is for volley_error_pastDue, 4 for closeAllRemind, 2 for the other two
                // listed errors, and 1 for unlisted text.
                if(text.equals(mResource.getString(R.string.volley_error_pastDue))){
                    tipsStyle=3;
                    mText=text+"\n重新登录后 点击加载";
                }else {
                    tipsStyle=text.equals(mResource.getString(R.string.closeAllRemind))?4:2;
                    mText=text+"\n点击屏幕 重新加载";
                }
            }else {
                this.setEnabled(false);
                tipsStyle=1;
                // Unlisted text gets only a trailing newline, so the size span covers just that
                // character.
                mText=text+"\n";
            }
            int mSize=(int)getResources().getDimension(R.dimen.textSize_min);

            SpannableString spannableStr=new SpannableString(mText);
            spannableStr.setSpan(new AbsoluteSizeSpan(mSize),mLength,mText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.setText(spannableStr);

            // This runs after setText because refreshBtnNightModel rebuilds the spannable from
            // getText, keeping the size span and adding the colour span.
            refreshBtnNightModel(null);

        }
    }

    /**
     * 刷新按钮进入夜间模式
     */
    public void refreshBtnNightModel(ProgressBar mBar){

        NightModelUtil mUtil=NightModelUtil.getInstance();

        // An optional progress bar is dimmed to 60% opacity at night.
        if(mBar!=null)
            mBar.setAlpha(mUtil.isNightModel()?0.6f:1.0f);

        //无网络图片/无数据图片切换
        boolean isNoData=(tipsStyle==1||tipsStyle==4);

        // Styles 1 and 4 show the no-data image, and 2 and 3 the no-network one. Before any
        // message is set, tipsStyle is 0, so the no-network image is used.
        int mDrawableId=mUtil.isNightModel()?(isNoData?R.mipmap.no_data_n:R.mipmap.no_network_n):(isNoData?R.mipmap.no_data_d:R.mipmap.no_network_d);
        Drawable mDrawable=getResources().getDrawable(mDrawableId);
        // setCompoundDrawables needs explicit bounds, set here to the drawable's minimum size.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        this.setCompoundDrawables(null,mDrawable,null,null);

        mUtil.textColor(this, R.color.color_6,R.color.color_9);

        SpannableString spannableStr=new SpannableString(getText());
        // The hint is a darker grey at night than by day.
        int textColor=mUtil.isNightModel()?0xff666666:0xffc6c6c6;
        spannableStr.setSpan(new ForegroundColorSpan(textColor),mLength,spannableStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.setText(spannableStr);
    }
}
