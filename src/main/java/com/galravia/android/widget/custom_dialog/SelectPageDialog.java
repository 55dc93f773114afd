/*
 * Shows a bottom-anchored page picker for a thread: a list of page numbers from 1 to countPage, a
 * "current/total" label, and buttons that jump to the first or last page. The list area grows with
 * the page count until it reaches half of the view height reported by SystemConfiguration.
 * setSelectPage keeps the label, button states, list contents and highlighted row in step with
 * countPage and selectPage, both 1-based. Picking a different row or pressing either button
 * reports a page number to SelectPageListener, and every tap then closes the dialog.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.SelectPageAdapter;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

//帖子选页
public class SelectPageDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private View rootView;

    private RelativeLayout listViewBg;
    /**
     * Row height in pixels, 50dp converted for this screen; multiplied by the page count to size
     * the list area.
     */
    private int itemHeight;
    /**
     * Upper bound for the list area: half the value from SystemConfiguration.getViewHeight,
     * truncated to an int.
     */
    private int maxHeight;

    private ListView mListView;
    private SelectPageAdapter mAdapter;
    /**
     * Page labels "1" to countPage, cleared and refilled by initListData; this same list object is
     * handed to the adapter in onCreate.
     */
    private List<String> listData;

    private TextView pageTv;
    private ImageButton firstBtn;
    private ImageButton lastBtn;

    private int countPage;
    /**
     * 1-based page currently shown; onItemClick compares taps against it and updates it.
     */
    private int selectPage;

    private SelectPageListener selectPageListener;

    private Context mContext;
    private NightModelUtil nightModelUtil;

    public SelectPageDialog(Context context, NightModelUtil nightModelUtil, int countPage, int selectPage) {
        super(context, R.style.dialog_float_up);
        this.mContext = context;
        this.nightModelUtil = nightModelUtil;
        this.countPage = countPage;
        this.selectPage = selectPage;
        float maxH = SystemConfiguration.getViewHeight(context)*0.5F;
        this.maxHeight = (int)maxH;
        this.itemHeight = SystemConfiguration.dip2px(context, 50F);
        this.listData = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2241, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_page, null, false);

        listViewBg = (RelativeLayout) rootView.findViewById(R.id.dialog_select_page_rl);
        mListView = (ListView) rootView.findViewById(R.id.dialog_select_page_lv);
        mAdapter = new SelectPageAdapter(mContext, nightModelUtil, listData, itemHeight);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        View shadowView = rootView.findViewById(R.id.dialog_select_page_shadow);
        // Black gradient drawable from ScrimUtil, anchored at the bottom, used as the shadow
        // view's background.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(Color.BLACK, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);

        pageTv = (TextView) rootView.findViewById(R.id.dialog_select_page_tv);
        firstBtn = (ImageButton) rootView.findViewById(R.id.dialog_select_page_first);
        firstBtn.setOnClickListener(this);
        lastBtn = (ImageButton) rootView.findViewById(R.id.dialog_select_page_last);
        lastBtn.setOnClickListener(this);

        // Uses listViewBg, pageTv, both buttons and mAdapter, so it must follow their lookups
        // above.
        setSelectPage(countPage, selectPage);
        selectPageNightModel();

        setContentView(rootView);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.gravity = Gravity.BOTTOM;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    private void initListData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2242, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Cleared first so that calling setSelectPage again does not append a second run of
        // labels.
        listData.clear();
        // A countPage of 0 or less leaves the list empty; a countPage of 3 gives "1", "2", "3".
        for (int i = 0; i < countPage; i ++) {
            listData.add(String.valueOf(i + 1));
        }
    }

    public void setSelectPage(int countPage, int selectPage) {
        if (PatchProxy.proxy(new Object[]{countPage, selectPage}, this, changeQuickRedirect, false, 2243, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // With itemHeight 150 px and maxHeight 900 px, 4 pages give 600 px, while 10 pages give
        // 1500 px and are capped at 900; the existing layout params object is changed in place.
        int mHeight = itemHeight * countPage;
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) listViewBg.getLayoutParams();
        mParams.height = Math.min(mHeight, maxHeight);
        // Fields are stored before initListData runs, because it reads countPage.
        this.countPage = countPage;
        this.selectPage = selectPage;
        String pageNumTitle = String.valueOf(selectPage) + "/" + String.valueOf(countPage);
        pageTv.setText(pageNumTitle);
        // First is enabled only past page 1 and last only before the final page; on page 1 of 1
        // both are disabled and dimmed to 0.6 alpha, and on page 3 of 5 both are enabled.
        boolean firstBtnEnabled = (selectPage > 1);
        float firstAlpha = firstBtnEnabled? 1.0F:0.6F;
        firstBtn.setEnabled(firstBtnEnabled);
        firstBtn.setAlpha(firstAlpha);
        boolean nextBtnEnabled = (selectPage < countPage);
        float nextAlpha = nextBtnEnabled? 1.0F:0.6F;
        lastBtn.setEnabled(nextBtnEnabled);
        lastBtn.setAlpha(nextAlpha);
        initListData();
        // Pages are 1-based and rows 0-based, so page 3 is row 2; setSelection then moves the list
        // to that row.
        mAdapter.setSelectedItem(selectPage - 1);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(selectPage - 1);
    }

    public void setSelectPageListener(SelectPageListener selectPageListener) {
        this.selectPageListener = selectPageListener;
    }

    public void selectPageNightModel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2244, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        nightModelUtil.backgroundColor(rootView, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.textColor(pageTv, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.setImageDrawable(firstBtn, R.mipmap.detail_first_page_d, R.mipmap.detail_first_page_n);
        nightModelUtil.setImageDrawable(lastBtn, R.mipmap.detail_last_page_d, R.mipmap.detail_last_page_n);
        // Divider gray level: 50 at night, 221 by day, used for all three RGB channels.
        int dividerColor = nightModelUtil.isNightModel()?50:221;
        mListView.setDivider(new ColorDrawable(Color.rgb(dividerColor, dividerColor, dividerColor)));
        mListView.setDividerHeight((int)mContext.getResources().getDimension(R.dimen.line_height));
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2245, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int btnId = view.getId();
        // Jumps to page 1 or to countPage whatever the current page is; the buttons are disabled
        // when already there. The listener is called without a null check, so it must be set
        // first.
        if (btnId == R.id.dialog_select_page_first) {
            selectPageListener.selectPageAction(1);
        } else if (btnId == R.id.dialog_select_page_last) {
            selectPageListener.selectPageAction(countPage);
        }
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, Integer.valueOf(position), Long.valueOf(id)}, this, changeQuickRedirect, false, 2246, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Row 0 is page 1; tapping the page already shown reports nothing but still closes the
        // dialog.
        int mSelectPage = position + 1;
        if (mSelectPage != selectPage) {
            mAdapter.setSelectedItem(position);
            mAdapter.notifyDataSetChanged();
            selectPage = mSelectPage;
            selectPageListener.selectPageAction(selectPage);
        }
        dismiss();
    }

    public interface SelectPageListener {
        void selectPageAction(int page);
    }

}
