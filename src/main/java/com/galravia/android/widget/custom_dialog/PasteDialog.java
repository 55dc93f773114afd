/*
 * Turns content pasted by the user into a prompt that leads to a post, a comment, a discussion
 * group or a group invite. The constructor reads the ids for one of these types from a map.
 * pasteService then either fills in fixed invite text or fetches a title and message from the
 * server, and loadTopicInfoResult shows the dialog with that text or with an error. The positive
 * button's label doubles as state: the reload label retries pasteService, and any other label
 * opens the matching screen and dismisses 350 ms later.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.discuss.DiscussInviteActivity;
import com.galravia.android.ui.topic.CommentDetailActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;

import java.util.Map;

import org.json.JSONObject;

// ===================【粘贴分享内容弹窗】===================//

public class PasteDialog extends Dialog {
    private Context mContext;
    private CustomRequest mRequest;
    private int viewType;      // 跳转类型，1：帖子  2：评论  3：讨论组  4：邀请码
    private String uniqueId;   // 唯一ID
    private int posterId;      // 楼主ID（帖子才有）
    /**
     * appointPage and floorId are filled for types 1 and 3, and adId and containGold only for type
     * 1. Fields a type does not fill stay 0 and are passed on unchanged.
     */
    private int appointPage, floorId, adId, containGold;
    private int postId;          // 回帖ID（评论才有）
    private TextView titleTv, msgTv;
    /**
     * Its label is compared with reloadDataStr on every tap, so the text it shows decides between
     * retrying and navigating.
     */
    private Button positiveBtn;
    private String reloadDataStr;

    /**
     * Any type other than 1, 2 or 3 is read as an invite code. The int fields must be stored as
     * Integer: a missing key or a value of another type throws on the cast. For types 3 and 4 the
     * id must already be a String, while topicId may be of any type because it goes through
     * String.valueOf.
     */
    public PasteDialog(@NonNull Context context, int type, Map map) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.reloadDataStr = "重新加载";
        this.viewType = type;

        if (viewType == 1) {
            uniqueId = String.valueOf(map.get("topicId"));
            posterId = (int) map.get("posterId");
            appointPage = (int) map.get("appointPage");
            floorId = (int) map.get("floorId");
            adId = (int) map.get("adId");
            containGold = (int) map.get("containGold");
        } else if (viewType == 2) {
            uniqueId = String.valueOf(map.get("topicId"));
            postId = (int) map.get("postId");

        } else if (viewType == 3) {
            uniqueId = (String) map.get("discussId");
            appointPage = (int) map.get("appointPage");
            floorId = (int) map.get("floorId");

        } else {
            uniqueId = (String) map.get("inviteCode");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mWindow = getWindow();
        // With no window nothing is inflated, and the TextViews and buttons stay null.
        if (mWindow != null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View mView = mInflater.inflate(R.layout.dialog_paste, null, false);
            titleTv = (TextView) mView.findViewById(R.id.paste_dialog_title);
            msgTv = (TextView) mView.findViewById(R.id.paste_dialog_message);

            View negativeBtn = mView.findViewById(R.id.paste_dialog_negativeBtn);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through clearPasteDialog so that any pending fetch is cancelled along
                    // with the dismissal.
                    clearPasteDialog();
                }
            });

            positiveBtn = (Button) mView.findViewById(R.id.paste_dialog_positiveBtn);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String btnTitle = positiveBtn.getText().toString();
                    // Example: after a failed load the label reads the reload text, so this tap
                    // shows the loading message and calls pasteService again instead of
                    // navigating.
                    if (reloadDataStr.equals(btnTitle)) {
                        msgTv.setText("加载中...");
                        pasteService();
                    } else {
                        if (viewType == 1) {      // 帖子
                            Intent mIntent = new Intent(mContext, DetailActivity.class);
                            // For types 1 and 2, uniqueId holds the topic id as text, so it is
                            // parsed back to int; a non-numeric value throws here.
                            mIntent.putExtra("topicId", Integer.parseInt(uniqueId));
                            mIntent.putExtra("posterId", posterId);
                            mIntent.putExtra("appointPage", appointPage);
                            mIntent.putExtra("floorId", floorId);
                            mIntent.putExtra("adId", adId);
                            mIntent.putExtra("containGold", containGold);
                            mContext.startActivity(mIntent);
                        } else if (viewType == 2) {      // 评论
                            Intent mIntent = new Intent(mContext, CommentDetailActivity.class);
                            mIntent.putExtra("topicId", Integer.parseInt(uniqueId));
                            mIntent.putExtra("postId", postId);
                            mContext.startActivity(mIntent);
                        } else if (viewType == 3) {     // 讨论
                            StartActivity mAtv = new StartActivity();
                            mAtv.startDiscussDetailActivity(uniqueId, appointPage, floorId);
                        } else {     // 邀请码进入讨论组
                            Intent mIntent = new Intent(mContext, DiscussInviteActivity.class);
                            mIntent.putExtra("inviteCode", uniqueId);
                            mContext.startActivity(mIntent);
                        }

                        // The delayed dismissal happens only on the navigation path. A reload
                        // keeps the dialog open.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 350);
                    }
                }
            });

            setContentView(mView);
            android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setCancelable(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // ===================【加载粘贴内容】===================//

    public void pasteService() {
        // Invite codes need no server call. Fixed text goes through the same path as a successful
        // fetch.
        if (viewType == 4) {      // 邀请码
            Map map = ImmutableMap.of("mTitle", "有人邀请您进入讨论组", "mContent", "赶紧进去看一下吧，一定要在有效期内进入噢！");
            loadTopicInfoResult(map, "");
        } else {
            // The request held in mRequest is cancelled before the field is replaced by the new
            // one.
            Tools.cancelRequest(mRequest);
            RequestService mService = new RequestService(mContext);
            Map<String, String> params;
            if (viewType == 1) {      // 帖子
                // Types 1 and 2 parse uniqueId to int. Every other type that reaches this branch
                // is treated as a discussion group.
                params = mService.topicInfoParams(Integer.parseInt(uniqueId), 0);
            } else if (viewType == 2) {     // 评论
                params = mService.commentInfoParams(Integer.parseInt(uniqueId), postId);
            } else {       // 讨论
                params = mService.discussParams(0, uniqueId);
            }

            String url = "https://m.board.example/newService/interface.php?";
            mRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A successful result code still counts as a failure if parsePastContentData
                    // returns null, and the generic service error is then shown.
                    if (ParseJsonData.parseResultCode(response)) {
                        ParseJsonData parseJson = new ParseJsonData();
                        Map map = parseJson.parsePastContentData(response);
                        if (map != null) {
                            loadTopicInfoResult(map, "");
                        } else {
                            String message = mContext.getResources().getString(R.string.volley_error_service);
                            loadTopicInfoResult(null, message);
                        }
                    } else {
                        // Server messages are mapped as follows. An empty message gives the
                        // generic error. An expired session gives the expiry text and opens login.
                        // Not-in-group or closed-group becomes a normal prompt that still lets the
                        // user go on. Any other message for which Tools.noContainChinese is true
                        // is replaced by the generic error.
                        String message = response.optString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = mContext.getResources().getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                            message = mContext.getResources().getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(mContext, null);
                        } else if ("NOT_IN_CLIQUE".equals(message) || "CLOSED_CLIQUE".equals(message)) {
                            // Setting message to null marks this case as handled, so the failure
                            // call below is skipped.
                            message = null;
                            Map map = ImmutableMap.of("mTitle", "这是一个讨论组", "mContent", "据我所知，你不在这个讨论组里，还要继续吗？");
                            loadTopicInfoResult(map, "");
                        } else {
                            if (Tools.noContainChinese(message)) {
                                message = mContext.getResources().getString(R.string.volley_error_service);
                            }
                        }
                        if (message != null) {
                            loadTopicInfoResult(null, message);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failures take their text from VolleyErrorHelper and end in the
                    // reload state.
                    String message = VolleyErrorHelper.failMessage(mContext, error);
                    loadTopicInfoResult(null, message);
                }
            }, params);

            CustomApplication.getInstance().addRequestQueueWithTimeOut(mRequest, Constant.IGNORE_QUEUE, 4);
        }
    }

    /**
     * Calls show() first, so the dialog is open and its views exist (onCreate runs on first show)
     * before the texts are set. This means pasteService can be called on a dialog that is not yet
     * showing. A null map selects the failure state, whose reload label the positive click handler
     * later recognises.
     */
    private void loadTopicInfoResult(Map<String, String> map, String failMsg) {
        show();
        if (map == null) {
            titleTv.setText("加载失败");
            msgTv.setText(failMsg);
            positiveBtn.setText(reloadDataStr);
        } else {
            titleTv.setText(map.get("mTitle"));
            msgTv.setText(map.get("mContent"));
            String btnTitle;
            // Example: a discussion-group prompt, including the not-in-group case, gets the
            // enter-group label, and an invite gets the view-invite label. Posts and comments
            // share the view-post label.
            if (viewType == 3) {
                btnTitle = "进入讨论组";
            } else if (viewType == 4) {
                btnTitle = "查看邀请";
            } else {
                btnTitle = "查看帖子";
            }
            positiveBtn.setText(btnTitle);
        }
    }

    /**
     * Public so callers can close the dialog and stop a pending fetch in one call.
     */
    public void clearPasteDialog() {
        Tools.cancelRequest(mRequest);
        dismiss();
    }

}
