package com.duowan.groundhog.mctools.activity.wallet;

/** A buyable fragment uses MyWalletBuyController to manage the purchase events. */
public interface BuyableHost {

    /**
     * Returns the controller that handles purchase events for this host.
     */
    MyWalletBuyController getController();

    /**
     * Returns the listener that is notified when a purchase completes.
     */
    MyWalletBuyController.OnBuyDoneListener getBuyListener();
}
