/*
 * Shows a theme picker as a panel that slides in from the right over MainActivity and closes
 * again. onCreateView sizes the panel and builds themeList, whose entries have the form
 * "id#name#image", then hands the list to a three-column grid adapter. onActivityCreated locks the
 * activity's drawer and calls selectThemeState(false) to play the slide-in. A tap on the root view
 * or the close button, or a picked item, calls selectThemeState(true). When that fade-out ends,
 * the drawer is unlocked and the fragment removes itself. rootView, mainActivity and themeList are
 * set in onAttach and onCreateView and read by the later methods.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.adapter.list.SelectThemeAdapter;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

/*
 *****************************************
 * 功能：主题选择界面
 *****************************************
 */
public class SelectThemeFragment extends Fragment
	implements View.OnClickListener, SelectThemeAdapter.SelectThemeListener{
	
	/**
	 * 关联的主界面
	 */
	private MainActivity mainActivity;

	/**
	 * 根视图
	 */
	private View rootView;

	/**
	 * 主题列表
	 */
	private List<String> themeList;

	@Override
public void onAttach(Context context) {
if(PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1105, new Class[]{Context.class}, Void.TYPE).isSupported) {return;}
		super.onAttach(context);
		// The host must be a MainActivity; any other Context makes this cast throw
		// ClassCastException.
		this.mainActivity = (MainActivity) context;
	}

	/**
	 * Shared by every PatchProxy.proxy call in this class; when a call reports isSupported, the
	 * method returns the redirect's result at once and skips its own body.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
@Nullable
	@Override
public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
			 Bundle savedInstanceState) {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1106, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
		if(patchResult.isSupported) {
            return (View) patchResult.result;
        }
rootView = inflater.inflate(
			R.layout.fragment_select_theme, container, false);
		// A tap on the root view goes to onClick, which starts closing the panel.
		rootView.setOnClickListener(this);

		//根据屏幕宽度设置内容宽度
		int screenWidth = SystemConfiguration.getScreenWidth(mainActivity);
		RelativeLayout contentView = (RelativeLayout) rootView
				.findViewById(R.id.fragment_selectTheme_rl);
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) contentView
				.getLayoutParams();
		// For example, a 1080 px screen gives an 810 px panel and a 270 px left margin, so the
		// panel sits against the right edge.
		int contentWidth = (int) Math.floor(screenWidth * 0.75);
		mParams.width = contentWidth;
		mParams.leftMargin = screenWidth - contentWidth;

		ImageButton closeBtn = (ImageButton) rootView
				.findViewById(R.id.fragment_selectTheme_closeBtn);
		RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) closeBtn
				.getLayoutParams();
		// Pushes the close button down by the status bar height held on MainActivity.
		btnParams.topMargin = MainActivity.statusHeight;
		closeBtn.setOnClickListener(this);

		// 主题列表
		int selectedIndex = 0;
		// Needs arguments that were set before the fragment was shown; Bundle.getInt gives 0 when
		// "themeId" is absent.
		int themeId= getArguments().getInt("themeId");
		// The trailing "#" makes the prefix test exact, so themeId 1 matches "1#..." but not
		// "12#...".
		String themeIdStr=themeId+"#";
		themeList = new ArrayList<>();
		// The fixed first entry shifts each array entry i to list position i + 1, which is why
		// selectedIndex is set to i + 1.
		themeList.add("0#首页#theme_home");
		// Paired with themeNames by position, so themeNames may hold at most these 13 entries or
		// imgArr[i] throws.
		String[] imgArr = { "theme_one", "theme_two", "theme_three",
				"theme_four", "theme_five", "theme_six", "theme_seven",
				"theme_eight", "theme_nine", "theme_ten", "theme_eleven",
				"theme_twelve", "theme_thirteen" };
		String[] themeArr = getResources().getStringArray(
				R.array.themeNames);
		for (int i = 0; i < themeArr.length; i++) {
			String themeStr = themeArr[i];
			// If no entry matches, selectedIndex stays 0 and the first entry is selected; if
			// several match, the last one wins.
			if (themeStr.startsWith(themeIdStr)) {
				selectedIndex = i + 1;
			}
			themeList.add(themeStr + "#" + imgArr[i]);
		}

		// 设置适配器
		RecyclerView mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.fragment_selectTheme_recycler);
			GridLayoutManager gridLM=new GridLayoutManager(mainActivity, 3);
            gridLM.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public int getSpanSize(int position) {
                    // Same redirect check as in the outer class, using this listener's own
                    // changeQuickRedirect.
                    PatchProxyResult spanResult = PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 1113, new Class[]{int.class}, int.class);
                    if (spanResult.isSupported) {
                        return ((Integer) spanResult.result).intValue();
                    }
                    // 首项和末项占满一行
                    return (position == 0 || position == themeList.size() - 1) ? 3 : 1;
                }
            });
		mRecyclerView.setLayoutManager(gridLM);

		// The adapter gets the preselected position and the panel width; item clicks come back
		// through onItemClick.
		SelectThemeAdapter mAdapter = new SelectThemeAdapter(mainActivity,
				themeList, selectedIndex, contentWidth);
		mAdapter.setSelectThemeListener(this);
		mRecyclerView.setAdapter(mAdapter);

		return rootView;
	}

	@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		if(PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1107, new Class[]{Bundle.class}, Void.TYPE).isSupported) {return;}
		super.onActivityCreated(savedInstanceState);
		// 锁定抽屉式
		mainActivity.manageDrawerLayoutState(true);
		// 动画效果
		this.selectThemeState(false);
	}

	@Override
public void onDetach() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1108, new Class[0], Void.TYPE).isSupported) {return;}
		super.onDetach();
		this.mainActivity = null;
	}

	/**
	 * 设置显示与隐藏
	 * @param willClosed
	 * @return void
	 */
	public void selectThemeState(boolean willClosed){
		if(PatchProxy.proxy(new Object[]{new Byte(willClosed ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1109, new Class[]{boolean.class}, Void.TYPE).isSupported) {return;}
		RelativeLayout bgView=(RelativeLayout) rootView
				.findViewById(R.id.fragment_selectTheme_bg);
		Animation mAnimation = bgView.getAnimation();
		// A new animation starts only when none is running, so calls made during the 300 ms
		// transition are ignored.
		if (mAnimation == null || mAnimation.hasEnded()) {
			AlphaAnimation alphaAnim = new AlphaAnimation(
					willClosed ? 1 : 0, willClosed ? 0 : 1);
			// fillAfter keeps the end state, so a closing background stays faded out until the
			// fragment is removed.
			alphaAnim.setFillAfter(true);
			alphaAnim.setDuration(300);
			bgView.startAnimation(alphaAnim);

			// X runs from one panel width to 0 when opening (slide in from the right) and from 0
			// to one width when closing.
			TranslateAnimation translateAnim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF,
					willClosed ? 0.0f : 1,
					TranslateAnimation.RELATIVE_TO_SELF,
					willClosed ? 1 : 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			translateAnim.setFillAfter(true);
			translateAnim.setDuration(300);
			rootView.findViewById(R.id.fragment_selectTheme_rl)
					.startAnimation(translateAnim);

			// Only the closing path listens for the end of the fade, so the fragment is removed
			// only after it has finished.
			if (willClosed) {
				alphaAnim
						.setAnimationListener(new Animation.AnimationListener() {
							public static ChangeQuickRedirect changeQuickRedirect;

							@Override
					public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
					public void onAnimationEnd(Animation animation) {
	if(PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 1114, new Class[]{Animation.class}, Void.TYPE).isSupported) {return;}

								mainActivity
										.manageDrawerLayoutState(false);
								// commitAllowingStateLoss lets the removal go through even if the
								// activity has already saved its state.
								FragmentTransaction mTransaction = getFragmentManager()
										.beginTransaction();
								mTransaction
										.remove(SelectThemeFragment.this);
								mTransaction
										.commitAllowingStateLoss();
							}

						});
			}
		}
	}

	/**
	 * 移除主题选择界面
	 * @return void
	 */
	public void removeSelectThemeView(){
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1110, new Class[0], Void.TYPE).isSupported) {return;}
		// Unlike selectThemeState(true), this commits the removal right away and does not wait for
		// the 250 ms fade to end.
		mainActivity.manageDrawerLayoutState(false);
		AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		outAnim.setFillAfter(true);
		outAnim.setDuration(250);
		rootView.startAnimation(outAnim);
		FragmentTransaction mTransaction = getFragmentManager()
				.beginTransaction();
		mTransaction.remove(this);
		mTransaction.commitAllowingStateLoss();
	}

	@Override
public void onClick(View v) {
		if(PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1111, new Class[]{View.class}, Void.TYPE).isSupported) {return;}
		// Disabling the view stops a second tap on it from starting another close.
		v.setEnabled(false);
		this.selectThemeState(true);
	}

	@Override
public void onItemClick(int position) {
		if(PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 1112, new Class[]{int.class}, Void.TYPE).isSupported) {return;}
		// A position of -1 skips the theme change and only closes the panel.
		if(position!=-1){
			String themeStr = themeList.get(position);			
			String[] infoArr = themeStr.split("#");
			
			// The first "#" field is the theme id, so "0#首页#theme_home" yields {0}, and that
			// one-element array goes to the main fragment.
			int[] themeArr = { Integer.parseInt(infoArr[0]) };
			mainActivity.getMainFragment().updateMainFragment(themeArr);
		}
		this.selectThemeState(true);
	}
}
