// Stand-in of the app store's billing service: answers unpaid
package billing;

import android.app.Activity;

/**
 * Every purchase comes back unpaid. Only a test may put in a subclass that answers paid,
 * through setInstance; the app's code never calls it.
 */
public class BillingClient {
    private static BillingClient sInstance = new BillingClient();

    public static BillingClient getInstance() {
        return sInstance;
    }

    // null puts the unpaid stand-in back
    public static void setInstance(BillingClient client) {
        sInstance = client != null ? client : new BillingClient();
    }

    /**
     * Returns true when the sku was bought; this stand-in never sells anything.
     */
    public boolean purchase(Activity activity, String sku) {
        return false;
    }
}
