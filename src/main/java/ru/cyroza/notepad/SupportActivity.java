/*
 * Offers two subscriptions through a BillingProcessor and shows a text with one linked phrase.
 * Tapping either option row starts the matching purchase flow. The billing library reports back
 * through the IBillingHandler callbacks this activity implements, and onActivityResult must pass
 * results on to the processor for those callbacks to fire. A completed purchase of either known
 * product stores the "privacyShown" flag in default shared preferences and closes the screen.
 */
package ru.cyroza.notepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class SupportActivity extends LocaleActivity implements BillingProcessor.IBillingHandler {

    private TextView tv_1;
    private TextView tv_1_2;
    private TextView tv_2;
    private TextView tv_2_2;
    private TextView tv_3;
    private TextView tv_3days_1;
    private TextView tv_3days_2;
    private TextView tv_7days_1;
    private TextView tv_7days_2;
    private RelativeLayout rel_3_days;
    private RelativeLayout rel_7_days;

    /**
     * Created and initialized in onCreate before any row click can reach subscribe1 or subscribe2.
     */
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support_activity);
        setTitle(getString(R.string.supportproj));

        // Passing this as the handler sends onBillingInitialized, onProductPurchased and the other
        // callbacks to this activity.
        bp = new BillingProcessor(this, "YOUR LICENSE KEY FROM GOOGLE PLAY CONSOLE HERE", this);
        bp.initialize();

        tv_1 = findViewById(R.id.tv_1);
        tv_1_2 = findViewById(R.id.tv_1_2);

        tv_2 = findViewById(R.id.tv_2);
        tv_2_2 = findViewById(R.id.tv_2_2);


        tv_3 = findViewById(R.id.tv_3);

        Spannable tv3Span = new SpannableString(getString(R.string.text_tv_3));
        String spannableStringToString3 = tv3Span.toString();
        // The link covers the first occurrence of text_tv_3_2 inside text_tv_3, end exclusive.
        // That phrase must appear there for the range to be valid.
        int startIndexToString3 = spannableStringToString3.indexOf(getString(R.string.text_tv_3_2));
        int endIndexToString3 = startIndexToString3 + getString(R.string.text_tv_3_2).length();

        SpannableString fin3 = new SpannableString(tv3Span);

        fin3.setSpan(new URLSpan("https://feedback.example/ideas"),startIndexToString3, endIndexToString3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_3.setText(fin3);
        tv_3.setMovementMethod(LinkMovementMethod.getInstance());
        tv_3.setHighlightColor(Color.TRANSPARENT);
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_3days_1 = findViewById(R.id.tv_3days_1);
        tv_3days_2 = findViewById(R.id.tv_3days_2);

        tv_7days_1 = findViewById(R.id.tv_7days_1);
        tv_7days_2 = findViewById(R.id.tv_7days_2);

        rel_3_days = findViewById(R.id.rel_3_days);
        // rel_3_days starts the purchase of the premium_month product, and rel_7_days that of
        // premium_year.
        rel_3_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe1();

            }
        });

        rel_7_days = findViewById(R.id.rel_7_days);
        rel_7_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe2();

            }
        });

    }

    /**
     * Opens the purchase flow for the monthly id. The outcome comes back through onActivityResult
     * and, on success, onProductPurchased.
     */
    public void subscribe1() {
        bp.subscribe(this, "ru.cyroza.notepad.premium_month");
    }

    public void subscribe2() {
        bp.subscribe(this, "ru.cyroza.notepad.premium_year");
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Both product ids take the same path, and any other id leaves the screen open. commit()
        // writes synchronously, so the flag is stored before finish() runs.
        if(productId.equals("ru.cyroza.notepad.premium_month")) {
            SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this);
            prefsPrivate.edit().putBoolean("privacyShown", true).commit();
            finish();

        } else if(productId.equals("ru.cyroza.notepad.premium_year")) {
            SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this);
            prefsPrivate.edit().putBoolean("privacyShown", true).commit();
            finish();

        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor consumes results of its own purchase requests; only results it does not
        // handle go to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
