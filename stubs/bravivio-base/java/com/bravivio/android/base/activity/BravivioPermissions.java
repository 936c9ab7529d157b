/* Stand-in for the maker's base library (not served): small runtime-permission request as an Observable (RxPermissions-like). */
package com.bravivio.android.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class BravivioPermissions {
    private final Activity activity;
    private final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
    private int next;

    public BravivioPermissions(Activity activity) { this.activity = activity; }

    /** Emits true at once when all are granted; otherwise asks and emits whether all were granted. */
    public Observable<Boolean> request(String... perms) {
        boolean all = true;
        for (String p : perms) all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        if (all) return Observable.just(true);
        PublishSubject<Boolean> subject = PublishSubject.create();
        int code = 100 + (next++ % 1000);
        pending.put(code, subject);
        ActivityCompat.requestPermissions(activity, perms, code);
        return subject;
    }

    void onResult(int code, int[] results) {
        PublishSubject<Boolean> subject = pending.get(code);
        if (subject == null) return;
        pending.remove(code);
        boolean ok = results.length > 0;
        for (int r : results) ok &= r == PackageManager.PERMISSION_GRANTED;
        subject.onNext(ok);
        subject.onComplete();
    }
}
