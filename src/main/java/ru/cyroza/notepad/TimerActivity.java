/*
 * Full-screen offer for a discounted monthly subscription with an eight-minute countdown. onCreate
 * builds the UI: a ticking label, an auto-scroll to the learn-more arrow, a continue button that
 * starts the premium_savemonth purchase, collapsible terms text, a policy line with two tappable
 * ranges, a restore action, and a font applied across the layout. Once billing is ready,
 * onBillingInitialized swaps placeholder prices in the texts for the store's listed prices and
 * rebuilds the terms link. Buying any of four premium products sets two preference flags, clears
 * the task and restarts MainActivity. onActivityResult must pass results to the processor for that
 * callback to run.
 */
package ru.cyroza.notepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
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

public class TimerActivity extends LocaleActivity implements BillingProcessor.IBillingHandler {

    private ScrollView scrollView;
    private RelativeLayout rel_main;
    private ImageView learnMore;
    private ImageView btn_exit;
    private TextView tv_desk_privacy;
    private TextView time;
    private TextView privacy;
    private TextView restore;
    private Button cont;
    BillingProcessor bp;
    private TextView price1;
    private TextView price2;

    private ImageButton btn_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_timer);

        // Prices are filled in only later, in onBillingInitialized; until then the texts show the
        // layout's own values.
        bp = new BillingProcessor(this, "YOUR LICENSE KEY FROM GOOGLE PLAY CONSOLE HERE", this);
        bp.initialize();

        learnMore = findViewById(R.id.image_learn_more);
        btn_exit = findViewById(R.id.btn_exit);
        time = findViewById(R.id.tv_timer_prem_4);
        price1 = findViewById(R.id.tv_timer_prem_5);
        price2 = findViewById(R.id.tv_timer_prem_6);
        privacy = findViewById(R.id.tv_gray_privacy_policy);
        tv_desk_privacy = findViewById(R.id.tv_desk_privacy);
        restore = findViewById(R.id.tv_restore_purchase);
        scrollView = findViewById(R.id.scrollView);
        cont = findViewById(R.id.btn_continue);
        rel_main = findViewById(R.id.rel_main);

        btn_info = findViewById(R.id.btn_info);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TimerActivity.this, SubsActivity.class));
            }
        });

        // 8-minute offer countdown shown as 00:0M:SS
        new CountDownTimer(480_000, 1_000) {

            public void onTick(long millisUntilFinished) {
                // Remaining time is cut to whole seconds and split into minutes and seconds.
                // 437,000 ms gives 437 s, which is 7 min 17 s, shown as "00:07:17"; 65 s takes the
                // padded branch and shows "00:01:05". The fixed zero before the minutes fits only
                // while minutes stay below 10, which the eight-minute total ensures.
                long all = millisUntilFinished / 1_000;
                long seconds = all % 60;
                if(seconds<10) {
                    time.setText(String.format("00:0%d:0%d",all / 60, seconds));
                } else {
                    time.setText(String.format("00:0%d:%d",all / 60, seconds));
                }

            }

            public void onFinish() {
                time.setText("00:00:00");
            }

        }.start();

        // Posted so it runs after layout, when getBottom and getHeight hold real sizes. The target
        // places learnMore's bottom edge 20 px above the viewport's bottom; a bottom of 1,500 with
        // a 1,200 viewport scrolls to 320.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int scroll = learnMore.getBottom();
                scroll = scroll - scrollView.getHeight();
                scrollView.smoothScrollTo(0, scroll + 20);
            }
        });

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.subscribe(TimerActivity.this, "ru.cyroza.notepad.premium_savemonth");
            }
        });

        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the terms text; the arrow turns 180° when the text is collapsed and back
                // to 0° when it is shown.
                if (tv_desk_privacy.getVisibility() == View.VISIBLE) {
                    tv_desk_privacy.setVisibility(View.GONE);
                    learnMore.setRotation(180);
                } else {
                    tv_desk_privacy.setVisibility(View.VISIBLE);
                    learnMore.setRotation(0);
                }
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Records that this offer has been shown; apply() writes in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("timerShown", true).apply();

        Spannable privacySpannable = new SpannableString(getString(R.string.tv_gray_privacy_policy_text2));
        String tvPrivacy = privacySpannable.toString();
        // Two ranges in one policy text: the policy phrase gets a web URLSpan and the terms phrase
        // a ClickableSpan. Both phrases must occur in the text for their ranges to be valid.
        int startPrivacy = tvPrivacy.indexOf(getString(R.string.tv_blue_privacy_policy_text));
        int endPrivacy = startPrivacy + getString(R.string.tv_blue_privacy_policy_text).length();

        int startTerms = tvPrivacy.indexOf(getString(R.string.subterms));
        int endTerms = startTerms + getString(R.string.subterms).length();

        // Opens the same subscription info screen as btn_info.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(TimerActivity.this, SubsActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        SpannableString privacyFin = new SpannableString(privacySpannable);
        privacyFin.setSpan(new URLSpan("https://www.app-site.example/privacy-policy"),
                startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyFin.setSpan(clickableSpan,startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        privacy.setText(privacyFin);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setHighlightColor(Color.TRANSPARENT);
        int linkColor = Color.parseColor("#5793d9");
        privacy.setLinkTextColor(linkColor);

        Spannable restoreSpan = new SpannableString(getString(R.string.tv_restore_purchase_text));
        String tvRestore = restoreSpan.toString();
        int startRestore = tvRestore.indexOf(getString(R.string.tv_restore_purchase_text));
        int endRestore = startRestore + getString(R.string.tv_restore_purchase_text).length();

        SpannableString restoreFin = new SpannableString(restoreSpan);
        restore.setText(restoreFin);
        restore.setMovementMethod(LinkMovementMethod.getInstance());
        restore.setHighlightColor(Color.TRANSPARENT);
        restore.setLinkTextColor(linkColor);

        Spannable desk = new SpannableString(getString(R.string.gp_privacy2));
        String spannableStringToString = desk.toString();
        // Initial terms link. onBillingInitialized replaces this text and repeats the same step.
        int startIndexToString = spannableStringToString.indexOf(getString(R.string.gp_privacy_help));
        int endIndexToString = startIndexToString + getString(R.string.gp_privacy_help).length();

        SpannableString fin = new SpannableString(desk);
        fin.setSpan(new URLSpan("https://support.google.com/googleplay/topic=3364260"),startIndexToString, endIndexToString, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_desk_privacy.setText(fin);
        tv_desk_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_desk_privacy.setHighlightColor(Color.TRANSPARENT);
        tv_desk_privacy.setLinkTextColor(linkColor);

        // Loaded from the app's assets; setTypeface applies it to the whole view tree under
        // rel_main.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/google_sans_medium.ttf");
        setTypeface(rel_main, typeface);

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result still shows the second message unless AdsManager also reports
                // premium; a false result always shows the second message.
                boolean gotRestored = bp.loadOwnedPurchasesFromGoogle();
                if (gotRestored){
                    if (AdsManager.getInstance().isPremium(TimerActivity.this)) {
                        Toast.makeText(TimerActivity.this, getString(R.string.purchaserestored), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TimerActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TimerActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBillingInitialized() {


        // When no listing comes back, the block is skipped and the layout's placeholder prices
        // stay.
        SkuDetails skuDetails = bp.getSubscriptionListingDetails("ru.cyroza.notepad.premium_savemonth");

        if (skuDetails != null) {
            String introductoryPriceText = skuDetails.introductoryPriceText;

            String intro_price = introductoryPriceText;

            String price = skuDetails.priceText;

            // The placeholder "$1.99" becomes the introductory price, and "$4.99" in the resource
            // text becomes the regular price, drawn struck through by the HTML strike tag.
            String tv_timer_prem_5 = price1.getText().toString().replace("$1.99", intro_price);
            price1.setText(tv_timer_prem_5);

            price2.setText(Html.fromHtml(" <strike>" + getString(R.string.tv_timer_prem_6_text).replace("$4.99", price) + "</strike>"));


            // Setting plain text drops the URLSpan added in onCreate. Price replacement can also
            // change the text's length, shifting the phrase, so the link range is found again
            // below after both replacements.
            String txt = tv_desk_privacy.getText().toString();
            txt = txt.replace("$1.99", intro_price);
            tv_desk_privacy.setText(txt);


            String txt2 = tv_desk_privacy.getText().toString();
            txt2 = txt2.replace("$4.99", price);
            tv_desk_privacy.setText(txt2);


            Spannable desk = new SpannableString(tv_desk_privacy.getText());
            String spannableStringToString = desk.toString();
            int startIndexToString = spannableStringToString.indexOf(getString(R.string.gp_privacy_help));
            int endIndexToString = startIndexToString + getString(R.string.gp_privacy_help).length();

            SpannableString fin = new SpannableString(desk);
            fin.setSpan(new URLSpan("https://support.google.com/googleplay/topic=3364260"),startIndexToString, endIndexToString, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_desk_privacy.setText(fin);
            tv_desk_privacy.setMovementMethod(LinkMovementMethod.getInstance());
            tv_desk_privacy.setHighlightColor(Color.TRANSPARENT);
            int linkColor = Color.parseColor("#5793d9");
            tv_desk_privacy.setLinkTextColor(linkColor);

        }
    }

    /**
     * Four product ids are handled the same way, and any other id is ignored. finishAffinity
     * finishes this activity and those beneath it in the task, then MainActivity starts anew with
     * both flags already stored.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId.equals("ru.cyroza.notepad.premium_month")){
            SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this);

            prefsPrivate.edit().putBoolean("privacyShown", true).apply();
            prefsPrivate.edit().putBoolean("showPremiumReload", true).apply();

            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));

        } else if (productId.equals("ru.cyroza.notepad.premium_year")){
            SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this);

            prefsPrivate.edit().putBoolean("privacyShown", true).apply();
            prefsPrivate.edit().putBoolean("showPremiumReload", true).apply();

            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));

        } else  if (productId.equals("ru.cyroza.notepad.premium_sixmonths")){
            SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this);

            prefsPrivate.edit().putBoolean("privacyShown", true).apply();
            prefsPrivate.edit().putBoolean("showPremiumReload", true).apply();

            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));

        } else  if (productId.equals("ru.cyroza.notepad.premium_savemonth")){
            SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this);

            prefsPrivate.edit().putBoolean("privacyShown", true).apply();
            prefsPrivate.edit().putBoolean("showPremiumReload", true).apply();

            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));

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

    /**
     * Walks the tree depth first and sets the typeface on every TextView, Button subclasses
     * included. A TextView is not searched further, and any other ViewGroup is searched
     * recursively, so TextViews nested at any depth under viewTree get the font.
     */
    public void setTypeface(ViewGroup viewTree, Typeface typeface) {
        for (int i=0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface);
            else if (child instanceof ViewGroup) {
                setTypeface((ViewGroup)child, typeface);
            }
        }
    }

}
