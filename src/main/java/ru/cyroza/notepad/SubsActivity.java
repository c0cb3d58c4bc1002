/*
 * Shows two informational texts, each with one phrase turned into a tappable web link. For each
 * text, the phrase resource is found inside the full text resource and a URLSpan is laid over
 * exactly that range. The view then gets LinkMovementMethod so taps open the link, and both views
 * share one link color.
 */
package ru.cyroza.notepad;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

public class SubsActivity extends LocaleActivity {

    private TextView tv_subs;
    private TextView tv_subs2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);

        // tv_subs is bound to the tv_subs2 view and tv_subs2 to the tv_subs4 view.
        tv_subs = findViewById(R.id.tv_subs2);
        tv_subs2 = findViewById(R.id.tv_subs4);

        Spannable subs1 = new SpannableString(getString(R.string.info2));
        String spannableStringToString1 = subs1.toString();
        // The span runs from the first occurrence of the phrase to start plus phrase length, end
        // exclusive; a phrase at index 12 with length 5 covers 12 to 17. The phrase must occur in
        // the text, or indexOf gives -1 and the range is not valid.
        int startIndexToString1 = spannableStringToString1.indexOf(getString(R.string.follow_this_link));
        int endIndexToString1 = startIndexToString1 + getString(R.string.follow_this_link).length();

        SpannableString subs2 = new SpannableString(subs1);

        subs2.setSpan(new URLSpan("https://support.google.com/googleplay/topic=3364260"),startIndexToString1, endIndexToString1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_subs.setText(subs2);
        // Without LinkMovementMethod the span is drawn but taps never reach it. The transparent
        // highlight keeps the tapped range from being tinted.
        tv_subs.setMovementMethod(LinkMovementMethod.getInstance());
        tv_subs.setHighlightColor(Color.TRANSPARENT);
        int linkColor = Color.parseColor("#5793d9");
        tv_subs.setLinkTextColor(linkColor);


        Spannable subs3 = new SpannableString(getString(R.string.info4));
        String spannableStringToString3 = subs3.toString();
        // Same steps for the second text, reusing linkColor from the first.
        int startIndexToString3 = spannableStringToString3.indexOf(getString(R.string.telegram_channel));
        int endIndexToString3 = startIndexToString3 + getString(R.string.telegram_channel).length();

        SpannableString subs4 = new SpannableString(subs3);

        subs4.setSpan(new URLSpan("https://t.me/joinchat/INVITE_CODE"),startIndexToString3, endIndexToString3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_subs2.setText(subs4);
        tv_subs2.setMovementMethod(LinkMovementMethod.getInstance());
        tv_subs2.setHighlightColor(Color.TRANSPARENT);
        tv_subs2.setLinkTextColor(linkColor);


    }


}
