/*
 * Callbacks for a source that signals only completion or an error.
 */
package weltania.stopapp;

public interface CompletionObserver {

    void onComplete();

    void onSubscribe(Disposable d);

    void onError(Throwable e);

}
