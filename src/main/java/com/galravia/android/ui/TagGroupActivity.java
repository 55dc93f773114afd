/*
 * Shows the tag groups of one board as an always-expanded two-level list, where groupList holds
 * group titles and itemsList holds, at the same index, that group's TagModel children. Both lists
 * are shared with ExpandAdapter, so each change to them is followed by notifyDataSetChanged.
 * tagGroupService loads the groups on creation, on every customOnResume and on a refresh-button
 * click, clearing old data first and sending failures to tagGroupLoadFail. Tapping a child opens
 * TagListActivity, and manageTagService toggles following a tag. One mRequest field holds
 * whichever request is in flight, so starting one cancels the other, and follow changes made
 * elsewhere arrive through EventBus while the activity is started.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.TagModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.utils.EventBus.MessageEvent;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.expandlistview.CustomExpandListview;
import com.galravia.android.widget.expandlistview.ExpandAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TagGroupActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandAdapter.ExpandAdapterListener {
    /**
     * When PatchProxy reports a replacement through this hook, each method below forwards its
     * arguments there and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private CustomExpandListview mListView;
    private ProgressBar mBar;
    private ExpandAdapter mAdapter;
    private CustomRefreshButton refreshBtn;
    private CustomRequest mRequest;
    /**
     * Read from the "boarId" intent extra; 0 when the extra is missing, and it is sent as-is in
     * the group request.
     */
    private int boardId;

    /**
     * itemsList.get(i) holds the children of groupList.get(i), so both lists must keep the same
     * length and order.
     */
    private List<String> groupList;
    private List<List<TagModel>> itemsList;
    private CustomToast mToast;

    /*--------------------------------------------------Life Cycle-------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 736, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 736, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_group);
        boardId = getIntent().getIntExtra("boarId", 0);
        groupList = new ArrayList<>();
        // The lists must exist before initView hands them to the adapter; afterwards they are only
        // cleared and refilled, never replaced, so the adapter keeps seeing them.
        itemsList = new ArrayList<>();

        initView();
        // Runs after initView because rootView is assigned there.
        mToast = addToastView(rootView);

        // Passed false so the adapter is not refreshed; refreshBtn and mBar already exist from
        // initView at this point.
        nightModel(false);

        tagGroupService();

    }

    @Override
    public void onStart() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 737, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 737, new Class[0], Void.TYPE);
            return;
        }
        super.onStart();
        // Registration lasts from onStart to onStop, so follow-state events posted while the
        // activity is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 738, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 738, new Class[0], Void.TYPE);
            return;
        }
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /*----------------------------------------------init-------------------------------------------------*/

    @Override
    public void initView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 739, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 739, new Class[0], Void.TYPE);
            return;
        }
        super.initView();
        // Every request this screen sends is queued under this name.
        QueueName = "tagGroup_queue";
        rootView = (RelativeLayout) findViewById(R.id.tagGroup_layout);
        titleTv.setText(getString(R.string.tag));

        setNavStyle(false, false);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.tagGroup_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.tagGroup_bar);

        mListView = (CustomExpandListview) findViewById(R.id.tagGroup_lv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Edits the list's existing layout params in place to place it below the navigation bar.
        params.topMargin = MainActivity.navigationHeight;

        // The adapter keeps references to groupList and itemsList, and this activity is also
        // registered as its listener.
        mAdapter = new ExpandAdapter(this, groupList, itemsList, mListView, nightModelUtil);
        mAdapter.setExpandAdapterListener(this);
        mListView.setAdapter(mAdapter);
        View headerView = getLayoutInflater().inflate(R.layout.header_tag_group, mListView, false);
        View shadowView = headerView.findViewById(R.id.header_tag_group_shadow);
        // Gradient from opaque black (0xff000000) to 0, anchored at the top, used as the header's
        // shadow.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.TOP);
        shadowView.setBackgroundDrawable(mDrawable);

        mListView.setHeaderView(headerView);

        // Group headers swallow clicks so groups stay expanded
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the event skips ExpandableListView's default toggle; groups are opened
                // only by expandGroup in the response handler.
                return true;
            }
        });
        mListView.setOnChildClickListener(this);

    }

    /*---------------------------------------------公用接口--------------------------------------------------*/

    /**
     * 日夜间切换
     */
    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.isSupport(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 740, new Class[]{boolean.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 740, new Class[]{boolean.class}, Void.TYPE);
            return;
        }
        super.nightModel(modeChanged);
        refreshBtn.refreshBtnNightModel(mBar);
        // Only a real mode switch redraws the rows; the call from onCreate passes false.
        if (modeChanged)
            mAdapter.notifyDataSetChanged();

    }

    /*----------------------------------------------回调--------------------------------------------------*/

    /**
     * navigation 回调
     */
    @Override
    public void navigationClickListener() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 741, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 741, new Class[0], Void.TYPE);
            return;
        }
        // Scrolls the list back to its first position, the header.
        mListView.setSelection(0);
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.isSupport(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 742, new Class[]{boolean.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 742, new Class[]{boolean.class}, Void.TYPE);
        } else {
            super.customOnResume(sessionChanged);
            // Reloads the groups on every resume; sessionChanged is passed only to the base class.
            tagGroupService();
        }
    }

    /*------------------------------------------接口请求----------------------------------------------*/

    /**
     * 话题群请求
     */
    private void tagGroupService() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 743, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 743, new Class[0], Void.TYPE);
            return;
        }
        // Clearing first keeps the response's addAll from appending onto old groups, and shows an
        // empty list while loading.
        if (groupList.size() != 0) {
            groupList.clear();
            itemsList.clear();
            mAdapter.notifyDataSetChanged();
        }

        // Drops any request still in flight, including a pending follow toggle from
        // manageTagService, because both share mRequest.
        Tools.cancelRequest(mRequest);
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.allTagGroupOfBoardParams(boardId);

        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                if (PatchProxy.isSupport(new Object[]{jsonObject}, this, changeQuickRedirect, false, 749, new Class[]{JSONObject.class}, Void.TYPE)) {
                    PatchProxy.accessDispatchVoid(new Object[]{jsonObject}, this, changeQuickRedirect, false, 749, new Class[]{JSONObject.class}, Void.TYPE);
                    return;
                }
                // The bar is hidden on any answer, successful or not.
                mBar.setVisibility(View.GONE);

                if (ParseJsonData.parseResultCode(jsonObject)) {
                    Map<String, List> returnMap = ParseJsonData.parseTagGroup(jsonObject);
                    // Item i of the "itemsName" list holds the children of group i of the
                    // "groupName" list, matching how onChildClick indexes itemsList.
                    List mGroupList = returnMap.get("groupName");
                    if (mGroupList.size() != 0) {
                        groupList.addAll(mGroupList);
                        List mItemsList = returnMap.get("itemsName");
                        itemsList.addAll(mItemsList);
                        mAdapter.notifyDataSetChanged();
                        // Groups are expanded after notifyDataSetChanged so the list already knows
                        // them; every group starts open.
                        for (int i = 0; i < groupList.size(); i++) {
                            mListView.expandGroup(i);
                        }
                    } else {
                        // A successful answer with no groups is reported like a failure, using the
                        // no-tags message.
                        tagGroupLoadFail(getString(R.string.none_tag));
                    }
                } else {
                    // Server message mapping: empty gives the generic service error;
                    // "SESSIONHASH_NOT_EXIST" gives the expired-session text and opens the login
                    // screen; a message for which Tools.noContainChinese is true gives the generic
                    // error; any other message is shown as received.
                    String failMsg = jsonObject.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(TagGroupActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    tagGroupLoadFail(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                if (PatchProxy.isSupport(new Object[]{volleyError}, this, changeQuickRedirect, false, 750, new Class[]{VolleyError.class}, Void.TYPE)) {
                    PatchProxy.accessDispatchVoid(new Object[]{volleyError}, this, changeQuickRedirect, false, 750, new Class[]{VolleyError.class}, Void.TYPE);
                    return;
                }
                // VolleyErrorHelper turns the network error into display text.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                tagGroupLoadFail(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /**
     * 话题群加载失败处理
     *
     * @param message 失败信息
     */
    private void tagGroupLoadFail(String message) {
        if (PatchProxy.isSupport(new Object[]{message}, this, changeQuickRedirect, false, 744, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{message}, this, changeQuickRedirect, false, 744, new Class[]{String.class}, Void.TYPE);
            return;
        }
        // Also reached from the error listener, where the bar may still be visible.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        // The message is shown on the refresh button, whose click reruns tagGroupService.
        refreshBtn.setRefreshText(message);
    }

    /**
     * button 监听
     *
     * @param v button
     */
    @Override
    public void onClick(View v) {
        if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 745, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 745, new Class[]{View.class}, Void.TYPE);
            return;
        }
        tagGroupService();
    }

    /**
     * listView children 监听
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (PatchProxy.isSupport(new Object[]{parent, v, new Integer(groupPosition), new Integer(childPosition), new Long(id)}, this, changeQuickRedirect, false, 746, new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Integer.TYPE, Long.TYPE}, Boolean.TYPE)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{parent, v, new Integer(groupPosition), new Integer(childPosition), new Long(id)}, this, changeQuickRedirect, false, 746, new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Integer.TYPE, Long.TYPE}, Boolean.TYPE);
        }
        // groupPosition selects the child list and childPosition the TagModel within it, following
        // the parallel lists.
        List<TagModel> itemList = itemsList.get(groupPosition);
        TagModel tagModel = itemList.get(childPosition);
        Intent mIntent = new Intent(this, TagListActivity.class);
        // The TagModel travels as an intent extra, so it must be Serializable or Parcelable.
        mIntent.putExtra("tagModel", tagModel);
        startActivity(mIntent);
        // true marks the click as handled.
        return true;
    }

    /**
     * 话题关注接口
     */
    @Override
    public void manageTagService(final TagModel mTagModel) {
        if (PatchProxy.isSupport(new Object[]{mTagModel}, this, changeQuickRedirect, false, 747, new Class[]{TagModel.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{mTagModel}, this, changeQuickRedirect, false, 747, new Class[]{TagModel.class}, Void.TYPE);
            return;
        }
        // Cancels whichever request is pending, including a group load still in progress.
        Tools.cancelRequest(mRequest);

        // actType 1 is sent for a tag not yet followed and 2 for one already followed; the success
        // toast matches, e.g. isAttention true gives actType 2 and the remove message.
        int actType = 1;
        if (mTagModel.isAttention())
            actType = 2;

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageTagAttentionParams(actType, mTagModel.getTagId());
        // When no parameters are built nothing is sent, although the earlier request has already
        // been cancelled.
        if (paramsMap != null) {
            mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject jsonObject) {
                            if (PatchProxy.isSupport(new Object[]{jsonObject}, this, changeQuickRedirect, false, 751, new Class[]{JSONObject.class}, Void.TYPE)) {
                                PatchProxy.accessDispatchVoid(new Object[]{jsonObject}, this, changeQuickRedirect, false, 751, new Class[]{JSONObject.class}, Void.TYPE);
                                return;
                            }
                            if (ParseJsonData.parseResultCode(jsonObject)) {
                                // 成功
                                boolean vip = false;

                                // The toast reads isAttention before setAttention flips it;
                                // reversing that order would show the opposite message.
                                String toastTitle = null;
                                if (mTagModel.isAttention())
                                    toastTitle = getString(R.string.attentionRemoveSuccess);
                                else
                                    toastTitle = getString(R.string.attentionAddSuccess);
                                mToast.setToastTitle(toastTitle);

                                // vip ends as the negation of the old state: a followed tag (true)
                                // becomes false, an unfollowed one (false) becomes true.
                                if (!mTagModel.isAttention())
                                    vip = true;
                                mTagModel.setAttention(vip);

                                // Redraws the rows so the tag's new follow state shows.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // 失败
                                String failMsg = jsonObject.optString("message");
                                if (TextUtils.isEmpty(failMsg)) {
                                    failMsg = getString(R.string.volley_error_service);
                                } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                    failMsg = getString(R.string.volley_error_pastDue);
                                    StartActivity.startLogInActivity(TagGroupActivity.this, null);
                                } else if (Tools.noContainChinese(failMsg)) {
                                    failMsg = getString(R.string.volley_error_service);
                                }
                                mToast.setToastTitle(failMsg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError volleyError) {
                            if (PatchProxy.isSupport(new Object[]{volleyError}, this, changeQuickRedirect, false, 752, new Class[]{VolleyError.class}, Void.TYPE)) {
                                PatchProxy.accessDispatchVoid(new Object[]{volleyError}, this, changeQuickRedirect, false, 752, new Class[]{VolleyError.class}, Void.TYPE);
                                return;
                            }
                            // A network failure leaves the tag's follow state unchanged and only
                            // shows a toast.
                            String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                            mToast.setToastTitle(failMsg);
                        }
                    }, paramsMap);

            CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
        }

    }

    /**
     * EventBus 接收关注信息修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 748, new Class[]{MessageEvent.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 748, new Class[]{MessageEvent.class}, Void.TYPE);
        } else if (event.getMsgType() == 1) {
            int paramId = event.getParamId();
            // Stops at the first tag with a matching id, so a tag listed in more than one group is
            // updated only where it first appears.
            for (List<TagModel> mList : itemsList) {
                for (TagModel mTagModel : mList) {
                    if (mTagModel.getTagId() == paramId) {
                        mTagModel.setAttention(event.isAttention());
                        // The subscription runs on the main thread, so the adapter can be notified
                        // directly here.
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
