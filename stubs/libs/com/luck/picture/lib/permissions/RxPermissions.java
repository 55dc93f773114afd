// Stand-in for PictureSelector 2.x (com.luck.picture.lib.permissions.RxPermissions): asks for runtime
// permissions through a headless fragment and emits true when all of them are granted.
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // Below Android 6 every permission is granted at install time.
        if (Build.VERSION.SDK_INT < 23) {
            return Observable.just(true);
        }
        // Always asks; RxPermissions first emits true for already granted permissions without a
        // request.
        PermissionsFragment fragment = new PermissionsFragment();
        fragment.permissions = permissions;
        fragment.subject = PublishSubject.create();
        activity.getFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitAllowingStateLoss();
        return fragment.subject;
    }

    public static class PermissionsFragment extends Fragment {
        String[] permissions;
        PublishSubject<Boolean> subject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across a rotation while the system dialog is up, so the answer still reaches the subject.
            setRetainInstance(true);
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
