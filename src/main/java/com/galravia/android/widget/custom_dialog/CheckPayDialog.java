/*
 * Centered dialog that asks the server whether trade tradeId has been paid. 300 ms after onCreate
 * it runs checkPayService, which shows the progress bar, hides the button panel and queues a
 * CustomRequest. A confirmed payment tells the page's WebView through a PaySuccess script call and
 * closes the dialog. Every other outcome goes through checkPayFail, which shows the panel again so
 * the user can check again, pay again through MainActivity.prePayService, or close. checkRequest
 * holds the one request in flight; both a new check and dismiss hand it to Tools.cancelRequest.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.MainFragment;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

import org.json.JSONObject;

// 支付状态校验自定义对话框
public class CheckPayDialog extends Dialog implements View.OnClickListener {
	public static ChangeQuickRedirect changeQuickRedirect;
	private Context mContext;
	private String tradeId;
	private RelativeLayout dialogRl;
	private ProgressBar mBar;
	/**
	 * The latest pay-check request; it is null until the first check builds its parameters.
	 */
	private CustomRequest checkRequest;

	public CheckPayDialog(Context context, String tradeId) {
		super(context, R.style.dialog_normal);
		this.mContext = context;
		this.tradeId = tradeId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2183, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
			return;
		}
		super.onCreate(savedInstanceState);

		// 初始化View布局
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_pay, null, false);
		dialogRl = (RelativeLayout) mView.findViewById(R.id.dialog_checkPay_rl);
		mView.findViewById(R.id.dialog_checkPay_close).setOnClickListener(this);// 关闭
		mView.findViewById(R.id.dialog_checkPay_pay).setOnClickListener(this);// 继续支付
		mView.findViewById(R.id.dialog_checkPay_complete).setOnClickListener(this);// 检查完成
		mBar = (ProgressBar) mView.findViewById(R.id.dialog_checkPay_bar);
		setContentView(mView);

		// 设置对话框布局
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		setCanceledOnTouchOutside(false);
		// The first check starts 300 ms after creation instead of inside onCreate.
		mView.postDelayed(new Runnable() {
			private ChangeQuickRedirect changeQuickRedirect;

			@Override
			public void run() {
				if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2188, new Class[0], Void.TYPE).isSupported) {
					checkPayService();
				}
			}
		}, 300);
	}

	private void checkPayService() {
		if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2184, new Class[0], Void.TYPE).isSupported) {
			if (mBar.getVisibility() != View.VISIBLE) {
				mBar.setVisibility(View.VISIBLE);
			}
			// The earlier request is passed to Tools.cancelRequest before a new one is built, so
			// repeated taps on complete don't stack checks.
			Tools.cancelRequest(checkRequest);

			if (mBar.getVisibility() != View.VISIBLE) {
				mBar.setVisibility(View.VISIBLE);
			}
			// INVISIBLE instead of GONE keeps the panel's space, so the wrap-content dialog keeps
			// its size while the bar is shown.
			if (dialogRl.getVisibility() != View.INVISIBLE) {
				dialogRl.setVisibility(View.INVISIBLE);
			}
			RequestService mService = new RequestService(mContext);
			Map<String, String> paramsMap = mService.managePayParams(0, tradeId);
			// A null parameter map closes the dialog without sending any request.
			if (paramsMap != null) {
				checkRequest = new CustomRequest("https://service.example/newService/interface.php?", new Response.Listener<JSONObject>() {
					private ChangeQuickRedirect changeQuickRedirect;

					@Override
					public void onResponse(JSONObject response) {
						// 验证返回是否有效
						if (!PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 2189, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {

							if (ParseJsonData.parseResultCode(response)) {
								// Only data equal to 1 counts as paid. Any other value, including
								// a missing key (optInt gives 0), goes to checkPayFail with no
								// toast.
								if (response.optInt("data") == 1) {     // 支付成功
									WebView mWebView = null;
									// The WebView comes from a BaseActivity or from MainActivity's
									// main fragment. Any other context leaves it null, which skips
									// the script but still closes the dialog.
									if (mContext instanceof BaseActivity) {
										BaseActivity mActivity = (BaseActivity) mContext;
										mWebView = mActivity.getActivityWebView();
									} else if (mContext instanceof MainActivity) {
										MainActivity mainActivity = (MainActivity) mContext;
										MainFragment mainFragment = mainActivity.getMainFragment();
										mWebView = mainFragment.getMainWebView();
									}

									if (mWebView != null) {
										// For tradeId T the script is PaySuccess('T'); a null
										// result callback means the script's return value is not
										// read.
										String jsStr = "PaySuccess('" + tradeId + "')";
										mWebView.evaluateJavascript(jsStr, null);
										MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
										if (mainActivity != null) {
											mainActivity.waveDataService();
										}
									}
									dismiss();
								} else {      // 没有支付成功
									checkPayFail(null);
								}
							} else {              // 校验失败
								// Message mapping: empty text becomes the generic service error;
								// SESSIONHASH_NOT_EXIST becomes the expired-session text and opens
								// login; text for which Tools.noContainChinese returns true
								// becomes the generic service error; any other text is shown as
								// is.
								String errorMessage = response.optString("message");
								if (TextUtils.isEmpty(errorMessage)) {
									errorMessage = mContext.getString(R.string.volley_error_service);
								} else if ("SESSIONHASH_NOT_EXIST".equals(errorMessage)) {
									errorMessage = mContext.getString(R.string.volley_error_pastDue);
									StartActivity.startLogInActivity(mContext, null);
								} else if (Tools.noContainChinese(errorMessage)) {
									errorMessage = mContext.getString(R.string.volley_error_service);
								}
								checkPayFail(errorMessage);
							}
						}
					}
				}, new Response.ErrorListener() {
					private ChangeQuickRedirect changeQuickRedirect;

					@Override
					public void onErrorResponse(VolleyError error) {
						// 服务器响应失败时进行处理
						if (!PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 2190, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
							// Network and server failures become a readable message and also bring
							// back the panel.
							String errorMsg = VolleyErrorHelper.failMessage(mContext, error);
							checkPayFail(errorMsg);
						}
					}
				}, paramsMap);
				CustomApplication.getInstance().addRequestQueue(checkRequest, Constant.IGNORE_QUEUE);
			} else {
				dismiss();
			}
		}
	}

	/**
	 * A null message brings back the panel without a toast; this path is used for a check that
	 * succeeds but reports the trade as unpaid.
	 */
	private void checkPayFail(String message) {
		if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 2185, new Class[]{String.class}, Void.TYPE).isSupported) {
			if (mBar.getVisibility() != View.INVISIBLE) {
				mBar.setVisibility(View.INVISIBLE);
			}
			if (dialogRl.getVisibility() != View.VISIBLE) {
				dialogRl.setVisibility(View.VISIBLE);
			}
			if (message != null) {
				new Tools().showSystemToast(message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2186, new Class[]{View.class}, Void.TYPE).isSupported) {
			switch (v.getId()) {
				// Paying again is handed to MainActivity when one exists, and this dialog closes
				// either way.
				case R.id.dialog_checkPay_pay:
					CustomApplication mCustomApplication = CustomApplication.getInstance();
					MainActivity mainActivity = mCustomApplication.getMainActivity();
					if (mainActivity != null) {
						mainActivity.prePayService(tradeId);
					}
					dismiss();
					break;
				case R.id.dialog_checkPay_complete:
					// Runs a new check from the start, hiding the panel again.
					checkPayService();
					break;
				case R.id.dialog_checkPay_close:
					dismiss();
					break;
			}
		}
	}

	@Override
	public void dismiss() {
		if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2187, new Class[0], Void.TYPE).isSupported) {
			super.dismiss();
			Tools.cancelRequest(checkRequest);
		}
	}
}
