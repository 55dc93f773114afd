/*
 * Builds a three-page emoji keyboard for private messages. It parses an emoji XML asset into pages
 * of 20 emojis plus a delete key, shows each page as a seven-column GridView inside a ViewPager,
 * and writes into an EditText handed in through setContentEt. Tapping an emoji inserts its code
 * text, drawn as an image through an ImageSpan, at the cursor; tapping the delete key removes a
 * whole bracketed code, or one character, before the cursor. The current page index mPosition is
 * shared by the page listener, the click handler and the dot styling. setContentEt must be called
 * before any tap, and messageExpressionNightModel before the first page change.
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
import com.galravia.android.utils.Tools;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 私信 - 表情
 */
public class MessageExpressionView extends RelativeLayout implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    /**
     * Passed to every PatchProxy.proxy call; when that call reports the invocation as supported,
     * the method returns at once and none of its own body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;

    private View rootView;
    private EditText contentEt;
    /**
     * The three GridViews handed to the ViewPager, in the same order as the pages of
     * defaultEmojiList.
     */
    private List<View> views;
    /**
     * Page indicator views, taken from the first three children of the dots layout; a slot stays
     * null if that child is missing.
     */
    private View[] dots;
    /**
     * One list per page, each holding 21 entries: 20 emoji slots, then the delete key at index 20.
     */
    private List<List<EmojiModel>> defaultEmojiList;

    /**
     * Index of the page currently shown. onItemClick uses it to pick the page list, and the dot
     * styling uses it to mark the selected dot.
     */
    private int mPosition = 0;
    //表情的大小
    private int emojiWidth;
    //夜间模式
    private NightModelUtil nightModelUtil;

    public MessageExpressionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MessageExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MessageExpressionView(Context context) {
        super(context);
        initView(context);
    }

    public void setContentEt(EditText contentEt) {
        this.contentEt = contentEt;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2076, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // The emoji list must be built before the pages, because initMessageExpressionViews reads
        // defaultEmojiList.get(i) for each grid.
        mContext = context;

        //表情的宽和高
        emojiWidth = (int) getResources().getDimension(R.dimen.emojiWidth);

        //加载默认的表情
        initMessageEmojiList();

        //创建表情的页面
        initMessageExpressionViews();

        //加载发送私信的表情布局
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_expression_msg, this);

        // Inflating with this as the root attaches the layout to this view, so the pager is found
        // inside it.
        ViewPager mViewPage = (ViewPager) rootView.findViewById(R.id.view_expression_msg_viewPage);
        ExpressionAdapter mAdapter = new ExpressionAdapter(views);

        mViewPage.setAdapter(mAdapter);
        mViewPage.addOnPageChangeListener(this);

        LinearLayout dotsLayout = (LinearLayout) rootView.findViewById(R.id.view_expression_msg_dotsLayout);

        // Three dots, one for each of the three pages built above.
        dots = new View[3];
        for (int i = 0; i < 3; i++) {
            View mView = dotsLayout.getChildAt(i);
            if (mView != null) {
                dots[i] = mView;
            }
        }
    }

    /**
     * 夜间模式
     *
     * @param mNightModelUtil 夜间模式工具
     */
    public void messageExpressionNightModel(NightModelUtil mNightModelUtil) {
        if (PatchProxy.proxy(new Object[]{mNightModelUtil}, this, changeQuickRedirect, false, 2077, new Class[]{NightModelUtil.class}, Void.TYPE).isSupported) {
            return;
        }
        // Kept so onPageSelected can restyle the dots later; paging before this call has no helper
        // to use.
        nightModelUtil = mNightModelUtil;

        mNightModelUtil.backgroundColor(rootView, R.color.emoji_bg_d, R.color.emoji_bg_n);

        // The dot at mPosition gets the selected drawable pair and every other dot gets the
        // unselected pair.
        for (int i = 0; i < dots.length; i++) {
            if (i == mPosition) {//选中的点
                mNightModelUtil.backgroundDrawable(dots[i], R.drawable.shape_corner_dot_s_d, R.drawable.shape_corner_dot_s_n);
            } else {//未被选中的点
                mNightModelUtil.backgroundDrawable(dots[i], R.drawable.shape_corner_dot_n_d, R.drawable.shape_corner_dot_n_n);
            }
        }
    }

    /**
     * 加载私信默认的表情
     */
    private void initMessageEmojiList() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2078, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //表情数据源
        defaultEmojiList = new ArrayList<>();

        try {
            //解析默认的表情XML
            InputStream defaultInputStream = getResources().getAssets().open("default_emoji_china.xml");
            // Entries are split by index: page i takes parsed entries i*20 to i*20+19. With 50
            // parsed emojis, page 2 covers 40 to 59, so it holds 10 real entries and 10 blank
            // EmojiModel fillers. Entries past index 59 are not shown.
            List<EmojiModel> defaultEmoji = ParserEmojiXml.defaultEmojiList(defaultInputStream);

            for (int i = 0; i < 3; i++) {
                //3个页面，每页20个表情，最后一个是删除键
                List<EmojiModel> mList = new ArrayList<>();
                for (int j = 0; j < 20; j++) {
                    int position = i * 20 + j;
                    if (position < defaultEmoji.size()) {
                        mList.add(defaultEmoji.get(position));
                    } else {
                        mList.add(new EmojiModel());
                    }
                }
                //标识为删除键
                EmojiModel emojiModel = new EmojiModel();
                // onItemClick treats this slot as the delete key by its position, 20, not by this
                // name. The name only needs to be non-empty so the click is not ignored.
                emojiModel.setName("delete_emoji");
                mList.add(emojiModel);
                //每页的表情
                defaultEmojiList.add(mList);
            }

        } catch (Exception e) {
            // If opening or parsing fails, the stack trace is printed and defaultEmojiList keeps
            // only the pages added so far.
            e.printStackTrace();
        }
    }

    /**
     * 初始化表情的页面
     */
    private void initMessageExpressionViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2079, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        views = new ArrayList<>();

        // The small margin is used for the left and right padding and the column spacing. The
        // middle margin is used for the top padding and the row spacing.
        int margin_v = (int) getResources().getDimension(R.dimen.normal_margin_small);
        int margin_h = (int) getResources().getDimension(R.dimen.normal_margin_middle);

        for (int i = 0; i < 3; i++) {
            //网格
            GridView mView = new GridView(mContext);

            mView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            mView.setPadding(margin_v, margin_h, margin_v, 0);
            mView.setBackgroundColor(Color.TRANSPARENT);

            // Seven columns lay each page's 21 entries out as three full rows, with the delete key
            // last.
            mView.setNumColumns(7);
            mView.setHorizontalSpacing(margin_v);
            mView.setVerticalSpacing(margin_h);

            mView.setCacheColorHint(Color.TRANSPARENT);
            // A transparent selector and cache colour hint mean a tap shows no highlight.
            mView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            mView.setGravity(Gravity.CENTER);
            mView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            mView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);

            mView.setOnItemClickListener(this);

            // Grid i gets page list i, so a click position inside a grid indexes the same list
            // that onItemClick reads through mPosition.
            EmojiAdapter emojiAdapter = new EmojiAdapter(mContext, defaultEmojiList.get(i));
            mView.setAdapter(emojiAdapter);

            views.add(mView);
        }
    }

    /**
     * 添加表情
     *
     * @param mModel 表情
     */
    private void addMessageEmoji(EmojiModel mModel) {
        if (PatchProxy.proxy(new Object[]{mModel}, this, changeQuickRedirect, false, 2080, new Class[]{EmojiModel.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Reads contentEt without a null check, so setContentEt must have been called first.
            int mCursor = contentEt.getSelectionStart();// 获取当前光标位置

            //图片ID
            Field mField = R.mipmap.class.getDeclaredField(mModel.getName());
            // The field is static, so the object argument to getInt is ignored.
            int drawableId = mField.getInt(R.drawable.class);

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
            //表情对应的文字
            String emojiCode = mModel.getCode();

            SpannableString spannableStr = new SpannableString(emojiCode);

            Tools mTools = new Tools();

            // The bitmap is rescaled with emojiWidth as both width and height, so every emoji is
            // drawn at the same square size.
            ImageSpan mSpan = new ImageSpan(mContext, mTools.getNewBitmap(mBitmap, emojiWidth, emojiWidth), ImageSpan.ALIGN_BOTTOM);

            // The span covers the whole code string. The EditText therefore shows the image, while
            // its text still holds the code that removeMessageText matches.
            spannableStr.setSpan(mSpan, 0, emojiCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//图片和文字混排

            contentEt.getText().insert(mCursor, spannableStr);//插入到输入框
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表情
     */
    public void removeMessageText() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2081, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Deletion works backwards from the selection start. At 0 there is nothing before the
        // cursor, so nothing is removed.
        int selection = contentEt.getSelectionStart();
        String text = contentEt.getText().toString();

        if (selection > 0) {
            String substring = text.substring(0, selection);
            //默认删除一个字符
            int charactersNumber = 1;
            //输入框是没有图片的，只要删除对应的字符即可
            //匹配光标前以表情代码结尾的文字
            String matchStr = "\\[.{1,2}\\]$";
            // The pattern matches a '[' followed by one or two characters and a ']' that ends
            // exactly at the cursor.
            Pattern mPattern = Pattern.compile(matchStr);

            Matcher mMatcher = mPattern.matcher(substring);

            if (mMatcher.find()) {
                //光标前是表情，删除整个表情代码
                charactersNumber = mMatcher.group(0).length();
            }
            // Example: text "hi[ab]" with the cursor at 6 matches "[ab]", length 4, so characters
            // 2 to 6 are deleted. With text "hi!" only the '!' is removed.
            contentEt.getText().delete(selection - charactersNumber, selection);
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
        if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 2082, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        //将上一个点设置为未选中状态
        nightModelUtil.backgroundDrawable(dots[mPosition], R.drawable.shape_corner_dot_n_d, R.drawable.shape_corner_dot_n_n);
        //给当前点设置为选中状态
        nightModelUtil.backgroundDrawable(dots[position], R.drawable.shape_corner_dot_s_d, R.drawable.shape_corner_dot_s_n);
        // Updated last, so the unselect above still targets the previous page's dot.
        mPosition = position;
    }

    @Override
    public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{mAdapterView, view, new Integer(position), new Long(id)}, this, changeQuickRedirect, false, 2083, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        List<EmojiModel> mList = defaultEmojiList.get(mPosition);
        EmojiModel emoji = mList.get(position);
        // Blank filler slots have an empty name and are skipped, so tapping them does nothing.
        if (!TextUtils.isEmpty(emoji.getName())) {
            //判断是否是删除键
            if (position != 0 && position % 20 == 0) {
                removeMessageText();
            } else {
                addMessageEmoji(emoji);
            }
        }
    }

}
