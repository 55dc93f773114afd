/*
 * Builds the board picker. onCreate loads the board tree with BoardListLoader and draws it inside
 * the scroll view: one header row per category and one clickable row per child board. The board
 * whose id matches the boardid intent extra is marked with a check image. The child board names
 * also feed an AutoCompleteTextView, so a board can be found by typing. Row clicks go to
 * BoardClickListener and suggestion picks go to BoardItemListener. Back hides the keyboard and
 * closes the screen with a custom animation.
 */
package com.galravia.android;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravia.android.model.Board;
import com.galravia.android.service.BoardListLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PlateActivity extends BaseActivity {
	private Button backButton;
	private ScrollView layoutInBoard;
	private List boards = new ArrayList();
	AutoCompleteTextView editText;
	List allBoards = new ArrayList();
	private ArrayList boardNames = new ArrayList();
	private String[] boardNameArray = null;
	private int selectedId = -1;

	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest: at density 1.5, 8dp
	 * gives 8*1.5+0.5 = 12.5, cast to 12, and 44dp gives 66.
	 */
	private static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plate);
		layoutInBoard = (ScrollView) findViewById(R.id.layout_in_board);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BoardBackListener(this));
		// If loading throws, boards keeps its empty initial list, so no rows are drawn, but the
		// search box is still set up below.
		try {
			boards = new BoardListLoader().loadBoards(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The scroll view is cleared first because a ScrollView can hold only one direct child,
		// the layout added at the end.
		layoutInBoard.removeAllViews();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams cateParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		android.widget.LinearLayout.LayoutParams wrapContentParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		android.widget.LinearLayout.LayoutParams wrapContentWeightParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		android.widget.LinearLayout.LayoutParams boardParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and heights are given in dp, converted once here and shared by every row that
		// uses these params.
		cateParams.leftMargin = dp2px(this, 8);
		cateParams.height = dp2px(this, 22);
		wrapContentParams.gravity = 17;
		wrapContentWeightParams.leftMargin = dp2px(this, 8);
		boardParams.rightMargin = dp2px(this, 12);
		boardParams.gravity = 17;
		for (Iterator iterator = boards.iterator(); iterator.hasNext();) {
			Board boardcategory = (Board) iterator.next();
			TextView cateTxt = new TextView(this);
			cateTxt.setTextColor(getResources().getColor(R.color.post_author));
			cateTxt.setText(boardcategory.getName());
			cateTxt.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.post_shadow));
			LinearLayout boardCategoryLayout = new LinearLayout(this);
			boardCategoryLayout.setBackgroundColor(getResources().getColor(R.color.cateblack));
			boardCategoryLayout.addView(cateTxt, cateParams);
			layout.addView(boardCategoryLayout);
			for (Iterator boardIter = boardcategory.getChildren().iterator();
					boardIter.hasNext(); ) {
				Board board = (Board) boardIter.next();
				allBoards.addAll((Collection) boardcategory.getChildren());
				// boardNames is filled in display order, so the suggestion list follows the order
				// of the rows.
				boardNames.add(board.getName());
				LinearLayout boardLayout = new LinearLayout(this);
				boardLayout.setBackgroundResource(R.drawable.board_selector);
				TextView boardNameTxt = new TextView(this);
				boardNameTxt.setTextColor(getResources().getColor(R.color.favblack));
				boardNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
				boardNameTxt.setText(board.getName());
				boardNameTxt.setTag(board);
				boardNameTxt.setHeight(dp2px(this, 44));
				boardNameTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				boardLayout.addView(boardNameTxt, wrapContentWeightParams);
				ImageView rightImg = new ImageView(this);
				// Only the matching board gets the check image and records its id in selectedId.
				// Other rows get an empty ImageView that still takes the right-hand slot.
				int boardId = getIntent().getIntExtra("boardid", -1);
				if (board.getId() == boardId) {
					rightImg.setImageResource(R.drawable.right);
					rightImg.setId(boardId);
					selectedId = rightImg.getId();
				}
				boardLayout.addView(rightImg, boardParams);
				layout.addView(boardLayout);
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundResource(R.drawable.line);
				layout.addView(imageView);
				// idTag is selectedId as it stands at this point in the loop. It is -1 for rows
				// before the matching board, and that board's id for it and every row after it.
				int idTag = selectedId;
				boardLayout.setOnClickListener(new BoardClickListener(this, idTag, rightImg, board));
			}

		}
		layoutInBoard.addView(layout);
		// The names are turned into a String[] only after every board has been added, so the
		// adapter sees the full list.
		this.boardNameArray = (String[])this.boardNames.toArray(new String[0]);
		ArrayAdapter arrayAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_dropdown_item_1line, boardNameArray);
		editText = (AutoCompleteTextView) findViewById(R.id.et_edit);
		editText.setAdapter(arrayAdapter);
		editText.setOnItemClickListener(new BoardItemListener(this));
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ 
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the search box before finishing. The key event is still
			// passed to the superclass afterwards.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			finish();  
			overridePendingTransition(R.anim.main_in,  
					R.anim.launch_out);  
		}  
		return super.onKeyDown(keyCode, event);  
	}  

}
