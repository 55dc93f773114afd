/*
 * Shows a forum list page in a WebView for one board, one theme, or a theme split into board tabs,
 * and reports scroll direction to a listener that toggles the host's bottom view. onCreateView
 * builds webUrl from the arguments and then does one of two things: it fetches the theme's boards
 * first through mainListBoardService, or it loads the URL at once through loadMainListWebView.
 * Board tabs, sort order and the classic toggle each rewrite webUrl and reload, so webUrl is the
 * shared state every load reads. WebView progress and failures come back through the
 * CustomWebViewClientListener callbacks, which switch between the progress bar and the refresh
 * button that carries the error text. Each method first offers the call to PatchProxy and, when
 * that reports the call as supported, returns its result instead of running the body.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidkun.xtablayout.XTabLayout;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.DatabaseHelper;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.galravia.android.widget.custom_webview.NestedScrollWebView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as both the WebView client listener and the tab listener, so page events and tab switches
 * both act on this instance's fields.
 */
public class MainListFragment extends Fragment implements CustomWebViewClient.CustomWebViewClientListener, XTabLayout.OnTabSelectedListener {

    /**
     * Static handle passed to every PatchProxy.proxy call, shared by all instances of the
     * fragment.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * True only for the theme home list (boardId 0 with isHomeList set), which keeps the board
     * tabs. When false, the tab bar and its AppBarLayout are removed from the view tree.
     */
    private boolean showTopView;
    private boolean nightModel;
    /**
     * Order value appended to webUrl as &order=. It is set to 1 on first creation, and
     * setSortStyle swaps it between 1 and 2.
     */
    private int sortStyle;
    /**
     * Index into boardList of the highlighted tab, kept across view recreation so rebuilt tabs
     * reselect the same board.
     */
    private int selectedPosition;
    /**
     * Theme from the arguments, used both for the subject URL and for the board list request.
     */
    private int themeId;

    /**
     * URL that every load reads. It is built once per instance and afterwards edited in place by
     * string replacement, or rebuilt when a tab changes.
     */
    private String webUrl;
    /**
     * Action used to build webUrl; enterLinkView leaves alone any link that contains it.
     */
    private String actStr;

    private CoordinatorLayout rootView;

    private XTabLayout boardTab;
    private NestedScrollWebView mWebView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    private MainListFragmentListener mainListFragmentListener;
    /**
     * Boards of the theme, set only by a non-empty board response; null means the tabs still have
     * to be fetched.
     */
    private List<BoardModel> boardList;

    /**
     * Pending board request, cancelled in onDestroyView when the tab bar exists.
     */
    private CustomRequest themeRequest;

    public interface MainListFragmentListener {
        void setHomeBottomViewState(boolean state);
    }

    /**
     * Sets defaults only while sortStyle is still 0, so a later onCreate on the same object keeps
     * its earlier sort order, tab and night flag.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 976, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        if (sortStyle == 0) {
            sortStyle = 1;
            showTopView = false;
            selectedPosition = 0;
            nightModel = NightModelUtil.getInstance().isNightModel();
        }
    }

    /**
     * Inflates the layout, builds webUrl on the first run, removes or fills the tab bar, places
     * the refresh button and progress bar near the middle of the screen, and starts the first
     * load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 977, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_main_list, container, false);
        Activity mActivity = getActivity();
        // The URL is built only once, so a recreated view reuses it, including any earlier sort,
        // version or tab edits.
        if (actStr == null || webUrl == null) {
            Bundle mBundle = getArguments();
            // boardType 1 takes the URL straight from the boardAct action; any other type is a
            // theme or a single board.
            if (mBundle.getInt("boardType") == 1) {
                actStr = mBundle.getString("boardAct");
                webUrl = RequestService.getWebUrlWithAct(mActivity, actStr, null);
                ConfigurationManager cManager = new ConfigurationManager(mActivity);
                // When manageHomeListClassic(-1) returns true, &v=27 is rewritten to &v=23, the
                // same swap that refreshMainList(true) performs.
                if (cManager.manageHomeListClassic(-1)) {
                    webUrl = webUrl.replaceAll("&v=27", "&v=23");
                }
                webUrl += ("&order=" + sortStyle);
            } else {
                themeId = mBundle.getInt("themeId");
                int boardId = mBundle.getInt("boardId");
                // boardId 0 with isHomeList set builds no URL here, because the subject URL is
                // built once the board response arrives. Every other case builds it now.
                if (boardId == 0) {
                    showTopView = mBundle.getBoolean("isHomeList");
                    if (!showTopView) {
                        initThemeOrBoardUrl(mActivity, boardId);
                    }
                } else {
                    initThemeOrBoardUrl(mActivity, boardId);
                }
            }
        }
        boardTab = (XTabLayout) rootView.findViewById(R.id.fragment_mainList_tab);
        Resources mResources = mActivity.getResources();
        // Tabs are filled here only when boardList survived from an earlier view; otherwise they
        // are filled after the board request answers.
        if (showTopView) {
            if (boardList != null) {
                initBoardTabValue(mActivity, mResources);
            }
        } else {
            // Without the top view, the tab bar and its AppBarLayout are detached and boardTab is
            // set to null. Later code tests boardTab for null to tell this case apart.
            AppBarLayout appBarLayout = (AppBarLayout) boardTab.getParent();
            appBarLayout.removeView(boardTab);
            rootView.removeView(appBarLayout);
            boardTab = null;
        }
        mWebView = (NestedScrollWebView) rootView.findViewById(R.id.fragment_mainList_webView);
        initMainListWebView();
        refreshBtn = (CustomRefreshButton) rootView.findViewById(R.id.fragment_mainList_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 996, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // With tabs but no boards yet, a retry requests the board list again; otherwise it
                // reloads the current webUrl.
                if (boardTab != null && boardList == null) {
                    mainListBoardService();
                } else {
                    loadMainListWebView();
                }
            }
        });
        // Both widgets sit around the middle of the visible area. For example, a 1920px screen
        // gives 960, and a home_top of 100 leaves 860. With navigationHeight 150 and a button
        // height of 80, the button's top margin is 860 - 150 - 40 = 670 and the bar's is 860 - 225
        // = 635.
        float viewCenterY = SystemConfiguration.getScreenHeight(mActivity) * 0.5f;
        viewCenterY -= mResources.getDimension(R.dimen.home_top);
        float btnHeight = mResources.getDimension(R.dimen.refreshBtn_height);
        CoordinatorLayout.LayoutParams btnParams = (CoordinatorLayout.LayoutParams) refreshBtn.getLayoutParams();
        btnParams.topMargin = (int) (viewCenterY - MainActivity.navigationHeight - btnHeight * 0.5f);
        mBar = (ProgressBar) rootView.findViewById(R.id.fragment_mainList_bar);
        CoordinatorLayout.LayoutParams barParams = (CoordinatorLayout.LayoutParams) mBar.getLayoutParams();
        barParams.topMargin = (int) (viewCenterY - MainActivity.navigationHeight * 1.5f);
        int bgColor = nightModel ? R.color.view_bg_n : R.color.view_bg_d;
        rootView.setBackgroundColor(mResources.getColor(bgColor));
        refreshBtn.refreshBtnNightModel(mBar);
        // Uses the same choice as the refresh button: fetch boards first for a tabbed theme that
        // has none, else load webUrl.
        if (showTopView && boardList == null) {
            mainListBoardService();
        } else {
            loadMainListWebView();
        }
        return rootView;
    }

    /**
     * Reports true to the host, the same value an upward scroll sends, so the bottom view starts
     * shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 978, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityCreated(savedInstanceState);
        if (mainListFragmentListener != null) {
            mainListFragmentListener.setHomeBottomViewState(true);
        }
    }

    /**
     * Cancels the board request only when the tab bar exists, since mainListBoardService is
     * reached only in that case.
     */
    @Override
    public void onDestroyView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 979, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroyView();
        if (boardTab != null) {
            Tools.cancelRequest(themeRequest);
        }
    }

    /**
     * Clears the WebView when the fragment is destroyed; any exception from clearing is swallowed
     * so teardown continues.
     */
    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 980, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        try {
            if (mWebView != null) Tools.clearWebView(mWebView);
        } catch (Exception ignored) {}
    }

    public int getSortStyle() {
        return sortStyle;
    }

    /**
     * Rewrites the order parameter on the assumption that the other of the two values is present.
     * Passing 2 turns &order=1 into &order=2, and passing 1 turns &order=2 into &order=1, followed
     * by a reload. Before webUrl exists it only stores the value, which onCreateView later
     * appends.
     */
    public void setSortStyle(int sortStyle) {
        if (PatchProxy.proxy(new Object[]{sortStyle}, this, changeQuickRedirect, false, 981, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.sortStyle = sortStyle;
        if (webUrl != null) {
            String oldStr = "&order=" + (sortStyle == 1 ? "2" : "1");
            String newStr = "&order=" + sortStyle;
            webUrl = webUrl.replaceAll(oldStr, newStr);
            loadMainListWebView();
        }
    }

    /**
     * Wires the WebView: long presses are consumed, page events reach this fragment through
     * CustomWebViewClient, JS prompts answer the read-topic query, and scroll direction goes to
     * the listener.
     */
    private void initMainListWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 982, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no default long-press handling
                // follows.
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{webView, url, message, defaultValue, result}, this, changeQuickRedirect, false, 997, new Class[]{WebView.class, String.class, String.class, String.class, JsPromptResult.class}, Boolean.TYPE);
                if (proxyResult.isSupported) {
                    return (Boolean) proxyResult.result;
                }
                // The page asks which topic ids were already read; the answer goes back through visitedFromApp()
                if (message != null && message.startsWith("js://ReadedTopic?")) {
                    String[] topicIdArr = message.substring(17).split(",");
                    CustomApplication mContext = CustomApplication.getInstance();
                    String returnStr = DatabaseHelper.getInstance(mContext).judgeTopicRead(topicIdArr);
                    // A null answer skips the callback. Either way the prompt is cancelled and
                    // true is returned, so the WebView shows no prompt dialog of its own.
                    if (returnStr != null) {
                        String jsStr = "visitedFromApp(" + returnStr + ")";
                        mWebView.evaluateJavascript(jsStr, null);
                    }
                    result.cancel();
                    return true;
                }
                // Any other prompt falls through to the default handling.
                return super.onJsPrompt(webView, url, message, defaultValue, result);
            }
        });
        mWebView.setOnScrollStatusListener(new NestedScrollWebView.OnScrollStatusListener() {
            @Override
            public void onScrollState(boolean up) {
                // The boolean is passed to PatchProxy as a byte, 1 for true and 0 for false, as in
                // the other boolean methods here.
                if (PatchProxy.proxy(new Object[]{up ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 998, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                if (mainListFragmentListener != null) {
                    // Scroll direction drives the host's bottom view: up passes true and down
                    // passes false.
                    mainListFragmentListener.setHomeBottomViewState(up);
                }
            }
        });
    }

    /**
     * Stores the flag even when detached, so a later onCreateView uses it; the views are restyled
     * only while an Activity is attached.
     */
    public void mainListNightModel(boolean nightModel) {
        if (PatchProxy.proxy(new Object[]{nightModel ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 983, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.nightModel = nightModel;
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        int bgColor = nightModel ? R.color.view_bg_n : R.color.view_bg_d;
        Resources mResources = mActivity.getResources();
        rootView.setBackgroundColor(mResources.getColor(bgColor));
        // Only the selected tab gets a new background, since unselected tabs use the same drawable
        // in both modes. Failures while reaching the tab's child view are ignored.
        if (boardList != null) {
            int drawable_s = nightModel ? R.drawable.shape_search_board_s_n : R.drawable.shape_search_board_s_d;
            try {
                LinearLayout boardTabLl = (LinearLayout) boardTab.getChildAt(0);
                int mPosition = boardTab.getSelectedTabPosition();
                boardTabLl.getChildAt(mPosition).setBackgroundResource(drawable_s);
            } catch (Exception ignored) {}
        }
        refreshBtn.refreshBtnNightModel(mBar);
        mWebView.nestedScrollWebViewNightModel(nightModel);
    }

    /**
     * Replaces webUrl and actStr entirely. boardId 0 gives the subject page for themeId, while any
     * other id gives the forum page for that board with tagId 0. The current sortStyle is then
     * appended, for example &order=1.
     */
    private void initThemeOrBoardUrl(Activity activity, int boardId) {
        if (PatchProxy.proxy(new Object[]{activity, Integer.valueOf(boardId)}, this, changeQuickRedirect, false, 984, new Class[]{Activity.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (boardId == 0) {
            actStr = "subject";
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("themeId", themeId);
            webUrl = RequestService.getWebUrlWithAct(activity, actStr, infoMap);
        } else {
            actStr = "forum";
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("boardId", boardId);
            infoMap.put("tagId", 0);
            webUrl = RequestService.getWebUrlWithAct(activity, actStr, infoMap);
        }
        webUrl += ("&order=" + sortStyle);
    }

    /**
     * Fetches the theme's boards. On a non-empty list it stores them, builds the tabs and loads
     * the subject page; every failure ends in webViewDidError with cause type 0 and a message.
     */
    private void mainListBoardService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 985, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Called with an empty URL only to hide the refresh button and show the progress bar while
        // the request runs.
        webStart("");
        RequestService mService = new RequestService(getActivity());
        Map<String, String> paramsMap = mService.boardOfThemeParams(themeId);
        themeRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 999, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                Activity mActivity = getActivity();
                String failMsg = null;
                if (ParseJsonData.parseResultCode(response)) {
                    List<BoardModel> returnList = ParseJsonData.parseBoardOfThemeData(response, themeId);
                    // An empty list is treated as a service error and leaves boardList null, so
                    // the refresh button requests the boards again.
                    if (returnList.size() != 0) {
                        boardList = returnList;
                        // When the Activity is gone the list is still kept, so a new view can
                        // build the tabs from it.
                        if (mActivity != null) {
                            initBoardTabValue(mActivity, mActivity.getResources());
                            initThemeOrBoardUrl(mActivity, 0);
                            loadMainListWebView();
                        }
                    } else {
                        if (mActivity != null) failMsg = mActivity.getString(R.string.volley_error_service);
                    }
                } else {
                    // With no message the generic service error is shown. SESSIONHASH_NOT_EXIST
                    // shows the expired text and opens login. A message for which noContainChinese
                    // returns true is replaced with the generic error, and any other message is
                    // shown as it is.
                    if (mActivity != null) {
                        failMsg = response.optString("message");
                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(mActivity, null);
                        } else {
                            if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                        }
                    }
                }
                // failMsg stays null on success and when the Activity is gone, so no error is
                // shown in either case.
                if (failMsg != null) {
                    webViewDidError(failMsg, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1000, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    String failMsg = VolleyErrorHelper.failMessage(mActivity, error);
                    webViewDidError(failMsg, 0);
                }
            }
        }, paramsMap);
        // The request is queued under the tag MainListFragment.
        CustomApplication.getInstance().addRequestQueue(themeRequest, "MainListFragment");
    }

    /**
     * Adds one unselected tab per board, giving each an 8dp left margin and the last one an extra
     * 8dp right margin. It marks the selectedPosition tab with the selected drawable, selects that
     * tab and shows the bar after 150 ms. The listener is attached last, so this selection does
     * not call onTabSelected or reload. Requires a non-null boardList and boardTab.
     */
    private void initBoardTabValue(Activity activity, Resources resources) {
        if (PatchProxy.proxy(new Object[]{activity, resources}, this, changeQuickRedirect, false, 986, new Class[]{Activity.class, Resources.class}, Void.TYPE).isSupported) {
            return;
        }
        int listSize = boardList.size();
        int leftMargin = SystemConfiguration.dip2px(activity, 8.0f);
        int drawable_n = R.drawable.shape_search_board_n;
        int drawable_s = nightModel ? R.drawable.shape_search_board_s_n : R.drawable.shape_search_board_s_d;
        LinearLayout boardTabLl = (LinearLayout) boardTab.getChildAt(0);
        for (int i=0; i<listSize; i++) {
            BoardModel boardModel = boardList.get(i);
            XTabLayout.Tab mTab = boardTab.newTab().setText(boardModel.getBoardName());
            boardTab.addTab(mTab, false);
            try {
                // Treats the i-th child of the tab strip as the view of the tab just added. If a
                // lookup or cast fails, only the styling of that tab is skipped.
                LinearLayout subView = (LinearLayout) boardTabLl.getChildAt(i);
                LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) subView.getLayoutParams();
                mParams.leftMargin = leftMargin;
                if (i == listSize - 1) {
                    mParams.rightMargin = leftMargin;
                }
                subView.setBackgroundResource(i == selectedPosition ? drawable_s : drawable_n);
            } catch (Exception ignored) {}
        }
        // Precondition: selectedPosition lies within the board list.
        boardTab.getTabAt(selectedPosition).select();
        boardTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1001, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                boardTab.setVisibility(View.VISIBLE);
            }
        }, 150L);
        boardTab.setOnTabSelectedListener(this);
    }

    public NestedScrollWebView getMainListWebView() {
        return mWebView;
    }

    /**
     * Must be set before onActivityCreated for the initial true state to reach the host.
     */
    public void setMainListFragmentListener(MainListFragmentListener mainListFragmentListener) {
        this.mainListFragmentListener = mainListFragmentListener;
    }

    /**
     * Switches the version parameter either way: true turns &v=27 into &v=23, and false turns
     * &v=23 into &v=27. If webUrl holds neither, it stays unchanged but still reloads while an
     * Activity is attached.
     */
    public void refreshMainList(boolean classic) {
        if (PatchProxy.proxy(new Object[]{classic ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 987, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (webUrl != null) {
            String oldStr, newStr;
            if (classic) {
                oldStr = "&v=27";
                newStr = "&v=23";
            } else {
                oldStr = "&v=23";
                newStr = "&v=27";
            }
            webUrl = webUrl.replaceAll(oldStr, newStr);
            if (getActivity() != null) {
                loadMainListWebView();
            }
        }
    }

    /**
     * Calls the page's removeBellFromApp script, and does nothing before the WebView has been
     * created.
     */
    public void removeWebViewRemindTips() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 988, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mWebView != null) {
            String jsStr = "removeBellFromApp()";
            mWebView.evaluateJavascript(jsStr, null);
        }
    }

    /**
     * Blanks the page first, then after Constant.DELAYMILLIS loads webUrl, or reports cause type 1
     * when there is no network. The delayed step checks the Activity again because the fragment
     * can be detached during the wait.
     */
    private void loadMainListWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 989, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1002, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                Activity mActivity = getActivity();
                if (mWebView != null && mActivity != null) {
                    if (SystemConfiguration.isNetworkAvailable(getActivity())) {
                        mWebView.loadUrl(webUrl);
                    } else {
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    /**
     * Highlights the new tab, then rebuilds webUrl from that board's id and reloads; a board id of
     * 0 would give the theme's subject page.
     */
    @Override
    public void onTabSelected(XTabLayout.Tab tab) {
        if (PatchProxy.proxy(new Object[]{tab}, this, changeQuickRedirect, false, 990, new Class[]{XTabLayout.Tab.class}, Void.TYPE).isSupported) {
            return;
        }
        selectedPosition = tab.getPosition();
        LinearLayout boardTabLl = (LinearLayout) boardTab.getChildAt(0);
        try {
            int i = nightModel ? R.drawable.shape_search_board_s_n : R.drawable.shape_search_board_s_d;
            boardTabLl.getChildAt(selectedPosition).setBackgroundResource(i);
        }catch (Exception ignored){}
        BoardModel boardModel = boardList.get(selectedPosition);
        initThemeOrBoardUrl(getActivity(), boardModel.getBoardId());
        loadMainListWebView();
    }

    /**
     * Restores the unselected drawable on the tab losing selection; the newly selected one is
     * styled in onTabSelected.
     */
    @Override
    public void onTabUnselected(XTabLayout.Tab tab) {
        if (PatchProxy.proxy(new Object[]{tab}, this, changeQuickRedirect, false, 991, new Class[]{XTabLayout.Tab.class}, Void.TYPE).isSupported) {
            return;
        }
        LinearLayout boardTabLl = (LinearLayout) boardTab.getChildAt(0);
        try {
            int mPosition = tab.getPosition();
            int drawable_n = R.drawable.shape_search_board_n;
            boardTabLl.getChildAt(mPosition).setBackgroundResource(drawable_n);
        } catch (Exception ignored) {}
    }

    /**
     * Reselecting the current tab does nothing, so no reload happens.
     */
    @Override
    public void onTabReselected(XTabLayout.Tab tab) {}

    /**
     * Returns true in every case. A URL containing actStr is left alone; any other URL is opened
     * through StartActivity.startSomeOneActivity while an Activity is attached.
     */
    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{isClick ? (byte) 1 : (byte) 0, url}, this, changeQuickRedirect, false, 992, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (url.contains(actStr)) {
            return true;
        } else {
            Activity mActivity = getActivity();
            if (mActivity != null) {
                StartActivity.startSomeOneActivity(mActivity, url, false, true);
            }
            return true;
        }
    }

    /**
     * Enters the loading state by hiding the refresh button and showing the bar; the visibility
     * checks skip changes that are already in place.
     */
    @Override
    public void webStart(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 993, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the bar; the refresh button keeps whatever visibility it had.
     */
    @Override
    public void webViewDidFinish(String url, String pageTitle) {
        if (PatchProxy.proxy(new Object[]{url, pageTitle}, this, changeQuickRedirect, false, 994, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bar and puts the error text on the refresh button. A given message always wins;
     * otherwise cause type 1 gives the no-network text, 3 the expired text, and anything else,
     * including 0, the generic service text.
     */
    @Override
    public void webViewDidError(String causeMessage, int causeType) {
        if (PatchProxy.proxy(new Object[]{causeMessage, Integer.valueOf(causeType)}, this, changeQuickRedirect, false, 995, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        String errorText;
        if (causeMessage != null) {
            errorText = causeMessage;
        } else {
            switch (causeType) {
                case 1:
                    errorText = getString(R.string.volley_error_internet);
                    break;
                case 3:
                    errorText = getString(R.string.volley_error_pastDue);
                    break;
                default:
                    errorText = getString(R.string.volley_error_service);
                    break;
            }
        }
        refreshBtn.setRefreshText(errorText);
    }
}
