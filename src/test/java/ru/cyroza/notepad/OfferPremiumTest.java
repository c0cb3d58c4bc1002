/*
 * Drives the offer, premium, discount-timer, support, rating and leftover screens under
 * Robolectric. Each test clicks views and then checks the intents the screen starts, its toasts,
 * the preferences it writes and the ad content rating it sets. setUp resets statics through
 * TestUtil and takes the application context before any screen is started with TestUtil.start.
 * TestUtil.next reads back what a screen launched. Purchases go through FakeStore: asked records
 * the product ids requested in order, and owned holds the ids the store reports as bought. The
 * helpers below read links, intent targets and the resource ids that drawables were built from.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfferPremiumTest {

    /**
     * Taken fresh in setUp and used for resources, default preferences and system services; it is
     * never a screen, so it holds no view state.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs before the context is read, so every test begins from whatever state
        // TestUtil.resetStatics restores rather than from statics left over by an earlier test.
        TestUtil.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Wraps the class in an explicit intent; the cast to T only holds if TestUtil.start returns
     * the activity that this intent started.
     */
    private <T extends Activity> T start(Class<T> screen) throws Exception {
        return TestUtil.start(new Intent(app, screen));
    }

    /** Taps the link of a text that covers this phrase. */
    private static void tapLink(TextView text, String phrase) {
        // The text must already be a Spanned, or the cast throws; the phrase is found in its plain
        // string so the span lookup can cover exactly that range.
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(phrase);
        // Clicks the first ClickableSpan overlapping the phrase, then idles so the intent or
        // dialog the click posts is ready for TestUtil.next.
        spanned.getSpans(at, at + phrase.length(), ClickableSpan.class)[0].onClick(text);
        TestUtil.idle();
    }

    /**
     * Explicit intents report their target class, while implicit ones such as a web link report
     * their data URI, so one string comparison covers both kinds.
     */
    private static String component(Intent intent) {
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /**
     * Robolectric records which resource a drawable was inflated from, so the checks compare
     * R.drawable ids instead of pixels.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void offerLinksAndPremiumButton() throws Exception {
        // While a network is present, the premium button opens PremiumActivity.
        OfferActivity offer = start(OfferActivity.class);
        offer.findViewById(R.id.btn_prem).performClick();
        assertEquals(PremiumActivity.class.getName(), component(TestUtil.next(offer)));
        // With the active network set to null, the same click starts nothing and only toasts the
        // noinet message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offer.findViewById(R.id.btn_prem).performClick();
        assertEquals(app.getString(R.string.noinet), ShadowToast.getTextOfLatestToast());

        TextView policy = offer.findViewById(R.id.tv_gray_privacy_policy);
        // The privacy-policy link starts a view intent whose data is the site address, not a
        // screen of the app.
        tapLink(policy, app.getString(R.string.tv_blue_privacy_policy_text));
        assertEquals("https://www.app-site.example/privacy-policy", component(TestUtil.next(offer)));
        tapLink(policy, app.getString(R.string.tv_blue_this_page_text));
        // The "this page" link opens AgeActivity, which shows a number-picker dialog; picking 15
        // and pressing OK finishes the screen.
        AgeActivity age = TestUtil.start(TestUtil.next(offer));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.num_pick)).setValue(15);
        picker.findViewById(R.id.btn_num_ok).performClick();
        assertTrue(age.isFinishing());
        // OK stores birthYear as the current year minus 15, sets privacyShown and lowers the ad
        // rating to T for that age.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 15,
                PreferenceManager.getDefaultSharedPreferences(app).getInt("birthYear", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("privacyShown", false));
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, MobileAds.getRequestConfiguration().getMaxAdContentRating());

        // On a second visit the picker is moved to 40 and then cancelled, so the screen still
        // finishes but birthYear keeps the value from the first visit.
        tapLink(policy, app.getString(R.string.tv_blue_this_page_text));
        AgeActivity cancelled = TestUtil.start(TestUtil.next(offer));
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.num_pick)).setValue(40);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_num_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 15,
                PreferenceManager.getDefaultSharedPreferences(app).getInt("birthYear", 0));

        // The close button finishes the offer screen.
        offer.findViewById(R.id.close).performClick();
        assertTrue(offer.isFinishing());
    }

    @Test
    public void premiumPlansSubscribeRestoreAndSkipOnce() throws Exception {
        // Installed before the screen starts, so asked begins empty and ends up listing only what
        // this test requests.
        FakeStore store = FakeStore.install();
        PremiumActivity premium = start(PremiumActivity.class);
        // Choosing the second plan gives rel_2 the selected background and radio icon and
        // deselects the other rows, so Continue asks only for the six-month product.
        premium.findViewById(R.id.rel_2).performClick();
        assertEquals(R.drawable.rel_select, background(premium.findViewById(R.id.rel_2)));
        assertEquals(R.drawable.rel_deselect, background(premium.findViewById(R.id.rel_1)));
        assertEquals(R.drawable.ic_btn_radio_on, drawable((ImageView) premium.findViewById(R.id.rel_2_img)));
        assertEquals(R.drawable.ic_btn_radio_off, drawable((ImageView) premium.findViewById(R.id.rel_3_img)));
        premium.findViewById(R.id.btn_continue).performClick();
        assertEquals("[ru.cyroza.notepad.premium_sixmonths]", store.asked.toString());

        // Restore answers with the purchaserestored2 toast; the info button and the subterms link
        // both lead to SubsActivity.
        premium.findViewById(R.id.tv_restore_purchase).performClick();
        assertEquals(app.getString(R.string.purchaserestored2), ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.btn_info).performClick();
        assertEquals(SubsActivity.class.getName(), component(TestUtil.next(premium)));
        tapLink((TextView) premium.findViewById(R.id.tv_gray_privacy_policy), app.getString(R.string.subterms));
        assertEquals(SubsActivity.class.getName(), component(TestUtil.next(premium)));

        // The first skip moves on to TimerActivity and finishes the premium screen.
        premium.findViewById(R.id.skip).performClick();
        assertEquals(TimerActivity.class.getName(), component(TestUtil.next(premium)));
        assertTrue(premium.isFinishing());
        // Once the timer screen has been shown, a new premium screen's skip only finishes and
        // starts nothing, so the discount offer is seen just once.
        start(TimerActivity.class);
        PremiumActivity again = start(PremiumActivity.class);
        again.findViewById(R.id.skip).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, TestUtil.next(again));
    }

    @Test
    public void discountOfferCountsDownAndSellsWhatCountsAsPremium() throws Exception {
        FakeStore store = FakeStore.install();
        // Here the store is installed before the timer screen starts, so Continue below reaches
        // the fake.
        TimerActivity timer = start(TimerActivity.class);
        TextView clock = timer.findViewById(R.id.tv_timer_prem_4);
        // One simulated minute in, the clock must start with 00:06: or 00:07:; both prefixes are
        // allowed.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(clock.getText().toString().startsWith("00:06:") || clock.getText().toString().startsWith("00:07:"));
        // Eight more simulated minutes carry the countdown past its end, and the clock then holds
        // 00:00:00 rather than going negative.
        ShadowLooper.idleMainLooper(8, TimeUnit.MINUTES);
        assertEquals("00:00:00", clock.getText().toString());

        // The description starts visible: the first tap on learn-more hides it and the second
        // shows it again.
        View description = timer.findViewById(R.id.tv_desk_privacy);
        timer.findViewById(R.id.image_learn_more).performClick();
        assertEquals(View.GONE, description.getVisibility());
        timer.findViewById(R.id.image_learn_more).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        timer.findViewById(R.id.btn_info).performClick();
        assertEquals(SubsActivity.class.getName(), component(TestUtil.next(timer)));

        // Continue asks for the savemonth product, but being asked does not make the user premium.
        timer.findViewById(R.id.btn_continue).performClick();
        assertEquals("[ru.cyroza.notepad.premium_savemonth]", store.asked.toString());
        assertFalse(AdsManager.getInstance().isPremium(app));
        // Clearing the singleton lets the next getInstance build a new manager, which reads
        // purchases again after the asked id has been added to owned.
        TestUtil.setStatic(AdsManager.class, "instance", null);
        store.owned.add(store.asked.get(0));
        // The billing library reads the owned purchases from the store in the background.
        for (int i = 0; i < 300 && !AdsManager.getInstance().isPremium(app); i++) {
            // Polls up to 300 times with 10 ms sleeps, about three seconds, idling the main looper
            // each turn so callbacks posted from the background can run.
            Thread.sleep(10);
            TestUtil.idle();
        }
        assertTrue(AdsManager.getInstance().isPremium(app));
    }

    @Test
    public void supportTheProjectAsksForItsSubscriptions() throws Exception {
        FakeStore store = FakeStore.install();
        SupportActivity support = start(SupportActivity.class);
        // The two support rows ask for the month and year products, and asked keeps them in click
        // order.
        support.findViewById(R.id.rel_3_days).performClick();
        support.findViewById(R.id.rel_7_days).performClick();
        assertEquals("[ru.cyroza.notepad.premium_month, ru.cyroza.notepad.premium_year]", store.asked.toString());
    }

    @Test
    public void ratingLeadsToTheStoreOrToFeedback() throws Exception {
        RateActivity rate = start(RateActivity.class);
        // Three stars fill star_3 but leave star_4 empty; Submit then shows the low-rating panel
        // rel_3.
        rate.findViewById(R.id.star_3).performClick();
        assertEquals(R.drawable.star_fill, background(rate.findViewById(R.id.star_3)));
        assertEquals(R.drawable.star, background(rate.findViewById(R.id.star_4)));
        rate.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rel_3).getVisibility());
        // On that panel, advise opens the feedback page as a view intent.
        rate.findViewById(R.id.btn_advise).performClick();
        assertEquals("http://feedback.example/Feedback_Rate", component(TestUtil.next(rate)));

        RateActivity five = start(RateActivity.class);
        // Five stars show rel_2 instead, and its button opens the app's details page on the Play
        // store.
        five.findViewById(R.id.star_5).performClick();
        assertEquals(View.VISIBLE, five.findViewById(R.id.rel_2).getVisibility());
        five.findViewById(R.id.btn_rate_5_stars).performClick();
        assertTrue(component(TestUtil.next(five)).startsWith("https://play.google.com/store/apps/details"));

        RateActivity no = start(RateActivity.class);
        // The "no" button simply finishes the rating screen.
        no.findViewById(R.id.btn_no).performClick();
        assertTrue(no.isFinishing());
    }

    @Test
    public void screensThatNothingOpensStillShow() throws Exception {
        // Each screen builds when started directly: News and Search take their titles from
        // resources, DailyReview turns btn_m blue when clicked, and the reload button finishes its
        // screen.
        assertEquals(app.getString(R.string.news), start(NewsActivity.class).getTitle().toString());
        assertEquals(app.getString(R.string.search2), start(SearchActivity.class).getTitle().toString());
        DailyReviewActivity review = start(DailyReviewActivity.class);
        review.findViewById(R.id.btn_m).performClick();
        assertEquals(R.drawable.btn_blue, background(review.findViewById(R.id.btn_m)));
        ReloadActivity reload = start(ReloadActivity.class);
        reload.findViewById(R.id.btnreload).performClick();
        assertTrue(reload.isFinishing());
    }
}
