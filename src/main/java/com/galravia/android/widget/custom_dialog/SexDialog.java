/*
 * Shows a dialog at the bottom of the screen with one wheel holding the two entries 男 and 女. The
 * constructor fixes the list and the starting index. onCreate inflates the layout, sets up the
 * wheel, applies the night-mode colours and sizes the window. The confirm button reports "M" for
 * position 0 and "F" for any other position through SexDialogListener, and every click closes the
 * dialog.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 性别设置Dialog
 * 
 */
public class SexDialog extends Dialog implements android.view.View.OnClickListener {

	private SexDialogListener sexDialogListener;	// 保存Listener
	private Context mContext;				// 上下文的引用
	private WheelView mWheel;				// 选择性别的控件
	private LinearLayout mLayout;			// 我自定义的整体布局
	private RelativeLayout toolBarLayout;	// 头部布局
	private Button cancelBtn;				// 取消按钮的引用
	private Button sureBtn;					// 确定按钮的引用
	private List<String> sexList;			// 性别的列表
	/**
	 * An index into sexList, with 0 for the first entry and 1 for the second, passed straight to
	 * setSelection.
	 */
	private int selectedIndex;				// 明确要选择的性别

	public interface SexDialogListener {
		void changeSexService(String sex);
	}


	public SexDialog(Context context, int selectedIndex) {
		super(context, R.style.dialog_float_up);
		this.mContext = context;
		this.selectedIndex = selectedIndex;
		
		// The list order sets the mapping used in onClick: position 0 gives "M" and position 1
		// gives "F".
		sexList = new ArrayList<String>();
		sexList.add("男");
		sexList.add("女");
	}
	
	public void setSexDialogListener(SexDialogListener sexDialogListener) {
		this.sexDialogListener = sexDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获取 自定义的View 和 Button
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null, false);
		mLayout = (LinearLayout) mView.findViewById(R.id.dialog_sex_layout);
		toolBarLayout = (RelativeLayout) mView.findViewById(R.id.dialog_sex_toolBar);
		cancelBtn = (Button) mView.findViewById(R.id.dialog_sex_cancelBtn);
		cancelBtn.setOnClickListener(this);
		sureBtn = (Button) mView.findViewById(R.id.dialog_sex_sureBtn);
		sureBtn.setOnClickListener(this);
		
		// 设置轮子控件的各项参数
		mWheel = (WheelView) mView.findViewById(R.id.dialog_sex_wheel);
		mWheel.setWheelAdapter(new ArrayWheelAdapter(mContext));
		mWheel.setSkin(WheelView.Skin.Holo);
		mWheel.setLoop(false);
		// The wheel is sized to three visible rows even though it holds only two items.
		mWheel.setWheelSize(3);
		mWheel.setWheelData(sexList);
		mWheel.setSelection(selectedIndex);
		
		// 切换夜间模式
		sexDialogNightModel();
		
		// 背景的显示和动画效果
		setContentView(mView);
		// The window is set to BOTTOM gravity with WRAP_CONTENT height, so the dialog sits at the
		// bottom edge and is only as tall as its content.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Desc 切换夜间模式
	 */
	public void sexDialogNightModel() {
		NightModelUtil nightModelUtil = NightModelUtil.getInstance();
		
		// 设置主体部分的背景和文字颜色
		nightModelUtil.backgroundColor(mLayout, R.color.white, R.color.view_bg_n);
		nightModelUtil.backgroundColor(toolBarLayout, R.color.view_bg_d, R.color.dialog_cancelBtn_bg);
		nightModelUtil.textColor(sureBtn, R.color.purple, R.color.color_a);
		nightModelUtil.textColor(cancelBtn, R.color.color_6, R.color.color_9);
		
		// 滚轮背景和字体大小以及颜色的设置
		WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
		style.backgroundColor = Color.TRANSPARENT;
		float fontSize = mContext.getResources().getDimension(R.dimen.textSize_middle);
		// The text size from resources is in pixels and is converted to dip. The selected and
		// normal rows then get the same size.
		style.selectedTextSize = SystemConfiguration.px2dip(mContext, fontSize);
		style.textSize = style.selectedTextSize;
		style.selectedTextColor = mContext.getResources().getColor(R.color.purple);
		int textColor, boardColor;
		// Night mode picks one pair of colours for the unselected text and the holo border, and
		// day mode picks another.
		if (nightModelUtil.isNightModel()) {
			textColor = mContext.getResources().getColor(R.color.color_6);
			boardColor = mContext.getResources().getColor(R.color.color_4);
		} else {
			textColor = mContext.getResources().getColor(R.color.color_9);
			boardColor = mContext.getResources().getColor(R.color.color_c);
		}
		style.textColor = textColor;
		style.holoBorderColor = boardColor;
		mWheel.setStyle(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_sex_sureBtn:
			if (sexDialogListener != null) {
				String sex;
				// Only position 0 maps to "M". Any other value, including 1, maps to "F".
				int mSelection = mWheel.getCurrentPosition();
				if (mSelection == 0) {
					sex = "M";
				} else {
					sex = "F";
				}
				sexDialogListener.changeSexService(sex);
			}
			break;

		default:
			break;
		}

		// Both buttons close the dialog. Cancel does so without calling the listener.
		SexDialog.this.dismiss();
	}

}
