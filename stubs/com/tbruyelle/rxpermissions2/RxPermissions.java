// Stand-in for RxPermissions: asks the framework for the permissions not yet granted, through a
// headless fragment of the activity, and emits once: true when every one is granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) return Observable.just(true);
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        return fragment.result;
    }

    public static class RequestFragment extends Fragment {
        private String[] permissions;
        private final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) requestPermissions(permissions, 1);
            permissions = null;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) granted &= grant == PackageManager.PERMISSION_GRANTED;
            result.onNext(granted);
            result.onComplete();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
