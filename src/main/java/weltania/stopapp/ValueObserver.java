/*
 * Receives a subscription handle, then values, and then an error or completion.
 */
package weltania.stopapp;

public interface ValueObserver<T> {
    void onSubscribe(Disposable d);

    void onNext(T t);

    // 错误回调
    void onError(Throwable e);

    void onComplete();
}
