package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.SystemConfiguration;

/**
 * Header or footer label of SuperSwipeRefreshLayout; the page sets its prompt text while the user
 * pulls.
 */
public class RefreshHeadView extends TextView {

    public RefreshHeadView(Context context) {
        super(context);
        // Transparent so the layout behind the header shows through.
        setBackgroundColor(Color.TRANSPARENT);
        // Dimensions are in pixels while setTextSize takes scaled units, hence px2dip.
        int mSize = (int) context.getResources().getDimension(R.dimen.textSize_12);
        setTextSize(SystemConfiguration.px2dip(context, mSize));
        setTextColor(Color.rgb(153, 153, 153));
        // Centred within the fixed header/footer height.
        setGravity(Gravity.CENTER);
    }
}
