/*
 * Wraps a platform BiometricPrompt behind the Authenticator interface. A Builder fills in the
 * title, description and negative button from string resources, and build creates the helper.
 * authenticate then turns the prompt's callbacks into Authenticator.Callback calls. isLockEnabled
 * lets callers check beforehand whether the device is secured at all.
 */
package weltania.stopapp;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

/**
 * The app lock: the platform's biometric prompt, which also takes the screen lock's credential
 * where the device has no biometrics.
 */
public class AppLockHelper implements Authenticator {

    public final Context context;
    public final BiometricPrompt prompt;

    public AppLockHelper(Context context, BiometricPrompt prompt) {
        this.context = context;
        this.prompt = prompt;
    }

    /**
     * A lock needs a secured device: a PIN, pattern or password at least.
     */
    public static boolean isLockEnabled(Context context) {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // A missing KeyguardManager counts as no lock.
        return keyguard != null && keyguard.isDeviceSecure();
    }

    @Override
    public void authenticate(CancellationSignal signal, Authenticator.Callback callback) {
        // onStart is reported before the prompt is shown, even if the prompt then fails at once.
        callback.onStart();
        // Callbacks are delivered on the main executor, so every Authenticator.Callback method
        // runs on the main thread.
        prompt.authenticate(signal, context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onMessage(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The Result carries nothing; only the fact of success is passed on, and the
                // prompt's AuthenticationResult is dropped.
                callback.onSuccess(new Authenticator.Result());
            }
        });
    }

    public static class Builder {

        public final Context context;
        public final BiometricPrompt.Builder builder;

        public Builder(Context context) {
            this.context = context;
            builder = new BiometricPrompt.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.setTitle(context.getString(titleRes));
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            builder.setDescription(context.getString(descriptionRes));
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(context.getString(textRes), context.getMainExecutor(), listener);
            return this;
        }

        /**
         * Call setNegativeButton before this. BiometricPrompt.Builder.build throws without a
         * negative button, and this Builder offers nothing it would accept in its place.
         */
        public AppLockHelper build() {
            return new AppLockHelper(context, builder.build());
        }
    }
}
