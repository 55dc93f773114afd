/*
 * Shows a bottom-anchored list of three search types and reports the choice through
 * SearchTypeListener. Each entry of searchTypeArr reaches the listener exactly as stored: an
 * index, a '#', then a label. Tapping an item marks it in the adapter, calls selectSearchType,
 * then dismisses. Dismissal by the cancel button, an outside touch or an item tap ends in
 * searchTypeDialogDismiss. Because dismiss and onItemClick call the listener without a null check,
 * setSearchTypeListener must be called before the dialog can be dismissed.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.SearchTypeAdapter;
import com.galravia.android.utils.NightModelUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

//帖子搜索类型
public class SearchTypeDialog extends Dialog implements AdapterView.OnItemClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private View rootView;
    private Button cancelBtn;

    /**
     * Array order equals list position, so onItemClick indexes it directly; position 1 sends
     * "1#标题+首楼".
     */
    private String[] searchTypeArr = {"0#标题", "1#标题+首楼", "2#发帖人"};
    private SearchTypeAdapter mAdapter;
    private SearchTypeListener searchTypeListener;

    private Context mContext;
    private NightModelUtil nightModelUtil;

    public SearchTypeDialog(Context context, NightModelUtil nightModelUtil) {
        super(context, R.style.dialog_float_up);
        this.mContext = context;
        this.nightModelUtil = nightModelUtil;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2236, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_search_type, null, false);
        ListView mListView = (ListView) rootView.findViewById(R.id.dialog_search_type_lv);
        // The adapter gets the same NightModelUtil, so rows follow the same day/night setting as
        // the dialog.
        mAdapter = new SearchTypeAdapter(mContext, nightModelUtil, searchTypeArr);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        cancelBtn = (Button) rootView.findViewById(R.id.dialog_search_type_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2240, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                dismiss();
            }
        });
        // Must come after mAdapter and cancelBtn are assigned above, since it uses both; passing
        // false only skips the list refresh, while the colors come from the resource pairs handed
        // to nightModelUtil.
        searchTypeNightModel(false);
        setContentView(rootView);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.gravity = Gravity.BOTTOM;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    public void setSearchTypeListener(SearchTypeListener searchTypeListener) {
        this.searchTypeListener = searchTypeListener;
    }

    public void searchTypeNightModel(boolean isNightMode) {
        if (PatchProxy.proxy(new Object[]{isNightMode ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 2237, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        nightModelUtil.backgroundColor(rootView, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.backgroundColor(cancelBtn, R.color.item_press_d, R.color.nav_bg_n);
        nightModelUtil.textColor(cancelBtn, R.color.color_3, R.color.color_c);
        // The flag decides only whether the list rows are redrawn; the background and button
        // colors are applied either way.
        if (isNightMode) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2238, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.dismiss();
        // Called after the window closes; a cancel from an outside touch also passes through here,
        // because Dialog.cancel ends in dismiss.
        searchTypeListener.searchTypeDialogDismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, Integer.valueOf(position), Long.valueOf(id)}, this, changeQuickRedirect, false, 2239, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Marks the row before reporting, then dismisses, so the listener receives
        // selectSearchType first and searchTypeDialogDismiss second.
        mAdapter.setSelectedItem(position);
        mAdapter.notifyDataSetChanged();
        searchTypeListener.selectSearchType(searchTypeArr[position]);
        dismiss();
    }

    public interface SearchTypeListener {
        void selectSearchType(String keyStr);

        void searchTypeDialogDismiss();
    }
}
