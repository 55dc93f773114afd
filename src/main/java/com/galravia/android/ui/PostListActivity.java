/*
 * Shows the signed-in user's own topics in a TopicListFragment that loads a web page, and runs a
 * two-step delete for topics picked from that list. onCreate builds the views, loads the "myTopic"
 * URL into the fragment and registers this activity as the fragment's link listener, and
 * enterLinkView then either opens a link or starts a deletion. A deletion first asks the server
 * for a gold figure and shows a confirm dialog, and only a positive answer sends the real delete,
 * after which the page is told to drop the item. Each method body runs only when PatchProxy
 * reports that no patch handled the call.
 */
package com.galravia.android.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

/**
 * 我的发言列表活动页
 */
public class PostListActivity extends BaseActivity implements TopicListFragment.TopicListEnterLinkListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(!PatchProxy.proxy(new Object[]{savedInstanceState},this,changeQuickRedirect,false,640,new Class[]{Bundle.class},Void.TYPE).isSupported){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_postlist);
            // initView assigns rootView, which addToastView needs a few lines below, so initView
            // must stay ahead of that call.
            initView();
            nightModel(false);
            mToast = addToastView(rootView);
            // The same URL is loaded into the fragment again after a session change, so it is kept
            // in a field instead of being rebuilt each time.
            webUrl = RequestService.getWebUrlWithAct(PostListActivity.this, "myTopic", null);
            //列表置于导航栏下方
            mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.postList_fragment);
            // The fragment's view is pushed down by the navigation bar height. getView returns
            // null if the fragment has not created its view yet, and then no margin is set.
            View mView = mFragment.getView();
            if (mView != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mView.getLayoutParams();
                param.topMargin = MainActivity.navigationHeight;
            }
            // From here on, link taps inside the list arrive at enterLinkView.
            mFragment.setTopicListEnterLinkListener(this);
            mFragment.setMarginTop(0);
            mFragment.setTopicListWebUrl(webUrl);
        }

    }

    @Override
    public void onPause() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,641,new Class[0],Void.TYPE).isSupported){
            super.onPause();
            // The latest delete-related request goes to Tools.cancelRequest when the screen
            // pauses. deleteRequest is still null here if no deletion was ever started.
            Tools.cancelRequest(deleteRequest);
        }
    }

    @Override
    public void initView() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,642,new Class[0],Void.TYPE).isSupported){
            super.initView();
            // QueueName is the tag that the SpecificRequest instances built in this activity are
            // created with.
            QueueName = "postList_queue";
            rootView = (RelativeLayout) findViewById(R.id.postList_layout);
            titleTv.setText("我的发言");
            setNavStyle(false, true);
        }
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if(!PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)},this,changeQuickRedirect,false,643,new Class[]{boolean.class},Void.TYPE).isSupported){
            super.nightModel(modeChanged);
            // Only a mode switch is passed on to the list. The first call comes from
            // onCreate with false and happens before mFragment is assigned, so the null check is
            // needed.
            if (modeChanged && mFragment != null) {
                mFragment.topicListNightModel(nightModelUtil);
            }
        }

    }

    @Override
    public void navigationClickListener() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,644,new Class[0],Void.TYPE).isSupported){
            // A tap on the navigation bar scrolls the topic list back to its top.
            if (mFragment != null) mFragment.topicListScrollToTop();
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if(!PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)},this,changeQuickRedirect,false,645,new Class[]{boolean.class},Void.TYPE).isSupported){
            super.customOnResume(sessionChanged);
            // Any confirm dialog still open is closed, and the list is reloaded for the new
            // session.
            if (sureDialog != null && sureDialog.isShowing()) {
                sureDialog.dismiss();
            }
            if (mFragment != null) mFragment.setTopicListWebUrl(webUrl);
        }

    }

    @Override
    public WebView getActivityWebView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,646,new Class[0],WebView.class);
        if(result.isSupported){
            return (WebView) result.result;
        }else{
            // Returns the fragment's WebView, or null while the fragment is not yet bound.
            return mFragment != null ? mFragment.getTopicListWebView() : null;
        }

    }

    private void deleteTopicGoldConsumeService(String link) {
        if(!PatchProxy.proxy(new Object[]{link},this,changeQuickRedirect,false,647,new Class[]{String.class},Void.TYPE).isSupported){
            //从链接参数中取出 topic_id
            int topicId = 0;
            // The link is split on '&' and the first segment that starts with topic_id= is used.
            // For example, 'x?act=DeleteMyTopic&topic_id=42&y=1' gives 42. A missing key, a
            // non-number, or a value of zero or below leaves topicId at 0 or below. That ends in
            // the deleteTopicFail toast and sends no request.
            String[] urlParams = link.split("&");
            for (String param : urlParams) {
                if (param.startsWith("topic_id=")) {
                    try {
                        topicId = Integer.parseInt(param.substring(9));
                    } catch (NumberFormatException e) {
                        topicId = 0;
                    }
                    break;
                }
            }
            if (topicId > 0) {
                SpecificRequest sRequest = new SpecificRequest(PostListActivity.this, QueueName);
                // The previous deleteRequest is handed in, and the returned request replaces it.
                // The field therefore holds the most recent request for onPause to cancel.
                deleteRequest = sRequest.deleteTopicGoldConsume(deleteRequest, topicId, "", new SpecificRequest.SpecificRequestListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void specificRequestSuccess(Object data) {
                        if(!PatchProxy.proxy(new Object[]{data},this,changeQuickRedirect,false,650,new Class[]{Object.class},Void.TYPE).isSupported){
                            // The success payload is read as a map. Its gold entry becomes the
                            // dialog message, and its topicId entry becomes the dialog's extra
                            // info.
                            @SuppressWarnings("unchecked")
                            Map<String, Object> mData = (Map<String, Object>) data;
                            String goldNum = mData.get("gold").toString();
                            // The dialog is built on the first success and reused afterwards.
                            // Later successes only swap its message and its stored topic id.
                            if (sureDialog == null) {
                                String dialogTitle = getString(R.string.deleteTopicTitle);
                                sureDialog = new CustomDialog(PostListActivity.this, 7, dialogTitle, goldNum);
                                sureDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                                    public static ChangeQuickRedirect changeQuickRedirect;

                                    @Override
                                    public void positiveListener() {
                                        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,652,new Class[0],Void.TYPE).isSupported){
                                            // The id is read back from the dialog instead of being
                                            // captured. Because of this, the one listener deletes
                                            // whichever topic the latest showing was for.
                                            String mExtraInfo = sureDialog.getExtraInfo();
                                            deleteTopicService(Integer.parseInt(mExtraInfo));
                                        }
                                    }

                                    @Override
                                    public void negativeListener() {

                                    }
                                });
                            } else sureDialog.setDialogMessage(goldNum);
                            String mTopicId = mData.get("topicId").toString();
                            sureDialog.setExtraInfo(mTopicId);
                            sureDialog.show();
                        }
                    }

                    @Override
                    public void specificRequestFail(String failMsg) {
                        if(!PatchProxy.proxy(new Object[]{failMsg},this,changeQuickRedirect,false,651,new Class[]{String.class},Void.TYPE).isSupported){
                            // Failures of the gold check are shown unchanged in the toast.
                            mToast.setToastTitle(failMsg);
                        }
                    }
                });
            } else mToast.setToastTitle(getString(R.string.deleteTopicFail));
        }

    }

    private void deleteTopicService(final int id) {
        if(!PatchProxy.proxy(new Object[]{new Integer(id)},this,changeQuickRedirect,false,648,new Class[]{int.class},Void.TYPE).isSupported){
            SpecificRequest sRequest = new SpecificRequest(PostListActivity.this, QueueName);
            // This call uses the same deleteRequest field as the gold check, so only the latest
            // step of a deletion is tracked.
            deleteRequest = sRequest.deleteTopic(deleteRequest, id, new SpecificRequest.SpecificRequestListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void specificRequestSuccess(Object data) {
                    if(!PatchProxy.proxy(new Object[]{data},this,changeQuickRedirect,false,653,new Class[]{Object.class},Void.TYPE).isSupported){
                        // The server's success value is spliced into a script call, so 123 gives
                        // DeleteItem(123). The call runs in the list page, which removes the item
                        // through its DeleteItem function. The script's return value is ignored.
                        String jsString = "DeleteItem(" + data + ")";
                        mFragment.getTopicListWebView().evaluateJavascript(jsString, null);
                    }
                }

                @Override
                public void specificRequestFail(String failMsg) {
                    if(!PatchProxy.proxy(new Object[]{failMsg},this,changeQuickRedirect,false,654,new Class[]{String.class},Void.TYPE).isSupported){
                        mToast.setToastTitle(failMsg);
                    }
                }
            });
        }
    }

    @Override
    public void enterLinkView(boolean isTopic, String link) {
        if(!PatchProxy.proxy(new Object[]{new Byte(isTopic ? (byte) 1 : (byte) 0), link},this,changeQuickRedirect,false,649,new Class[]{boolean.class,String.class},Void.TYPE).isSupported){
            // Only topic links that carry act=DeleteMyTopic& start the delete flow. Every other
            // link is opened by StartActivity.startSomeOneActivity.
            if (link.contains("act=DeleteMyTopic&") && isTopic) {
                deleteTopicGoldConsumeService(link);
            } else
                StartActivity.startSomeOneActivity(PostListActivity.this, link, false, true);
        }
    }

    /**
     * Toast view added over rootView in onCreate. It shows the request failures and the
     * invalid-link message.
     */
    private CustomToast mToast;
    private TopicListFragment mFragment;
    /**
     * Created on the first successful gold check and reused after that. customOnResume closes it
     * if it is still showing.
     */
    private CustomDialog sureDialog;
    /**
     * Holds the latest gold-check or delete request. It is null until the first deletion, and
     * onPause cancels it.
     */
    private CustomRequest deleteRequest;
    /**
     * Address of the myTopic list, built once in onCreate and loaded again by customOnResume.
     */
    private String webUrl;
    public static ChangeQuickRedirect changeQuickRedirect;
}
