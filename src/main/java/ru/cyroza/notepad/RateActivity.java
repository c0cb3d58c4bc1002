/*
 * A rating prompt with three panels in one layout: the star picker (rel_rating), a five-star panel
 * (rel_2) that offers the store page, and a below-five panel (rel_3) that offers a feedback page.
 * Every click goes through the single onClick switch on the view id. count_stars carries the last
 * tapped star count from the star cases to the submit case. Each button that leaves the screen
 * calls finish.
 */
package ru.cyroza.notepad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RateActivity extends LocaleActivity implements View.OnClickListener {

    private Button btn_cancel;
    private Button btn_no;
    private Button btn_advise;
    private Button btn_cancel_2;
    private Button btn_rate_5_stars;
    private Button btn_submit;

    private ImageButton star_1, star_2, star_3, star_4, star_5;

    private RelativeLayout rel_rating, rel_2, rel_3;

    private ImageView rel_2_image;
    private ImageView rel_3_image;

    private TextView rel_2_tv_1;
    private TextView rel_3_tv_1;

    /**
     * Holds 0 until a star is tapped, then the number of filled stars, from 1 to 5.
     */
    private int count_stars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        rel_rating = findViewById(R.id.rel_rating);

        star_1 = findViewById(R.id.star_1);
        star_1.setOnClickListener(this);

        star_2 = findViewById(R.id.star_2);
        star_2.setOnClickListener(this);

        star_3 = findViewById(R.id.star_3);
        star_3.setOnClickListener(this);

        star_4 = findViewById(R.id.star_4);
        star_4.setOnClickListener(this);

        star_5 = findViewById(R.id.star_5);
        star_5.setOnClickListener(this);

        btn_no = findViewById(R.id.btn_no);
        btn_no.setOnClickListener(this);

        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        rel_2 = findViewById(R.id.rel_2);
        rel_2_image = findViewById(R.id.rel_2_image);
        rel_2_tv_1 = findViewById(R.id.rel_2_tv_1);

        btn_rate_5_stars = findViewById(R.id.btn_rate_5_stars);
        btn_rate_5_stars.setOnClickListener(this);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        rel_3 = findViewById(R.id.rel_3);
        rel_3_image = findViewById(R.id.rel_3_image);
        rel_3_tv_1 = findViewById(R.id.rel_3_tv_1);

        btn_advise = findViewById(R.id.btn_advise);
        btn_advise.setOnClickListener(this);

        btn_cancel_2 = findViewById(R.id.btn_cancel_2);
        btn_cancel_2.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Opens the feedback page in whatever app handles ACTION_VIEW, then closes the prompt.
            case R.id.btn_advise:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://feedback.example/Feedback_Rate")));
                finish();

                break;

            case R.id.btn_cancel:

                // btn cancel было нажата на экране 1-ответа
                rel_rating.setVisibility(View.VISIBLE);
                rel_2.setVisibility(View.GONE);

                star_1.setBackgroundResource(R.drawable.star);
                star_2.setBackgroundResource(R.drawable.star);
                star_3.setBackgroundResource(R.drawable.star);
                star_4.setBackgroundResource(R.drawable.star);
                star_5.setBackgroundResource(R.drawable.star);

                finish();

                break;

            case R.id.btn_cancel_2:
                // btn cancel было нажата на  экране 2 - ответа
                rel_rating.setVisibility(View.VISIBLE);
                rel_3.setVisibility(View.GONE);

                star_1.setBackgroundResource(R.drawable.star);
                star_2.setBackgroundResource(R.drawable.star);
                star_3.setBackgroundResource(R.drawable.star);
                star_4.setBackgroundResource(R.drawable.star);
                star_5.setBackgroundResource(R.drawable.star);

                finish();

                break;

            // Closes the prompt without recording or opening anything.
            case R.id.btn_no:

                finish();

                break;

            case R.id.btn_rate_5_stars:

                // Opens this app's store listing through ACTION_VIEW, then closes the prompt.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.cyroza.notepad")));
                finish();
                break;

            case R.id.btn_submit:

                // Any count below five leads to the feedback panel, including 0 when no star was
                // tapped. For example, tapping star 3 sets count_stars to 3, so submit shows
                // rel_3. Exactly five leads to the store panel.
                if (count_stars < 5) {
                    rel_rating.setVisibility(View.GONE);
                    rel_3.setVisibility(View.VISIBLE);
                } else {
                    rel_rating.setVisibility(View.GONE);
                    rel_2.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.star_1:
                // Each star case fills stars 1 through N, empties the rest, turns the submit
                // button blue and stores N in count_stars.
                star_1.setBackgroundResource(R.drawable.star_fill);
                star_2.setBackgroundResource(R.drawable.star);
                star_3.setBackgroundResource(R.drawable.star);
                star_4.setBackgroundResource(R.drawable.star);
                star_5.setBackgroundResource(R.drawable.star);

                btn_submit.setBackground(getResources().getDrawable(R.drawable.submit_btn_blue));
                count_stars = 1;
                break;

            case R.id.star_2:
                star_1.setBackgroundResource(R.drawable.star_fill);
                star_2.setBackgroundResource(R.drawable.star_fill);
                star_3.setBackgroundResource(R.drawable.star);
                star_4.setBackgroundResource(R.drawable.star);
                star_5.setBackgroundResource(R.drawable.star);

                btn_submit.setBackground(getResources().getDrawable(R.drawable.submit_btn_blue));
                count_stars = 2;
                break;

            case R.id.star_3:

                star_1.setBackgroundResource(R.drawable.star_fill);
                star_2.setBackgroundResource(R.drawable.star_fill);
                star_3.setBackgroundResource(R.drawable.star_fill);
                star_4.setBackgroundResource(R.drawable.star);
                star_5.setBackgroundResource(R.drawable.star);

                btn_submit.setBackground(getResources().getDrawable(R.drawable.submit_btn_blue));
                count_stars = 3;
                break;

            case R.id.star_4:

                star_1.setBackgroundResource(R.drawable.star_fill);
                star_2.setBackgroundResource(R.drawable.star_fill);
                star_3.setBackgroundResource(R.drawable.star_fill);
                star_4.setBackgroundResource(R.drawable.star_fill);
                // With four stars chosen, the fifth star gets star_select instead of the plain
                // empty star.
                star_5.setBackgroundResource(R.drawable.star_select);

                btn_submit.setBackground(getResources().getDrawable(R.drawable.submit_btn_blue));
                count_stars = 4;
                break;

            case R.id.star_5:

                star_1.setBackgroundResource(R.drawable.star_fill);
                star_2.setBackgroundResource(R.drawable.star_fill);
                star_3.setBackgroundResource(R.drawable.star_fill);
                star_4.setBackgroundResource(R.drawable.star_fill);
                star_5.setBackgroundResource(R.drawable.star_fill);

                btn_submit.setBackground(getResources().getDrawable(R.drawable.submit_btn_blue));
                count_stars = 5;

                // Tapping the fifth star skips the submit step and switches straight to the store
                // panel.
                rel_rating.setVisibility(View.GONE);
                rel_2.setVisibility(View.VISIBLE);
                break;
        }
    }
}
