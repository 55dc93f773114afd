/*
 * Shows a sliding panel for picking a forum board. It fetches every theme with its boards through
 * Volley, lists theme names in one ListView and the boards of the chosen theme in the other, and
 * reports the chosen BoardModel to the hosting activity. onCreateView reads the preselected board
 * and wires the views; onActivityCreated then colours the panel, slides it in and starts the
 * request. themeList, themeIndex and boardModel are shared state, and the board list on screen is
 * always the "boardList" of themeList at themeIndex. Most methods first ask PatchProxy, and when
 * it reports the call as supported they return its result instead of running their own body.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.SelectBoardAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.CatalogActivity;
import com.galravia.android.ui.topic.DebateActivity;
import com.galravia.android.ui.topic.PostTopicActivity;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发表帖子等的选择版块fragment
 */
public class SelectBoardFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Redirect passed to every PatchProxy.proxy call in this class; each anonymous listener
     * declares its own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private View rootView;
    private TextView titleTv;
    private ImageButton closeBtn;
    private ListView themeLv, boardLv;
    private SelectBoardAdapter themeAdapter, boardAdapter;
    private CustomRefreshButton refreshBtn;

    private ProgressBar mBar;

    private CustomRequest mRequest;

    /**
     * Holds the preselected board from the arguments on entry, then the board last reported to the
     * host after a load or a board tap; only its board id is used for matching.
     */
    private BoardModel boardModel; // 选中的版块

    /**
     * Index into themeList of the theme whose boards fill boardLv; reset to 0 by each successful
     * load.
     */
    private int themeIndex; // 选中的主题
    /**
     * Each map carries "themeName" (String) and "boardList" (List of BoardModel); null until the
     * first successful response.
     */
    private List<Map> themeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, bundle}, this, changeQuickRedirect,
                false, 1059, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        rootView = inflater.inflate(R.layout.fragment_select_board, container, false);
        // A clickable root consumes taps on empty parts of the panel instead of letting them reach
        // views underneath.
        rootView.setClickable(true);

        // The arguments must hold a non-null "boardModel", because loadThemeSuccess reads its
        // board id.
        boardModel = (BoardModel) getArguments().getSerializable("boardModel");

        titleTv = (TextView) rootView.findViewById(R.id.fragment_selectBoard_tv);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        // Pushes the title down by MainActivity.statusHeight so it sits below that strip.
        titleParams.topMargin = MainActivity.statusHeight;

        closeBtn = (ImageButton) rootView.findViewById(R.id.fragment_selectBoard_btn);
        closeBtn.setOnClickListener(this);

        View shadowView = rootView.findViewById(R.id.fragment_selectBoard_shadow);
        // The shadow strip gets a cubic gradient scrim built from black.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable( Color.BLACK, 0, 48);
        shadowView.setBackgroundDrawable(mDrawable);

        themeLv = (ListView) rootView.findViewById(R.id.fragment_selectBoard_themeList);
        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        Activity mActivity = getActivity();

        // One adapter class serves both lists; the int passed (1 for themes, 2 for boards) is the
        // only difference between them.
        themeAdapter = new SelectBoardAdapter(mActivity, 1, nightModelUtil);
        themeLv.setAdapter(themeAdapter);
        // Both lists share this listener, and onItemClick tells them apart by the parent view.
        themeLv.setOnItemClickListener(this);

        boardLv = (ListView) rootView.findViewById(R.id.fragment_selectBoard_boardList);
        boardAdapter = new SelectBoardAdapter(mActivity, 2, nightModelUtil);
        boardLv.setAdapter(boardAdapter);
        boardLv.setOnItemClickListener(this);

        refreshBtn = (CustomRefreshButton) rootView.findViewById(R.id.fragment_selectBoard_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) rootView.findViewById(R.id.fragment_selectBoard_progressBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 1060, new Class[]{Bundle.class},
                void.class).isSupported) {
            return;
        }
        super.onActivityCreated(bundle);

        // flag is false because the adapters hold no data yet, so there is nothing to redraw.
        selectBoardNightModel(NightModelUtil.getInstance(), false);
        selectBoardTranslateAnimation(true);
        themeService();
    }

    @Override
    public void onDestroyView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1061, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDestroyView();
        // Passes the pending request to Tools.cancelRequest, since its listeners write into this
        // fragment's widgets.
        Tools.cancelRequest(mRequest);
    }

    // 夜间和日间模式切换
    public void selectBoardNightModel(NightModelUtil nightModelUtil, boolean flag) {
        if (PatchProxy.proxy(new Object[]{nightModelUtil, new Byte(flag ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                1062, new Class[]{NightModelUtil.class, boolean.class}, void.class).isSupported) {
            return;
        }
        // Each call passes a day resource and a night resource, and NightModelUtil picks between
        // them by the current mode.
        nightModelUtil.backgroundColor(rootView, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.textColor(titleTv, R.color.color_3, R.color.color_c);
        nightModelUtil.setImageDrawable(closeBtn, R.mipmap.close_btn_d, R.mipmap.close_btn_n);

        // Divider grey is rgb(85,85,85) at night and rgb(221,221,221) by day.
        int i = nightModelUtil.isNightModel() ? 0x55 : 0xdd;
        themeLv.setDivider(new ColorDrawable(Color.rgb(i, i, i)));
        themeLv.setDividerHeight(1);
        nightModelUtil.backgroundDrawable(boardLv, R.color.view_bg_d, R.color.item_normal_n);

        // The refresh button recolours itself together with the progress bar.
        refreshBtn.refreshBtnNightModel(mBar);

        // Only callers that change the mode on an already filled panel need true, so that existing
        // rows are rebuilt with the new colours.
        if (flag) {
            themeAdapter.notifyDataSetChanged();
            boardAdapter.notifyDataSetChanged();
        }
    }

    // 主题分类和版块服务
    private void themeService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1063, new Class[0], void.class).isSupported) {
            return;
        }
        // Drops any earlier request first so that a retry from the refresh button leaves no older
        // response to overwrite themeList.
        Tools.cancelRequest(mRequest);

        mBar.setVisibility(View.VISIBLE);
        final Activity mActivity = getActivity();
        if (mActivity != null) {
            RequestService mService = new RequestService(mActivity);
            Map<String, String> paramsMap = mService.allThemeAndBoardParams();

            // Sends the parameters built by RequestService.allThemeAndBoardParams.
            mRequest = new CustomRequest("https://m.forum-host.example/newService/interface.php?",
                    new Response.Listener<JSONObject>() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onResponse(JSONObject object) {
                            if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 1070,
                                    new Class[]{JSONObject.class}, void.class).isSupported) {
                                return;
                            }

                            // Success needs both a good result code and a non-empty theme list,
                            // because loadThemeSuccess indexes into themeList; either failure
                            // shows the same service error text.
                            if (ParseJsonData.parseResultCode(object)) {
                                themeList = ParseJsonData.parseTheme(object);
                                if (themeList.size() != 0) {
                                    loadThemeSuccess();
                                } else {
                                    loadThemeFail(getString(R.string.volley_error_service));
                                }
                            } else {
                                loadThemeFail(getString(R.string.volley_error_service));
                            }
                        }
                    }, new Response.ErrorListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onErrorResponse(VolleyError e) {
                    if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1071,
                            new Class[]{VolleyError.class}, void.class).isSupported) {
                        return;
                    }

                    // Turns the Volley error into a readable message for the refresh button.
                    loadThemeFail(VolleyErrorHelper.failMessage(mActivity, e));
                }
            }, paramsMap);

            // Queued under this class's simple name as its tag.
            CustomApplication.getInstance().addRequestQueue(mRequest, SelectBoardFragment.class.getSimpleName());
        }
    }

    /**
     * Swaps the progress bar and refresh button for the two lists, finds the preselected board in
     * the fresh data, fills both adapters and reports the match to the host.
     */
    private void loadThemeSuccess() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1064, new Class[0], void.class).isSupported) {
            return;
        }

        mBar.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        themeLv.setVisibility(View.VISIBLE);
        boardLv.setVisibility(View.VISIBLE);

        // flag stops the board search after the first match, but the outer loop keeps going so
        // that every theme title is collected.
        boolean flag = false;
        List<BoardModel> mBoardList;
        List<String> titleList = new ArrayList<>();
        // If the preselected id is not found, theme 0 and board 0 stay chosen. Example: themes A
        // with ids 5 and 7, and B with id 9. Id 9 gives themeIndex 1 and boardIndex 0, while id 42
        // gives 0 and 0 and selects board 5.
        themeIndex = 0;
        int boardIndex = 0;

        Map mThemeMap;
        for (int i = 0; i < themeList.size(); i++) {
            mThemeMap = themeList.get(i);
            titleList.add((String) mThemeMap.get("themeName"));

            if (!flag) {
                mBoardList = (List<BoardModel>) mThemeMap.get("boardList");
                for (int j = 0; j < mBoardList.size(); j++) {
                    BoardModel mBoardModel = mBoardList.get(j);
                    if (mBoardModel.getBoardId() == boardModel.getBoardId()) {
                        themeIndex = i;
                        boardIndex = j;
                        flag = true;
                        break;
                    }
                }
            }
        }

        mThemeMap = themeList.get(themeIndex);
        mBoardList = (List<BoardModel>) mThemeMap.get("boardList");
        // Replaces the passed-in model with the matching instance from the fresh list.
        boardModel = mBoardList.get(boardIndex);

        // Selection is set before the data so the first draw already highlights the row, and
        // setSelection scrolls that row into view.
        themeAdapter.setSelectedItem(themeIndex);
        themeAdapter.setSelectBoardAdapterData(titleList);
        themeLv.setSelection(themeIndex);

        boardAdapter.setSelectedItem(boardIndex);
        boardLv.setSelection(boardIndex);
        // getBoardNameList reads themeIndex, so it must run after the search above.
        boardAdapter.setSelectBoardAdapterData(getBoardNameList());

        final Activity mActivity = getActivity();
        // Any host that is neither PostTopicActivity nor DebateActivity is cast to
        // CatalogActivity, so the panel must only live in one of those three.
        if (mActivity != null) {
            if (mActivity instanceof PostTopicActivity) {
                ((PostTopicActivity) mActivity).postTopicSelectBoard(boardModel);
            } else if (mActivity instanceof DebateActivity) {
                ((DebateActivity) mActivity).debateSelectBoard(boardModel);
            } else {
                ((CatalogActivity) mActivity).catalogSelectBoard(boardModel);
            }
        }
    }

    /**
     * Names keep the order of the theme's boardList, so a row position in boardLv is also an index
     * into that list, which onItemClick relies on.
     */
    private List<String> getBoardNameList() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1065, new Class[0],
                List.class);
        if (result.isSupported) {
            return (List<String>) result.result;
        }
        final List<String> returnList = new ArrayList<>();
        List<BoardModel> mBoardList = (List<BoardModel>) themeList.get(themeIndex).get("boardList");
        for (BoardModel mBoardModel : mBoardList) {
            returnList.add(mBoardModel.getBoardName());
        }
        return returnList;
    }

    /**
     * Only the progress bar is hidden here, and the message appears as the refresh button's text
     * so the user can retry by tapping it.
     */
    private void loadThemeFail(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1066, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(msg);
    }

    /**
     * @param isEnter 是否是进入动画
     */
    public void selectBoardTranslateAnimation(final boolean isEnter) {
        // Enter slides up from one full panel height below; exit slides down by the same amount.
        if (PatchProxy.proxy(new Object[]{new Byte(isEnter ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1067,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        Animation currentAnimation = rootView.getAnimation();

        // A new animation starts only when none is running, so a second close tap during the
        // slide-out does nothing.
        if (currentAnimation == null || currentAnimation.hasEnded()) {
            // Offsets are fractions of the panel's own height. With an 800 px panel, entering
            // starts 800 px lower and ends at 0.
            TranslateAnimation mAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, isEnter ? 1.0f : 0f,
                    Animation.RELATIVE_TO_SELF, isEnter ? 0f : 1.0f);
            mAnimation.setDuration(250);
            // fillAfter keeps the panel at its end position; after the exit it stays off-screen
            // until it is removed.
            mAnimation.setFillAfter(true);
            rootView.startAnimation(mAnimation);

            if (!isEnter) {
                // The close button stays disabled for good, because the fragment is removed when
                // the slide-out ends.
                closeBtn.setEnabled(false);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 1072,
                                new Class[]{Animation.class}, void.class).isSupported) {
                            return;
                        }
                        // If the fragment is already detached when the animation ends, neither the
                        // host nor the fragment manager is touched.
                        final Activity mActivity = getActivity();
                        if (mActivity != null) {
                            if (mActivity instanceof PostTopicActivity) {
                                ((PostTopicActivity) mActivity).setPostTopicEtEnable(true);
                            } else if (mActivity instanceof DebateActivity) {
                                ((DebateActivity) mActivity).setDebateEtEnable(true);
                            } else {
                                ((CatalogActivity) mActivity).setCatalogEtEnable(true);
                            }

                            // Host input is re-enabled before the fragment is removed.
                            FragmentManager fManager = mActivity.getFragmentManager();
                            if (fManager != null) {
                                FragmentTransaction mTransaction = fManager.beginTransaction();
                                mTransaction.remove(SelectBoardFragment.this);
                                // The animation can end after the host has saved its state, where
                                // commit() would throw IllegalStateException;
                                // commitAllowingStateLoss avoids that.
                                mTransaction.commitAllowingStateLoss();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1068, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // The refresh button reloads everything, and the close button slides the panel out.
        switch (view.getId()) {
            case R.id.fragment_selectBoard_refreshBtn:
                themeService();
                break;
            case R.id.fragment_selectBoard_btn:
                selectBoardTranslateAnimation(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, new Integer(position), new Long(id)}, this,
                changeQuickRedirect, false, 1069, new Class[]{AdapterView.class, View.class, int.class, long.class},
                void.class).isSupported) {
            return;
        }
        // Tapping the current theme again does nothing. A new theme clears the board highlight
        // with -1 and loads its board names, but boardModel and the host keep the old board until
        // a board is tapped.
        if (parent == themeLv) {
            if (themeIndex != position) {
                themeIndex = position;
                themeAdapter.setSelectedItem(themeIndex);
                themeAdapter.notifyDataSetChanged();

                boardAdapter.setSelectedItem(-1);
                boardAdapter.setSelectBoardAdapterData(getBoardNameList());
            }
        } else {
            // Position indexes the boardList of the theme at themeIndex, which matches the row
            // order built by getBoardNameList.
            boardAdapter.setSelectedItem(position);
            boardAdapter.notifyDataSetChanged();

            List<BoardModel> mBoardList = (List<BoardModel>) themeList.get(themeIndex).get("boardList");
            boardModel = mBoardList.get(position);

            final Activity mActivity = getActivity();
            if (mActivity != null) {
                if (mActivity instanceof PostTopicActivity) {
                    ((PostTopicActivity) mActivity).postTopicSelectBoard(boardModel);
                } else if (mActivity instanceof DebateActivity) {
                    ((DebateActivity) mActivity).debateSelectBoard(boardModel);
                } else {
                    ((CatalogActivity) mActivity).catalogSelectBoard(boardModel);
                }
            }

            // Choosing a board also closes the panel through the exit animation.
            selectBoardTranslateAnimation(false);
        }
    }
}
