/*
 * Stand-in for the BJY utility library's RxUtils: view clicks as an Observable, and a null-safe
 * dispose.
 */
package com.baijiayun.bjyutils.reactivex;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class RxUtils {
    private RxUtils() {
    }

    /** Emits the view on each click; disposing removes the click listener. */
    public static Observable<View> clicks(View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(emitter::onNext);
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
