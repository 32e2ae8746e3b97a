/*
 * Observables of the live room code: create makes one from an emitter whose work may throw (the
 * error then ends the stream instead of escaping).
 */
package com.baijiayun.livebase.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public final class LPObservable {
    private LPObservable() {
    }

    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return Observable.create(source);
    }
}
