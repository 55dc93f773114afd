/*
 * The main screen: it hosts a main content fragment and a slide-out menu fragment inside a drawer,
 * stacks welcome, privacy, guide and "more" overlays above them by fragment tag, and routes launch
 * URLs, theme and board changes, posting, payment and mini-program launches. Startup runs
 * onCreate, then initMainView, then mainNightModel, then a first home refresh, and, once privacy
 * is agreed, a delayed permission and update check. When the welcome fragment calls
 * closeWelcomeFragment, the drawer may unlock and the push prompt, ad and clipboard checks start.
 * Between onStart and onStop a Timer polls wave data every 45 s and injects it into the front
 * screen's WebView. Requests are tagged with this class's queue name or the shared ignore queue,
 * so finish can cancel them all.
 */
package com.galravia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.appupdate.UpdateManager;
import com.galravia.android.model.AdModel;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.android.ui.fragment.GuideFragment;
import com.galravia.android.ui.fragment.HomeMoreFragment;
import com.galravia.android.ui.fragment.MainFragment;
import com.galravia.android.ui.fragment.MainListFragment;
import com.galravia.android.ui.fragment.MenuFragment;
import com.galravia.android.ui.fragment.PrivacyFragment;
import com.galravia.android.ui.fragment.SelectThemeFragment;
import com.galravia.android.ui.fragment.WelcomeFragment;
import com.galravia.android.ui.topic.CommentDetailActivity;
import com.galravia.android.ui.topic.DebateActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.topic.PostTopicActivity;
import com.galravia.android.ui.topic.StoryCommentActivity;
import com.galravia.android.ui.wish.WishActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CheckPayDialog;
import com.galravia.android.widget.custom_dialog.MainAdDialog;
import com.galravia.android.widget.custom_dialog.OpenSystemPushDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request tag for work tied to this screen; finish cancels every pending request under it,
     * together with the shared ignore queue.
     */
    public static final String QueueName = "main_queue";
    private DrawerLayout mDrawerLayout;
    private ImmersionBar mImmersionBar;
    private RelativeLayout navLayout;

    private MenuFragment menuFragment;
    private MainFragment mainFragment;
    /**
     * Time in ms of the last back press that showed the exit hint; a second press within 2000 ms
     * of it finishes the activity.
     */
    private long clickTime;

    /**
     * Used only while the welcome fragment is showing, to delay the start of wave polling by 8 s;
     * manageWaveTimer(false) removes the pending runnable and drops the handler.
     */
    private Handler waveHandler;
    private Runnable waveRunnable;
    /**
     * Both are non-null exactly while polling runs; manageWaveTimer checks waveTimer for null so a
     * repeated start never creates a second timer.
     */
    private Timer waveTimer;
    private TimerTask waveTimerTask;
    /**
     * Most recent wave request; each poll cancels it before queuing a new one, so a slow older
     * response is not delivered after a newer request is sent.
     */
    private JsonArrayRequest waveRequest;
    /**
     * Trade id of the last payment handed to WeChat; it is cleared on logout, by cancelPayService
     * and at the end of checkPayResult, so each payment is checked at most once.
     */
    private String lastTradeId;
    private CustomToast mToast;
    /**
     * Holds either the phone-authentication request or the board-name request; boardNameService
     * cancels whatever it holds before replacing it, and cancelMainRequest cancels whichever is
     * pending.
     */
    private CustomRequest authRequest;
    private CustomRequest payRequest;
    /**
     * Payment-check dialog; any previous one is dismissed and dropped before a new one is shown,
     * and cancelMainRequest does the same.
     */
    private CheckPayDialog checkPayDialog;
    /**
     * Pending board-to-theme lookup; appointThemeAndBoard cancels it before sending another, so
     * only the latest board choice can change the home page.
     */
    private CustomRequest themeIdRequest;
    /**
     * navigationHeight is applied to the top bar's layout height in initMainView, so it must
     * already hold its value when this activity is created.
     */
    public static int statusHeight;
    public static int navigationHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CustomApplication mApplication = CustomApplication.getInstance();
        // Every tracked activity other than this instance is finished, leaving this as the only
        // screen when it starts.
        List<Activity> activityList = mApplication.getActivities();
        /*
         * 关闭其它未销毁的Activity
         * */
        for (Activity mActivity : activityList) {
            if (!mActivity.equals(this)) {
                mActivity.finish();
            }
        }
        /*
         * 保存uuId
         * */
        ConfigurationManager cManager = new ConfigurationManager(this);
        cManager.manageUUId(true);
        /*
         * 判断是否显示广告，如果用户从桌面小部件或通知栏启动就不显示广告！
         * */
        boolean downFullAd = false;
        // The stored privacy agreement gates launch routing, the full-screen ad and the permission
        // and update check; until it is given, downFullAd stays false and the privacy fragment is
        // added instead.
        boolean agreePrivacy = cManager.manageAgreePrivacy(false);
        if (agreePrivacy) {
            /*
             * 判断是否需要跳转其它界面(比如从通知栏启动并且携带了url)
             * */
            Intent mIntent = getIntent();
            // On a MAIN launch the URL comes from the "pushUrl" extra, falling back to
            // "widgetUrl"; on a VIEW launch it is the intent's data string; any other action
            // leaves it null.
            String mAction = mIntent.getAction();
            String mUrl = null;
            if (Intent.ACTION_MAIN.equals(mAction)) {
                mUrl = mIntent.getStringExtra("pushUrl");
                if (mUrl == null) {
                    mUrl = mIntent.getStringExtra("widgetUrl");
                }
            } else if (Intent.ACTION_VIEW.equals(mAction)) {
                mUrl = mIntent.getDataString();
            }
            // The full-screen ad is wanted only when there is no URL to open: a plain launcher
            // start gives null and so true, while a start carrying a pushUrl gives false.
            downFullAd = TextUtils.isEmpty(mUrl);

            if (!TextUtils.isEmpty(mUrl)) {
                // 延迟跳转
                final String targetUrl = mUrl;
                // Posting the jump 500 ms later means it runs only after the rest of onCreate,
                // including initMainView and the first home refresh, has completed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        StartActivity.startSomeOneActivity(MainActivity.this, targetUrl, false, true);
                    }

                }, 500); // 延迟0.5s
            }
            /*
             * 小米Android 8.0不显示启动广告
             * */
            String manufacturer = Build.MANUFACTURER;
            // One manufacturer running release "8.0" never gets the launch ad; the manufacturer
            // matches in any letter case, but the release must equal "8.0" exactly, so "8.0.1"
            // still shows it.
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi")) {
                String systemVersion = Build.VERSION.RELEASE;
                if (!TextUtils.isEmpty(systemVersion) && systemVersion.equals("8.0")) {
                    downFullAd = false;// 取消显示启动广告
                }
            }
        }
        /*
         * GUI控件初始化
         * */
        initMainView(downFullAd, agreePrivacy, cManager);
        /*
         * 主题设置
         * */
        mainNightModel(false);
        /*
         * 刷新主页
         * */
        mainFragment.updateMainFragment(new int[]{0});
        // mainNightModel and updateMainFragment above depend on initMainView having created
        // mImmersionBar and found mainFragment, so that order must stay; the permission and update
        // step then runs only for users who have agreed.
        if (agreePrivacy) {
            userAgreePrivacy(cManager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        /*
         * 波浪数据开始轮询(欢迎页显示时延迟8s开始)
         * */
        Fragment welcomeFragment = getFragmentManager().findFragmentByTag("WelcomeFragment");
        // Without a welcome fragment polling starts at once; with one, the start is delayed, e.g.
        // the first wave request goes out about 8.5 s after onStart (8000 ms here plus the timer's
        // 500 ms initial delay).
        if (welcomeFragment == null) {
            manageWaveTimer(true);
        } else {
            // A new handler on each onStart; if onStop arrives within the 8 s,
            // manageWaveTimer(false) removes this runnable and polling never begins.
            waveHandler = new Handler();
            waveRunnable = new Runnable() {

                @Override
                public void run() {
                    manageWaveTimer(true);
                }

            };
            waveHandler.postDelayed(waveRunnable, 8000);
        }
        /*
         * 热搜词接口
         * */
        mainPopularService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session timing, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        /*
         * 取消’选择主题‘和’更多布局‘
         * */
        removeSelectThemeFragment(false);
        // Both overlays are removed without animation when the screen is paused, so they are gone
        // when it comes back.
        removeHomeMoreFragment(false);
    }

    @Override
    public void onStop() {
        // Polling runs only while the screen is visible; onStart starts it again.
        super.onStop();
        /*
         * 波浪数据停止轮询
         * */
        manageWaveTimer(false);
    }

    @Override
    public void finish() {
        // Cleanup runs here as well as in onStop, so a finish from onBackPressed also stops
        // polling; a second stop is harmless because manageWaveTimer(false) checks each field for
        // null first.
        super.finish();
        /*
         * 波浪数据停止轮询
         * */
        manageWaveTimer(false);
        /*
         * 关闭MobclickAgent服务
         * */
        MobclickAgent.onKillProcess(getBaseContext());
        /*
         * 1.取消服务联网
         * 2.取消忽略线程队列的服务请求
         * */
        CustomApplication mApplication = CustomApplication.getInstance();
        // Cancels this screen's queue, the shared ignore queue (ads, payments, wave and hot-word
        // requests) and the push-binding tag that refreshLogInState also cancels on logout.
        mApplication.cancelPendingRequests(MainActivity.QueueName);
        mApplication.cancelPendingRequests(Constant.IGNORE_QUEUE);
        mApplication.cancelPendingRequests("pushBindingUserRequest");
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * The menu button is a drawee whose placeholder is the avatar image chosen in mainNightModel;
     * the view is looked up on each call, not cached.
     */
    public SimpleDraweeView getMenuBtn() {
        return findViewById(R.id.main_menu);
    }

    public View getMsgTipsView() {
        return findViewById(R.id.main_msgTips);
    }

    public CustomToast getToast() {
        return mToast;
    }

    /**
     * initMainView:(GUI控件初始化). <br/>
     *
     * @param downFullAd    表示是否需要下载广告
     * @param agreePrivacy  表示用户是否同意《隐私政策》
     * @param configManager 偏好设置管理
     */
    private void initMainView(boolean downFullAd, boolean agreePrivacy, ConfigurationManager configManager) {
        /*
         * 设置状态栏
         * */
        mImmersionBar = ImmersionBar.with(this);
        /*
         * 顶部导航栏
         * */
        navLayout = findViewById(R.id.main_nav);
        // The cast requires the bar's parent to be a RelativeLayout; its height is taken from the
        // static navigationHeight.
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.height = navigationHeight;
        findViewById(R.id.main_menu).setOnClickListener(this);
        findViewById(R.id.main_search).setOnClickListener(this);
        findViewById(R.id.main_more).setOnClickListener(this);

        /*
         * 滑动菜单
         * */
        mDrawerLayout = findViewById(R.id.mainDrawer);
        // The drawer starts closed and locked closed; only closeWelcomeFragment asks to unlock it,
        // and that request is refused while the privacy or guide overlay is showing.
        mDrawerLayout.closeDrawer(Gravity.START);
        manageDrawerLayoutState(true);

        FragmentManager fManager = getFragmentManager();
        // Both fragments are declared in the layout, so they exist right after setContentView and
        // are found by id, unlike the overlays below, which are added and later found by tag.
        mainFragment = (MainFragment) fManager.findFragmentById(R.id.fragment_main);
        menuFragment = (MenuFragment) fManager.findFragmentById(R.id.fragment_menu);

        /*
         * 添加引导层
         * */
        if (!configManager.manageGuideHomeMore()) {
            // The guide overlay is added only until the stored guide flag is set; its variant is
            // passed as the "guideType" argument.
            GuideFragment guideFragment = new GuideFragment();
            Bundle mBundle = new Bundle();
            mBundle.putInt("guideType", 2);
            guideFragment.setArguments(mBundle);

            FragmentTransaction guideTransaction = fManager.beginTransaction();
            guideTransaction.add(R.id.main_layout, guideFragment, "GuideFragment");
            // commitAllowingStateLoss lets the add go through even after state has been saved; the
            // "GuideFragment" tag is what manageDrawerLayoutState and onBackPressed look up.
            guideTransaction.commitAllowingStateLoss();
        }

        /*
         * 添加”隐私政策“和欢迎页
         * */
        if (!agreePrivacy) {
            // Looking up the tag first keeps a fragment that the system restored after recreation
            // from being added a second time.
            Fragment privacyFragment = fManager.findFragmentByTag("PrivacyFragment");
            if (privacyFragment == null) {
                privacyFragment = new PrivacyFragment();
                FragmentTransaction privacyTransaction = fManager.beginTransaction();
                privacyTransaction.add(R.id.main_layout, privacyFragment, "PrivacyFragment");
                privacyTransaction.commitAllowingStateLoss();
            }
        }
        Fragment welcomeFragment = fManager.findFragmentByTag("WelcomeFragment");
        // Same tag check for the welcome page, which receives downFullAd as its argument; it is
        // added after the privacy fragment, so its view is the later child of main_layout and sits
        // above it.
        if (welcomeFragment == null) {
            welcomeFragment = new WelcomeFragment();
            Bundle welcomeBundle = new Bundle();
            welcomeBundle.putBoolean("downFullAd", downFullAd);
            welcomeFragment.setArguments(welcomeBundle);
            FragmentTransaction welcomeTransaction = fManager.beginTransaction();
            welcomeTransaction.add(R.id.main_layout, welcomeFragment, "WelcomeFragment");
            welcomeTransaction.commitAllowingStateLoss();
        }
        /*
         * 提示框
         * */
        mToast = findViewById(R.id.main_toast);
        RelativeLayout.LayoutParams toastParams = (RelativeLayout.LayoutParams) mToast.getLayoutParams();
        // The toast sits 35% of the view height down, truncated to whole pixels, e.g. 0.35 × 2000
        // px gives a 700 px top margin.
        toastParams.topMargin = (int) (0.35f * SystemConfiguration.getViewHeight(this));
    }

    /**
     * mainNightModel:(配置白天/夜晚模式). <br/>
     *
     * @param updateFragments 是否需要更新子Fragments
     */
    public void mainNightModel(boolean updateFragments) {
        // The mode is read once and every view below is given its day or night resource to match;
        // onCreate passes false, while true also repaints the main and menu fragments.
        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        boolean nightModel = nightModelUtil.isNightModel();
        /*
         * 设置状态栏
         * */
        mImmersionBar.statusBarDarkFont(!nightModel);
        if (!ImmersionBar.hasNavigationBar(this)) {
            int navColor = nightModel ? R.color.item_normal_n : R.color.item_press_d;
            mImmersionBar.navigationBarColor(navColor);
        }
        // init() applies the status-bar font and navigation-bar colour queued above, so it has to
        // come after them.
        mImmersionBar.init();
        /*
         * 顶部导航栏
         * */
        nightModelUtil.backgroundColor(navLayout, R.color.nav_bg_d, R.color.nav_bg_n);
        ImageView menuIv = findViewById(R.id.main_menu_iv);
        nightModelUtil.backgroundDrawable(menuIv, R.mipmap.menu_guide_d, R.mipmap.menu_guide_n);
        SimpleDraweeView menuBtn = findViewById(R.id.main_menu);
        // Only the drawee's placeholder is swapped, so an avatar that has already loaded keeps
        // showing and just the fallback image follows the mode.
        int avatarRes = nightModel ? R.mipmap.main_avatar_n : R.mipmap.main_avatar_d;
        GenericDraweeHierarchy mHierarchy = menuBtn.getHierarchy();
        mHierarchy.setPlaceholderImage(getDrawable(avatarRes));

        ImageButton moreBtn = findViewById(R.id.main_more);
        nightModelUtil.backgroundDrawable(moreBtn, R.mipmap.main_more_d, R.mipmap.main_more_n);

        Button searchBtn = findViewById(R.id.main_search);
        nightModelUtil.backgroundDrawable(searchBtn, R.drawable.shape_main_search_d, R.drawable.shape_main_search_n);
        nightModelUtil.textColor(searchBtn, R.color.color_c6, R.color.color_9);
        nightModelUtil.setCompoundDrawables(searchBtn, R.mipmap.main_search_d, R.mipmap.main_search_d, 3);
        /*
         * 更新子Fragments
         * */
        if (updateFragments) {
            // The main fragment is told to repaint with the shared NightModelUtil instance, and
            // the menu fragment repaints from the same instance.
            mainFragment.mainFragmentNightModel(nightModelUtil, true);
            menuFragment.menuNightModel(nightModelUtil);
        }
    }

    /**
     * userAgreePrivacy:(用户同意《隐私政策》). <br/>
     *
     * @param configManager 偏好设置管理
     */
    public void userAgreePrivacy(final ConfigurationManager configManager) {
        // The work is posted on the drawer view to run 1 s later: the permission request happens
        // only when managePermissionHint allows it, and the silent update check only when
        // write-storage permission is already granted.
        final PermissionUtils permissionUtils = new PermissionUtils(this);
        /*
         * 延迟1s请求权限并检测更新
         * */
        mDrawerLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                /*
                 * 动态权限请求
                 * */
                if (configManager.managePermissionHint()) {
                    // The grant results arrive in onRequestPermissionsResult, which runs the same
                    // update check if storage access is granted there.
                    permissionUtils.mainActivityRequestPermissions();
                }
                /*
                 * App版本检测更新
                 * */
                if (permissionUtils.checkWriteSDCardPermissions()) {
                    // The update manager reports through this screen's toast.
                    UpdateManager updateManager = new UpdateManager(MainActivity.this, mToast);
                    updateManager.mainSilenceUpdateApp();
                }
            }

        }, 1000);
    }

    /**
     * closeWelcomeFragment:(关闭WelcomeFragment). <br/>
     *
     * @param targetUrl 要跳转的目标路径，可为null
     */
    public void closeWelcomeFragment(String targetUrl) {
        // Asks to unlock the drawer; manageDrawerLayoutState keeps it locked while the privacy or
        // guide overlay is showing.
        manageDrawerLayoutState(false);
        final FragmentManager fManager = getFragmentManager();
        // The target screen is opened straight away, before the welcome page starts fading.
        if (targetUrl != null) StartActivity.startSomeOneActivity(this, targetUrl, false, true);
        final Fragment welcomeFragment = fManager.findFragmentByTag("WelcomeFragment");
        if (welcomeFragment != null) {
            final View mView = welcomeFragment.getView();
            // An AlphaAnimation already attached to the view means a fade is in progress, so a
            // repeated call does not restart it or register a second removal.
            if (mView != null && !(mView.getAnimation() instanceof AlphaAnimation)) {
                final AlphaAnimation mAnimation = new AlphaAnimation(1f, 0f);
                // setFillAfter keeps the view fully transparent after the fade until the removal
                // transaction below runs.
                mAnimation.setFillAfter(true);
                // With no target the page fades over 250 ms; with a target it waits 1000 ms and
                // then fades over 150 ms, so it is gone 1150 ms after the call.
                if (targetUrl == null) {
                    mAnimation.setDuration(250);
                } else {
                    mAnimation.setDuration(150);
                    mAnimation.setStartOffset(1000);
                }
                mView.startAnimation(mAnimation);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        /*
                         * 此处不做处理
                         * */
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 动画结束后移除欢迎页
                        FragmentTransaction mTransaction = fManager.beginTransaction();
                        // The removal uses the fragment captured before the fade, not a new lookup
                        // by tag.
                        mTransaction.remove(welcomeFragment);
                        mTransaction.commitAllowingStateLoss();
                        // 延迟0.3s，如果没有显示隐私政策就继续后续操作
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 300 ms after removal, the push prompt, ad and clipboard check
                                // run only if no fragment tagged PrivacyFragment is attached, so
                                // none of them appear while the privacy page is still in the
                                // stack.
                                Fragment privacyFragment = fManager.findFragmentByTag("PrivacyFragment");
                                if (privacyFragment == null) {
                                    // 打开消息开关(如果没有打开)
                                    openSystemPush();
                                    // 启动广告服务
                                    mainAdService();
                                    // 判断粘贴板内容
                                    StartActivity mActivity = new StartActivity();
                                    mActivity.judgePasteContent();
                                }
                            }

                        }, 300);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        /*
                         * 此处不做处理
                         * */
                    }

                });
            }
        }
    }

    /**
     * openSystemPush:(打开消息开关). <br/>
     */
    private void openSystemPush() {
        /*
         * 判断用户是否打开了通知管理
         * */
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // The prompt needs two things: notifications turned off for the app, and the stored
        // setting returned by manageSystemPush allowing a dialog.
        if (!manager.areNotificationsEnabled()) {
            /*
             * 读取通知管理配置，判断是否需要弹框
             * */
            ConfigurationManager cManager = new ConfigurationManager(this);
            boolean isDialog = cManager.manageSystemPush();
            if (isDialog) {
                OpenSystemPushDialog mDialog = new OpenSystemPushDialog(this);
                mDialog.show();
            }
        }
    }

    /**
     * mainAdService:(主页广告服务). <br/>
     */
    private void mainAdService() {
        RequestService mService = new RequestService(this);
        // Ad parameters are built with a null argument; the response is used only after
        // parseResultCode accepts it.
        Map<String, String> paramsMap = mService.mainAdParams(null);
        CustomRequest mRequest = new CustomRequest("https://api.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                /*
                 * 这里判断返回的数据是否错误
                 * */
                boolean isSuccess = ParseJsonData.parseResultCode(response);
                if (!isSuccess) return;
                ParseJsonData mJsonData = new ParseJsonData();
                final AdModel adModel = mJsonData.parseMainAd(response);
                // A response that holds no ad model ends here with nothing shown.
                if (adModel == null) return;
                Uri imgUri = Uri.parse(adModel.getAdImageUrl());
                /*
                 * 广告位图片
                 * */
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imgUri).build();
                // Inside this listener `this` is the listener object, passed as the caller
                // context; the subscriber runs on the UI thread, shows the ad dialog only when a
                // bitmap was decoded, and ignores failures.
                Fresco.getImagePipeline()
                        .fetchDecodedImage(imageRequest, this)
                        .subscribe(new BaseBitmapDataSubscriber() {

                            @Override
                            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                if (bitmap != null) {
                                    new MainAdDialog(MainActivity.this, bitmap, adModel.getAdId(), adModel.getAdUrl()).show();
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            }

                        }, UiThreadImmediateExecutorService.getInstance());
            }

        }, null, paramsMap);
        // Queued on the shared ignore queue, so finish cancels it if it is still pending.
        CustomApplication.getInstance().addRequestQueue(mRequest, Constant.IGNORE_QUEUE);
    }

    /**
     * manageDrawerLayoutState:(滑动菜单lock状态). <br/>
     *
     * @param lock 是否锁定
     */
    public void manageDrawerLayoutState(boolean lock) {
        // Locking always applies; unlocking is refused while either overlay reports isShow, e.g.
        // if the welcome page closes while the privacy page is up, the drawer stays locked closed.
        if (!lock) {
            FragmentManager fManager = getFragmentManager();
            Fragment mFragment = fManager.findFragmentByTag("PrivacyFragment");
            if (mFragment != null) {
                boolean isShow = ((PrivacyFragment) mFragment).isShow();
                if (isShow) {
                    return;
                }
            }
            mFragment = fManager.findFragmentByTag("GuideFragment");
            if (mFragment != null) {
                boolean isShow = ((GuideFragment) mFragment).isShow();
                if (isShow) {
                    return;
                }
            }
        }
        // Locked mode keeps the drawer closed and blocks swipe-open; unlocked restores normal
        // swiping.
        int lockMode = lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
        mDrawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * refreshLogInState:(刷新登录状态). <br/>
     *
     * @param isLogIn 是否已经登录
     */
    public void refreshLogInState(boolean isLogIn) {
        /*
         * 关闭滑动菜单
         * */
        mDrawerLayout.closeDrawer(Gravity.START, false);
        /*
         * 登录后绑定推送用户
         * */
        if (isLogIn) {
            // On login the push user is bound; on logout the pending binding request is cancelled
            // and lastTradeId cleared, so checkPayResult shows nothing for a user who has logged
            // out.
            SpecificRequest sRequest = new SpecificRequest(this, null);
            sRequest.pushBindingUser();
        } else {
            /*
             * 取消绑定推送用户
             * */
            CustomApplication.getInstance().cancelPendingRequests("pushBindingUserRequest");
            /*
             * 取消交易
             * */
            lastTradeId = null;
        }
        /*
         * 延迟0.35s刷新菜单栏数据
         * */
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                /*
                 * 用户信息获取
                 * */
                menuFragment.menuRefreshLogInState(null);
                /*
                 * 刷新用户心愿
                 * */
                mainFragment.wishInfoService();
                // After 350 ms the menu and wish info refresh, and the home content reloads with
                // {0}, the array onCreate starts with, only when the current theme id is 0.
                if (mainFragment.getThemeId() == 0) {
                    mainFragment.updateMainFragment(new int[]{0});
                }
            }

        }, 350);
    }

    /**
     * appointThemeAndBoard:(改变主题和板块). <br/>
     *
     * @param themeAndBoard 主题和板块
     */
    public void appointThemeAndBoard(final int[] themeAndBoard) {
        // The board id is the second element when present: {7} or {7, 0} validates theme 7
        // directly, while {0, 42} first asks the server for board 42's theme and then validates
        // {returnedTheme, 42}, ignoring the first element.
        int mBoardId = 0;
        if (themeAndBoard.length > 1) {
            mBoardId = themeAndBoard[1];
        }
        if (mBoardId == 0) {
            validateTheme(themeAndBoard);
        } else {
            /*
             * 取消上一个“获取主题ID”接口请求
             * */
            Tools.cancelRequest(themeIdRequest);
            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.getThemeIdParams(mBoardId);
            final int boardId = mBoardId;
            themeIdRequest = new CustomRequest("https://api.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    /*
                     * 这里判断返回的数据是否错误
                     * */
                    boolean isSuccess = ParseJsonData.parseResultCode(response);
                    if (!isSuccess) return;
                    ParseJsonData mJsonData = new ParseJsonData();
                    int returnThemeId = mJsonData.parseThemeId(response);
                    // A theme id of 0 from the server is dropped, so the page stays as it is.
                    if (returnThemeId != 0) validateTheme(new int[]{returnThemeId, boardId});
                }

            }, null, paramsMap);
            CustomApplication.getInstance().addRequestQueueWithTimeOut(themeIdRequest, MainActivity.QueueName, 3);
        }
    }

    /**
     * validateTheme:(判断主题是否有效). <br/>
     *
     * @param themeAndBoard 主题和板块
     */
    private void validateTheme(int[] themeAndBoard) {
        // Theme 0 is always accepted; any other id needs an entry in themeNames that starts with
        // "<id>#", e.g. 12 matches "12#…" but not "123#…" because of the '#'.
        int themeId = themeAndBoard[0];
        boolean isValid = (themeId == 0);
        if (!isValid) {
            String mThemeIdStr = themeId + "#";
            String[] themeArr = getResources().getStringArray(R.array.themeNames);
            for (String themeStr : themeArr) {
                if (themeStr.startsWith(mThemeIdStr)) {
                    isValid = true;
                    break;
                }
            }
        }
        // A valid choice closes the drawer, reloads the main fragment with the whole array and
        // finishes every activity that is not a MainActivity, returning the user here; an invalid
        // one changes nothing.
        if (isValid) {
            /*
             * 关闭滑动菜单
             * */
            mDrawerLayout.closeDrawer(Gravity.START, false);
            /*
             * 刷新主页Fragment
             * */
            mainFragment.updateMainFragment(themeAndBoard);
            CustomApplication mApplication = CustomApplication.getInstance();
            List<Activity> activityList = mApplication.getActivities();
            /*
             * 关闭其它未销毁的Activity
             * */
            for (Activity mActivity : activityList) {
                if (!(mActivity instanceof MainActivity)) {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * removeSelectThemeFragment:(移除’选择主题‘页). <br/>
     *
     * @param animation 是否需要动画
     */
    private boolean removeSelectThemeFragment(boolean animation) {
        // Returns true when a fragment tagged SelectThemeFragment exists: with animation it is
        // asked to animate out through selectThemeState(true), otherwise removeSelectThemeView
        // removes it at once; onBackPressed treats true as a consumed press.
        FragmentManager fManager = getFragmentManager();
        Fragment mFragment = fManager.findFragmentByTag("SelectThemeFragment");
        if (mFragment != null) {
            if (animation) {
                ((SelectThemeFragment) mFragment).selectThemeState(true);
            } else {
                ((SelectThemeFragment) mFragment).removeSelectThemeView();
            }
            return true;
        }
        return false;
    }

    /**
     * removeHomeMoreFragment:(移除’更多主页布局‘页). <br/>
     *
     * @param animation 是否需要动画
     */
    private boolean removeHomeMoreFragment(boolean animation) {
        // Same as removeSelectThemeFragment for the "more" page; in onBackPressed the || stops
        // early, so while the theme page is open one press leaves this page alone.
        FragmentManager fManager = getFragmentManager();
        Fragment mFragment = fManager.findFragmentByTag("HomeMoreFragment");
        if (mFragment != null) {
            if (animation) {
                ((HomeMoreFragment) mFragment).homeMoreState(true);
            } else {
                ((HomeMoreFragment) mFragment).removeHomeMoreView();
            }
            return true;
        }
        return false;
    }

    /**
     * startPostTopicActivityWithInfo:(跳转到’发表主题页面‘). <br/>
     *
     * @param mBoardModel 板块模型数据
     * @param viewType    视图类型
     */
    private void startPostTopicActivityWithInfo(final BoardModel mBoardModel, int viewType) {
        // Three outcomes: a board with id ≥ 1 and a name opens the editor; id ≥ 1 without a name
        // first fetches the name; null or id < 1 is swapped for the default board 13 with a fixed
        // name, which already has a name, so the retry goes one level deep at most.
        if (mBoardModel != null && mBoardModel.getBoardId() >= 1) {
            if (mBoardModel.getBoardName() == null) {
                /*
                 * 板块名称获取
                 * */
                boardNameService(mBoardModel, viewType);
                return;
            }
        } else {
            /*
             * 没有有效板块时默认为板块“老干部闲聊”
             * */
            BoardModel boardModel = new BoardModel();
            boardModel.setBoardId(13);
            boardModel.setBoardName("老干部闲聊");
            startPostTopicActivityWithInfo(boardModel, viewType);
            return;
        }
        Intent mIntent;
        // viewType 5 opens DebateActivity without a viewType extra; any other value opens
        // PostTopicActivity and passes viewType along.
        if (viewType == 5) {
            mIntent = new Intent(this, DebateActivity.class);
        } else {
            mIntent = new Intent(this, PostTopicActivity.class);
            mIntent.putExtra("viewType", viewType);
        }
        mIntent.putExtra("boardModel", mBoardModel);
        startActivity(mIntent);
    }

    /**
     * startPostTopicActivity:(跳转到’发表主题页面‘). <br/>
     *
     * @param mBoardModel 板块模型数据
     * @param viewType    视图类型
     */
    public void startPostTopicActivity(final BoardModel mBoardModel, final int viewType) {
        /*
         * 手机认证检测
         * */
        SpecificRequest sRequest = new SpecificRequest(this, MainActivity.QueueName);
        // Posting needs a passed phone authentication first; the previous request is handed in and
        // the returned one stored, so cancelMainRequest can cancel it. Success continues to the
        // editor, failure shows the message as a toast.
        authRequest = sRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {

            @Override
            public void specificRequestSuccess(Object data) {
                startPostTopicActivityWithInfo(mBoardModel, viewType);
            }

            @Override
            public void specificRequestFail(String message) {
                Tools mTools = new Tools();
                mTools.showSystemToast(message);
            }

        });
    }

    /**
     * cancelMainRequest:(取消主页请求). <br/>
     */
    public void cancelMainRequest() {
        // Cancels the auth or board-name request, then the pay request, which also clears
        // lastTradeId, and finally dismisses any payment-check dialog.
        Tools.cancelRequest(authRequest);
        /*
         * 取消支付请求
         * */
        cancelPayService();
        /*
         * 取消交易
         * */
        if (checkPayDialog != null) {
            if (checkPayDialog.isShowing()) {
                checkPayDialog.dismiss();
            }
            checkPayDialog = null;
        }
    }

    /**
     * boardNameService:(板块名称查询). <br/>
     *
     * @param mBoardModel 板块模型数据
     * @param viewType    视图类型
     */
    private void boardNameService(final BoardModel mBoardModel, final int viewType) {
        // Uses the same slot as phone authentication, so starting this lookup cancels a pending
        // authentication and the other way round through cancelMainRequest.
        Tools.cancelRequest(authRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.boardNameParams(mBoardModel.getBoardId());
        authRequest = new CustomRequest("https://api.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                /*
                 * 判断返回的数据是否错误
                 * */
                boolean isSuccess = ParseJsonData.parseResultCode(response);
                // A bad result code, a missing name and a network error all fall back to
                // startPostTopicActivityWithInfo(null, …), which opens the editor on the default
                // board, so unless cancelled the user always reaches the editor.
                if (isSuccess) {
                    ParseJsonData mJsonData = new ParseJsonData();
                    String mBoardName = mJsonData.parseBoardName(response);
                    if (mBoardName != null) {
                        mBoardModel.setBoardName(mBoardName);
                        startPostTopicActivityWithInfo(mBoardModel, viewType);
                    } else {
                        startPostTopicActivityWithInfo(null, viewType);
                    }
                } else {
                    startPostTopicActivityWithInfo(null, viewType);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                startPostTopicActivityWithInfo(null, viewType);
            }

        }, paramsMap);
        CustomApplication.getInstance().addRequestQueueWithTimeOut(authRequest, MainActivity.QueueName, 5);
    }

    /**
     * manageWaveTimer:(管理投放波浪定时器).
     */
    private void manageWaveTimer(boolean isStart) {
        if (isStart) {
            // A repeated start while running does nothing; the task first fires after 500 ms and
            // then every 45 000 ms, on the Timer's own background thread, so waveDataService is
            // entered off the main thread.
            if (waveTimer == null) {
                waveTimer = new Timer();
                waveTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        waveDataService();
                    }

                };
                waveTimer.schedule(waveTimerTask, 500, 45 * 1000);
            }
        } else {
            if (waveTimer != null) {
                // Both task and timer are cancelled and dropped, because a cancelled Timer cannot
                // schedule again and the next start must build a new one; the delayed start posted
                // in onStart is removed as well.
                waveTimerTask.cancel();
                waveTimerTask = null;
                waveTimer.cancel();
                waveTimer.purge();
                waveTimer = null;
            }
            if (waveHandler != null) {
                waveHandler.removeCallbacks(waveRunnable);
                waveHandler = null;
            }
        }
    }


    /**
     * waveDataService:(投放波浪数据). <br/>
     */
    public void waveDataService() {
        // Only one wave request is kept in flight: the previous one is cancelled before the next
        // is built.
        if (waveRequest != null) {
            waveRequest.cancel();
        }
        RequestService mService = new RequestService(this);
        String paramsUrl = mService.waveDataParams();
        waveRequest = new JsonArrayRequest(paramsUrl, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // An empty array is ignored; any content is shown only on the screen currently in
                // front, as returned by assignActivity(1).
                if (response.length() > 0) {
                    CustomApplication mApplication = CustomApplication.getInstance();
                    Activity topActivity = mApplication.assignActivity(1);
                    /*
                     * 判断页面是否需要显示
                     * */
                    boolean isShow = false;
                    // Only these screen types display the wave data; any other screen in front
                    // drops it.
                    if (topActivity instanceof MainActivity ||
                            topActivity instanceof DetailActivity ||
                            topActivity instanceof CommentDetailActivity ||
                            topActivity instanceof WishActivity ||
                            topActivity instanceof StoryCommentActivity ||
                            topActivity instanceof DiscussDetailActivity ||
                            topActivity instanceof SearchTopicActivity ||
                            topActivity instanceof CustomListActivity ||
                            topActivity instanceof TagListActivity) {
                        isShow = true;
                    }
                    if (isShow) {
                        WebView mWebView = null;
                        // This screen's WebView comes from mainFragment; the others are cast to
                        // BaseActivity to get theirs, so every listed type other than MainActivity
                        // must extend BaseActivity for the cast to succeed.
                        if (topActivity instanceof MainActivity) {
                            mWebView = mainFragment.getMainWebView();
                        } else {
                            mWebView = ((BaseActivity) topActivity).getActivityWebView();
                        }
                        if (mWebView != null) {
                            String urlStr = mWebView.getUrl();
                            // Pages that have not loaded, or that show about:blank, are skipped,
                            // since no page script is there to receive the call.
                            if (!TextUtils.isEmpty(urlStr) && !urlStr.equals("about:blank")) {
                                // 以转义后的字符串字面量传入，防止数据中的引号破坏脚本
                                String jsStr = "showfloat(" + JSONObject.quote(response.toString()) + ")";
                                // quote turns the whole array into one JavaScript string literal,
                                // e.g. [{"a":1}] becomes showfloat("[{\"a\":1}]"), so the page
                                // receives text rather than an array; the null callback discards
                                // any result.
                                mWebView.evaluateJavascript(jsStr, null);
                            }
                        }
                    }
                }
            }

        }, null);
        // Shared ignore queue with a timeout of 40; finish cancels it along with the others.
        CustomApplication.getInstance().addRequestQueueWithTimeOut(waveRequest, Constant.IGNORE_QUEUE, 40);
    }

    /**
     * checkPayResult:(校验交易结果). <br/>
     */
    public void checkPayResult() {
        // Without a trade id there is nothing to check; lastTradeId is cleared at the end whether
        // or not a dialog was shown, so each trade is checked at most once.
        if (lastTradeId == null) return;
        if (checkPayDialog != null) {
            if (checkPayDialog.isShowing()) {
                checkPayDialog.dismiss();
            }
            checkPayDialog = null;
        }

        boolean isShow = false;
        CustomApplication mApplication = CustomApplication.getInstance();
        Activity topActivity = mApplication.assignActivity(1);
        /*
         * 判断页面是否需要显示
         * */
        if (topActivity instanceof MainActivity || topActivity instanceof BaseActivity) {
            isShow = true;
        }
        if (isShow) {
            /*
             * 判断是否已经登录
             * */
            ConfigurationManager cManager = new ConfigurationManager(this);
            String sessionHash = cManager.getUserSessionHash();
            // A non-empty session hash counts as logged in; logged-out users get no dialog, but
            // the trade id is still cleared.
            if (!sessionHash.isEmpty()) {
                // The dialog is attached to the activity in front, not to this one, so it appears
                // on whatever screen the user is on.
                checkPayDialog = new CheckPayDialog(topActivity, lastTradeId);
                checkPayDialog.show();
            }
        }
        lastTradeId = null;
    }

    /**
     * 支付服务
     */
    public void prePayService(String productId) {
        // Any earlier pay request is cancelled and its trade id cleared before a new payment
        // starts.
        cancelPayService();
        /*
         * 判断是否安装微信
         * */
        UMShareAPI umShareApi = UMShareAPI.get(this);
        // Without WeChat installed no request is sent and a toast asks the user to install it.
        boolean isInstallWX = umShareApi.isInstall(this, SHARE_MEDIA.WEIXIN);
        if (isInstallWX) {
            // An empty product id gets the generic service-error text.
            if (TextUtils.isEmpty(productId)) {
                String failMsg = getString(R.string.volley_error_service);
                Tools mTools = new Tools();
                mTools.showSystemToast(failMsg);
                return;
            }
            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.managePayParams(1, productId);
            // When payment parameters cannot be built the method ends silently.
            if (paramsMap == null) return;
            payRequest = new CustomRequest("https://api.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    /*
                     * 这里判断返回的数据是否错误
                     * */
                    boolean isSuccess = ParseJsonData.parseResultCode(response);
                    if (isSuccess) {
                        ParseJsonData mJsonData = new ParseJsonData();
                        Map<String, String> preparePayMap = mJsonData.parsePreparePay(response);
                        if (preparePayMap != null) {
                            String appId = preparePayMap.get("appId");
                            IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, appId);
                            // Payment goes ahead only when the installed app reports an API level
                            // at or above the threshold checked below; otherwise a toast says the
                            // version does not support payment.
                            boolean isPaySupported = true;
                            // 检测是否支持支付
                            if (api.getWXAppSupportAPI() < 570425345) {
                                isPaySupported = false;
                            }
                            if (isPaySupported) {
                                PayReq req = new PayReq();
                                req.appId = appId;
                                req.partnerId = preparePayMap.get("partnerId");
                                req.prepayId = preparePayMap.get("prepayId");
                                req.nonceStr = preparePayMap.get("nonceStr");
                                req.timeStamp = preparePayMap.get("timeStamp");
                                req.packageValue = preparePayMap.get("package");
                                req.sign = preparePayMap.get("sign");
                                api.sendReq(req);
                                // The trade id is kept only after sendReq, so checkPayResult can
                                // look up this payment later; a missing "tradeId" key leaves it
                                // null and the check does nothing.
                                lastTradeId = preparePayMap.get("tradeId");
                            } else {
                                Tools mTools = new Tools();
                                mTools.showSystemToast("微信版本号不支持支付");
                            }
                        } else {
                            String failMsg = getString(R.string.volley_error_service);
                            Tools mTools = new Tools();
                            mTools.showSystemToast(failMsg);
                        }
                    } else {
                        // Failure text mapping: empty gives the generic message;
                        // "SESSIONHASH_NOT_EXIST" gives the expired message and opens login; text
                        // without Chinese characters gives the generic message; anything else is
                        // shown as is. The session case is tested before the no-Chinese case,
                        // which it would also match.
                        String failMsg = response.optString("message");
                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);// 已过期
                            /* 跳转到登录页 */
                            StartActivity.startLogInActivity(MainActivity.this, null);
                        } else if (Tools.noContainChinese(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        }
                        Tools mTools = new Tools();
                        mTools.showSystemToast(failMsg);
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures show the text VolleyErrorHelper derives from the error.
                    String failMsg = VolleyErrorHelper.failMessage(MainActivity.this.getBaseContext(), error);
                    Tools mTools = new Tools();
                    mTools.showSystemToast(failMsg);
                }

            }, paramsMap);
            // Shared ignore queue, so finish cancels a pending pay request.
            CustomApplication.getInstance().addRequestQueue(payRequest, Constant.IGNORE_QUEUE);
        } else {
            Tools mTools = new Tools();
            mTools.showSystemToast("请安装微信后再支付");
        }
    }

    /**
     * 取消支付服务
     */
    public void cancelPayService() {
        // Clearing lastTradeId too means a later checkPayResult finds nothing to check.
        Tools.cancelRequest(payRequest);
        lastTradeId = null;
    }

    /**
     * openWXMiniProgram:(打开微信小程序). <br/>
     */
    public void openWXMiniProgram(String miniPath) {
        /*
         * 判断是否安装微信
         * */
        UMShareAPI umShareApi = UMShareAPI.get(this);
        boolean isInstallWX = umShareApi.isInstall(this, SHARE_MEDIA.WEIXIN);
        // Without WeChat installed this does nothing, with no toast, unlike prePayService.
        if (isInstallWX) {
            WXLaunchMiniProgram.Req mReq = new WXLaunchMiniProgram.Req();
            mReq.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
            mReq.path = miniPath; // 拉起小程序页面的路径
            mReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.sendReq(mReq);
        }
    }

    /**
     * mainPopularService:(热搜词). <br/>
     */
    private void mainPopularService() {
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.popularSearchParams(1);
        CustomRequest mRequest = new CustomRequest("https://api.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // 这里判断返回的数据是否错误
                boolean isSuccess = ParseJsonData.parseResultCode(response);
                if (!isSuccess) return;
                ParseJsonData mJsonData = new ParseJsonData();
                List<String> returnList = mJsonData.parsePopularSearch(response);
                // An empty list keeps the current button text; otherwise only the first hot word
                // is shown on the search button.
                if (returnList.size() == 0) return;
                Button searchBtn = findViewById(R.id.main_search);
                searchBtn.setText(returnList.get(0));
            }

        }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, Constant.IGNORE_QUEUE);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the window lacks focus, e.g. while a dialog is covering it.
        if (!hasWindowFocus()) return;
        int btnId = view.getId();
        if (btnId == R.id.main_menu) {
            mDrawerLayout.openDrawer(Gravity.START, true);
        } else if (btnId == R.id.main_search) {
            startActivity(new Intent(this, SearchTopicActivity.class));
        } else if (btnId == R.id.main_more) {
            // The "more" page needs a loaded board; the sort defaults to 1 when no list fragment
            // exists, and "sortByReply" is true exactly when the style is 1, e.g. no list fragment
            // gives true.
            BoardModel boardModel = mainFragment.currentBoardModel();
            if (boardModel == null) {
                mToast.setToastTitle("请先加载内容！");
                return;
            }
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("boardModel", boardModel);
            int sortStyle = 1;
            MainListFragment mainListFragment = mainFragment.getMainListFragment();
            if (mainListFragment != null) {
                sortStyle = mainListFragment.getSortStyle();
            }
            mBundle.putBoolean("sortByReply", sortStyle == 1);

            HomeMoreFragment mFragment = new HomeMoreFragment();
            mFragment.setArguments(mBundle);

            FragmentManager fManager = getFragmentManager();
            FragmentTransaction mTransaction = fManager.beginTransaction();
            // Added under the tag that removeHomeMoreFragment and onPause look up.
            mTransaction.add(R.id.main_layout, mFragment, "HomeMoreFragment");
            mTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188: 图片选择结果
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // Only a successful image pick reaches here; the first entry's cropped path is handed
            // to the menu fragment for the avatar upload, and an empty result shows the failure
            // toast.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() <= 0) {
                mToast.setToastTitle(getString(R.string.selectImageFail));
                return;
            }
            LocalMedia localMedia = selectList.get(0);
            Uri mUri = Uri.parse(localMedia.getCutPath());
            if (mUri != null) {
                menuFragment.uploadAvatarService(mUri);
            } else {
                mToast.setToastTitle(getString(R.string.selectImageFail));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 200 is handled here and all others go to super; each granted
        // write-storage entry in the results runs the same silent update check that
        // userAgreePrivacy runs when access was already granted.
        if (requestCode == 200) {
            int mSize = grantResults.length;
            for (int i = 0; i < mSize; i++) {
                String permissionName = permissions[i];
                int permissionValue = grantResults[i];
                if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        permissionValue == PackageManager.PERMISSION_GRANTED) { // 同意存储权限后检测更新
                    UpdateManager updateManager = new UpdateManager(this, mToast);
                    updateManager.mainSilenceUpdateApp();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are consumed in order: close the drawer, then close the guide, then animate
        // out the theme or "more" page, and only then the exit logic.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START, true);
        } else if (getFragmentManager().findFragmentByTag("GuideFragment") != null) {
            GuideFragment mFragment = (GuideFragment) getFragmentManager().findFragmentByTag("GuideFragment");
            mFragment.openOrCloseFragment(false);
        } else if (removeSelectThemeFragment(true) || removeHomeMoreFragment(true)) {
            /*
             * 已关闭’选择主题‘或’更多‘页
             * */
        } else {
            ConfigurationManager cManager = new ConfigurationManager(this);
            boolean privacyState = cManager.manageAgreePrivacy(false);
            // Without a privacy agreement the press is swallowed, so back cannot leave the screen
            // while the privacy page is waiting for an answer.
            if (!privacyState) return;
            long currentTime = System.currentTimeMillis();
            // Double-press exit: presses at t=0 and t=1500 ms exit, presses at t=0 and t=2500 ms
            // show the hint twice; clickTime starts at 0, so the first press always shows the
            // hint.
            if (currentTime - clickTime > 2000) {
                mToast.setToastTitle(getString(R.string.appExit));
                clickTime = currentTime;
            } else {
                mToast.setToastTitle(null);
                // The overridden finish also stops polling and cancels pending requests.
                finish();
            }
        }
    }

}
