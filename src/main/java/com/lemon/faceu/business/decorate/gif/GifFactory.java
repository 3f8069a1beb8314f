/*
 * Contract for a source that emits GIF file paths as an RxJava Observable.
 */
package com.lemon.faceu.business.decorate.gif;

import io.reactivex.Observable;

public interface GifFactory {
    Observable<String> getSourceObservable();
}
