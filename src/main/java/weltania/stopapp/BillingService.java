package weltania.stopapp;

import android.content.Context;
import android.os.Parcelable;

/**
 * Billing backend contract; purchase state leaves through getPurchased as a Parcelable and comes
 * back through restoreState.
 */
public interface BillingService {

    interface BillingCallback {
        void onChanged(ItemGroup payType, boolean allow);

        boolean isAllowed(ItemGroup payType);
    }

    void setListener(BillingCallback callback);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    Parcelable getPurchased();

    boolean restore(SubGroup result);

    boolean isPurchasable(ItemGroup payType, GroupItem item);

    boolean checkPurchase(ItemGroup payType, GroupItem item);

    void setPurchased(ItemGroup payType, boolean value);

    void init(Context context, ItemGroup payType);

    int getStatus();

    void restoreState(Parcelable oldBilling);
}
