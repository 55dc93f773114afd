/*
 * Emoji picker panel that fills a ViewPager with seven-column grids of emoji and writes picks into
 * an EditText supplied through setContentEt. Construction loads three emoji sets from XML assets
 * into 21-item pages, inflates the layout and builds the pages for the selected set. Only one of
 * the three tab buttons is selected at a time, and initExpressionViews reads that state to choose
 * which set to show and how many pages. Page changes update mPosition and the dot indicators, and
 * grid taps use mPosition to find the tapped model, then insert its code as an image span or
 * delete backwards. initContentValue turns emoji codes already in a string into image spans.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.adapter.list.EmojiAdapter;
import com.galravia.android.adapter.viewpage.ExpressionAdapter;
import com.galravia.android.model.EmojiModel;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ParserEmojiXml;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionView extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context mContext;
    private ViewPager mViewPage;
    /**
     * Target of every text edit here; setContentEt must have been called before initContentValue,
     * deleteText or any grid tap, since they all dereference it.
     */
    private EditText contentEt;
    private int paddingTop;//GridView的paddingTop
    private int paddingLeft;//GridView的paddingLeft
    private int verticalSpacing;//纵向间隙
    private int emojiWidth;//表情的宽度
    /**
     * Index of the page currently shown. It is updated only in onPageSelected and read by
     * onItemClick and expressionNightModel to pick the page list and highlighted dot.
     */
    private int mPosition = 0;//viewPageView的位置
    private NightModelUtil nightModelUtil;
    private View[] dots;//底部小圆圈
    private List<View> views;//ViewPage的子view
    private LinearLayout dotsLayout;//底部圆点的Layout
    private ExpressionAdapter mAdapter;

    private Button defaultBtn;
    private Button oldBtn;
    private Button classicBtn;
    /**
     * Each inner list is one page of exactly 21 models: 20 emoji or empty placeholders, then a
     * model named delete_emoji.
     */
    private List<List<EmojiModel>> defaultEmojiList;//默认EMoji
    private List<List<EmojiModel>> oldEmojiList;//怀旧EMoji
    private List<List<EmojiModel>> classicEmojiList;//经典EMoji

    public ExpressionView(Context context) {
        super(context);
        expressionInitView(context);
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expressionInitView(context);
    }

    public ExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        expressionInitView(context);
    }

    /**
     * Must be called before any text-editing method is used; the constructor never sets this
     * field.
     */
    public void setContentEt(EditText contentEt) {
        this.contentEt = contentEt;
    }

    /**
     * 初始化
     */
    private void expressionInitView(Context mContext) {
        // Each method first asks the proxy; when it reports isSupported the body is skipped (or
        // the proxy's result is returned), so none of the steps below run.
        if (PatchProxy.proxy(new Object[]{mContext}, this, changeQuickRedirect, false, 2018, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        this.mContext = mContext;
        emojiWidth = (int) getResources().getDimension(R.dimen.emojiWidth);
        nightModelUtil = NightModelUtil.getInstance();
        paddingTop = (int) getResources().getDimension(R.dimen.normal_margin_small);
        paddingLeft = (int) getResources().getDimension(R.dimen.normal_margin_middle);
        verticalSpacing = SystemConfiguration.dip2px(mContext, 12f);
        // Emoji lists are filled before the pages are built, because initExpressionViews at the
        // end reads them.
        initEmojiList();
        views = new ArrayList<>();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_expression, this);
        mViewPage = (ViewPager) view.findViewById(R.id.view_expression_viewPage);
        mAdapter = new ExpressionAdapter(views);
        mViewPage.setAdapter(mAdapter);
        mViewPage.addOnPageChangeListener(this);
        dotsLayout = (LinearLayout) view.findViewById(R.id.view_expression_dotsLayout);
        // Exactly three dot slots are kept, matching the most pages a set has. A layout with fewer
        // children leaves trailing slots null.
        dots = new View[3];
        for (int i = 0; i < dots.length; i++) {
            View dot = dotsLayout.getChildAt(i);
            if (dot != null) dots[i] = dot;
        }
        defaultBtn = (Button) view.findViewById(R.id.view_expression_default_btn);
        defaultBtn.setOnClickListener(this);
        // Default is selected at start, so the first initExpressionViews call shows the three
        // default pages.
        defaultBtn.setSelected(true);
        oldBtn = (Button) view.findViewById(R.id.view_expression_old_btn);
        oldBtn.setOnClickListener(this);
        classicBtn = (Button) view.findViewById(R.id.view_expression_classic_btn);
        classicBtn.setOnClickListener(this);
        initExpressionViews();
        // Applied last because it colours the dots and buttons found above and highlights the dot
        // at mPosition, which is still 0.
        expressionNightModel();
    }

    /**
     * 初始化表情
     */
    private void initEmojiList() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2019, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        defaultEmojiList = new ArrayList<>();
        oldEmojiList = new ArrayList<>();
        classicEmojiList = new ArrayList<>();
        try {
            InputStream defaultStream = getResources().getAssets().open("default_emoji.xml");
            List<EmojiModel> defaultEmoji = ParserEmojiXml.defaultEmojiList(defaultStream);
            // Example: with 45 parsed default emoji, page 0 takes items 0–19, page 1 items 20–39,
            // and page 2 items 40–44 plus 15 empty models, each page then ending with the delete
            // model. Any emoji past index 59 are dropped.
            for (int i = 0; i < 3; i++) {
                List<EmojiModel> mList = new ArrayList<>();
                for (int j = 0; j < 20; j++) {
                    int mCursor = i * 20 + j;
                    if (mCursor < defaultEmoji.size()) {
                        mList.add(defaultEmoji.get(mCursor));
                    } else {
                        mList.add(new EmojiModel());
                    }
                }
                EmojiModel delModel = new EmojiModel();
                delModel.setName("delete_emoji");
                mList.add(delModel);
                defaultEmojiList.add(mList);
            }
            InputStream oldStream = getResources().getAssets().open("old_emoji.xml");
            List<EmojiModel> oldEmojiModels = ParserEmojiXml.defaultEmojiList(oldStream);
            for (int j = 0; j < 3; j++) {
                List<EmojiModel> mList2 = new ArrayList<>();
                for (int k = 0; k < 20; k++) {
                    int mCursor2 = j * 20 + k;
                    if (mCursor2 < oldEmojiModels.size()) {
                        mList2.add(oldEmojiModels.get(mCursor2));
                    } else {
                        mList2.add(new EmojiModel());
                    }
                }
                EmojiModel delModel = new EmojiModel();
                delModel.setName("delete_emoji");
                mList2.add(delModel);
                oldEmojiList.add(mList2);
            }
            InputStream classicStream = getResources().getAssets().open("classic_emoji.xml");
            List<EmojiModel> classicEmojiModels = ParserEmojiXml.defaultEmojiList(classicStream);
            // The classic set gets a single page, so only its first 20 parsed emoji are shown.
            List<EmojiModel> mList3 = new ArrayList<>();
            for (int x = 0; x < 20; x++) {
                if (x < classicEmojiModels.size()) {
                    mList3.add(classicEmojiModels.get(x));
                } else {
                    mList3.add(new EmojiModel());
                }
            }
            EmojiModel delModel = new EmojiModel();
            delModel.setName("delete_emoji");
            mList3.add(delModel);
            classicEmojiList.add(mList3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 夜间模式
     */
    public void expressionNightModel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2020, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            // Only the dot for the current page gets the selected shape; the rest get the normal
            // one.
            if (i == mPosition) {
                nightModelUtil.backgroundDrawable(dots[i], R.drawable.shape_corner_dot_s_d, R.drawable.shape_corner_dot_s_n);
            } else {
                nightModelUtil.backgroundDrawable(dots[i], R.drawable.shape_corner_dot_n_d, R.drawable.shape_corner_dot_n_n);
            }
        }
        // 按钮背景
        nightModelUtil.backgroundDrawable(defaultBtn, R.drawable.selector_expression_btn_bg_d, R.drawable.selector_expression_btn_bg_n);
        nightModelUtil.backgroundDrawable(oldBtn, R.drawable.selector_expression_btn_bg_d, R.drawable.selector_expression_btn_bg_n);
        nightModelUtil.backgroundDrawable(classicBtn, R.drawable.selector_expression_btn_bg_d, R.drawable.selector_expression_btn_bg_n);
        // 按钮文字
        nightModelUtil.textSelectedColor(oldBtn, R.color.expression_btn_text_d, R.color.expression_btn_text_n);
        nightModelUtil.textSelectedColor(defaultBtn, R.color.expression_btn_text_d, R.color.expression_btn_text_n);
        nightModelUtil.textSelectedColor(classicBtn, R.color.expression_btn_text_d, R.color.expression_btn_text_n);
    }


    /**
     * 表情样式
     */
    private void setExpressionStyle(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2021, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Marks the tapped tab and clears the other two, then rebuilds the pages from that state.
        // Any view that is neither default nor old is treated as the classic tab.
        view.setSelected(true);
        if (view == defaultBtn) {
            oldBtn.setSelected(false);
            classicBtn.setSelected(false);
        } else if (view == oldBtn) {
            defaultBtn.setSelected(false);
            classicBtn.setSelected(false);
        } else {
            defaultBtn.setSelected(false);
            oldBtn.setSelected(false);
        }
        initExpressionViews();
    }

    /**
     * 更新表情
     */
    private void initExpressionViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2022, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The pager adapter holds the same views list, so it is notified right after clearing, and
        // again after refilling below.
        views.clear();
        mAdapter.notifyDataSetChanged();
        int page = 0;
        List<List<EmojiModel>> listData = null;
        // The set is chosen by which button is selected: default and old get three pages, and
        // anything else falls through to the single classic page.
        if (defaultBtn.isSelected()) {
            page = 3;
            listData = defaultEmojiList;
        } else if (oldBtn.isSelected()) {
            page = 3;
            listData = oldEmojiList;
        } else {
            page = 1;
            listData = classicEmojiList;
        }
        // With only one page the dot indicator is hidden, since there is nothing to switch
        // between.
        if (page == 1) {
            dotsLayout.setVisibility(View.GONE);
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < page; i++) {
            GridView gridView = new GridView(mContext);
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT));
            gridView.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
            // Seven columns lay a 21-item page out as three full rows, with the delete model as
            // the last cell.
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(verticalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setGravity(Gravity.CENTER);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridView.setOnItemClickListener(this);
            // This local adapter shadows the field only inside the loop, so the notify call after
            // the loop reaches the pager adapter.
            EmojiAdapter mAdapter = new EmojiAdapter(mContext, listData.get(i));
            gridView.setAdapter(mAdapter);
            views.add(gridView);
        }
        mAdapter.notifyDataSetChanged();
        // Returns to the first page after every rebuild, so a new tab always opens at page 0.
        mViewPage.setCurrentItem(0);
    }

    /**
     * 初始化Content Value
     */
    public void initContentValue(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 2023, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        contentEt.setText(content);
        // Matches codes of the form [emot= followed by 7 to 11 lowercase letters, digits or
        // commas, then /].
        String regexStr = "\\[emot=[a-z0-9,]{7,11}/\\]";
        Pattern p = Pattern.compile(regexStr);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String temp = m.group();
            String name = getEmojiName(temp);
            if (name != null) {
                try {
                    // The emoji name is used as a field name in R.mipmap, read by reflection. The
                    // field is static, so the object passed to getInt is ignored, and an unknown
                    // name throws and is caught below, leaving that code as plain text.
                    Field mField = R.mipmap.class.getDeclaredField(name);
                    int emojiId = mField.getInt(R.drawable.class);
                    Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), emojiId);
                    Tools mTools = new Tools();
                    ImageSpan mSpan = new ImageSpan(mContext, mTools.getNewBitmap(mBitmap, emojiWidth, emojiWidth), ImageSpan.ALIGN_BOTTOM);
                    // The span covers a string identical to the matched code, so each replacement
                    // keeps the text length and the match offsets found later stay valid.
                    SpannableString spannableStr = new SpannableString(temp);
                    spannableStr.setSpan(mSpan, 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentEt.getText().replace(m.start(), m.end(), spannableStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据Code 获取Name
     */
    private String getEmojiName(String code) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{code}, this, changeQuickRedirect, false, 2024, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Searches default, then old, then classic, and returns the name of the first model whose
        // code equals the text. Placeholders have no code and are skipped, and null means no set
        // knows the code.
        for (int z = 0; z < 3; z++) {
            List<List<EmojiModel>> listData = null;
            if (z == 0) {
                listData = defaultEmojiList;
            } else if (z == 1) {
                listData = oldEmojiList;
            } else {
                listData = classicEmojiList;
            }
            for (int i = 0; i < listData.size(); i++) {
                List<EmojiModel> mList = listData.get(i);
                for (int j = 0; j < mList.size(); j++) {
                    EmojiModel emojiModel = mList.get(j);
                    if (emojiModel.getCode() != null && emojiModel.getCode().equals(code)) {
                        return emojiModel.getName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 添加表情
     */
    private void addEmoji(EmojiModel model) {
        if (PatchProxy.proxy(new Object[]{model}, this, changeQuickRedirect, false, 2025, new Class[]{EmojiModel.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // The code is inserted at the start of the selection, so the cursor position decides
            // where the emoji lands.
            int mCursor = contentEt.getSelectionStart();
            Field mField = R.mipmap.class.getDeclaredField(model.getName());
            int emojiId = mField.getInt(R.drawable.class);
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), emojiId);
            String code = model.getCode();
            SpannableString spannableStr = new SpannableString(code);
            Tools mTools = new Tools();
            // The decoded resource is scaled to emojiWidth by emojiWidth pixels before wrapping it
            // in an ImageSpan, so every emoji has the same size whatever the bitmap.
            ImageSpan mSpan = new ImageSpan(mContext, mTools.getNewBitmap(mBitmap, emojiWidth, emojiWidth), ImageSpan.ALIGN_BOTTOM);
            spannableStr.setSpan(mSpan, 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEt.getText().insert(mCursor, spannableStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public void deleteText() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2026, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        int mCursor = contentEt.getSelectionStart();
        String content = contentEt.getText().toString();
        // At cursor 0 there is nothing before the cursor, so nothing is deleted.
        if (mCursor > 0) {
            int first = 1;
            String beforeString = content.substring(0, mCursor);
            // Anchored with $ so that only a code ending exactly at the cursor counts. Example:
            // for "hi[emot=abc1234/]" with the cursor at the end, the match is 15 characters long
            // and all 15 are deleted at once; otherwise a single character is removed.
            String reStr = "\\[emot=[a-z0-9,]{7,11}/\\]$";
            Pattern p = Pattern.compile(reStr);
            Matcher m = p.matcher(beforeString);
            if (m.find()) {
                String temp = m.group(0);
                first = temp.length();
            }
            contentEt.getText().delete(mCursor - first, mCursor);
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2027, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the three tab buttons are handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.view_expression_default_btn:
            case R.id.view_expression_old_btn:
            case R.id.view_expression_classic_btn:
                setExpressionStyle(v);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 2028, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        // Reverts the previous page's dot before highlighting the new one, then records the new
        // page for later taps.
        nightModelUtil.backgroundDrawable(dots[mPosition], R.drawable.shape_corner_dot_n_d, R.drawable.shape_corner_dot_n_n);
        nightModelUtil.backgroundDrawable(dots[position], R.drawable.shape_corner_dot_s_d, R.drawable.shape_corner_dot_s_n);
        mPosition = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, new Integer(position), new Long(id)}, this, changeQuickRedirect, false, 2029, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        List<EmojiModel> mList = null;
        if (defaultBtn.isSelected()) {
            // The tapped position indexes the list of the page currently shown; the classic set
            // has only page 0.
            mList = defaultEmojiList.get(mPosition);
        } else if (oldBtn.isSelected()) {
            mList = oldEmojiList.get(mPosition);
        } else {
            mList = classicEmojiList.get(0);
        }
        EmojiModel emojiModel = mList.get(position);
        // Empty placeholders have no name, so taps on them do nothing.
        if (!TextUtils.isEmpty(emojiModel.getName())) {
            // 每页第21个是删除按钮
            if (position != 0 && position % 20 == 0) {
                deleteText();
            } else {
                addEmoji(emojiModel);
            }
        }
    }

}
