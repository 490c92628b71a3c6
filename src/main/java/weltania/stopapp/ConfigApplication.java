/*
 * Holds the process-wide purchaseInfo object and a DefaultPermissionChecker that is made on first
 * request.
 */
package weltania.stopapp;

import weltania.stopapp.base.BaseApplication;

/**
 * The application class that the manifest names. Other files test the running application
 * against it for what only this build's application carries: the purchase it knows of and its
 * device-owner rights.
 */
public class ConfigApplication extends BaseApplication {

    public final BillingStandIn purchaseInfo = new BillingStandIn();

    public DefaultPermissionChecker permissionChecker;

    public BillingStandIn getPurchaseInfo() {
        return purchaseInfo;
    }

    public DefaultPermissionChecker getPermissionChecker() {
        // Created lazily, so the checker's device-owner lookup in its constructor runs on first
        // use rather than at application start.
        if (permissionChecker == null) {
            permissionChecker = new DefaultPermissionChecker();
        }
        return permissionChecker;
    }
}
