/*
 * Turns a callback-style job into an RxJava Observable: toObservable waits for subscription,
 * attaches a fresh serialized subject, runs doInBackground on the subscribing thread, and returns
 * that subject with onFinished run on termination or disposal. The subclass reports through emit
 * or setResult, onComplete, and onError or fail, each forwarding to the attached subject, so none
 * may be called before attachment.
 */
package com.lemon.faceu.common.util;

import io.reactivex.Observable;
import io.reactivex.subjects.Subject;

import java.util.concurrent.Callable;

public abstract class RxTask<T> {

    private Subject<T> resultSubject;
    private Object tag;

    public void setResult(T res) {
        emit(res);
    }

    public void emit(T res) {
        resultSubject.onNext(res);
    }

    public void onComplete() {
        resultSubject.onComplete();
    }

    public void onError(Throwable t) {
        resultSubject.onError(t);
    }

    public void fail(Throwable t) {
        resultSubject.onError(t);
    }

    public Object getTag() {
        return tag;
    }

    public RxTask<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void onFinished() {}

    RxTask<T> attachSubject(Subject<T> subject) {
        resultSubject = subject;
        return this;
    }

    public abstract void doInBackground();

    public static <T> Observable<T> toObservable(final RxTask<T> task) {
        return Observable.defer(new Callable<Observable<T>>() {
            @Override
            public Observable<T> call() throws Exception {
                return createObservable();
            }

            public Observable<T> createObservable() {
                // A BehaviorSubject hands a late subscriber only the latest value, so of the
                // values emitted synchronously inside doInBackground just the last arrives, and
                // none if the job already completed.
                Subject resultSubject = io.reactivex.subjects.BehaviorSubject.create().toSerialized();
                task.attachSubject(resultSubject);
                task.doInBackground();
                return resultSubject.doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        task.onFinished();
                    }
                });
            }
        });
    }
}
