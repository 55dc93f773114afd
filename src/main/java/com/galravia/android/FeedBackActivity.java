/*
 * Lets the user type feedback and a contact, and mails them through MailSender when the submit
 * listener calls sendFeedback.
 */
package com.galravia.android;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.galravia.android.service.LocalDataService;
import com.galravia.android.service.MailSender;

/**
 * 
 * @brief 意见反馈页面
 * @details Android端用户向官方反馈意见页面
 * 
 */
public class FeedBackActivity extends BaseActivity {
	/** 返回按钮 **/
	private Button backButton;
	/** 提交按钮 **/
	private Button submitButton;
	EditText contentEdit;
	EditText contactEdit;
	final String supportEmail = "support@mail.example";
	private final String senderEmail = "sender@mail.example";
	private final String senderPassword = "YOUR_MAIL_PASSWORD";
	/**
	 * Built when the activity object is created, from the sender account fields above.
	 */
	MailSender mailSender = new MailSender(senderEmail, senderPassword);
	LocalDataService dataService = new LocalDataService(this);

	/** 组装反馈内容并发送邮件 */
	static void sendFeedback(FeedBackActivity activity, String extra) {
		// The body is the typed text, then a user name and id line only when logged in, then the
		// contact, with "无" when the contact field is empty; extra goes to sendMail unchanged.
		String userInfo = activity.dataService.isLoggedIn()
				? "\n用户名:" + activity.dataService.getUserInfo().getUserName() + "\t 用户id:"
						+ activity.dataService.getUserInfo().getUserId() : "";
		String content = new StringBuilder(String.valueOf(activity.contentEdit.getText().toString())).append(userInfo)
				.append("\n联系方式：")
				.append(activity.contactEdit.getText().toString().equals("") ? "无" : activity.contactEdit.getText().toString())
				.toString();
		Log.e("mail content:", content);
		activity.mailSender.sendMail("用户反馈:", content, "feedback@mail.example", extra);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		backButton = (Button) findViewById(R.id.btn_back);
		submitButton = (Button) findViewById(R.id.btn_submit);
		contentEdit = (EditText) findViewById(R.id.et_feedback_content);
		contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
		backButton.setOnClickListener(new FeedBackBackListener(this));
		submitButton.setOnClickListener(new FeedBackSubmitListener(this));
	}
}
