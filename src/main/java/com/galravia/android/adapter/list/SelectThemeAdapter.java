/*
 * Shows themes as buttons in a RecyclerView, each drawn as an image span followed by a label. Both
 * come from the theme string split on "#": index 1 is the label and index 2 is the image base
 * name. The first and last positions use view type 1, a shorter button with the label on the same
 * line. Middle items are a third of contentWidth tall and put the label on a new line after a
 * spacer span. A click sends the position, or -1 for the already selected one, to the
 * SelectThemeListener, which must be set before any click.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class SelectThemeAdapter extends RecyclerView.Adapter<SelectThemeAdapter.SelectThemeViewHolder> {

    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;
    private List<String> themeList;
    private boolean nightModel;
    private ImageSpan spaceSpan;
    private Drawable btnDrawable;
    private SelectThemeListener selectThemeListener;
    private int selectedIndex;
    /**
     * itemHeight is a third of contentWidth. textSize is the textSize_13 dimension converted to
     * dip, because setTextSize(float) reads its argument as sp.
     */
    private int contentWidth,itemHeight,textSize;

    public SelectThemeAdapter(Context mContext, List<String> themeList, int selectedIndex, int contentWidth) {
        this.mContext = mContext;
        nightModel = NightModelUtil.getInstance().isNightModel();
        this.themeList = themeList;
        this.selectedIndex = selectedIndex;
        this.contentWidth = contentWidth;
        itemHeight = (int) (contentWidth/3f);
        textSize = SystemConfiguration.px2dip(mContext,mContext.getResources().getDimension(R.dimen.textSize_13));

        Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.shape_rectangle);
        // Builds a drawable one pixel wide and 20dp tall. It is shared by every middle item as the
        // spacer span between the icon line and the label.
        mDrawable.setBounds(0,0,1, SystemConfiguration.dip2px(mContext,20));
        spaceSpan = new ImageSpan(mDrawable);

        btnDrawable = mContext.getResources().getDrawable(R.drawable.shape_select_theme);
    }

    public void setSelectThemeListener(SelectThemeListener selectThemeListener) {
        this.selectThemeListener = selectThemeListener;
    }

    @Override
    public SelectThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 92, new Class[]{ViewGroup.class, Integer.TYPE}, SelectThemeViewHolder.class);
        if (result.isSupported) {
            return (SelectThemeViewHolder) result.result;
        }
        Button themeBtn = new Button(mContext);
        themeBtn.setBackgroundDrawable(btnDrawable);
        if (viewType == 1) {
            // End buttons are 0.2 × contentWidth tall, while middle ones are a third; contentWidth
            // 900 gives 180 versus 300. End buttons also get 12dp of bottom padding.
            themeBtn.setHeight((int) (contentWidth*0.2f));
            int pBottom = SystemConfiguration.dip2px(mContext,12);
            themeBtn.setPadding(0,0,0,pBottom);
        } else {
            themeBtn.setHeight(itemHeight);
        }
        themeBtn.setGravity(Gravity.CENTER);
        themeBtn.setTextColor(Color.rgb(85,85,85));
        themeBtn.setTextSize(textSize);
        // Removes the Button's default press elevation animation; this call needs API 21.
        themeBtn.setStateListAnimator(null);
        themeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 96, new Class[]{View.class}, Void.TYPE);
                if (result.isSupported) {
                    return;
                }
                    // Once the listener is removed, this holder's button reports no further
                    // clicks, because binding does not set the listener again.
                    view.setOnClickListener(null);
                    int mIndex = (int) view.getTag();
                    // Tapping the selected theme reports -1. With selectedIndex 3, a tap on
                    // position 3 gives -1 and a tap on 4 gives 4.
                    mIndex = mIndex == selectedIndex ? -1 : mIndex;
                    selectThemeListener.onItemClick(mIndex);
                }
        });

        return new SelectThemeViewHolder(themeBtn);
    }

    @Override
    public void onBindViewHolder(SelectThemeViewHolder holder, int i) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{holder, new Integer(i)}, this, changeQuickRedirect, false, 93, new Class[]{SelectThemeViewHolder.class, Integer.TYPE}, Void.TYPE);
        if (result.isSupported) {
            return;
        }
        // The click handler reads this position back from the tag.
        holder.themeBtn.setTag(i);

        String themeStr = themeList.get(i);
        // Each theme string needs at least three "#"-separated parts, or indexing throws
        // ArrayIndexOutOfBoundsException.
        String[] themeArr = themeStr.split("#");
        Resources mResources = mContext.getResources();
        String imageName = themeArr[2];
        float mAlpha ;
        if (nightModel) {
            imageName += "_n";
            // The selected item is drawn a little more transparent: 0.8 against 0.9 at night, 0.9
            // against 1 by day.
            mAlpha = i == selectedIndex ? 0.8f:0.9f;
        } else {
            imageName += "_d";
            mAlpha = i == selectedIndex ? 0.9f:1f;
        }
        holder.themeBtn.setAlpha(mAlpha);
        // getIdentifier returns 0 when no matching mipmap exists, and getDrawable(0) then throws
        // Resources.NotFoundException.
        int imageID = mResources.getIdentifier(imageName,"mipmap",mContext.getPackageName());
        Drawable mDrawable = mResources.getDrawable(imageID);
        mDrawable.setBounds(0,0,mDrawable.getMinimumWidth(),mDrawable.getMinimumHeight());
        ImageSpan imgSpan = new ImageSpan(mDrawable);
        SpannableString spannableStr;
        // This test must match getItemViewType, so that button height and text layout agree for
        // the end positions.
        if (i == 0 || i == themeList.size()-1) {
            spannableStr = new SpannableString(" "+themeArr[1]);
        } else {
            // Index 0 is the space that becomes the icon, 1 is the line break, 2 ('\r') carries
            // the spacer span, and the label starts at 3.
            spannableStr = new SpannableString(" " + '\n'+'\r' + themeArr[1]);
            spannableStr.setSpan(spaceSpan,2,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The leading space at index 0 is drawn as the theme image in both layouts.
        spannableStr.setSpan(imgSpan, 0 ,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.themeBtn.setText(spannableStr);
    }

    @Override
    public int getItemCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 94, new Class[]{}, Integer.TYPE);
        if (result.isSupported) {
            return (int) result.result;
        }
        return themeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 95, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (int) result.result;
        }
        // With a single theme, position 0 is both first and last and gets type 1.
        return position == 0 || position == themeList.size()-1 ? 1:2;
    }

    static class SelectThemeViewHolder extends RecyclerView.ViewHolder {

        public static ChangeQuickRedirect changeQuickRedirect;
        private Button themeBtn;

        public SelectThemeViewHolder(View itemView) {
            super(itemView);
            themeBtn = (Button) itemView;
        }

    }

    /**
     * Receives the clicked position, or -1 when the already selected theme was tapped.
     */
    public interface SelectThemeListener {
        void onItemClick(int i);
    }
}
