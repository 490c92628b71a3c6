/*
 * Adapts the platform BiometricPrompt to the BiometricAuthenticator interface. The app's crypto
 * object is turned into the platform type, and each platform callback is passed on to the app's
 * callback, with a successful result wrapped in AuthenticationResultWrapper. Callbacks run on the
 * context's main executor, which needs API 28, the same level BiometricPrompt needs.
 */
package weltania.stopapp;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

public class BiometricPromptWrapper implements BiometricAuthenticator {

    public final Context context;
    public final BiometricPrompt biometricPrompt;

    public BiometricPromptWrapper(Context context, BiometricPrompt biometricPrompt) {
        this.context = context;
        this.biometricPrompt = biometricPrompt;
    }

    /**
     * Uses the first of signature, cipher and mac that is non-null, in that order. A null input
     * gives null, and an object holding none of the three throws IllegalArgumentException.
     */
    public static BiometricPrompt.CryptoObject toCryptoObject(BiometricCompat.CryptoObject cryptoObject) {
        if (cryptoObject == null) {
            return null;
        } else if (cryptoObject.getSignature() != null) {
            return new BiometricPrompt.CryptoObject(cryptoObject.getSignature());
        } else if (cryptoObject.getCipher() != null) {
            return new BiometricPrompt.CryptoObject(cryptoObject.getCipher());
        } else if (cryptoObject.getMac() != null) {
            return new BiometricPrompt.CryptoObject(cryptoObject.getMac());
        } else {
            throw new IllegalArgumentException("ICryptoObject doesn't include any data.");
        }
    }

    @Override
    public void authenticate(BiometricCompat.CryptoObject crypto, CancellationSignal
            cancel, BiometricCompat.AuthenticationCallback callback) {
        // Each of the four platform callbacks maps one to one onto the app callback; only the
        // success result needs wrapping.
        BiometricPrompt.AuthenticationCallback callbackWrapper =
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                        callback.onAuthenticationSucceeded(new AuthenticationResultWrapper(result));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                };

        // The platform authenticate calls reject a null CancellationSignal, so a local one is
        // made; the caller then holds no handle to cancel it.
        if (cancel == null) {
            cancel = new CancellationSignal();
        }
        // With no crypto object the non-crypto overload is used, so toCryptoObject is never given
        // null from here.
        if (crypto != null) {
            biometricPrompt.authenticate(toCryptoObject(crypto), cancel,
                    context.getMainExecutor(), callbackWrapper);
        } else {
            biometricPrompt.authenticate(cancel, context.getMainExecutor(), callbackWrapper);
        }
    }
}
