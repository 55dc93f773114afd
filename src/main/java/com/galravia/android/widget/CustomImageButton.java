/*
 * Square image tile with a delete button and a GIF label, inflated from a layout into this
 * RelativeLayout and sized from the screen width less margins. Taps on the image or the delete
 * button go to the registered CustomImageButtonListener. customImageNightModel sets the border and
 * corner overlay for day or night mode. It runs at construction and can run again after a mode
 * change.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;

public class CustomImageButton extends RelativeLayout {

    private CustomImageButtonListener customImageButtonListener;
    private SimpleDraweeView mDraweeView;
    private TextView gifTv;

    public CustomImageButton(Context context) {
        super(context);
        customImageButtonInitView(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        customImageButtonInitView(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        customImageButtonInitView(context);
    }

    private void customImageButtonInitView(Context context){

        View mView= LayoutInflater.from(getContext()).inflate(R.layout.custom_imagebutton_view, this);

        mDraweeView=(SimpleDraweeView)mView.findViewById(R.id.customImageBtn_drawee);
        // Both click handlers call the listener directly, so setCustomImageButtonListener has to
        // run before the tile can be tapped.
        mDraweeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customImageButtonListener.clickImage();
            }
        });

        // Twice each margin dimension is taken from the screen width and the rest is split three
        // ways. A 1080px screen with 30px and 10px margins gives (1080 - 80) / 3 = 333px per side.
        float marginCount=getResources().getDimension(R.dimen.normal_margin_middle)*2;
        marginCount+=getResources().getDimension(R.dimen.margin_image)*2;
        float mWidth= (SystemConfiguration.getScreenWidth(context)-marginCount)/3.0f;
        // The params returned by getLayoutParams are edited in place during construction, before
        // any layout pass, giving the drawee equal width and height.
        RelativeLayout.LayoutParams mParams=(RelativeLayout.LayoutParams)mDraweeView.getLayoutParams();
        mParams.width=(int)mWidth;
        mParams.height=(int)mWidth;

        ImageButton deleteBtn=(ImageButton)mView.findViewById(R.id.customImageBtn_btn);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customImageButtonListener.removeImage();
            }
        });

        gifTv=(TextView)mView.findViewById(R.id.customImageBtn_tv);

        customImageNightModel();

    }

    public void setCustomImageButtonListener(CustomImageButtonListener mCustomImageButtonListener){
        this.customImageButtonListener=mCustomImageButtonListener;
    }

    public void customImageNightModel(){
        NightModelUtil nightModelUtil = NightModelUtil.getInstance();

        int mDrawableId,mColorId;
        if(nightModelUtil.isNightModel()){
            mDrawableId=R.drawable.stroke_image_true_n;
            mColorId=R.color.view_bg_n;
        }else {
            mDrawableId=R.drawable.stroke_image_true_d;
            mColorId=R.color.view_bg_d;
        }

        //设置背景
        mDraweeView.setBackground(getResources().getDrawable(mDrawableId));

        //设置滤镜颜色
        GenericDraweeHierarchy hierarchy = mDraweeView.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        // Existing rounding params are reused so their other settings survive. When none are set,
        // corners are rounded with the corner_image radius.
        if(roundingParams==null){
            roundingParams = RoundingParams.fromCornersRadius(getResources().getDimension(R.dimen.corner_image));
        }
        // A Fresco overlay colour fills the area outside the rounded corners. Here it takes the
        // view_bg colour of the chosen mode.
        roundingParams.setOverlayColor(getResources().getColor(mColorId));
        hierarchy.setRoundingParams(roundingParams);
    }

    public void initImageButton(String filePath,boolean isGif){

        // The path goes unchanged to the drawee's setImageURI, and the GIF label is shown only
        // when isGif is true.
        mDraweeView.setImageURI(filePath);

        gifTv.setVisibility(isGif?View.VISIBLE:View.GONE);
    }

    public interface CustomImageButtonListener{
        void clickImage();
        void removeImage();
    }
}
