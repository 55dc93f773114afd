/*
 * Shows a dialog at the bottom of the screen with two linked wheels for picking a city and one of
 * its districts. The constructor reads the asset city.txt into one string and parses it with
 * ParseJsonData.parseCityInfo into an ordered map from each city to its districts. onCreate builds
 * the wheels from that map and preselects the given city and district. The confirm button passes
 * the chosen pair to CityDialogListener, and then the dialog closes.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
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
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * 城市设置Dialog
 * 
 */
public class CityDialog extends Dialog implements android.view.View.OnClickListener {

	private CityDialogListener cityDialogListener;	// 保存Listener
	private Context mContext;				// 上下文的引用
	private WheelView cityWheel;			// 选择城市的控件
	private WheelView districtWheel;		// 选择地区的控件
	private LinearLayout mLayout;			// 我自定义的整体布局
	private RelativeLayout toolBarLayout;	// 头部布局
	private Button cancelBtn;				// 取消按钮的引用
	private Button sureBtn;					// 确定按钮的引用
	/**
	 * The LinkedHashMap keeps the parsed order, and that order becomes the order of the wheel
	 * rows.
	 */
	private LinkedHashMap<String, List<String>> cityMap;	// 包含所有城市及其地区的数据
	private String city;								// 城市的名称
	private String district;							// 地区的名称

	public interface CityDialogListener {
		void changeCityService(String city, String district);
	}

	public CityDialog(Context context, String city, String district) {
		super(context, R.style.dialog_float_up);
		this.mContext = context;
		this.city = city;
		this.district = district;
		
		// 从assets加载城市数据
		StringBuilder sb = new StringBuilder();
		AssetManager am = mContext.getAssets();
		try {
			// Lines are joined with no separator, so the file content must parse correctly with
			// its line breaks removed.
			BufferedReader br = new BufferedReader(new InputStreamReader(am.open("city.txt")));// 这里调用了输入流
			String next = "";
			while (null != (next = br.readLine())) {
				sb.append(next);
			}
		} catch (IOException e) {
			// After a read failure the parser receives an empty string instead of half-read text.
			sb.delete(0, sb.length());	// 出现异常，我们就清除已经加载的数据
		}
		cityMap = ParseJsonData.parseCityInfo(sb.toString().trim());
	}
	
	public void setCityDialogListener(CityDialogListener cityDialogListener) {
		this.cityDialogListener = cityDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获取 自定义的View 和 Button
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_city, null, false);
		mLayout = (LinearLayout) mView.findViewById(R.id.dialog_city_layout);
		toolBarLayout = (RelativeLayout) mView.findViewById(R.id.dialog_city_toolBar);
		cancelBtn = (Button) mView.findViewById(R.id.dialog_city_cancelBtn);
		cancelBtn.setOnClickListener(this);
		sureBtn = (Button) mView.findViewById(R.id.dialog_city_sureBtn);
		sureBtn.setOnClickListener(this);
		
		//获取城市列表
		List<String> cityNames = new ArrayList<String>();
		// cityNames follows the map's key order, so an index into cityNames matches the same city
		// in cityMap.
		for(String key : cityMap.keySet()) {
			cityNames.add(key);
		}
		
		// Both indexes stay 0, meaning the first city and its first district, when city is null or
		// unknown, or when district is null or not in that city's list.
		int cityIndex = 0;
		int districtIndex = 0;
		if (city != null) {
			if (cityNames.contains(city)) {
				cityIndex = cityNames.indexOf(city);
				List<String> districtList = cityMap.get(city);
				if (district != null) {
					if (districtList.contains(district)) {
						districtIndex = districtList.indexOf(district);
					}
				}
			}
		}
		
		// 设置轮子控件的各项参数
		cityWheel = (WheelView) mView.findViewById(R.id.dialog_city_wheelCity);
		cityWheel.setWheelAdapter(new ArrayWheelAdapter(mContext));
		cityWheel.setSkin(WheelView.Skin.Holo);
		cityWheel.setLoop(false);
		cityWheel.setWheelSize(5);
		cityWheel.setWheelData(cityNames);
		cityWheel.setSelection(cityIndex);
		
		districtWheel = (WheelView) mView.findViewById(R.id.dialog_city_wheelDistrict);
		districtWheel.setWheelAdapter(new ArrayWheelAdapter(mContext));
		districtWheel.setSkin(WheelView.Skin.Holo);
		districtWheel.setLoop(false);
		districtWheel.setWheelSize(5);
		// The district wheel starts with the districts of the selected city. For example,
		// cityIndex 2 loads the list of the third key.
		districtWheel.setWheelData(cityMap.get(cityNames.get(cityIndex)));
		
		// 设置滚轮滑动的联动
		cityWheel.join(districtWheel);
		cityWheel.joinDatas(cityMap);
		
		// 先隐藏滚轮，延迟选中地区后再显示
		cityWheel.setAlpha(0);
		districtWheel.setAlpha(0);
		// Copied into a final local so the anonymous Runnable can read it.
		final int mIndex = districtIndex;
		mLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				districtWheel.setSelection(mIndex);
				mLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						cityWheel.setAlpha(1);
						districtWheel.setAlpha(1);
					}
				}, 600);
			}
		}, 600);
		
		// 切换夜间模式
		cityDialogNightModel();
		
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
	public void cityDialogNightModel() {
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
		// getDimension returns pixels, which are converted to dip for the wheel style. Selected
		// and unselected rows use the same size.
		style.selectedTextSize = SystemConfiguration.px2dip(mContext, fontSize);
		style.textSize = style.selectedTextSize;
		style.selectedTextColor = mContext.getResources().getColor(R.color.purple);
		int textColor, boardColor;
		// Night mode picks one pair of colours for text and border, and day mode picks another.
		// Only the selected-text colour is the same in both modes.
		if (nightModelUtil.isNightModel()) {
			textColor = mContext.getResources().getColor(R.color.color_6);
			boardColor = mContext.getResources().getColor(R.color.color_4);
		} else {
			textColor = mContext.getResources().getColor(R.color.color_9);
			boardColor = mContext.getResources().getColor(R.color.color_c);
		}
		style.textColor = textColor;
		style.holoBorderColor = boardColor;
		cityWheel.setStyle(style);
		districtWheel.setStyle(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_city_sureBtn:
			if (cityDialogListener != null) {
				// Reads the row at the city wheel's current position and uses its text as the city
				// name.
				city = cityWheel.getSelectionItem().toString();
				if (city != null) {
					district = districtWheel.getSelectionItem().toString();
					// A null district or the entry "不限" is sent to the listener as an empty
					// string.
					if (district == null || district.equals("不限")) {
						district = "";
					}
					cityDialogListener.changeCityService(city, district);
				}
			}
			break;

		default:
			break;
		}

		// Every click closes the dialog. The cancel button only closes it and makes no callback.
		CityDialog.this.dismiss();
	}

}
