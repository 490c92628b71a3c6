/*
 * Wraps one PurchaseHandler and one purchase record, both fixed at construction, so the static
 * PurchaseHandler.handlePurchase call can be posted and run later as a Runnable.
 */
package weltania.stopapp;

/**
 * Runnable类实现
 */

final public class PurchaseRunnable implements Runnable {
    public final PurchaseHandler target;
    public final PurchaseModel.PurchaseRecord record;

    public PurchaseRunnable(PurchaseHandler allPresenter, PurchaseModel.PurchaseRecord purchase) {
        this.target = allPresenter;
        this.record = purchase;
    }

    public static Runnable create(PurchaseHandler presenter, PurchaseModel.PurchaseRecord purchase) {
        return new PurchaseRunnable(presenter, purchase);
    }

    @Override
    public void run() {
        PurchaseHandler.handlePurchase(target, record);
    }
}
