/*
 * Bottom-anchored dialog that lists caller-supplied strings through MainMoreAdapter and passes
 * item taps straight to the caller's listener. The list object given to the constructor is shared
 * with the adapter, so setListData rewrites it in place. extraInfo is an opaque value the caller
 * can store and read back; the dialog itself never uses it.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.MainMoreAdapter;

import java.util.List;

// ===================【主页更多弹窗】===================//

public class MainMoreDialog extends Dialog {
    private Context mContext;
    private List<String> listData;
    private MainMoreAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;
    private Object extraInfo;     // 额外信息

    public MainMoreDialog(Context context, List<String> list, AdapterView.OnItemClickListener listener) {
        super(context, R.style.dialog_float_up);
        this.mContext = context;
        this.listData = list;
        this.mListener = listener;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    /**
     * Works only after onCreate, because mAdapter is created there. It clears and refills the
     * caller's own list, so passing that same list back in empties it.
     */
    public void setListData(List<String> data) {
        listData.clear();
        listData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.dialog_main_more, null, false);
        ListView mListView = (ListView) mView.findViewById(R.id.dialog_main_lv);
        mAdapter = new MainMoreAdapter(mContext, listData);
        mListView.setAdapter(mAdapter);
        // Item taps are not intercepted, so the dialog stays open unless the listener dismisses
        // it.
        mListView.setOnItemClickListener(mListener);

        Button mButton = (Button) mView.findViewById(R.id.dialog_main_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(mView);
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Only gravity and height are set on the window here. A tap outside the dialog closes it.
        setCanceledOnTouchOutside(true);
    }

}
