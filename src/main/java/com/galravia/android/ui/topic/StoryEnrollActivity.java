/*
 * Shows a story-enrollment overlay whose panel slides up on open and collects a phone number, an
 * SMS verification code and a name. onCreate also sends a count request whose response is ignored.
 * The verify button requests a code; on success a Timer counts down on that button. The send
 * button submits the form. Both requests share sendRequest and cancel whichever is still pending.
 * Tapping the background or the close button runs the reverse animation, and the activity finishes
 * when the fade ends.
 */
package com.galravia.android.ui.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// 故事征集报名
public class StoryEnrollActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Panel that slides in and out; its running animation also gates repeated open/close calls.
	 */
	private RelativeLayout contentBg;

	private EditText phoneEt;
	private EditText verifyEt;
	private Button verifyBtn;
	private EditText nameEt;

	/**
	 * Read from the "shopId" extra, defaulting to 0, and sent as "storeId".
	 */
	private int shopId;

	private CustomToast mToast;

	/**
	 * The single pending verify or enroll request; each new one cancels the previous through
	 * Tools.cancelRequest, so only the latest response updates the screen.
	 */
	private CustomRequest sendRequest;

	/**
	 * Push device id, or a millisecond timestamp when that id is null; sent as "user_vid" and in
	 * the count and verify params.
	 */
	private String deviceId;

	private Timer verifyTimer;
	private TimerTask verifyTimerTask;
	/**
	 * Seconds left before the code can be re-requested; counts down from 60 and is reset to 60
	 * when it reaches zero.
	 */
	private int countTime;// 倒计时的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, 0);
		setContentView(R.layout.activity_story_enroll);
		initialize();
		initView();
		nightModel(false);
		mToast = addToastView(rootView);
		storyEnrollTranslateAnimation(false);
		// 上传，记录报名次数的接口
		CustomRequest request = new CustomRequest("https://m.storyclub.example/newService/interface.php?", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// nothing
			}
		}, null, new RequestService(this).enrollCountParams(deviceId));
		// Queued under Constant.IGNORE_QUEUE rather than this screen's QueueName, and registered
		// with no error listener.
		CustomApplication.getInstance().addRequestQueue(request, Constant.IGNORE_QUEUE);
	}

	// 数据初始化
	private void initialize() {
		isFadeOut = true;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		shopId = getIntent().getIntExtra("shopId", 0);
		// The fallback below keeps deviceId non-null for every request built from it.
		deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
		if (null == deviceId) {
			deviceId = String.valueOf(System.currentTimeMillis());
		}
		countTime = 60;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer post view updates after the activity is
		// destroyed.
		if (verifyTimerTask != null) {
			verifyTimerTask.cancel();
			verifyTimerTask = null;
		}
		if (verifyTimer != null) {
			verifyTimer.cancel();
			verifyTimer.purge();
			verifyTimer = null;
		}
	}

	@Override
	public void initView() {
		super.initView();
		mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);
		// Must be set before any request is queued, because verify and enroll requests are added
		// under this name.
		QueueName = "story_enroll_queue";
		rootView = (RelativeLayout) findViewById(R.id.storyEnroll_layout);
		rootView.setOnClickListener(this);
		// The overlay has no navigation bar; navLayout is also nulled.
		rootView.removeView(navLayout);
		navLayout = null;

		contentBg = (RelativeLayout) rootView.findViewById(R.id.storyEnroll_content);
		rootView.findViewById(R.id.storyEnroll_btn).setOnClickListener(this);
		phoneEt = (EditText) rootView.findViewById(R.id.storyEnroll_phone);
		// Focus starts on the phone field; the close path hides the keyboard from whichever field
		// has focus.
		phoneEt.requestFocus();
		verifyEt = (EditText) rootView.findViewById(R.id.storyEnroll_verify_et);
		verifyBtn = (Button) rootView.findViewById(R.id.storyEnroll_verify_btn);
		verifyBtn.setOnClickListener(this);
		nameEt = (EditText) rootView.findViewById(R.id.storyEnroll_name);
		rootView.findViewById(R.id.storyEnroll_send).setOnClickListener(this);
	}

	@Override
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		// Runs after the base call, so the root stays transparent in either mode.
		rootView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		// A session change closes the overlay instead of restyling it.
		if (sessionChanged) {
			finish();
		}
	}

	// 报名布局动画处理
	private void storyEnrollTranslateAnimation(boolean isClose) {
		Animation animation = contentBg.getAnimation();
		// While a slide is still running, calls are ignored, so repeated taps within the 300 ms
		// cannot restart it or attach a second finish listener.
		if (animation != null) {
			if (!animation.hasEnded()) {
				return;
			}
		}
		if (isClose) {
			if (imm != null) {
				if (phoneEt.isFocused()) {
					imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
				} else if (verifyEt.isFocused()) {
					imm.hideSoftInputFromWindow(verifyEt.getWindowToken(), 0);
				} else {
					// Reached when neither of the first two fields has focus.
					imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
				}
			}
		}

		final AlphaAnimation alphaAnimation;
		TranslateAnimation translateAnimation;

		if (isClose) {
			alphaAnimation = new AlphaAnimation(1, 0);
			// Closing moves the panel down by its own height (toY 1.0 relative to itself) while
			// the backdrop fades from 1 to 0; opening is the exact reverse.
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);// 向下运动
		} else {
			alphaAnimation = new AlphaAnimation(0, 1);
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);// 向上运动
		}
		alphaAnimation.setDuration(300);
		// fillAfter keeps the end state, so the panel does not snap back before finish() runs.
		alphaAnimation.setFillAfter(true);
		findViewById(R.id.storyEnroll_bg).startAnimation(alphaAnimation);

		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		contentBg.startAnimation(translateAnimation);

		if (isClose) {
			// Disables the root so outside taps during the closing slide do nothing.
			rootView.setEnabled(false);
			// Both animations last 300 ms; the finish is tied to the fade's end.
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	// 验证码服务
	private void verifyService() {
		String mobile = phoneEt.getText().toString().trim();
		// Only emptiness is checked, not the number's format.
		if (TextUtils.isEmpty(mobile)) {
			mToast.setToastTitle("请输入正确的手机号");
			return;
		}

		Tools.cancelRequest(sendRequest);
		Map<String, String> params = new RequestService(this).enrollVerifyParams(mobile,
				deviceId);
		sendRequest = new CustomRequest("https://m.storyclub.example/newService/interface.php?", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ParseJsonData.parseResultCode(response)) {
					verifySuccess();
				} else {
					String message = response.optString("message");
					// A server message is shown only when it is non-empty and
					// Tools.noContainChinese returns false; otherwise the generic
					// volley_error_service string is used.
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.volley_error_service);
					} else if (Tools.noContainChinese(message)) {
						message = getString(R.string.volley_error_service);
					}
					mToast.setToastTitle(message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String message = VolleyErrorHelper.failMessage(getBaseContext(), error);
				mToast.setToastTitle(message);
			}
		}, params);

		CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
	}

	// 获取验证码成功
	private void verifySuccess() {
		// One Timer is reused across requests; each successful code request schedules a fresh task
		// on it.
		if (verifyTimer == null) {
			verifyTimer = new Timer();
		}
		verifyTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks come on the timer's thread; the button is changed on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (countTime != 0) {
							if (verifyBtn.isEnabled()) {
								verifyBtn.setEnabled(false);
							}
							// Post-decrement: the first tick runs at 0 ms and shows 60, then 59
							// each second down to 1 at 59 s. At 60 s countTime is 0, so the else
							// branch restores the button.
							String resultText = countTime-- + "秒后重发";
							verifyBtn.setText(resultText);
						}
						// 还原所有初始化
						else {
							verifyBtn.setEnabled(true);
							verifyBtn.setText("获取验证码");
							countTime = 60;
							// Cancelling the task stops the repeats but keeps the Timer for the
							// next request.
							verifyTimerTask.cancel();
							verifyTimerTask = null;
						}
					}
				});
			}
		};
		verifyTimer.schedule(verifyTimerTask, 0, 1000);
	}

	// 故事征集报名服务
	private void storyEnrollService() {
		String mobile = phoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			mToast.setToastTitle("请输入正确的手机号");
			return;
		}

		String verifyCode = verifyEt.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			mToast.setToastTitle("请输入手机验证码");
			return;
		}
		// Unlike the other fields, the name is neither trimmed nor required.
		String name = nameEt.getText().toString();

		Tools.cancelRequest(sendRequest);
		Map<String, String> params = ImmutableMap.of("storeId", String.valueOf(shopId),
				"user_vid", deviceId, "mobile", mobile, "verify_code",
				verifyCode, "name", name);

		// The map returned by enrollParams is the one actually sent.
		params = new RequestService(this).enrollParams(params);
		sendRequest = new CustomRequest("https://m.storyclub.example/newService/interface.php?", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ParseJsonData.parseResultCode(response)) {
					new Tools().showSystemToast("报名成功");
					// On success the close animation runs and then finishes the activity.
					storyEnrollTranslateAnimation(true);
				} else {
					String message = response.optString("message");
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.volley_error_service);
					} else if (Tools.noContainChinese(message)) {
						message = getString(R.string.volley_error_service);
					}
					mToast.setToastTitle(message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String message = VolleyErrorHelper.failMessage(getBaseContext(), error);
				mToast.setToastTitle(message);
			}
		}, params);
		CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A background tap and the close button both close the overlay.
		if (id == R.id.storyEnroll_layout || id == R.id.storyEnroll_btn) {
			storyEnrollTranslateAnimation(true);
		} else if (id == R.id.storyEnroll_verify_btn) {
			verifyService();
		} else if (id == R.id.storyEnroll_send) {
			storyEnrollService();
		}
	}
}
