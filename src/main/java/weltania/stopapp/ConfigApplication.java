package weltania.stopapp;

import weltania.stopapp.base.BaseApplication;

/**
 * The application class that the manifest names. Other files test the running application
 * against it for what only this build's application carries: the purchase it knows of.
 */
public class ConfigApplication extends BaseApplication {

    public final BillingStandIn purchaseInfo = new BillingStandIn();

    public BillingStandIn getPurchaseInfo() {
        return purchaseInfo;
    }
}
