package weltania.stopapp;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Wraps a {@link FingerprintManager.AuthenticationResult} as a {@link FingerprintHelper.AuthResult}.
 */

public final class FingerprintResult {
    /**
     * Stored exactly as passed; the constructor does no null check.
     */
    public final FingerprintManager.AuthenticationResult authResult;

    public FingerprintResult(FingerprintManager.AuthenticationResult authResult) {
        this.authResult = authResult;
    }
}
