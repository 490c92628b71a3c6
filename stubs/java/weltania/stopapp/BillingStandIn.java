/*
 * isPurchased stays false, and getToken always returns null, unless a caller sets purchased.
 */
package weltania.stopapp;

/**
 * STAND-IN for the store's billing service, which is not part of this project: it answers
 * unpaid. Nothing in the app sets it; only a test's own call may.
 */
public class BillingStandIn {

    public boolean purchased;

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * The purchase token; there is none while unpaid.
     */
    public String getToken() {
        return null;
    }
}
