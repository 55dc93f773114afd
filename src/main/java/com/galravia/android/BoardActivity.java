/*
 * Shows the forum board list in two tabs picked by the "TO" extra: "ALLBOARDS" draws the whole
 * category tree, and "LOVEBOARDS" draws only the boards the user has favorited. onCreate wires the
 * tabs and buttons. It then either sends a logged-out user on the favorites tab to login (request
 * 1) or calls loadBoardsAsync, which shows a cancelable progress dialog while a BoardLoadThread
 * runs. loadBoardsForTab dispatches to loadAllBoards or loadFavBoards by tabType, and both fill
 * the shared lists that showBoardsByTab and showFavBoards turn into rows. onActivityResult also
 * forwards a captured image (request 2) to SendMsgActivity.
 */
package com.galravia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.analytics.agent.StatsTracker;
import com.galravia.android.api.BoardAPI;
import com.galravia.android.api.UserApplication;
import com.galravia.android.model.ApiResponse;
import com.galravia.android.model.Board;
import com.galravia.android.model.UserInfo;
import com.galravia.android.service.BoardListLoader;
import com.galravia.android.service.LocalDataService;
import com.galravia.android.util.DensityUtil;
import com.galravia.android.util.ImageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class BoardActivity extends Activity {
	Button favTab;
	Button allTab;
	private LinearLayout postLayout;
	private LinearLayout postCamLayout;
	private ScrollView boardScroll;
	private Button backButton;
	ProgressDialog loadingDialog;
	LocalDataService dataService;
	UserInfo session;
	/**
	 * Full category tree from BoardListLoader: top-level entries whose getChildren() hold the
	 * boards; showBoardsByTab draws it for "ALLBOARDS".
	 */
	private List favBoards = new ArrayList();
	/**
	 * Favorited child boards picked out of favBoards by loadFavBoards; this is the list
	 * showFavBoards draws.
	 */
	List allBoards = new ArrayList();
	/**
	 * Replaced on each loadFavBoards call by the id list held in UserApplication.
	 */
	List favBoardIds = new ArrayList();
	Handler handler = new Handler();
	private ImageUtil imageHelper = new ImageUtil();
	/**
	 * Either "ALLBOARDS" or "LOVEBOARDS" from the launch intent; it must be non-null, because
	 * every branch calls equals on it.
	 */
	String tabType;
	String picName;
	Uri imageUri;

	BoardAPI boardApi = new BoardAPI();

	private View.OnClickListener tabClickListener = new BoardTabListener(this);

	/**
	 * The dialog is built before the thread starts so that its cancel listener can be handed that
	 * thread.
	 */
	final void loadBoardsAsync() {
		final Thread t = new BoardLoadThread(this);
		loadingDialog = ProgressDialog.show(this, null, "请稍候,正在加载内容...", true);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new BoardLoadCancelListener(this, t));
		t.start();
	}

	/**
	 * Draws allBoards as one row per board; a null or empty list clears the scroll view and shows
	 * the empty-state background instead.
	 */
	final void showFavBoards() {
		favTab.setBackgroundResource(R.drawable.paper);
		allTab.setBackgroundResource(R.drawable.tab_right_selector);
		boardScroll.removeAllViews();
		if (allBoards == null || allBoards.size() == 0) {
			boardScroll.setBackgroundResource(R.drawable.no_bigsatr);
			return;
		}
		boardScroll.setBackgroundResource(R.drawable.background);

		LinearLayout inBoards = new LinearLayout(this);
		inBoards.setOrientation(LinearLayout.VERTICAL);
		// Text and arrow both get weight 1, so each row's width is split evenly between the name
		// and the arrow.
		LinearLayout.LayoutParams layoutTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams layoutArrow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layoutArrow.gravity = Gravity.CENTER_VERTICAL;
		layoutArrow.gravity = Gravity.CENTER;
		layoutArrow.rightMargin = DensityUtil.dipToPx(this, (float) 12);
		layoutTxt.leftMargin = DensityUtil.dipToPx(this, (float) 12);
		for (Iterator iterator = allBoards.iterator(); iterator.hasNext();) {
			 Board board = (Board) iterator.next();
			LinearLayout layout = new LinearLayout(this);
			layout.setBackgroundResource(R.drawable.board_selector);
			TextView text = new TextView(this);
			text.setTextColor(getResources().getColor(R.color.black));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			text.setText(board.getName());
			text.setTag(board);
			text.setHeight(DensityUtil.dipToPx(this, (float) 44));
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			layout.addView(text, layoutTxt);
			ImageView arrow = new ImageView(this);
			arrow.setImageResource(R.drawable.arrow);
			arrow.setScaleType(ImageView.ScaleType.FIT_END);
			layout.addView(arrow, layoutArrow);
			// Each row gets click and long-click listeners bound to its own Board, and a divider
			// follows every row, including the last.
			layout.setOnClickListener(new BoardClickListener(this, board));
			layout.setOnLongClickListener(new BoardLongClickListener(this, board));
			inBoards.addView(layout);
			ImageView liners = new ImageView(this);
			liners.setBackgroundResource(R.drawable.line);
			inBoards.addView(liners);
		}

		boardScroll.addView(inBoards);
	}

	/**
	 * A tab type other than the two known values draws nothing and leaves the previous content in
	 * place.
	 */
	final void showBoardsByTab() {
		if (tabType.equals("ALLBOARDS")) {
			favTab.setBackgroundResource(R.drawable.tab_left_selector);
			allTab.setBackgroundResource(R.drawable.paper_right);
			boardScroll.removeAllViews();
			boardScroll.setBackgroundResource(R.drawable.background);
			LinearLayout inboards = new LinearLayout(this);
			inboards.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams ltTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams layoutBoardTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams layoutBoardTxtLong = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams layoutArrow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ltTitle.leftMargin = DensityUtil.dipToPx(this, (float) 8);
			ltTitle.height = DensityUtil.dipToPx(this, 22);
			layoutBoardTxt.gravity = Gravity.CENTER;
			layoutBoardTxtLong.leftMargin = DensityUtil.dipToPx(this, (float) 12);
			layoutArrow.rightMargin = DensityUtil.dipToPx(this, 12);
			layoutArrow.gravity = Gravity.CENTER;
			// Each top-level entry becomes a dark header with its name, followed by one row per
			// child, and only one level is drawn; a category with three children adds one header,
			// three rows and three dividers.
			for (Iterator iterator = favBoards.iterator(); iterator.hasNext();) {
				Board b = (Board) iterator.next();
				TextView catagoryTitle = new TextView(this);
				catagoryTitle.setTextColor(getResources().getColor(R.color.post_author));
				catagoryTitle.setText(b.getName());
				catagoryTitle.setShadowLayer((0.5F), (0.5F), (0.5F), getResources().getColor(R.color.post_shadow));
				ImageView liner_bc = null;
				LinearLayout catagroyLayout = new LinearLayout(this);
				catagroyLayout.setBackgroundColor(getResources().getColor(R.color.cateblack));
				catagroyLayout.addView(catagoryTitle, ltTitle);
				inboards.addView(catagroyLayout);
				for (Iterator iterator1 = b.getChildren().iterator(); iterator1.hasNext();) {
					final Board fb = (Board) iterator1.next();
					LinearLayout boardLayout = new LinearLayout(this);
					boardLayout.setBackgroundResource(R.drawable.board_selector);
					TextView boardText = new TextView(this);
					boardText.setTextColor(getResources().getColor(R.color.favblack));
					boardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					boardText.setText(fb.getName());
					boardText.setTag(fb);
					boardText.setHeight(DensityUtil.dipToPx(this, (float) 44));
					boardText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					boardLayout.addView(boardText, layoutBoardTxtLong);
					ImageView arrow = new ImageView(this);
					arrow.setImageResource(R.drawable.arrow);
					boardLayout.addView(arrow, layoutArrow);
					liner_bc = new ImageView(this);
					liner_bc.setBackgroundResource(R.drawable.line);
					inboards.addView(boardLayout);
					inboards.addView(liner_bc);
					// Only child rows take clicks; headers have no listener.
					boardLayout.setOnClickListener(new CategoryBoardClickListener(this, fb));
				}
			}
			boardScroll.addView(inboards);
		} else if (tabType.equals("LOVEBOARDS")) {
			showFavBoards();
		}
	}

	/**
	 * Returns 1 on success and 0 on any exception, in which case favBoards keeps its previous
	 * contents.
	 */
	final int loadAllBoards() {
		try {
			favBoards = (new BoardListLoader()).loadBoards(this);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	final int loadFavBoards() {
		try {
			// The tree is fetched only while the list is still empty, so later calls reuse it.
			if (favBoards.size() == 0)
				favBoards = (new BoardListLoader()).loadBoards(this);
			// Favorites come from the server only on the application's first load, and this needs
			// session to be non-null. The flag is cleared only after success, so a null or non-1
			// response returns 0 and the next call tries again.
			if (((UserApplication) getApplication()).isFirstLoad()) {
				HashMap params = new HashMap();
				params.put("sessionHash", session.getSessionHash());
				ApiResponse favResponse = boardApi.getFavoriteForums(params);
				if (favResponse == null || favResponse.getCode() != 1)
					return 0;
				if (favResponse.getItems() != null) {
					Board board;
					// The loop's update clause runs after each body assignment, so the id of every
					// returned item is added to the application's favorite ids.
					for (Iterator iterator = favResponse.getItems().iterator(); iterator.hasNext(); ((UserApplication) getApplication()).addFavBoardId(board
							.getId()))
						board = (Board) iterator.next();

				}
				((UserApplication) getApplication()).setFirstLoad(false);
			}
			// Clears allBoards and rebuilds it in tree order from each child whose id is in
			// favBoardIds; children with ids 3 and 5 and favorite ids [5] leave only board 5.
			allBoards.removeAll(allBoards);
			favBoardIds = ((UserApplication) getApplication()).getFavBoardIds();
			for (Iterator iterator = favBoards.iterator(); iterator.hasNext();) {
				Board fb = (Board) iterator.next();
				for (Iterator iterator1 = fb.getChildren().iterator(); iterator1.hasNext();) {
					Board child = (Board) iterator1.next();
					if (favBoardIds.contains(child.getId()))
						allBoards.add(child);
				}
			}

			return 1;
		} catch (JSONException e) {
			// Only JSON failures are also reported to StatsTracker; IO and class-loading failures
			// are just printed, and all three return 0.
			StatsTracker.onEvent(this, "api exception", "Load Fav Board List: " + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/** 按当前标签加载版块列表 */
	static int loadBoardsForTab(BoardActivity activity) {
		// Any other tab type returns 1 without loading; otherwise the loader's own 1 for success
		// or 0 for failure is passed through.
		return activity.tabType.equals("ALLBOARDS") ? activity.loadAllBoards()
				: activity.tabType.equals("LOVEBOARDS") ? activity.loadFavBoards() : 1;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// Request 1 is the login screen started from onCreate, and a successful result closes
			// this activity as well.
			case 1:
				finish();
				break;

			// Decodes the image at imageUri, which must already hold the capture together with
			// picName. It resizes the image to the screen width and passes bitmap, uri and name to
			// SendMsgActivity; an unreadable uri only prints the error.
			case 2:
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				ContentResolver cr = getContentResolver();
				Bitmap _bitmap = null;
				try {
					_bitmap = BitmapFactory.decodeStream(cr.openInputStream(imageUri));
					Bitmap bitmap = ImageUtil.resizeBitmap(_bitmap, picName, dm.widthPixels);
					Intent imageViewIntent = new Intent(BoardActivity.this, com.galravia.android.SendMsgActivity.class);
					imageViewIntent.putExtra("image", bitmap);
					imageViewIntent.putExtra("uri", imageUri);
					imageViewIntent.putExtra("picname", picName);
					startActivity(imageViewIntent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board);
		dataService = new LocalDataService(this);
		favTab = (Button) findViewById(R.id.tab_fav);
		allTab = (Button) findViewById(R.id.tab_all);
		boardScroll = (ScrollView) findViewById(R.id.layout_in_board);
		postLayout = (LinearLayout) findViewById(R.id.layout_post);
		postCamLayout = (LinearLayout) findViewById(R.id.layout_post_cam);
		backButton = (Button) findViewById(R.id.btn_back);
		favTab.setOnClickListener(tabClickListener);
		allTab.setOnClickListener(tabClickListener);
		postLayout.setOnClickListener(new PostClickListener(this));
		postCamLayout.setOnClickListener(new PostCamClickListener(this));
		backButton.setOnClickListener(new BoardBackListener(this));
		// session is set only when logged in, and loadFavBoards relies on it for its first-load
		// request.
		if (dataService.isLoggedIn())
			session = dataService.getUserInfo();
		tabType = getIntent().getExtras().getString("TO");
		// A logged-out user on the favorites tab goes to login first, and loading then waits for
		// onRestart.
		if (tabType.equals("LOVEBOARDS") && !dataService.isLoggedIn())
			startActivityForResult(new Intent(BoardActivity.this, com.galravia.android.ui.LogInActivity.class), 1);
		else
			loadBoardsAsync();
	}

	protected void onRestart() {
		super.onRestart();
		// Coming back from login still logged out closes the favorites tab; any logged-in return
		// refreshes session and reloads, whatever the tab.
		if (tabType.equals("LOVEBOARDS") && !dataService.isLoggedIn())
			finish();
		if (dataService.isLoggedIn()) {
			session = dataService.getUserInfo();
			loadBoardsAsync();
		}
	}
}
