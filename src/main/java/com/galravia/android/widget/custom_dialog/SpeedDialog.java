/*
 * Shows a dialog anchored to the bottom of the screen that lists speed strings and reports the one
 * the user taps. onCreate builds the list, its adapter and a cancel-button footer, then applies
 * day or night colours. The selected index is kept both in selectItem and in the adapter. A tap
 * that changes the selection sends that row's string to the listener. speedNightModel and
 * setSelectedIndex use views and the adapter that onCreate creates, so they must only be called
 * after the dialog has been created.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.SpeedAdapter;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SpeedDialog extends Dialog implements AdapterView.OnItemClickListener{
    public static ChangeQuickRedirect changeQuickRedirect;

    private String[] listData;
    private SpeedAdapter mAdapter;
    private Context mContext;
    private SpeedDialogListener mListener;
    private Button footerBtn;
    private ListView mListView;

    private int selectItem;

    public SpeedDialog(Context context, String[] datas, SpeedDialogListener listener) {
        super(context, R.style.dialog_float_up);
        mContext = context;
        listData = datas;
        mListener = listener;
        // The third entry of datas starts as the selected row.
        selectItem = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1455,
                new Class[]{Bundle.class}, void.class).isSupported)
            return;
        super.onCreate(savedInstanceState);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_story_speed, null, false);

        mListView = (ListView) mView.findViewById(R.id.dialog_story_speed_lv);

        // 整个Dialog的ListView的Footer
        footerBtn = new Button(mContext);
        footerBtn.setText(mContext.getResources().getString(R.string.cancel));
        int mSize = (int) mContext.getResources().getDimension(R.dimen.textSize_middle);
        footerBtn.setTextSize(SystemConfiguration.px2dip(mContext, mSize));
        int footerHeight = SystemConfiguration.dip2px(mContext, 50);
        footerBtn.setMinimumHeight(footerHeight);
        // The footer is added before setAdapter, which older Android versions require. Its own
        // click handler only dismisses the dialog, so cancelling reports nothing to the listener.
        mListView.addFooterView(footerBtn);
        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAdapter = new SpeedAdapter(mContext, listData);
        mAdapter.setSelectedItem(selectItem);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Passing false skips the adapter refresh, because no rows have been drawn yet.
        speedNightModel(false);

        setContentView(mView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Bottom gravity with a WRAP_CONTENT height pins the dialog to the bottom edge and sizes
        // it to the list plus the footer.
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    public void speedNightModel(boolean isNightNodelChange){
        if (PatchProxy.proxy(new Object[]{new Byte(isNightNodelChange ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 1456, new Class[]{boolean.class}, void.class).isSupported)
            return;
        final NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        nightModelUtil.backgroundColor(mListView, R.color.nav_bg_d, R.color.nav_bg_n);

        // The footer grey is set directly: 248 gives a near-white background by day, and 36 gives
        // a near-black one at night.
        int _RGB = 248;
        if (nightModelUtil.isNightModel())
            _RGB = 36;
        footerBtn.setBackgroundColor(Color.rgb(_RGB, _RGB, _RGB));
        nightModelUtil.textColor(footerBtn, R.color.color_3, R.color.color_c);
        // Callers pass true when the mode switches while the dialog is open, so that existing rows
        // are redrawn in the new colours.
        if(isNightNodelChange)
            mAdapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex){
        if (PatchProxy.proxy(new Object[]{selectedIndex}, this, changeQuickRedirect, false, 1457,
                new Class[]{int.class}, void.class).isSupported)
            return;
        // An unchanged index does nothing. Otherwise the field and the adapter are both updated
        // and the list is redrawn; moving from 2 to 0, for example, marks row 0 as the selected
        // item.
        if(selectItem != selectedIndex){
            selectItem = selectedIndex;
            mAdapter.setSelectedItem(selectItem);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{adapterView, view, position, id}, this, changeQuickRedirect, false, 1458,
                new Class[]{AdapterView.class, View.class, int.class, long.class}, void.class).isSupported)
            return;
        // Only a changed selection reaches the listener. Tapping row 3 while row 2 is selected
        // stores 3 and passes listData[3], while tapping row 2 again just closes the dialog.
        if(selectItem != position){
            setSelectedIndex(position);
            selectItem = position;
            mListener.speedSelected(listData[selectItem]);
        }
        dismiss();
    }

    public interface SpeedDialogListener{
        void speedSelected(String speed);
    }

}
