/*
 * Wraps several forum and video server calls as Volley CustomRequests bound to one Activity and
 * one queue name. Every request method except pushBindingUser cancels the request handed in and
 * builds its parameters, mostly through RequestService. It then creates a CustomRequest whose
 * callbacks parse the JSON with ParseJsonData and report to a SpecificRequestListener, queues it
 * through CustomApplication, and returns it so the caller can pass it back on the next call.
 * Server failure codes become user-facing text or screen changes, and some paths end without
 * calling the listener at all.
 */
package com.galravia.android.service;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.custom_dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpecificRequest {  
	
	/**
	 * Tag under which CustomApplication queues every request built here, except pushBindingUser's,
	 * which uses its own fixed name.
	 */
	private String queueName;
	/**
	 * Used for string resources, for constructing ConfigurationManager and RequestService, and for
	 * launching screens and showing dialogs from inside the response callbacks.
	 */
	private Activity mActivity;
	
	public SpecificRequest(Activity activity, String queueName) {
		mActivity = activity;
		this.queueName = queueName;
	}
	
	/**
	 * The success argument's type depends on the call: a Boolean from the phone and video-status
	 * checks, a String thumbnail URL or message, an Integer topic id, or a Map of gold and topic
	 * id.
	 */
	public interface SpecificRequestListener{
		void specificRequestSuccess(Object object);
		void specificRequestFail(String failMsg);
	}
	
	/**
	 * 手机认证校验
	 */
	public CustomRequest phoneAuthentication(CustomRequest request,final SpecificRequestListener mListener){
		// Cancels the earlier request passed in, so only the returned one stays live as long as
		// the caller keeps passing back the returned value.
		Tools.cancelRequest(request);
        ConfigurationManager cManager = new ConfigurationManager(mActivity);
        // A stored auth flag skips the network, so success(false) here means no request was made,
        // while success(true) below means the server has just confirmed authentication.
        if (cManager.userMobileAuth()) {
        	mListener.specificRequestSuccess(false);
        }else{
        	RequestService mService = new RequestService(mActivity);
            Map<String, String> paramsMap = mService.selfInfoParams(true);
            // With no parameters, nothing is queued and neither callback fires; the already
            // cancelled request passed in is returned.
            if (paramsMap == null) {
            	return request;
            }
            request = new CustomRequest("https://m.forum.example/newService/interface.php?",new Response.Listener<JSONObject>() {

    			@Override
    			public void onResponse(JSONObject object) {
    				if(ParseJsonData.parseResultCode(object)){
    					String is_mobileAuthed = ParseJsonData.parseUserInfo(object).get("mobileAuthed");
    					// Only the exact string "1" counts as authenticated, and the flag is then
    					// persisted so later calls take the early path; any other value opens the
    					// mobile authentication screen without calling the listener.
    					if ("1".equals(is_mobileAuthed)) {
    						ConfigurationManager cManager = new ConfigurationManager(mActivity);
    						cManager.setUserMobileAuth();
                            mListener.specificRequestSuccess(true);
    					}else{
    						StartActivity.startMobileAuthActivity(mActivity);
    					}
    				}else{
    					// Message mapping: an empty message gives the generic service error, and
    					// SESSIONHASH_NOT_EXIST gives the expired-session text and opens login. A
    					// message for which Tools.noContainChinese returns true is replaced by the
    					// generic service error; any other server text is passed on unchanged.
    					String failMsg = object.optString("message");
    					if (TextUtils.isEmpty(failMsg)) {
    						failMsg = mActivity.getString(R.string.volley_error_service);
    					}else{
    						if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
    							failMsg = mActivity.getString(R.string.volley_error_pastDue);
    							StartActivity.startLogInActivity(mActivity,null);
    						}else{
    							if (Tools.noContainChinese(failMsg)) {
    								failMsg = mActivity.getString(R.string.volley_error_service);
    							}
    						}
    					}
						mListener.specificRequestFail(failMsg);
    				}
    			}
    		}, new Response.ErrorListener() {

    			@Override
    			public void onErrorResponse(VolleyError error) {
    				// Network and timeout errors map to the internet-error text, everything else
    				// to the service-error text.
    				String failMsg = VolleyErrorHelper.failMessage(mActivity, error);
    				mListener.specificRequestFail(failMsg);
    			}
    		}, paramsMap);
            CustomApplication.getInstance().addRequestQueue(request, queueName);
        }
        return request;
	}
	
	/**
	 * 视频状态校验
	 */
	public CustomRequest sendVideoStatusService(CustomRequest request,final SpecificRequestListener mListener) { 
		Tools.cancelRequest(request);
        RequestService mService = new RequestService(mActivity);
        Map<String, String> paramsMap = mService.sendVideoStatus();
        request = new CustomRequest("https://m.forum.example/newService/interface.php?",new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object) {
				// An unsuccessful result code falls through with no callback at all.
				if (ParseJsonData.parseResultCode(object)) {
					// A non-null token is stored through ConfigurationManager and reported as
					// success(true); a null token still goes to the success callback, but with
					// false.
					String token = new ParseJsonData().parseVideoStatusData(object);
		            if (token != null) {
		            	ConfigurationManager cManager = new ConfigurationManager(mActivity);
		            	cManager.manageYouKuAccessToken(token);
		            	mListener.specificRequestSuccess(true);
					}else{
						mListener.specificRequestSuccess(false);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only network and timeout errors reach the listener; other Volley errors end
				// without a callback.
				if (error instanceof NetworkError || error instanceof TimeoutError) {
					String failMsg = mActivity.getString(R.string.volley_error_internet);
					mListener.specificRequestFail(failMsg);
				}
			}
		}, paramsMap);
        // Queued with the timeout variant, passing 3, unlike the other calls here, which use plain
        // addRequestQueue.
        CustomApplication.getInstance().addRequestQueueWithTimeOut(request, queueName,3);
        return request;
	}
	
	/**
	 * 视频缩略图Url获取
	 */
	public CustomRequest videoUriService(CustomRequest request,String vid,final SpecificRequestListener mListener){
		Tools.cancelRequest(request);
        // Parameters are built locally rather than through RequestService: a client id and the
        // given video id for the Youku show endpoint.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("client_id", "YOUR_YOUKU_CLIENT_ID");
        paramsMap.put("video_id", vid);
        request = new CustomRequest("https://api.youku.com/videos/show.json?",
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						ParseJsonData parseData = new ParseJsonData();
		                String thumbnail = parseData.parseVideoThumbnail(object);
		                // The listener hears only about a non-empty thumbnail; an empty one
		                // produces no callback.
		                if (!thumbnail.isEmpty()) {
		                	mListener.specificRequestSuccess(thumbnail);
		                }
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String failMsg = VolleyErrorHelper.failMessage(mActivity, error);
						mListener.specificRequestFail(failMsg);
					}
				}, paramsMap);
        CustomApplication.getInstance().addRequestQueue(request, queueName);
        return request;
	}
	
	/**
	 * Fire-and-forget: the response body is ignored, the error listener is null, nothing is
	 * returned and no earlier request is cancelled.
	 */
	public void pushBindingUser(){
		RequestService mService = new RequestService(mActivity);
		Map<String, String> paramsMap = mService.pushBindingUserParams();
        CustomRequest pushIdRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
        		new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject jsonObject) {
					}
				}, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(pushIdRequest,"pushBindingUserRequest");
	}
	
	/**
	 * 删帖/解散
	 */
	public CustomRequest deleteTopicGoldConsume(CustomRequest request,final int topicId, String reason, final SpecificRequestListener mListener){
		Tools.cancelRequest(request);
        RequestService mService = new RequestService(mActivity);
        // Both the topic id and the reason go into the parameters; the same endpoint serves
        // deleting a post and dissolving.
        Map<String, String> paramsMap = mService.deleteTopicGoldConsumeParams(topicId,reason);
        request = new CustomRequest("https://m.forum.example/newService/interface.php?",
        	    new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject object) {
						if(ParseJsonData.parseResultCode(object)){
			            	int gold = object.optInt("data");//扣金币数量
			            	// A positive topicId marks a post deletion and zero or less a
			            	// dissolve, which changes only the failure text and whether topicId
			            	// goes into the result map.
			            	boolean isDeleteTopic = topicId > 0;
			            	// Example: topicId 12 with data 5 yields {gold=5, topicId=12}, and
			            	// topicId 0 with data 5 yields {gold=5}. Data of 0 or missing (optInt
			            	// gives 0) reports the delete-failed or dissolve-failed text even
			            	// though the result code was successful.
			            	if (gold > 0) {
			            		Map<String, Integer> returnMap = new HashMap<String, Integer>();
			            		returnMap.put("gold", gold);
			            		if (isDeleteTopic) {
			            			returnMap.put("topicId", topicId);
			            		}
			            		mListener.specificRequestSuccess(returnMap);
							}else{
								String failMsg = isDeleteTopic ? "删帖失败" : "解散失败";
								mListener.specificRequestFail(failMsg);
							}
			            }else{
			                // Same message mapping as in phoneAuthentication, with no
			                // insufficient-coins case.
			                String failMsg = object.optString("message");
			                if (TextUtils.isEmpty(failMsg)) {
								failMsg = mActivity.getString(R.string.volley_error_service);
							}else{
								if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
									failMsg = mActivity.getString(R.string.volley_error_pastDue);
									StartActivity.startLogInActivity(mActivity,null);
								}else{
									if (Tools.noContainChinese(failMsg)) {
										failMsg = mActivity.getString(R.string.volley_error_service);
									}
								}
							}
							mListener.specificRequestFail(failMsg);
			            }
					}
				},new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						String failMsg = VolleyErrorHelper.failMessage(mActivity, error);
						mListener.specificRequestFail(failMsg);
					}
				},paramsMap);
                CustomApplication.getInstance().addRequestQueue(request,queueName);
		return request;
	}
	
	/**
	 * 删帖
	 */
	public CustomRequest deleteTopic(CustomRequest request,final int topicId, final SpecificRequestListener mListener){
		Tools.cancelRequest(request);
        RequestService mService = new RequestService(mActivity);
        Map<String, String> paramsMap = mService.deleteTopicParams(topicId);
        request = new CustomRequest("https://m.forum.example/newService/interface.php?",
        		new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject object) {
						 if (ParseJsonData.parseResultCode(object)) {
							 // Success reports the topic id, boxed as an Integer, so the caller
							 // can tell which post was removed.
							 mListener.specificRequestSuccess(topicId);
			            }else{
			                String failMsg = object.optString("message");
			                if (TextUtils.isEmpty(failMsg)) {
								failMsg = mActivity.getString(R.string.volley_error_service);
							}else{
								if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
									failMsg = mActivity.getString(R.string.volley_error_pastDue);
									StartActivity.startLogInActivity(mActivity,null);
								}else{
									// INSUFFICIENT_COINS shows the gold-not-enough dialog instead;
									// failMsg is set to null so the check below skips the
									// listener, and the caller gets no callback in this case.
									if ("INSUFFICIENT_COINS".equals(failMsg)) {
										failMsg = null;
										String dialogTitle = mActivity.getString(R.string.goldNotEnough);
										CustomDialog mDialog = new CustomDialog(mActivity, 6, dialogTitle, "");
										mDialog.show();
									}else{
										if (Tools.noContainChinese(failMsg)) {
											failMsg = mActivity.getString(R.string.volley_error_service);
										}
									}
								}
							}
			                if (failMsg != null) {
			                	mListener.specificRequestFail(failMsg);
							}
			                
			            }
						
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						String failMsg = VolleyErrorHelper.failMessage(mActivity, error);
						mListener.specificRequestFail(failMsg);
					}
				}, paramsMap);
        CustomApplication.getInstance().addRequestQueue(request, queueName);
		return request;
	}
	
	/**
	 * 兑换金币为额度
	 */
	public CustomRequest exchangeGold(CustomRequest request,final SpecificRequestListener mListener){
		Tools.cancelRequest(request);
        RequestService mService = new RequestService(mActivity);
        Map<String, String> paramsMap = mService.exchangeGoldParams();
        request = new CustomRequest("https://m.forum.example/newService/interface.php?",
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						if (ParseJsonData.parseResultCode(object)) {
							// Success passes a fixed message string rather than anything read from
							// the response.
							mListener.specificRequestSuccess("成功获得额度");
			            }else{
			                String failMsg = object.optString("message");
			                if (TextUtils.isEmpty(failMsg)) {
							failMsg = mActivity.getString(R.string.volley_error_service);
								}else{
									if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
										failMsg = mActivity.getString(R.string.volley_error_pastDue);
										StartActivity.startLogInActivity(mActivity,null);
									}else{
										// As in deleteTopic, insufficient coins shows the dialog
										// and suppresses the listener callback.
										if ("INSUFFICIENT_COINS".equals(failMsg)) {
											failMsg = null;
											String dialogTitle = mActivity.getString(R.string.goldNotEnough);
											CustomDialog mDialog = new CustomDialog(mActivity, 6, dialogTitle, "");
											mDialog.show();
										}else{
											if (Tools.noContainChinese(failMsg)) {
												failMsg = mActivity.getString(R.string.volley_error_service);
											}
										}
									}
								}
			                if (failMsg != null) {
			                	mListener.specificRequestFail(failMsg);
							}
			            }
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						String failMsg = VolleyErrorHelper.failMessage(mActivity, error);
						mListener.specificRequestFail(failMsg);						
					}
				}, paramsMap);
        CustomApplication.getInstance().addRequestQueue(request, queueName);
		return request;
	}
}
