/*
 * A LinearLayout overlay inflates a prompt layout and switches among a blank wait state, a refresh
 * button, a spinner and an empty image. Each setter shows at most one child, then makes the
 * overlay visible with a background from the user helper's style. Tapping the refresh button hides
 * the overlay, then calls the registered callback. A loading flag, set by the spinner states and
 * cleared only by hide, lets callers check progress.
 */
package com.galravia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galravia.android.R;
import com.galravia.android.util.UserHelper;

public class PromptView extends LinearLayout
{
	private ImageView mEmptyView;
	private ProgressBar mLoadingView;
	private LinearLayout mRefreshView;
	private UserHelper mUser;
	private OnRefreshCallback mOnRefreshCallback;
	/**
	 * True after setLoading or setUpdating; setWait, setRefresh and setEmpty leave it unchanged,
	 * so only hide resets it to false.
	 */
	private Boolean loading = false;

	public PromptView(Context context)
	{
		this(context, null);
	}

	public PromptView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PromptView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Skips inflation in the layout editor preview, so the child views and mUser stay null
		// there.
		if (!isInEditMode())
			init(context);
	}

	public void init(Context context)
	{
		mUser = new UserHelper(context);
		LayoutInflater.from(context).inflate(R.layout.club_prompt, this, true);
		
		mRefreshView = (LinearLayout)findViewById(R.id.promptRefresh);
		mLoadingView = (ProgressBar)findViewById(R.id.promptLoading);
		mEmptyView = (ImageView)findViewById(R.id.promptEmpty);
		
		findViewById(R.id.promptRefreshButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hiding runs before the callback, so a callback that calls setLoading or another
				// setter leaves its state showing rather than being hidden afterwards.
				hide();
				if (mOnRefreshCallback != null)
					mOnRefreshCallback.OnRefresh();
			}
		});
	}
	
	public void updateStyle()
	{
		mUser.updateStyle();
	}
	
	public void hide()
	{
		loading = false;
		setVisibility(View.GONE);
	}

	/**
	 * All three children are hidden, so only the themed background shows.
	 */
	public void setWait()
	{
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.GONE);
		setBackgroundResource(mUser.Style.prompt_background);
		setVisibility(View.VISIBLE);
	}
	
	public void setRefresh()
	{
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.VISIBLE);
		setBackgroundResource(mUser.Style.prompt_background);
		setVisibility(View.VISIBLE);
	}

	public void setLoading()
	{
		loading = true;
		mEmptyView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		setBackgroundResource(mUser.Style.prompt_background);
		setVisibility(View.VISIBLE);
	}
	
	public void setEmpty()
	{
		mLoadingView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		setBackgroundResource(mUser.Style.prompt_background);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same spinner state as setLoading, differing only in the darker background resource.
	 */
	public void setUpdating()
	{
		loading = true;
		mEmptyView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		setBackgroundResource(mUser.Style.prompt_background_dark);
		setVisibility(View.VISIBLE);
	}
	
	public Boolean isLoading()
	{
		return loading;
	}

	public void setOnRefreshCallback(OnRefreshCallback onRefreshCallback)
	{
		mOnRefreshCallback = onRefreshCallback;
	}

	public interface OnRefreshCallback
	{
		public void OnRefresh();
	}
}
