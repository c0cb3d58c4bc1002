/*
 * Shows a fullscreen offer screen where the user picks premium or continues free, and also holds
 * the age-picker dialog used elsewhere. onCreate builds the billing processor, wires the buttons,
 * makes two parts of the gray policy text tappable and applies one asset font to every TextView
 * under rel_start. Choosing free, finishing the age picker or buying the monthly premium product
 * writes flags such as privacyShown to the default SharedPreferences and then finishes. The
 * billing processor is created in onCreate and is used afterwards by the restore link,
 * onActivityResult and the IBillingHandler callbacks.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Calendar;

/**
 * Implements IBillingHandler so that the BillingProcessor created in onCreate reports to this
 * activity. Back is disabled, so the user leaves through close, free, the age picker or a
 * purchase.
 */
public class OfferActivity extends LocaleActivity implements BillingProcessor.IBillingHandler
{
    Button close;
    Button btn_prem;
    Button btn_free;
    TextView tv_name;
    TextView tv_no_ads;
    TextView tv_vip_support;
    TextView tv_gray_privacy_policy;
    TextView tv_restore_purchase;

    private RelativeLayout rel_start;

    ConsentForm form;

    /**
     * Created and initialized once in onCreate, then used by the restore listener and
     * onActivityResult.
     */
    BillingProcessor bp;

    public OfferActivity() {

    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because window features
        // cannot be requested once content is set; the fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_offer);

        // Passing this as the handler routes billing events to the callbacks at the end of the
        // class; initialize starts the connection to the billing service.
        bp = new BillingProcessor(this, "YOUR LICENSE KEY FROM GOOGLE PLAY CONSOLE HERE", this);
        bp.initialize();

        rel_start = (RelativeLayout) findViewById(R.id.rel_start);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_no_ads = (TextView) findViewById(R.id.tv_no_ads);
        tv_vip_support = (TextView) findViewById(R.id.tv_vip_support);
        tv_gray_privacy_policy = (TextView) findViewById(R.id.tv_gray_privacy_policy);
        tv_restore_purchase = (TextView) findViewById(R.id.tv_restore_purchase);

        btn_prem = (Button) findViewById(R.id.btn_prem);
        btn_free = (Button) findViewById(R.id.btn_free);

        close = (Button) findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so close leaves the app instead of returning to an earlier
                // screen.
                finishAffinity();
                finish();
            }
        });

        btn_prem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // PremiumActivity opens only when a network is connected; otherwise a long toast
                // shows the noinet string.
                if (isNetworkConnected())
                {
                    startActivity(new Intent(OfferActivity.this, PremiumActivity.class));
                }
                else
                {
                    Toast.makeText(OfferActivity.this, getString(R.string.noinet), Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_free.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Marks both the privacy step and the age step as done before closing; commit
                // writes synchronously, so the values are stored before finish runs.
                PreferenceManager.getDefaultSharedPreferences(OfferActivity.this).edit().putBoolean("privacyShown", true).commit();
                PreferenceManager.getDefaultSharedPreferences(OfferActivity.this).edit().putBoolean("agePicked", true).commit();

                OfferActivity.this.finish();
            }
        });

        //gray text

        final SpannableString grayText = new SpannableString(getString(R.string.tv_gray_privacy_policy_text));

        // Finds the privacy-policy phrase inside the full gray text. The span runs from the
        // phrase's index to index plus length, end exclusive; for example, a 14-character phrase
        // found at 30 covers 30 to 44. The phrase must occur in the text, because indexOf returns
        // -1 when it does not.
        int blStart = grayText.toString().indexOf(getString(R.string.tv_blue_privacy_policy_text));
        int blEnd = blStart + getString(R.string.tv_blue_privacy_policy_text).length();

        // The same bounds are computed for the this-page phrase, which receives the clickable span
        // that opens AgeActivity.
        int blSt = grayText.toString().indexOf(getString(R.string.tv_blue_this_page_text));
        int blEn = blSt + getString(R.string.tv_blue_this_page_text).length();

        ClickableSpan clickableSpanb = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {

                startActivity(new Intent(OfferActivity.this, AgeActivity.class));

            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // super applies the TextView's link color, which is set further down, so both
                // tappable parts share the same blue.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their
        // edges; the URLSpan opens its address in a browser when tapped.
        SpannableString bls = new SpannableString(grayText);
        bls.setSpan(clickableSpanb, blSt, blEn, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bls.setSpan(new URLSpan("https://www.app-site.example/privacy-policy"), blStart, blEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_gray_privacy_policy.setText(bls);
        // LinkMovementMethod is required for taps on ClickableSpan and URLSpan to fire; the
        // transparent highlight hides the press color.
        tv_gray_privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_gray_privacy_policy.setHighlightColor(Color.TRANSPARENT);
        tv_gray_privacy_policy.setLinkTextColor(Color.parseColor("#5793d9"));

        //restore purchase text

        final SpannableString RestoreText = new SpannableString(getString(R.string.tv_restore_purchase_text));

        int rStart = RestoreText.toString().indexOf(getString(R.string.tv_restore_purchase_text));
        int rEnd = rStart + getString(R.string.tv_restore_purchase_text).length();

        SpannableString rrs = new SpannableString(RestoreText);

        tv_restore_purchase.setText(rrs);
        tv_restore_purchase.setMovementMethod(LinkMovementMethod.getInstance());
        tv_restore_purchase.setHighlightColor(Color.TRANSPARENT);
        tv_restore_purchase.setLinkTextColor(Color.parseColor("#5793d9"));


        // Loads the font from assets and walks the whole rel_start tree. Buttons extend TextView,
        // so they get the font too.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/google_sans_medium.ttf");
        setTypeface(rel_start, tf);

        tv_restore_purchase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // loadOwnedPurchasesFromGoogle refreshes the library's cache of owned purchases
                // and returns false if that fails. When it succeeds, premium status is checked
                // through AdsManager. Both the no-premium result and the failed refresh show the
                // purchaserestored2 message.
                if (bp.loadOwnedPurchasesFromGoogle())
                {

                    if (AdsManager.getInstance().isPremium(OfferActivity.this))
                    {
                        Toast.makeText(OfferActivity.this, getString(R.string.purchaserestored), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(OfferActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(OfferActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * The empty body consumes the back key, so it cannot dismiss this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    private boolean isNetworkConnected()
    {
        // getActiveNetworkInfo returns null when there is no default network, so it is checked
        // before isConnected is called.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * The age step: asks for the age, keeps it and sets the ad content rating by it, then closes
     * the screen that asked. AgeActivity runs it.
     */
    static void showAgePicker(final Activity activity) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated without a parent because the AlertDialog supplies the container.
        View view = inflater.inflate(R.layout.num_picker, null);
        final NumberPicker num_pick = view.findViewById(R.id.num_pick);
        // The picker range is 13 to 100 with 18 preselected, so getValue always falls in that
        // range.
        num_pick.setMinValue(13);
        num_pick.setMaxValue(100);
        num_pick.setValue(18);
        Button btn_num_ok = view.findViewById(R.id.btn_num_ok);
        Button btn_num_cancel = view.findViewById(R.id.btn_num_cancel);
        alertBuilder.setView(view);
        final AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        btn_num_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(num_pick.getValue() < 13) {
                    AlertDialog errorBirthDialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.error)).setMessage(activity.getString(R.string.underage)).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    // Birth year is the current calendar year minus the chosen age; for example,
                    // age 18 in year Y stores Y − 18. All three values use separate synchronous
                    // commits.
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("privacyShown", true).commit();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("agePicked", true).commit();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("birthYear", year - num_pick.getValue()).commit();

                    RequestConfiguration configuration = null;
                    // Ages below 16 cap the ad content rating at T, and 16 and over at MA; for
                    // example, 15 gives T and 16 gives MA. The builder starts from the current
                    // global configuration, so other settings are kept, and the result applies to
                    // later ad requests.
                    if(num_pick.getValue() < 16) {
                        configuration = MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build();
                    } else if (num_pick.getValue() >= 16) {
                        configuration = MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA).build();
                    }
                    MobileAds.setRequestConfiguration(configuration);

                    // Finishes the calling activity, then dismisses the dialog that was shown over
                    // it.
                    activity.finish();
                    alertDialog.dismiss();
                }
            }
        });
        btn_num_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes no preferences but still closes the calling activity.
                activity.finish();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Depth-first walk over the view tree: TextView children, including Button and EditText
     * subclasses, get the font; other ViewGroups are recursed into; plain Views are skipped.
     */
    public void setTypeface(ViewGroup viewGroup, Typeface tf)
    {

        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView) {
                ((TextView) child).setTypeface(tf);
            }
            else if (child instanceof ViewGroup) {
                // recursive call
                setTypeface((ViewGroup) child, tf);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a billing flow; only other
        // results are passed on to super.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBillingInitialized()
    {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {

        // Only the monthly premium product sets privacyShown and showPremiumReload and closes the
        // screen; other product ids are ignored here.
        if (productId.equals("ru.cyroza.notepad.premium_month"))
        {

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("privacyShown", true).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showPremiumReload", true).commit();
            finish();
        }

    }

    @Override
    public void onPurchaseHistoryRestored()
    {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {

    }

}
