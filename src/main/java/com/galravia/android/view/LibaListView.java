/*
 * Extends ListView with a "previous page" header row and a "next page" footer row for paged
 * content. Both rows are inflated and attached once at construction. setAdapter then reads the
 * firstPage, lastPage, removeHeader and scrollToBottom flags to set click listeners, row text and
 * the scroll position, so those setters must run before setAdapter to take effect. Page turns
 * reach callers through the listener interfaces via loadPrevPage and loadNextPage, which do
 * nothing on the first or last page. The loading methods swap each row's label for its loading
 * text until onLoadComplete restores both.
 */
package com.galravia.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.R;

public class LibaListView extends ListView {
	/**
	 * Taken from the constructor's context, which is cast to Activity, so inflating this view from
	 * a non-Activity context throws ClassCastException.
	 */
	private Activity activity;

	private LayoutInflater inflater;

	private boolean firstPage = false;

	private boolean lastPage = false;

	public LinearLayout nextPageView;

	/** The previous-page row, which is the list header. */
	public LinearLayout headerView;

	private LinearLayout prevPageView;

	private TextView nextText;

	private TextView prevText;

	private TextView nextLoadingText;

	private TextView prevLoadingText;

	private NextPageListener nextPageListener;

	private PrevPageListener prevPageListener;

	private boolean scrollToBottom = false;

	private boolean removeHeader = false;

	public LibaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activity = (Activity) context;
		initViews();

	}

	public LibaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		initViews();
	}

	/**
	 * The header and footer rows are added during construction, so they are in place before any
	 * setAdapter call.
	 */
	private void initViews() {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prevPageView = (LinearLayout) inflater.inflate(R.layout.turn_prev_page, null);
		prevText = (TextView) prevPageView.findViewById(R.id.turn_prev_text);
		prevLoadingText = (TextView) prevPageView.findViewById(R.id.tv_loading);
		prevPageView.setBackgroundResource(R.drawable.list_header_selector);
		this.addHeaderView(prevPageView);
		headerView = prevPageView;
		nextPageView = (LinearLayout) inflater.inflate(R.layout.turn_next_page, null);
		nextText = (TextView) nextPageView.findViewById(R.id.turn_next_text);
		nextLoadingText = (TextView) nextPageView.findViewById(R.id.tv_loading);
		nextPageView.setBackgroundResource(R.drawable.list_header_selector);
		this.addFooterView(nextPageView);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Listeners are only ever attached here, never cleared, so a row that got one keeps it
		// even if its flag later turns true.
		if (!firstPage) {
			prevPageView.setOnClickListener(new PrevPageClickListener(this));
		}
		if (!lastPage) {
			nextPageView.setOnClickListener(new NextPageClickListener(this));
		}
		// skip the previous-page header row
		this.setSelection(1);
		prevText.setText(firstPage ? "这是第一页" : "点击进入上一页");
		nextText.setText(lastPage ? "这是最后一页" : "点击进入下一页...");
		// Once the header is removed, the first adapter item sits at position 0, so selection 1 is
		// the second item.
		if (removeHeader) {
			this.removeHeaderView(prevPageView);
			this.setSelection(1);
		}
		// Runs last, so it overrides the earlier selections; the position comes from the adapter's
		// own item count, for example position 19 for 20 items.
		if (scrollToBottom) {
			setSelection(adapter.getCount() - 1);
		}

	}

	public final void setNextPageListener(NextPageListener l) {
		nextPageListener = l;
	}

	public final void loadNextPage() {
		// Does nothing without a listener or on the last page, so callers need not check either
		// case.
		if (nextPageListener != null && !lastPage) {
			nextPageListener.onNextPage();
		}
	}

	public final void setPrevPageListener(PrevPageListener l) {
		prevPageListener = l;
	}

	public final void loadPrevPage() {
		if (prevPageListener != null && !firstPage) {
			prevPageListener.onPrevPage();
		}
	}

	/**
	 * Sets the previous-page listener; the header row turns to the previous page on click unless
	 * this is the first page.
	 */
	public final void setOnRefreshListener(PrevPageListener l) {
		// Unlike setPrevPageListener, this also attaches the header click listener at once, so
		// firstPage must be set before this call to suppress it.
		prevPageListener = l;
		if (!firstPage) {
			headerView.setOnClickListener(new PrevPageClickListener(this));
		}
	}

	public final void setOnLoadMoreListener(NextPageListener l) {
		// Only stores the listener; the footer gets its click listener in setAdapter.
		nextPageListener = l;
	}

	/** A single page has nothing to turn to, so both turn rows are hidden. */
	public final void setSinglePage(boolean singlePage) {
		prevPageView.setVisibility(singlePage ? View.GONE : View.VISIBLE);
		nextPageView.setVisibility(singlePage ? View.GONE : View.VISIBLE);
	}

	/** Ends the loading text of both turn rows. */
	public final void onLoadComplete() {
		hidePrevLoading();
		hideNextLoading();
	}

	/**
	 * Read by setAdapter, setOnRefreshListener and loadPrevPage; changing it after setAdapter
	 * leaves the row text as it was.
	 */
	public final void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public final void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public final void setScrollToBottom(boolean scrollToBottom) {
		this.scrollToBottom = scrollToBottom;
	}

	/**
	 * When true, setAdapter removes the header row from the list, and nothing here adds it back.
	 */
	public final void setRemoveHeader(boolean removeHeader) {
		this.removeHeader = removeHeader;
	}

	/**
	 * Shows the loading text in place of the header label; hidePrevLoading or onLoadComplete
	 * restores the label.
	 */
	public final void showPrevLoading() {
		prevText.setVisibility(View.GONE);
		prevLoadingText.setVisibility(View.VISIBLE);
	}

	public final void hidePrevLoading() {
		prevText.setVisibility(View.VISIBLE);
		prevLoadingText.setVisibility(View.GONE);
	}

	public final void showNextLoading() {
		nextText.setVisibility(View.GONE);
		nextLoadingText.setVisibility(View.VISIBLE);
	}

	public final void hideNextLoading() {
		nextText.setVisibility(View.VISIBLE);
		nextLoadingText.setVisibility(View.GONE);
	}

}
