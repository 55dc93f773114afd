/*
 * Shows a bottom sheet with camera, album and cancel buttons for choosing an avatar image. A
 * camera or album press calls avatarDialogGetPermission with false or true, and the dialog then
 * closes. If a listener was set, the choice is passed to it and nothing else happens. Otherwise
 * the dialog asks for storage write permission and, once it is granted, opens PictureSelector with
 * a square 120×120 crop whose result arrives in the host Activity under
 * PictureConfig.CHOOSE_REQUEST. mContext must be an Activity, because both the permission request
 * and the selector cast it.
 */
package com.galravia.android.widget.custom_dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galravia.android.R;
import com.galravia.android.widget.CustomToast;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AvatarDialog extends Dialog implements View.OnClickListener {
	/**
	 * Passed to each PatchProxy.proxy guard; when a guard reports isSupported, the redirect has
	 * handled the call and the method body is skipped.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
	private Context mContext;
	private CustomToast mToast;
	private AvatarDialogListener avatarDialogListener;

	/**
	 * The toast is used only to report a refused storage permission.
	 */
	public AvatarDialog(Context context, CustomToast mToast) {
		super(context, R.style.dialog_float_up);
		this.mContext = context;
		this.mToast = mToast;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2173, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
			return;
		}
		super.onCreate(savedInstanceState);

		// 初始化View布局
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_head_image, null, false);
		Button cameraBtn = (Button) mView.findViewById(R.id.dialog_headImage_camera);
		cameraBtn.setOnClickListener(this);
		Button albumBtn = (Button) mView.findViewById(R.id.dialog_headImage_album);
		albumBtn.setOnClickListener(this);
		Button cancelBtn = (Button) mView.findViewById(R.id.dialog_headImage_cancel);
		cancelBtn.setOnClickListener(this);
		View lineView = mView.findViewById(R.id.custom_line);
		lineView.setBackgroundColor(mContext.getResources().getColor(R.color.color_c));
		setContentView(mView);

		// 设置对话框布局
		final Window dialogWindow = getWindow();
		// The attributes object is changed in place, so bottom gravity and wrap-content height pin
		// the sheet to the screen's lower edge and size it to its buttons.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A tap outside the sheet closes it, just as the cancel button does.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The listener check comes first, so with a listener set no permission is requested and no
	 * selector is opened here.
	 */
	private void avatarDialogGetPermission(final boolean album) {
		if (!PatchProxy.proxy(new Object[]{new Byte(album ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2174, new Class[]{boolean.class}, Void.TYPE).isSupported) {
			// A set listener picks the image itself.
			if (avatarDialogListener != null) {
				avatarDialogListener.selectedWay(album);
				return;
			}
			// The cast means a non-Activity context throws ClassCastException at this point.
			RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
			rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
				private ChangeQuickRedirect changeQuickRedirect;

				public void onSubscribe(Disposable d) {
				}

				public void onNext(Boolean isGranted) {
					if (!PatchProxy.proxy(new Object[]{isGranted}, this, changeQuickRedirect, false, 2176, new Class[]{Boolean.class}, Void.TYPE).isSupported) {
						if (isGranted) {
							PictureSelectionModel pictureSelectionModel;
							// Clears the selector's cache directory before each new pick.
							PictureFileUtils.deleteCacheDirFile(mContext);
							if (album) {                          // 相册
								pictureSelectionModel = PictureSelector.create((Activity) mContext).openGallery(PictureMimeType.ofImage()).selectionMode(1);
							} else {        // 相机
								pictureSelectionModel = PictureSelector.create((Activity) mContext).openCamera(PictureMimeType.ofImage());
							}
							// Both sources share this setup: the crop is locked to 1:1 with no
							// free-style resizing, output is 120×120 at quality 100, and the
							// result is delivered to the host Activity.
							pictureSelectionModel.theme(R.style.picture_black_style)                    // 选择图片样式
									.enableCrop(true)               // 是否裁剪
									.showCropGrid(false)             // 是否显示裁剪矩形网格 编辑图片时可用
									.withAspectRatio(1, 1)     // 1*1比例裁剪
									.freeStyleCropEnabled(false)
									.cropWH(120, 120)           // 裁剪输出大小
									.cropCompressQuality(100)        // 裁剪压缩质量
									.previewImage(true)     // 是否可预览图片
									.forResult(PictureConfig.CHOOSE_REQUEST);             //结果回调onActivityResult code
						} else {
							// A denied permission only shows the toast text; no selector opens.
							mToast.setToastTitle(mContext.getString(R.string.openReadSDCard));
						}
					}
				}

				// Errors from the permission stream are ignored, so in that case the user sees
				// nothing.
				public void onError(Throwable e) {
				}

				public void onComplete() {
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		if (!PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2175, new Class[]{View.class}, Void.TYPE).isSupported) {
			// The cancel id matches no case and goes straight to the dismiss below.
			switch (view.getId()) {
				case R.id.dialog_headImage_camera:      // 照相机
					avatarDialogGetPermission(false);
					break;
				case R.id.dialog_headImage_album:       // 相册
					avatarDialogGetPermission(true);
					break;
			}
			// Runs for every button, after the pick has been started or handed to the listener.
			dismiss();
		}
	}

	public void setAvatarDialogListener(AvatarDialogListener listener) {
		avatarDialogListener = listener;
	}

	/**
	 * fromAlbum is true for the album button and false for the camera button.
	 */
	public interface AvatarDialogListener {
		void selectedWay(boolean fromAlbum);
	}
}
