/*
 * Runs in-process as the Binder stub that a bind returns, so the app's billing calls arrive here
 * directly. install() registers it for the billing intent. Buy requests record the product id in
 * asked and answer with a cancel code. getPurchases builds its lists from owned, so a test sets
 * what is owned before a screen queries it. The other calls answer 0, the success code, with no
 * data.
 */
package ru.cyroza.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play Store's billing service for the tests, which this host lacks: it notes the products
 * that the app asks to buy, turns every purchase down, and reports as owned what a test puts
 * into {@link #owned}.
 */
class FakeStore extends IInAppBillingService.Stub {

    /**
     * Product ids of the buy requests, in the order they were made.
     */
    final List<String> asked = new ArrayList<>();
    /**
     * Product ids that getPurchases reports as bought.
     */
    final ArrayList<String> owned = new ArrayList<>();

    /** Binds the billing library of the screens started from now on to a new store. */
    static FakeStore install() {
        FakeStore store = new FakeStore();
        ShadowInstrumentation host = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Robolectric refuses to bind an intent whose action is in this set; removing it lets the
        // billing intent bind.
        host.getUnbindableActions().remove(TestUtil.BILLING);
        // Bind requests for the billing intent aimed at the Play Store package get this store as
        // the service binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(TestUtil.BILLING).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        // In the Play billing API, RESPONSE_CODE 0 means success; buy answers 1, which means the
        // user canceled.
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** The buyer closes the store's purchase screen. */
    private Bundle buy(String sku) {
        asked.add(sku);
        return response(1);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle bundle = response(0);
        // The details list is empty, so no product comes with a price or description.
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        return buy(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle bundle = response(0);
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String sku : owned) {
            // Builds one purchase JSON per owned product, with token "t-" plus the product id, so
            // a product "pro" gets the token "t-pro".
            data.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"purchaseTime\":1}");
            // One signature entry is added per product so that the three lists keep the same
            // length.
            signatures.add("");
        }
        // A copy of owned, so the bundle does not change when a test edits owned later.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) {
        // Consuming always succeeds and leaves owned as it is.
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                           String sku, String type, String payload) {
        return buy(sku);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String payload, Bundle extras) {
        return buy(sku);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) {
        // Purchase history answers success with no lists at all.
        return response(0);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) {
        return 0;
    }
}
