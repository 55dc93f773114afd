/*
 * Lets the user reorder a topic's paragraphs by dragging them, then saves the new order to the
 * server. On creation it fetches the paragraph list for the topic id passed in the intent. It
 * turns each entry into a "replyId/title" string for the drag adapter, then shows the list, an
 * empty-state message, or an error on the refresh button. Save reads the adapter's current order
 * back, sends the comma-joined reply ids, posts a DetailEvent and closes. Both requests share the
 * single mRequest field and queue name, so starting one cancels any pending other.
 */
package com.galravia.android.ui.topic;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.EventBus.DetailEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.draglist.AD_DragBase;
import com.galravia.android.widget.draglist.DragListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SortParagraphActivity extends BaseActivity implements
		View.OnClickListener {

	private Button saveBtn;
	private CustomToast mToast;
	private DragListView mListView;
	private int topicId;
	private SortParagraphAdapter mAdapter;
	private CustomRefreshButton refreshBtn;
	private ProgressBar mBar;
	/**
	 * The one outstanding request; each service method cancels it before replacing it, so a load
	 * and a save never run at the same time.
	 */
	private CustomRequest mRequest;
	/**
	 * A single grey span reused by every row to dim the start of the shown title.
	 */
	private Object sortTextColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_paragraph);
		sortTextColor = new ForegroundColorSpan(0xFF999999);
		// A missing extra falls back to 0, which is still sent as topic_id.
		topicId = getIntent().getIntExtra("topicId", 0);
		initView();
		// Runs after initView because it uses the views found there; false skips the adapter
		// refresh, since the adapter's constructor already picked its colors.
		nightModel(false);
		// Needs rootView, which initView assigns, so this must come after it.
		mToast = addToastView(rootView);
		sortParagraphService();
	}

	@Override
	public void initView() {
		super.initView();
		// Both the load and the save requests are queued under this name.
		QueueName = "sort_paragraph_queue";
		rootView = (RelativeLayout) findViewById(R.id.sort_paragraph_layout);
		titleTv.setText(getString(R.string.sortCatalog));
		setNavStyle(false, true);
		Resources mResource = getResources();
		saveBtn = addRightTextButton(getString(R.string.save));
		saveBtn.setTextColor(mResource.getColor(R.color.liba_blue));
		saveBtn.setOnClickListener(this);
		// Save stays disabled until a non-empty list has loaded, so an empty order cannot be
		// posted.
		saveBtn.setEnabled(false);

		mListView = (DragListView) findViewById(R.id.sort_paragraph_lv);
		RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		// Pushes the list below the navigation bar.
		lvParams.topMargin = MainActivity.navigationHeight;
		mAdapter = new SortParagraphAdapter(this);
		mListView.setAdapter(mAdapter);

		refreshBtn = (CustomRefreshButton) findViewById(R.id.sort_paragraph_refreshBtn);
		refreshBtn.setOnClickListener(this);
		mBar = (ProgressBar) findViewById(R.id.sort_paragraph_bar);
	}

	@Override
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		refreshBtn.refreshBtnNightModel(mBar);
		nightModelUtil.backgroundColor(mListView, R.color.item_normal_d,
				R.color.item_normal_n);
		nightModelUtil.dividerDrawable(mListView, R.drawable.item_divider_d,
				R.drawable.item_divider_n);
		mListView.setDraggerBgColor(nightModelUtil.isNightModel() ? 0xFF333333
				: 0xFFEFEFEF);

		// Only a runtime mode switch swaps the adapter colors and redraws the rows; on the first
		// call the constructor's colors are already right.
		if (modeChanged) {
			int itemColorId;
			int textColorId;
			if (nightModelUtil.isNightModel()) {
				itemColorId = R.color.item_normal_n;
				textColorId = R.color.word_color_n;
			} else {
				itemColorId = R.color.item_normal_d;
				textColorId = R.color.word_color_d;
			}
			Resources mResources = getResources();
			mAdapter.setNightModel(mResources.getColor(itemColorId),
					mResources.getColor(textColorId));
			mAdapter.notifyDataSetChanged();
		}
	}

	// make request parameters
	private void sortParagraphService() {
		Tools.cancelRequest(mRequest);
		mBar.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.GONE);
		RequestService mService = new RequestService(this);
		Map<String, String> topicInfo = ImmutableMap.of("topic_id", String.valueOf(topicId));
		// Mode 0 builds the fetch form of the paragraph parameters; the save path passes 1.
		Map<String, String> paramsMap = mService.manageParagraphParams(0, topicInfo);

		mRequest = new CustomRequest("https://m.service.example/newService/interface.php?", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 检查返回结果是否成功
				boolean isSuccess = ParseJsonData
						.parseResultCode(response);
				if (isSuccess) {
					ParseJsonData parseData = new ParseJsonData();
					// 全文段落列表
					List<Map<String, Object>> returnList = parseData
							.parseParagraphData(response);
					// A null result means parsing failed, which differs from an empty list and is
					// reported like a service error.
					if (returnList == null) {
						// 解析返回数据失败
						String tips = getString(R.string.volley_error_service);
						sortCatalogLoadFail(tips);
						return;
					}
					mBar.setVisibility(View.GONE);
					// With no paragraphs, a centred text view is added to rootView over the empty
					// list, and save stays disabled.
					if (returnList.isEmpty()) {
						// 全文无段落
						float textSize = getResources().getDimension(R.dimen.textSize_middle);
						TextView tipsTv = new TextView(SortParagraphActivity.this);
						tipsTv.setText(getString(R.string.noParagraph));
						// getDimension returns pixels, which are converted back to
						// density-independent units because setTextSize(float) treats its argument
						// as scaled units.
						tipsTv.setTextSize(SystemConfiguration.px2dip(SortParagraphActivity.this, textSize));
						tipsTv.setTextColor(getResources().getColor(R.color.color_9));
						RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						rootView.addView(tipsTv,mParams);
					} else {
						// 全文有段落
						saveBtn.setEnabled(true);
						// In night mode the button's alpha is left unchanged.
						if (!nightModelUtil.isNightModel()){
							saveBtn.setAlpha(1.0f);
						}
						// Each row is stored as "replyId/title". For example, replyId 42 with
						// title "Introduction" gives "42/Introduction". The id prefix lets the
						// save step recover each row's reply id from the adapter's reordered
						// strings.
						List<String> listData = new ArrayList<String>();
						for (Map<String, Object> paragraphInfo : returnList) {
							String paragraphTitle = (String) paragraphInfo
									.get("title");
							int replyId = (Integer) paragraphInfo.get("replyId");
							StringBuilder mTitle = new StringBuilder(
									String.valueOf(replyId));
							mTitle.append("/").append(paragraphTitle);
							listData.add(mTitle.toString());
						}
						mAdapter.setDatas(listData);
					}
				} else {
					// 服务器返回错误信息
					String tips = response.optString("message");
					if (TextUtils.isEmpty(tips)) {
						// 返回信息为空
						tips = getString(R.string.volley_error_service);
					} else if ("SESSIONHASH_NOT_EXIST".equals(tips)) {
						// sessionHash不存在
						tips = getString(R.string.volley_error_pastDue);
						// 启动登录页面
						StartActivity.startLogInActivity(SortParagraphActivity.this,null);
					} else if (Tools.noContainChinese(tips)) {
						// 返回信息不含中文
						tips = getString(R.string.volley_error_service);
					}
					sortCatalogLoadFail(tips);
				}
			}
		}, new Response.ErrorListener() {
			@Override 
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP failures are turned into display text by the helper and shown
				// the same way as server errors.
				String tips = VolleyErrorHelper.failMessage(getBaseContext(), error);
				sortCatalogLoadFail(tips);
			}
		},paramsMap);
		CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
	}

	/**
	 * Failure text goes on the refresh button, whose click handler reloads the list through
	 * onClick.
	 */
	private void sortCatalogLoadFail(String tips) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
		refreshBtn.setRefreshText(tips);
	}

	// make change request parameters
	private void changeSortParagraphService() {
		// Dragging is locked while saving so the order sent matches the screen; it is unlocked
		// again only on failure.
		mListView.setLock(true);
		Tools.cancelRequest(mRequest);

		mToast.setToastTitle(getString(R.string.saving));
		// getTs holds the adapter's strings in their current, user-dragged order.
		List<String> newListData = mAdapter.getTs();
		StringBuilder replyIds = new StringBuilder();
		for (int i = 0; i < newListData.size(); i++) {
			// The limit of 2 splits only at the first slash, so titles containing "/" do not shift
			// the id. For example, rows "42/Intro" and "7/A/B" give "42,7".
			String[] titleArray = newListData.get(i).split("/", 2);
			if (i == 0) {
				replyIds.append(titleArray[0]);
			} else {
				replyIds.append(",").append(titleArray[0]);
			}
		}
		RequestService mService = new RequestService(this);
		Map<String,String> topicInfo = ImmutableMap.of("topic_id", String.valueOf(topicId), "replyIds", replyIds.toString());
		// Mode 1 builds the save form of the parameters, carrying the topic id and the
		// comma-joined replyIds.
		Map<String, String> paramsMap = mService.manageParagraphParams(1, topicInfo);
		mRequest = new CustomRequest("https://m.service.example/newService/interface.php?", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 检查返回结果是否成功
				boolean isSuccess = ParseJsonData
						.parseResultCode(response);
				if (isSuccess) {
					// 调整段落顺序成功
					changeSortParagraphResult(true, null);
				} else {
					// 调整段落顺序失败
					// 服务器返回错误信息
					String tips = response.optString("message");
					if (TextUtils.isEmpty(tips)) {
						// 返回信息为空
						tips = getString(R.string.volley_error_service);
					} else if ("SESSIONHASH_NOT_EXIST".equals(tips)) {
						// sessionHash不存在
						tips = getString(R.string.volley_error_pastDue);
						// 启动登录页面
						StartActivity.startLogInActivity(SortParagraphActivity.this,null);
					} else if (Tools.noContainChinese(tips)) {
						// 返回信息不含中文
						tips = getString(R.string.volley_error_service);
					}
					changeSortParagraphResult(false, tips);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tips = VolleyErrorHelper
						.failMessage(getBaseContext(), error);
				changeSortParagraphResult(false, tips);
			}
		},paramsMap);
		CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
	}

	private void changeSortParagraphResult(boolean result, String response) {
		if (result) {
			// 调整段落列表顺序成功
			saveBtn.setEnabled(false);
			mToast.setToastTitle(getString(R.string.saveSuccess));
			DetailEvent mDetailEvent = new DetailEvent(topicId, 1);
			// Notifies EventBus subscribers that this topic's paragraphs changed.
			EventBus.getDefault().post(mDetailEvent);
			// Finishing after 300 ms leaves the success toast visible briefly.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 300);
		} else {
			// 调整段落列表顺序失败
			mListView.setLock(false);
			mToast.setToastTitle(response);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Compares view identity against the two clickable controls set up in initView.
		if (v == saveBtn) {
			// 保存段落顺序
			changeSortParagraphService();
		} else if (v == refreshBtn) {
			// 刷新重新请求数据
			sortParagraphService();
		}
	}

	/**
	 * Drag-list adapter over the "replyId/title" strings, kept in the inherited ts list; it holds
	 * its own row and text colors so a mode switch can update them.
	 */
	private class SortParagraphAdapter extends AD_DragBase<String> {
		int itemColor, textColor;
		LayoutInflater inflater;

		public SortParagraphAdapter(Context context) {
			super(context);
			int itemColorId, textColorId;
			// Picks colors for the mode active at construction; later switches update them through
			// setNightModel.
			if (nightModelUtil.isNightModel()) {
				itemColorId = R.color.item_normal_n;
				textColorId = R.color.word_color_n;
			} else {
				itemColorId = R.color.item_normal_d;
				textColorId = R.color.word_color_d;
			}
			Resources mResources = SortParagraphActivity.this.getResources();
			itemColor = mResources.getColor(itemColorId);
			textColor = mResources.getColor(textColorId);
			inflater = LayoutInflater.from(context);
		}

		public void setNightModel(int itemColor, int textColor) {
			this.itemColor = itemColor;
			this.textColor = textColor;
		}

		@Override
		public View initItemView(int position, View convertView,
				ViewGroup parent) {
			// A fresh view is inflated for every row and convertView is ignored, so no recycled
			// row keeps old colors.
			convertView = inflater.inflate(R.layout.item_sort_paragraph, null);
			convertView.setBackgroundColor(itemColor);
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.item_sort_paragraph_tv);
			// This text is replaced below by the title part alone, so the reply id is never shown;
			// "42/Intro" displays as "Intro".
			titleTv.setText(ts.get(position));
			titleTv.setTextColor(textColor);
			String[] titleArray = ts.get(position).split("/", 2);
			SpannableStringBuilder spannableStr = new SpannableStringBuilder(titleArray[1]);
			// Colors the first six characters of the title with the shared grey span; the rest
			// keeps textColor.
			spannableStr.setSpan(sortTextColor, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTv.setText(spannableStr);
			return convertView;
		}
	}
}
