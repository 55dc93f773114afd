/*
 * Presents a fading overlay that lets the user pick either images or a video, then launches
 * PictureSelector for that choice once media permissions allow it. A tap on the background or the
 * close button fades the overlay out and then removes it. A tap on either choice goes through a
 * permission chain: an optional explanatory dialog, then on API 34 and up a pre-permission dialog
 * when album access is missing, then the runtime request, and finally the picker with a request
 * code that tells images from video. While the view exists, a hosting MainActivity is told through
 * manageDrawerLayoutState.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.galravia.android.R;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.MediaPermissionsHelper;
import com.luck.picture.lib.tools.PermissionNameUtils;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AlbumTypeFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because openOrCloseFragment animates it and onClick compares the tapped
        // view with it.
        rootView = inflater.inflate(R.layout.fragment_album_type, container, false);
        rootView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        rootView.setClickable(true);
        rootView.setFocusable(true);
        rootView.setOnClickListener(this);

        int size = (int) getActivity().getResources().getDimension(R.dimen.textSize_12);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
        Button albumBtn = rootView.findViewById(R.id.fragment_albumType_album);
        albumBtn.setOnClickListener(this);
        SpannableString spannableString = new SpannableString(albumBtn.getText());
        // The first three characters of each button label are bold and the rest take the smaller
        // textSize_12, so the label reads as a title followed by a note.
        spannableString.setSpan(absoluteSizeSpan, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(styleSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        albumBtn.setText(spannableString);

        Button videoBtn = rootView.findViewById(R.id.fragment_albumType_video);
        videoBtn.setOnClickListener(this);
        spannableString = new SpannableString(videoBtn.getText());
        spannableString.setSpan(absoluteSizeSpan, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(styleSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        videoBtn.setText(spannableString);

        rootView.findViewById(R.id.fragment_albumType_close).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // The drawer state is set to true while this view exists and to false in onDestroyView,
        // and only when the host is MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).manageDrawerLayoutState(true);
        }
        // Fading in once the activity is created runs the open animation as the overlay appears.
        openOrCloseFragment(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).manageDrawerLayoutState(false);
        }
    }

    public void openOrCloseFragment(boolean isOpen) {
        Animation beforeAnimation = rootView.getAnimation();
        // A new fade starts only when none is running, so a close tap during the 150 ms opening
        // fade is ignored, and a second close tap does not queue a second removal.
        if (beforeAnimation == null || beforeAnimation.hasEnded()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(isOpen ? 0f : 1f, isOpen ? 1f : 0f);
            // Fill-after keeps the final alpha, so after the fade-out the overlay stays invisible
            // until it is removed.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(150);
            rootView.startAnimation(alphaAnimation);
            if (!isOpen) {
                // Only closing removes the fragment, and only after the fade has ended; any
                // exception from the removal transaction is ignored.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            FragmentManager manager = getFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.remove(AlbumTypeFragment.this);
                            transaction.commitAllowingStateLoss();
                        } catch (Exception e) {}
                    }
                });
            }
        }
    }

    private void realAlbumTypeCallSystemAlbum(boolean isPicture) {
        // The overlay starts fading out before permission is requested; the activity is held in a
        // local so the callback still has it after the fragment has been removed.
        openOrCloseFragment(false);
        Activity mActivity = getActivity();
        if (mActivity != null) {
            MediaPermissionsHelper.requestAccessAlbum(new RxPermissions(mActivity), MediaPermissionsHelper.MediaType.ALL, mActivity)
                    .subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onNext(Boolean granted) {
                    if (granted) {
                        // Clears the picker's cached files before each new selection.
                        PictureFileUtils.deleteCacheDirFile(mActivity);
                        PictureSelectionModel pictureSelectionModel;
                        if (isPicture) {
                            // Images allow GIFs and up to 9 items, while video allows a single
                            // item. Both need at least one selection and have preview enabled. The
                            // request code is PictureConfig.CHOOSE_REQUEST for images and 189 for
                            // video, so the activity's result handler can tell them apart.
                            pictureSelectionModel = PictureSelector.create(mActivity).openGallery(PictureMimeType.ofImage()).isGif(true).maxSelectNum(9);
                        } else {
                            pictureSelectionModel = PictureSelector.create(mActivity).openGallery(PictureMimeType.ofVideo()).maxSelectNum(1).recordVideoSecond(600);
                        }
                        pictureSelectionModel.theme(R.style.picture_black_style)
                                .selectionMode(2)
                                .previewImage(true)
                                .minSelectNum(1)
                                .forResult(isPicture ? PictureConfig.CHOOSE_REQUEST : 189);
                    } else {
                        // A refusal hands over to PermissionUtils.openSetPermDialog instead of
                        // opening the picker.
                        PermissionUtils.openSetPermDialog(mActivity, true);
                    }
                }

                @Override
                public void onError(Throwable e) {}
                @Override
                public void onComplete() {}
            });
        }
    }

    private void albumTypeCallSystemAlbum(boolean isPicture) {
        Activity mActivity = getActivity();
        if (mActivity == null) return;
        // On API 34 and above, missing album access first goes through a pre-permission dialog
        // whose callback continues to the real request; on older versions, or when access is
        // already granted, the request runs directly.
        if (Build.VERSION.SDK_INT >= 34 && !MediaPermissionsHelper.checkAccessAlbum34(mActivity)) {
            PermissionUtils.openPrePermDialog(mActivity, true, () -> realAlbumTypeCallSystemAlbum(isPicture));
        } else {
            realAlbumTypeCallSystemAlbum(isPicture);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the translucent background acts like the close button.
        if (v == rootView) {
            openOrCloseFragment(false);
        } else {
            Activity mActivity = getActivity();
            int id = v.getId();
            if (id == R.id.fragment_albumType_close) {
                openOrCloseFragment(false);
            } else if (id == R.id.fragment_albumType_album) {
                //系统相册
                if (ContextCompat.checkSelfPermission(mActivity, PermissionNameUtils.imageStorageName()) == PackageManager.PERMISSION_GRANTED) {
                    albumTypeCallSystemAlbum(true);
                } else {
                    if (MediaPermissionsHelper.permissionToastShow(mActivity, "storageToastShow")) {
                        CustomDialog mDialog = new CustomDialog(mActivity, 100, getString(R.string.storageTitle), getString(R.string.storagePurpose));
                        mDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void positiveListener() {
                                albumTypeCallSystemAlbum(true);
                            }

                            @Override
                            public void negativeListener() {}
                        });
                        mDialog.show();
                    } else {
                        albumTypeCallSystemAlbum(true);
                    }
                }
            } else if (id == R.id.fragment_albumType_video) {
                // Same flow as the album branch, but it checks the video storage permission name
                // and opens the picker for video.
                if (ContextCompat.checkSelfPermission(mActivity, PermissionNameUtils.videoStorageName()) == PackageManager.PERMISSION_GRANTED) {
                    albumTypeCallSystemAlbum(false);
                } else {
                    if (MediaPermissionsHelper.permissionToastShow(mActivity, "storageToastShow")) {
                        CustomDialog mDialog = new CustomDialog(mActivity, 100, getString(R.string.storageTitle), getString(R.string.storagePurpose));
                        mDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void positiveListener() {
                                albumTypeCallSystemAlbum(false);
                            }

                            @Override
                            public void negativeListener() {}
                        });
                        mDialog.show();
                    } else {
                        albumTypeCallSystemAlbum(false);
                    }
                }
            }
        }
    }
}
