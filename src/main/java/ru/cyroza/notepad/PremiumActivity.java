/*
 * Shows a subscription paywall with three plan rows, lets the user pick one and starts a purchase
 * through an anjlab BillingProcessor. onCreate binds the views, wires the row, skip and info
 * listeners, builds the clickable legal texts and starts the billing processor. Once the processor
 * reports it is ready, onBillingInitialized swaps the literal prices in the row and disclosure
 * texts for the store's formatted prices. The subType field carries the chosen plan from the
 * rel_N_select methods to the continue button. A completed purchase of one of the three product
 * ids writes two preference flags, clears the task and starts MainActivity again.
 */
package ru.cyroza.notepad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

public class PremiumActivity extends LocaleActivity implements BillingProcessor.IBillingHandler {

    private RelativeLayout rel_1;
    private TextView rel_1_tv_1;
    private TextView rel_1_tv_2;
    private ImageView rel_1_img;
    private ImageView image_surprise_1;

    private RelativeLayout rel_2;
    private TextView rel_2_tv_1;
    private TextView rel_2_tv_2;
    private ImageView rel_2_img;

    private RelativeLayout rel_3;
    private TextView rel_3_tv_1;
    private TextView rel_3_tv_2;
    private ImageView rel_3_img;
    private ImageView image_surprise_3;

    private Button btn_continue;
    private TextView tv_prive;
    private TextView tv_restore;

    private ImageButton btn_info;
    private ImageView skip;

    private TextView tv_desk_privacy;
    private ImageView learnMore;
    private ScrollView scrollView;

    /**
     * Index of the chosen plan: 0 monthly, 1 six months, 2 yearly. It starts at 0, so pressing
     * continue before tapping any row subscribes to the monthly plan.
     */
    int subType = 0;
    /**
     * Built and initialized in onCreate. Its callbacks arrive here through IBillingHandler, and
     * onActivityResult relies on it already being set.
     */
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, so the window is stripped
        // and made fullscreen first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_prem);

        // the license key of the app from Google Play Console goes here instead of this text
        bp = new BillingProcessor(PremiumActivity.this, "YOUR LICENSE KEY FROM GOOGLE PLAY CONSOLE HERE", this);
        // Initialization finishes asynchronously; prices and listings are read only in
        // onBillingInitialized.
        bp.initialize();

        learnMore = findViewById(R.id.image_learn_more);
        scrollView = findViewById(R.id.scrollView);
        // Toggles the expandable disclosure text. The arrow is rotated 180 degrees while the text
        // is collapsed and back to 0 while it is shown.
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_desk_privacy.getVisibility() == View.VISIBLE) {
                    tv_desk_privacy.setVisibility(View.GONE); // Скрываем внутренний TextView
                    learnMore.setRotation(180f);
                } else {
                    tv_desk_privacy.setVisibility(View.VISIBLE); // Показываем внутренний TextView
                    learnMore.setRotation(0f);
                }
            }
        });

        // Posted so it runs after layout, when getBottom and getHeight return measured sizes
        // instead of 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int learnMoreBottomY = learnMore.getBottom();
                int scrollViewScrollY = scrollView.getHeight();

                // Вычисляем необходимую величину прокрутки, чтобы view с id learnMore стал видимым
                int scrollYAmount = learnMoreBottomY - scrollViewScrollY;

                // Example: an arrow bottom of 1900 px in a 1600 px tall scroll view gives 300, so
                // the view scrolls to y=320, leaving 20 px of margin below the arrow.
                scrollView.smoothScrollTo(0, scrollYAmount + 20); // Анимированно прокручиваем на нужное количество пикселей
            }
        });

        rel_1 = findViewById(R.id.rel_1);
        rel_1_tv_1 = findViewById(R.id.rel_1_tv_1);
        rel_1_tv_2 = findViewById(R.id.rel_1_tv_2);
        rel_1_img = findViewById(R.id.rel_1_img);
        image_surprise_1 = findViewById(R.id.image_surprise_1);

        rel_2 = findViewById(R.id.rel_2);
        rel_2_tv_1 = findViewById(R.id.rel_2_tv_1);
        rel_2_tv_2 = findViewById(R.id.rel_2_tv_2);
        rel_2_img = findViewById(R.id.rel_2_img);

        rel_3 = findViewById(R.id.rel_3);
        rel_3_tv_1 = findViewById(R.id.rel_3_tv_1);
        rel_3_tv_2 = findViewById(R.id.rel_3_tv_2);
        rel_3_img = findViewById(R.id.rel_3_img);
        image_surprise_3 = findViewById(R.id.image_surprise_3);

        btn_continue = findViewById(R.id.btn_continue);
        tv_prive = findViewById(R.id.tv_gray_privacy_policy);
        tv_restore = findViewById(R.id.tv_restore_purchase);

        tv_desk_privacy = findViewById(R.id.tv_desk_privacy);

        btn_info = findViewById(R.id.btn_info);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PremiumActivity.this, SubsActivity.class));
            }
        });

        skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the "timerShown" flag is unset (default false), the timer screen opens before
                // this screen closes; otherwise the paywall just closes. Both branches finish this
                // activity.
                if (!PreferenceManager.getDefaultSharedPreferences(PremiumActivity.this).getBoolean("timerShown", false)) {
                    startActivity(new Intent(PremiumActivity.this, TimerActivity.class));
                    finish();
                } else {
                    finish();
                }
            }
        });

        SpannableString textnPS = new SpannableString(getString(R.string.tv_gray_privacy_policy_text2));
        Spanned spanned = textnPS;

        String spannedStr = spanned.toString();
        // indexOf finds the first occurrence of the link phrase inside the full sentence, and
        // subA..subB is its range. The phrase must appear in the sentence in every locale;
        // otherwise indexOf gives -1 and setSpan rejects the range.
        int subA = spannedStr.indexOf(getString(R.string.tv_blue_privacy_policy_text));
        int subB = subA + getString(R.string.tv_blue_privacy_policy_text).length();
        SpannableString spannableString = new SpannableString(spanned);

        int subC = spannedStr.indexOf(getString(R.string.subterms));
        int subD = subC + getString(R.string.subterms).length();

        // The terms phrase opens SubsActivity inside the app instead of a web page.
        // updateDrawState keeps the default link look and forces an underline.
        final CharacterStyle ssStyle6 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(PremiumActivity.this, SubsActivity.class));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range does not become part
        // of the link.
        spannableString.setSpan(new URLSpan("https://www.vendor.example/privacy-policy"), subA, subB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(ssStyle6, subC, subD, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_prive.setText(spannableString);
        // LinkMovementMethod is what makes the spans react to taps. The transparent highlight
        // hides the pressed-state background behind a tapped link.
        tv_prive.setMovementMethod(LinkMovementMethod.getInstance());
        tv_prive.setHighlightColor(Color.TRANSPARENT);
        tv_prive.setLinkTextColor(Color.parseColor("#5793d9"));


        // Link to restore purchase
        SpannableString mSSR = new SpannableString(getString(R.string.tv_restore_purchase_text));
        Spanned mSpanned = mSSR;
        int mSubA = spannedStr.indexOf(getString(R.string.tv_restore_purchase_text));
        int mSubB = mSubA + getString(R.string.tv_restore_purchase_text).length();
        SpannableString mSpannableString = new SpannableString(mSpanned);

        // This text carries no spans, so taps are handled by the view's click listener below
        // rather than by the movement method.
        tv_restore.setText(mSpannableString);
        tv_restore.setMovementMethod(LinkMovementMethod.getInstance());
        tv_restore.setHighlightColor(Color.TRANSPARENT);
        tv_restore.setLinkTextColor(Color.parseColor("#5793d9"));

        tv_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the library to reload the purchases this account owns; the boolean tells
                // whether that load worked. Only after a successful load is AdsManager asked
                // whether premium is active. A failed load and a load with no premium both show
                // purchaserestored2.
                boolean res = bp.loadOwnedPurchasesFromGoogle();
                if (res) {
                    if (AdsManager.getInstance().isPremium(PremiumActivity.this)) {
                        Toast.makeText(PremiumActivity.this, getString(R.string.purchaserestored), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PremiumActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PremiumActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                }
            }
        });



        // google play privacy policy link
        SpannableString textPS2 = new SpannableString(getString(R.string.gp_privacy));
        Spanned spanned2 = textPS2;

        String spannedStr2 = spanned2.toString();
        int subA2 = spannedStr2.indexOf(getString(R.string.gp_privacy_help));
        int subB2 = subA2 + getString(R.string.gp_privacy_help).length();
        SpannableString spannableString2 = new SpannableString(spanned2);

        // This first build of the disclosure shows the literal prices from the string resource.
        // onBillingInitialized rebuilds it with store prices and applies the link again.
        spannableString2.setSpan(new URLSpan("https://support.google.com/googleplay/topic=3364260"), subA2, subB2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_desk_privacy.setText(spannableString2);
        tv_desk_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_desk_privacy.setHighlightColor(Color.TRANSPARENT);
        tv_desk_privacy.setLinkTextColor(Color.parseColor("#5793d9"));

        // Each row click restyles all three rows and records that row's plan in subType.
        rel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_1_select();
            }
        });

        rel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_2_select();
            }
        });

        rel_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_3_select();
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subType selects the product id to subscribe to; any value other than 0, 1 or 2
                // does nothing.
                if (subType == 0) {
                    bp.subscribe(PremiumActivity.this, "ru.cyroza.notepad.premium_month");

                } else if (subType == 1) {
                    bp.subscribe(PremiumActivity.this, "ru.cyroza.notepad.premium_sixmonths");

                } else if (subType == 2) {
                    bp.subscribe(PremiumActivity.this, "ru.cyroza.notepad.premium_year");

                }

            }
        });
    }

    @Override
    public void onBillingInitialized() {

        // The monthly listing serves as the readiness check: when it is null, no text changes and
        // the literal prices stay. The six-month and yearly listings are read directly, so they
        // must be available whenever the monthly one is.
        SkuDetails product = bp.getSubscriptionListingDetails("ru.cyroza.notepad.premium_month");

        if (product != null) {

            String formattedPrice = product.priceText;
            String skuPriceSixM = bp.getSubscriptionListingDetails("ru.cyroza.notepad.premium_sixmonths").priceText;
            String skuPriceY = bp.getSubscriptionListingDetails("ru.cyroza.notepad.premium_year").priceText;

            // replace swaps every occurrence of the exact literal, so "$4.99 / month" becomes the
            // store's priceText followed by " / month". A text that lacks that literal stays
            // unchanged.
            rel_1_tv_2.setText(rel_1_tv_2.getText().toString().replace("$4.99", formattedPrice));
            rel_2_tv_2.setText(rel_2_tv_2.getText().toString().replace("$19.99", skuPriceSixM));
            rel_3_tv_2.setText(rel_3_tv_2.getText().toString().replace("$49.99", skuPriceY));

            // Going through getText().toString() drops the URLSpan applied in onCreate. The block
            // below therefore finds the help phrase again and reapplies the link to the updated
            // text.
            tv_desk_privacy.setText(tv_desk_privacy.getText().toString().replace("$4.99", formattedPrice));
            tv_desk_privacy.setText(tv_desk_privacy.getText().toString().replace("$19.99", skuPriceSixM));
            tv_desk_privacy.setText(tv_desk_privacy.getText().toString().replace("$49.99", skuPriceY));

            // google play privacy policy link
            SpannableString textPS2 = new SpannableString(tv_desk_privacy.getText());
            Spanned spanned2 = textPS2;

            String spannedStr2 = spanned2.toString();
            int subA2 = spannedStr2.indexOf(getString(R.string.gp_privacy_help));
            int subB2 = subA2 + getString(R.string.gp_privacy_help).length();
            SpannableString spannableString2 = new SpannableString(spanned2);

            spannableString2.setSpan(new URLSpan("https://support.google.com/googleplay/topic=3364260"), subA2, subB2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_desk_privacy.setText(spannableString2);
            tv_desk_privacy.setMovementMethod(LinkMovementMethod.getInstance());
            tv_desk_privacy.setHighlightColor(Color.TRANSPARENT);
            tv_desk_privacy.setLinkTextColor(Color.parseColor("#5793d9"));

        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        // Only these three subscription ids trigger the premium flow; any other product id is
        // ignored.
        if (productId.equals("ru.cyroza.notepad.premium_month") || productId.equals("ru.cyroza.notepad.premium_year")
                || productId.equals("ru.cyroza.notepad.premium_sixmonths")) {
            // Sets the flags privacyShown and showPremiumReload; apply writes them asynchronously.
            PreferenceManager.getDefaultSharedPreferences(PremiumActivity.this).edit().putBoolean("privacyShown", true).apply();
            PreferenceManager.getDefaultSharedPreferences(PremiumActivity.this).edit().putBoolean("showPremiumReload", true).apply();
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity, then MainActivity starts fresh.
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Billing errors are ignored, so a failed or cancelled purchase leaves the paywall open as it
     * was.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // сообщить об активности
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // Purchase-flow results go to the billing processor first; only requests it does not
            // recognize reach the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks row 1 as selected (green text, radio on, first surprise icon on) and rows 2 and 3 as
     * deselected. Each selector sets all three rows, so the result does not depend on the previous
     * selection.
     */
    public void rel_1_select() {

        rel_1.setBackground(getResources().getDrawable(R.drawable.rel_select));
        rel_1_tv_1.setTextColor(Color.parseColor("#01A316"));
        rel_1_tv_2.setTextColor(Color.parseColor("#01A316"));
        rel_1_img.setImageResource(R.drawable.ic_btn_radio_on);
        image_surprise_1.setImageResource(R.drawable.ic_surprise_on);
        image_surprise_3.setImageResource(R.drawable.ic_surprise_off);

        rel_2.setBackground(getResources().getDrawable(R.drawable.rel_deselect));
        rel_2_tv_1.setTextColor(Color.parseColor("#343244"));
        rel_2_tv_2.setTextColor(Color.parseColor("#343244"));
        rel_2_img.setImageResource(R.drawable.ic_btn_radio_off);

        rel_3.setBackground(getResources().getDrawable(R.drawable.rel_deselect));
        rel_3_tv_1.setTextColor(Color.parseColor("#343244"));
        rel_3_tv_2.setTextColor(Color.parseColor("#343244"));
        rel_3_img.setImageResource(R.drawable.ic_btn_radio_off);

        subType = 0;
    }

    /**
     * Row 2 turns both surprise icons off, and its green (#00C250) differs from row 1's (#01A316).
     */
    public void rel_2_select() {
        rel_1.setBackground(getResources().getDrawable(R.drawable.rel_deselect));
        rel_1_tv_1.setTextColor(Color.parseColor("#343244"));
        rel_1_tv_2.setTextColor(Color.parseColor("#343244"));
        rel_1_img.setImageResource(R.drawable.ic_btn_radio_off);

        rel_2.setBackground(getResources().getDrawable(R.drawable.rel_select));
        rel_2_tv_1.setTextColor(Color.parseColor("#00C250"));
        rel_2_tv_2.setTextColor(Color.parseColor("#00C250"));
        rel_2_img.setImageResource(R.drawable.ic_btn_radio_on);
        image_surprise_1.setImageResource(R.drawable.ic_surprise_off);
        image_surprise_3.setImageResource(R.drawable.ic_surprise_off);

        rel_3.setBackground(getResources().getDrawable(R.drawable.rel_deselect));
        rel_3_tv_1.setTextColor(Color.parseColor("#343244"));
        rel_3_tv_2.setTextColor(Color.parseColor("#343244"));
        rel_3_img.setImageResource(R.drawable.ic_btn_radio_off);

        subType = 1;
    }

    /**
     * Row 3 turns on only the third surprise icon and uses the same green as row 2.
     */
    public void rel_3_select() {
        rel_1.setBackground(getResources().getDrawable(R.drawable.rel_deselect));
        rel_1_tv_1.setTextColor(Color.parseColor("#343244"));
        rel_1_tv_2.setTextColor(Color.parseColor("#343244"));
        rel_1_img.setImageResource(R.drawable.ic_btn_radio_off);

        rel_2.setBackground(getResources().getDrawable(R.drawable.rel_deselect));
        rel_2_tv_1.setTextColor(Color.parseColor("#343244"));
        rel_2_tv_2.setTextColor(Color.parseColor("#343244"));
        rel_2_img.setImageResource(R.drawable.ic_btn_radio_off);

        rel_3.setBackground(getResources().getDrawable(R.drawable.rel_select));
        rel_3_tv_1.setTextColor(Color.parseColor("#00C250"));
        rel_3_tv_2.setTextColor(Color.parseColor("#00C250"));
        rel_3_img.setImageResource(R.drawable.ic_btn_radio_on);
        image_surprise_1.setImageResource(R.drawable.ic_surprise_off);
        image_surprise_3.setImageResource(R.drawable.ic_surprise_on);

        subType = 2;
    }

}
