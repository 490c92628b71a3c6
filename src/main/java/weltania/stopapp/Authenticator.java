/*
 * In the AppLockHelper implementation, onStart comes first, followed by help messages and then
 * either an error or success with an empty Result.
 */
package weltania.stopapp;

import android.os.CancellationSignal;

/**
 * Asks the user to prove who they are (biometrics or the screen lock) and reports the outcome.
 */
public interface Authenticator {

    void authenticate(CancellationSignal signal, Callback callback);

    interface Callback {
        void onStart();

        void onMessage(int what, CharSequence data);

        void onError(int what, CharSequence data);

        void onSuccess(Result result);
    }

    class Result {
    }
}
