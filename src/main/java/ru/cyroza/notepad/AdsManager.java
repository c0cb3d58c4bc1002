/*
 * Keeps one shared billing processor and answers whether the user holds any premium subscription.
 * The instance is created lazily with double-checked locking. init must run before the processor
 * is used, and isPremium calls it itself when needed. Once the library reports that it is
 * initialized, owned purchases are reloaded if subscription updates are supported, and reload
 * repeats that on demand.
 */
package ru.cyroza.notepad;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class AdsManager implements BillingProcessor.IBillingHandler {
    /**
     * volatile, so the second null check in getInstance sees a fully constructed instance and not
     * a partly built one.
     */
    private volatile static AdsManager instance;
    public boolean isMainActive = true;
    private Context context;
    private BillingProcessor bp;

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx){
        context = ctx;
        bp = new BillingProcessor(ctx, null, this);
        bp.initialize();
    }

    /**
     * Returns true at the first active subscription among four product ids, checked in order:
     * month, year, six months, save month. Returns false if none of them is active.
     */
    public boolean isPremium(Context ctx){
        if(bp == null){
            init(ctx);
        }

        boolean month = bp.isSubscribed("ru.cyroza.notepad.premium_month");
        if(month) return true;

        boolean year = bp.isSubscribed("ru.cyroza.notepad.premium_year");
        if(year) return true;

        boolean sixMonths = bp.isSubscribed("ru.cyroza.notepad.premium_sixmonths");
        if(sixMonths) return true;

        boolean saveMonth = bp.isSubscribed("ru.cyroza.notepad.premium_savemonth");
        if(saveMonth) return true;

        return false;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        if(bp != null && bp.isSubscriptionUpdateSupported()){
            bp.loadOwnedPurchasesFromGoogle();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    public void reload(){
        if(bp != null && bp.isSubscriptionUpdateSupported()){
            bp.loadOwnedPurchasesFromGoogle();
        }
    }

}
