/*
 * Shows one draggable tag as a title text with a delete button. renderData binds a Tip and sets
 * visibility and text size, and setTipItemViewListener stores the position and callback. The click
 * handlers installed in onFinishInflate read both fields at click time: a tap on the tile reports
 * onTileSelected and a tap on the delete button reports onDeleteClick. The other methods toggle
 * the delete button and apply night-mode colors.
 */
package com.galravia.android.widget.easytagdragview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.easytagdragview.adapter.AbsTipAdapter;
import com.galravia.android.widget.easytagdragview.bean.SimpleTitleTip;
import com.galravia.android.widget.easytagdragview.bean.Tip;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 可以被拖动的视图实体类
 * 
 */
public class TipItemView extends RelativeLayout {
	public static ChangeQuickRedirect changeQuickRedirect;

	private TextView titleTv;

	private ImageButton deleteBtn;

	/**
	 * The Tip last passed to renderData, which may be null or the adapter's blank entry; it is
	 * handed to both callbacks.
	 */
	private Tip mIDragEntity;

	/**
	 * The position reported to the callbacks; it changes only through setTipItemViewListener and
	 * keeps its last value until then.
	 */
	private int position;

	public TipItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface TipItemViewListener {
		void onTileSelected(Tip tip, int position, View v);// RelativeLayout
															// v

		void onDeleteClick(Tip tip, int position, View v);// RelativeLayout v
	}

	protected TipItemViewListener tipItemViewListener;

	@Override
	public void onFinishInflate() {
		if (PatchProxy.proxy(new Object[] {}, this, changeQuickRedirect, false,
				2326, new Class[] {}, Void.TYPE).isSupported) {
			return;
		}
		super.onFinishInflate();

		setClickable(true);
		setOnClickListener(onTipItemViewListener());
		// Child views exist only after inflation, so they are looked up here; later methods use
		// titleTv and deleteBtn and assume this has run.
		titleTv = (TextView) findViewById(R.id.item_view_tag_tv);
		deleteBtn = (ImageButton) findViewById(R.id.item_view_tag_btn);

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public static ChangeQuickRedirect changeQuickRedirect;

			@Override
			public void onClick(View v) {
				if (PatchProxy.proxy(new Object[] { v }, this, changeQuickRedirect,
						false, 2331, new Class[] { View.class }, Void.TYPE)
						.isSupported) {
					return;
				}
				// No callback is made until a listener has been set.
				if (tipItemViewListener != null) {
					tipItemViewListener.onDeleteClick(mIDragEntity, position,
							TipItemView.this);
				}
			}
		});
	}

	public void setTipItemViewListener(int position,
			TipItemViewListener tipItemViewListener) {
		this.position = position;
		this.tipItemViewListener = tipItemViewListener;
	}

	public int getPosition() {
		return position;
	}

	private OnClickListener onTipItemViewListener() {
		PatchProxyResult result = PatchProxy.proxy(new Object[] {}, this,
				changeQuickRedirect, false, 2327, new Class[] {},
				View.OnClickListener.class);
		if (result.isSupported) {
			return (View.OnClickListener) result.result;
		}
		return new OnClickListener() {
			public static ChangeQuickRedirect changeQuickRedirect;

			@Override
			public void onClick(View v) {
				if (PatchProxy.proxy(new Object[] { v }, this,
						changeQuickRedirect, false, 2332,
						new Class[] { View.class }, Void.TYPE).isSupported) {
					return;
				}
				if (tipItemViewListener != null) {
					tipItemViewListener.onTileSelected(mIDragEntity, position,
							TipItemView.this);
				}
			}

		};
	}

	public Tip getDragEntity() {
		return mIDragEntity;
	}

	public void renderData(Tip mIDragEntity) {
		if (PatchProxy.proxy(new Object[] { mIDragEntity }, this,
				changeQuickRedirect, false, 2328, new Class[] { Tip.class },
				Void.TYPE).isSupported) {
			return;
		}
		this.mIDragEntity = mIDragEntity;
		// A null Tip or BLANK_ENTRY hides the view with INVISIBLE, which keeps its layout space,
		// and skips the text update.
		if (this.mIDragEntity == null
				|| this.mIDragEntity == AbsTipAdapter.BLANK_ENTRY) {
			setVisibility(View.INVISIBLE);
			return;
		}

		// Only a SimpleTitleTip sets the text; other Tip types keep the previous title but still
		// become visible.
		if (this.mIDragEntity instanceof SimpleTitleTip) {
			String mTitle = ((SimpleTitleTip) this.mIDragEntity).getTip();
			titleTv.setText(mTitle);
			// 根据文字长度，处理文本的显示处理
			float textSize = mTitle.length() > 5 ? getResources().getDimension(
					R.dimen.textSize_12) : getResources().getDimension(
					R.dimen.textSize_min);
			// getDimension returns pixels while setTextSize(float) takes scaled units, hence
			// px2dip. A six-character title uses textSize_12; titles of five characters or fewer
			// use textSize_min.
			titleTv.setTextSize(SystemConfiguration.px2dip(
					titleTv.getContext(), textSize));
		}
		setVisibility(View.VISIBLE);// 标注可见性

	}

	public void setDeleteImageVisible(boolean isVisible) {
		// Booleans are boxed as Byte 1 or 0 for the patch proxy.
		if (PatchProxy.proxy(new Object[] { new Byte(isVisible ? (byte) 1 : (byte) 0) }, this,
				changeQuickRedirect, false, 2329, new Class[] { boolean.class },
				Void.TYPE).isSupported) {
			return;
		}

		final int visible;
		if (isVisible) {
			visible = View.VISIBLE;
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no space.
			visible = View.GONE;
		}
		deleteBtn.setVisibility(visible);
	}

	/**
	 * 处理夜间模式
	 */
	public void tipItemNightModel(boolean nightModel,
								  NightModelUtil nightModelUtil, boolean isHighLight) {
		if (PatchProxy.proxy(new Object[] { new Byte(nightModel ? (byte) 1 : (byte) 0), nightModelUtil,
				new Byte(isHighLight ? (byte) 1 : (byte) 0) }, this, changeQuickRedirect, false, 2330,
				new Class[] { boolean.class, NightModelUtil.class, boolean.class },
				Void.TYPE).isSupported) {
			return;
		}
		if (nightModel) {
			nightModelUtil.backgroundDrawable(titleTv,
					R.drawable.stroke_drag_view_d,
					R.drawable.stroke_drag_view_n);
		} else {
			// Day mode clears any stroke background set by an earlier night-mode call.
			titleTv.setBackgroundDrawable(null);
		}

		// Highlight color overrides both the day and night text colors, while the background
		// depends only on nightModel.
		if (isHighLight) {
			titleTv.setTextColor(getResources().getColor(R.color.liba_blue));
		} else {
			if (nightModel) {
				nightModelUtil.textColor(titleTv, R.color.color_3,
						R.color.color_9);
			} else {
				nightModelUtil.textColor(titleTv, R.color.color_3,
						R.color.word_color_n);
			}
		}
	}

}
