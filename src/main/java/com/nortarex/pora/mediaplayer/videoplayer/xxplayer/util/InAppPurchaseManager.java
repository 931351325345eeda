package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;

import billing.BillingClient;

/**
 * Runs the remove-ads purchase through the store's billing service and records a completed one.
 */
public class InAppPurchaseManager {
    public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";

    private static InAppPurchaseManager sInstance;

    private InAppPurchaseManager() {
    }

    public static synchronized InAppPurchaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new InAppPurchaseManager();
        }
        return sInstance;
    }

    /**
     * A completed purchase is saved first, so isBannerAdsNeedToShow already answers false when
     * the receivers of the broadcast hide their ad views.
     */
    public void startPurchaseFlow(Activity activity, String sku) {
        if (BillingClient.getInstance().purchase(activity, sku)) {
            SettingsPreferences.setRemoveAdsPurchased(activity, true);
            activity.sendBroadcast(new Intent(ACTION_REMOVE_ADS_PURCHASED));
            Toast.makeText(activity, R.string.purchase_ads_removed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.purchase_nothing_bought, Toast.LENGTH_SHORT).show();
        }
    }
}
