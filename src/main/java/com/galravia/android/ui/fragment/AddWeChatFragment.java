/*
 * Shows a translucent overlay with instructions for adding a WeChat contact and a button that
 * launches the WeChat app through the SDK. Any tap on the overlay or on the button removes the
 * fragment; the button opens WeChat first.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravia.android.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AddWeChatFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_wechat, container, false);
        // Alpha 80 of 255 gives a translucent black backdrop; because the root is clickable it
        // takes taps, so they do not reach the views underneath and instead close the overlay.
        rootView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        rootView.setClickable(true);
        rootView.setFocusable(true);
        rootView.setOnClickListener(this);

        TextView tipTv = rootView.findViewById(R.id.fragment_addWeChat_tv);
        String tip = "已复制微信号\n在微信的右上角\u201C+\u201D/ 添加朋友\n粘帖微信号，查找并添加为好友\n\n\n第三方个人微信号，请谨慎添加";
        SpannableString spannableString = new SpannableString(tip);
        int size = (int) getResources().getDimension(R.dimen.textSize_16);
        // Characters 0 to 6 are the tip's first line, up to the first newline, and get the larger
        // bold black styling as a heading.
        spannableString.setSpan(new AbsoluteSizeSpan(size), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTv.setText(spannableString);

        rootView.findViewById(R.id.fragment_addWeChat_btn).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_addWeChat_btn) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
            wxApi.openWXApp();
        }
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // commitAllowingStateLoss lets the removal go through even if the activity state has
        // already been saved.
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }
}
