/*
 * Shows one thread's posts page by page. onCreate wires the reply, camera, share, bookmark and
 * favourite controls to listener classes and reads topicId and boardId from the intent. It then
 * builds a TopicLoader with the stored page size and topicHandler and calls load(). showPage reads
 * the current page and the pageInfo map from that service and rebuilds the list adapter. mode
 * chooses between the full-thread and author-only page counts, and the clickability of allButton
 * and authorOnlyButton shows which of the two is active. Reply and camera results come back
 * through onActivityResult.
 */
package com.galravia.android;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravia.android.api.TopicAPI;
import com.galravia.android.model.UserInfo;
import com.galravia.android.service.LocalDataService;
import com.galravia.android.service.TopicLoader;
import com.galravia.android.service.TopicService;
import com.galravia.android.util.AuthConfig;
import com.galravia.android.util.ImageUtil;
import com.galravia.android.view.LibaListView;
import com.galravia.android.view.PostListAdapter;

import java.io.FileNotFoundException;

public class PostActivity extends BaseActivity {
	int topicId = 0;
	int boardId = 0;
	int mode = 0;

	PostListAdapter adapter;
	LibaListView listView;

	TextView pageText;
	Button allButton;
	Button authorOnlyButton;
	private Button backButton;
	private LinearLayout replyLayout;
	private LinearLayout postCamLayout;
	private LinearLayout shareLayout;
	private LinearLayout favLayout;
	LinearLayout bookmarkLayout;
	ImageView favIcon;
	ImageView noFavIcon;
	ProgressDialog progressDialog;
	PopupWindow popupWindow;
	TopicService topicService;
	LocalDataService dataService;
	UserInfo userInfo;
	Uri imageUri;
	String picPath;

	final String[] shareItems = { "分享到新浪微博" };

	private int pageSize = 10;

	int currentPage = 1;

	TopicAPI topicApi = new TopicAPI();

	/**
	 * The loading flag picks the thread: LoadingPageThread while loading is true, PageLoadThread
	 * otherwise.
	 */
	static void startLoadThread(PostActivity activity) {
		if (activity.loading) {
			new LoadingPageThread(activity).start();
		} else {
			new PageLoadThread(activity).start();
		}
	}

	static void resetScrollToBottom(PostActivity activity) {
		activity.scrollToBottom = false;
	}

	/**
	 * The count is stored as a string in pageInfo: mode 0 reads pageCountAll, any other mode reads
	 * pageCountAuthorOnly. For example, "5" gives 5, and a missing or non-numeric value throws
	 * NumberFormatException.
	 */
	final int getPageCount() {
		return mode == 0 ? Integer.parseInt((String) topicService.getPageInfo().get("pageCountAll"))
				: Integer.parseInt(((String) topicService.getPageInfo().get("pageCountAuthorOnly")));
	}

	/**
	 * Needs pageInfo and the current page already held by topicService. It shows text such as
	 * "3/5" and sets the first, last and single-page flags from currentPage and the count. A fresh
	 * adapter is built for the page on every call.
	 */
	static void showPage(PostActivity activity) {
		activity.pageText.setText(new StringBuilder(String.valueOf(activity.currentPage)).append("/")
				.append(activity.getPageCount()).toString());
		activity.listView.setFirstPage(activity.currentPage == 1);
		activity.listView.setLastPage(activity.currentPage == activity.getPageCount());
		// The list takes whatever scrollToBottom holds at this moment; a reply result sets it and
		// resetScrollToBottom clears it.
		activity.listView.setScrollToBottom(activity.scrollToBottom);
		activity.listView.setSinglePage(activity.getPageCount() == 1);
		activity.listView.setBackgroundResource(R.drawable.background);
		activity.adapter = new PostListAdapter(activity, activity.topicService.getPage(activity.currentPage));
		activity.adapter.setReplyCount((String) activity.topicService.getPageInfo().get("replyCount"));
		activity.adapter.setTopicTitle((String) activity.topicService.getPageInfo().get("topicTitle"));
		activity.adapter.setTotalCount((String) activity.topicService.getPageInfo().get("totleCount"));
		activity.listView.setAdapter(activity.adapter);
		activity.adapter.notifyDataSetChanged();
		activity.listView.onLoadComplete();
		activity.listView.headerView.setClickable(false);
		// The refresh and load-more listeners are attached again on every call, pointing both list
		// gestures back at this activity.
		activity.listView.setOnRefreshListener(new PostRefreshListener(activity));
		activity.listView.setOnLoadMoreListener(new PostLoadMoreListener(activity));
	}

	static void setupPageJump(PostActivity activity, View view) {
		LinearLayout firstPageLayout = (LinearLayout) view.findViewById(R.id.layout_first_page);
		LinearLayout lastPageLayout = (LinearLayout) view.findViewById(R.id.layout_last_page);
		ImageView firstPageIcon = (ImageView) view.findViewById(R.id.iv_first_page);
		ImageView lastPageIcon = (ImageView) view.findViewById(R.id.iv_last_page);
		TextView firstPageText = (TextView) view.findViewById(R.id.tv_first_page);
		TextView lastPageText = (TextView) view.findViewById(R.id.tv_last_page);
		// The first-page entry looks active only when the current page is not page 1 and
		// getPage(1) is non-null. The last-page entry uses the same test for the final page and is
		// also enabled or disabled to match.
		if (activity.currentPage != 1 && activity.topicService.getPage(1) != null) {
			firstPageIcon.setImageResource(R.drawable.small_first);
			firstPageText.setTextColor(activity.getResources().getColor(R.color.popup_select));
		} else {
			firstPageIcon.setImageResource(R.drawable.small_first_no);
			firstPageText.setTextColor(activity.getResources().getColor(R.color.popup_no_select));
		}
		if (activity.currentPage != activity.getPageCount()
				&& activity.topicService.getPage(activity.getPageCount()) != null) {
			lastPageIcon.setImageResource(R.drawable.small_first);
			lastPageText.setTextColor(activity.getResources().getColor(R.color.popup_select));
			lastPageLayout.setEnabled(true);
		} else {
			lastPageIcon.setImageResource(R.drawable.small_first_no);
			lastPageText.setTextColor(activity.getResources().getColor(R.color.popup_no_select));
			lastPageLayout.setEnabled(false);
		}
		firstPageLayout.setOnClickListener(new FirstPageClickListener(activity));
		lastPageLayout.setOnClickListener(new LastPageClickListener(activity));
	}

	private final int REQUEST_REPLY = 1;
	private final int REQUEST_CAMERA = 2;
	private final int code3 = 3;
	private final int code4 = 4;
	private final int codeNeg1 = -1;
	private final int codeNeg2 = -2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REPLY:
				// A successful reply jumps to the last page of the full thread and asks the list
				// to scroll to its end.
				scrollToBottom = true;
				currentPage = Integer.parseInt((String) topicService.getPageInfo().get("pageCountAll"));

				// authorOnlyButton not being clickable means author-only mode is on. The mode is
				// switched back to the full thread and the page cache cleared, so pages from the
				// other mode are not reused.
				if (!authorOnlyButton.isClickable()) {
					authorOnlyButton.setBackgroundResource(R.drawable.no_poster);
					allButton.setBackgroundResource(R.drawable.all);
					allButton.setClickable(false);
					authorOnlyButton.setClickable(true);
					topicService.resetMode();
					topicService.getPageCache().clear();
				}

				// The count is read again after the mode switch above. The dialog is then shown
				// and that page is requested from topicService.
				currentPage = Integer.parseInt((String) topicService.getPageInfo().get("pageCountAll"));
				progressDialog.show();
				topicService.loadPage(currentPage);
				break;
			case REQUEST_CAMERA:
				// The photo at imageUri is decoded and scaled to the screen width in pixels. It is
				// then sent to ReplyMsgActivity together with the URI and a bundle holding topicId
				// and boardId. imageUri and picPath must already be set when this result arrives.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				ImageUtil imageUtil = new ImageUtil();
				ContentResolver cr = this.getContentResolver();
				try {
					Bundle bundle = new Bundle();
					Bitmap bitmap = BitmapFactory.decodeStream(
							cr.openInputStream(imageUri));
					bitmap = imageUtil.scaleToWidth(bitmap, picPath, dm.widthPixels);
					Intent intent = new Intent(PostActivity.this,
							ReplyMsgActivity.class);
					intent.putExtra("image", bitmap);
					bundle.putInt("topicId", topicId);				
					bundle.putInt("boardId", boardId);
					intent.putExtra("uri", imageUri);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		System.setProperty("weibo4j.oauth.consumerKey", AuthConfig.consumerKey);
		System.setProperty("weibo4j.oauth.consumerSecret", AuthConfig.consumerSecret);
		listView = (LibaListView) findViewById(R.id.lv_post);
		pageText = (TextView) findViewById(R.id.tv_page);
		allButton = (Button) findViewById(R.id.btn_all);
		authorOnlyButton = (Button) findViewById(R.id.btn_author_only);
		backButton = (Button) findViewById(R.id.btn_back);
		replyLayout = (LinearLayout) findViewById(R.id.layout_reply);
		postCamLayout = (LinearLayout) findViewById(R.id.layout_post_cam);
		shareLayout = (LinearLayout) findViewById(R.id.layout_share);
		favLayout = (LinearLayout) findViewById(R.id.layout_fav);
		bookmarkLayout = (LinearLayout) findViewById(R.id.layout_bookmark);
		favIcon = (ImageView) findViewById(R.id.iv_fav);
		noFavIcon = (ImageView) findViewById(R.id.iv_nofav);


		postCamLayout.setOnClickListener(new CameraClickListener(this));
		replyLayout.setOnClickListener(new ReplyClickListener(this));
		authorOnlyButton.setOnClickListener(new AuthorOnlyClickListener(this));
		allButton.setOnClickListener(new AllPagesClickListener(this));
		backButton.setOnClickListener(new PostBackClickListener(this));
		listView.setOnTouchListener(new ListTouchListener(this));
		bookmarkLayout.setOnClickListener(new BookmarkClickListener(this));
		shareLayout.setOnClickListener(new ShareClickListener(this));
		favLayout.setOnClickListener(new FavClickListener(this));

		dataService = new LocalDataService(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		topicId = bundle.getInt("topicId");
		boardId = bundle.getInt("boardId");
		// allButton starts unclickable because mode 0, the full thread, is shown first.
		allButton.setClickable(false);
		// The stored page size replaces the default of 10 before it is passed to TopicLoader.
		pageSize = dataService.getPageSize();
		// topicHandler is set by a field initializer, so it already exists when it is passed here.
		topicService = new TopicLoader(this, topicHandler, topicId, boardId, pageSize);
		// userInfo stays null when logged out, and then DraftLoadThread does not run.
		if (dataService.isLoggedIn())
			userInfo = dataService.getUserInfo();
		if (userInfo != null) {
			new DraftLoadThread(this).start();
		}
		// progressDialog is assigned before load() is called. Cancelling it runs
		// PostCancelListener.
		progressDialog = ProgressDialog.show(this, null, "请稍候,正在加载内容...", true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new PostCancelListener(this));
		topicService.load();
	}

	boolean loading = false;
	boolean needRefresh = false;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes userInfo when the user returns to this screen, so a login made elsewhere is
		// picked up. When logged out, the earlier value is kept.
		if (dataService.isLoggedIn())
			userInfo = dataService.getUserInfo();

	}
	
	boolean scrollToBottom = false;
	
	/**
	 * Created when the activity is constructed, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	Handler topicHandler = new TopicResultHandler(this);
	
	DialogInterface.OnClickListener cancelListener = new DialogCancelListener(this);
}
