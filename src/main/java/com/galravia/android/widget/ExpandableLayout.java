/*
 * Animates a LinearLayout's height between zero and a preset height. setLayoutHeight must be
 * called first with a positive value, because it sets the per-step size that both animations use.
 * expand and collapse each start a background thread that posts one height change per step to the
 * view's UI queue, sleeping SLEEP_TIME ms between posts. The last step fires the matching
 * listener, and collapse also hides the view with GONE.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开收缩的 线性布局 Desc
 */
public class ExpandableLayout extends LinearLayout {

	// 收缩 或 展开 高度,默认值到时候会设定
	private int layoutHeight = -1;

	// 收缩 或 展开 动画次数
	private int OPEN_LAYOUT_TIMES = 15;

	// 线程 每次进行收缩 、 展开操作 休眠的时间
	private int SLEEP_TIME = 15;

	// 每次操作 收缩 或 展开 布局的 高度步长
	private float layoutStep = 8f;

	// listener
	private OnExpandFinishListener onExpand = null;
	private OnCollapseFinishListener onCollapse = null;

	public ExpandableLayout(Context context) {
		super(context);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnExpandFinishListener(OnExpandFinishListener oeListener) {
		this.onExpand = oeListener;
	}

	public void setOnCollapseFinishListener(OnCollapseFinishListener ocListener) {
		this.onCollapse = ocListener;
	}

	public interface OnExpandFinishListener {
		public void onExpandFinish();
	}

	public interface OnCollapseFinishListener {
		public void onCollapseFinish();
	}

	/**
	 * 设置布局的高度
	 */
	public void setLayoutHeight(int height) {
		this.layoutHeight = height;
		// With a height of 300 and 15 steps, layoutStep is 20, so the heights run 0, 20, 40 up to
		// 300.
		layoutStep = 1f * layoutHeight / OPEN_LAYOUT_TIMES;
	}

	/**
	 * 对布局执行收缩操作
	 */
	public void collapse() {

		new Thread() {
			public void run() {
				// Runs OPEN_LAYOUT_TIMES + 1 times, which is 16 with the defaults: i = 0 sets the
				// full height and i = 15 sets 0.
				for (int i = 0; i < OPEN_LAYOUT_TIMES + 1; i++) {
					// 由于线程中不能对控件进行操作，所以发送了消息到主线程
					final int ii = i;
					// post runs the body on the UI thread. The Thread object is only used as a
					// Runnable and is never started.
					ExpandableLayout.this.post(new Thread() {
						public void run() {
							LayoutParams params = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									(int) ((OPEN_LAYOUT_TIMES - ii) * layoutStep));
							ExpandableLayout.this.setLayoutParams(params);

							if (ii == OPEN_LAYOUT_TIMES) {
								ExpandableLayout.this.setVisibility(GONE);

								if (onCollapse != null) {
									onCollapse.onCollapseFinish();
								}
							}
						}
					});

					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * 对布局执行展开操作
	 */
	public void expand() {
		// Without a positive height, expand returns and does nothing. Otherwise it first shrinks
		// the view to 0 and makes it visible, because collapse leaves it GONE.
		if (layoutHeight > 0) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			ExpandableLayout.this.setLayoutParams(params);
			ExpandableLayout.this.setVisibility(VISIBLE);
		} else {
			return;
		}

		new Thread() {
			public void run() {
				for (int i = 0; i < OPEN_LAYOUT_TIMES + 1; i++) {

					// 由于线程中不能对控件进行操作，所以发送了消息到主线程
					final int ii = i;
					ExpandableLayout.this.post(new Thread() {
						public void run() {
							LayoutParams params = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									(int) (ii * layoutStep));
							ExpandableLayout.this.setLayoutParams(params);

							if (ii == OPEN_LAYOUT_TIMES) {
								if (onExpand != null) {
									onExpand.onExpandFinish();
								}
							}
						}
					});

					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

}
