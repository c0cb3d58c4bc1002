/*
 * Collects a reminder's title, a time of day and a set of weekdays. The seven weekday buttons all
 * share one click handler, which flips the matching boolean flag and repaints that button blue
 * when the flag is on and gray when it is off. Tapping the main layout closes the soft keyboard.
 */
package ru.cyroza.notepad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

public class DailyReviewActivity extends LocaleActivity implements OnClickListener{

	/**
	 * Seven weekday toggles, plus a delete and a save button; only the seven weekday buttons are
	 * given this activity as their click listener.
	 */
	private Button btn_s, btn_m, btn_tu, btn_w, btn_t, btn_f, btn_sa, btn_delete, btn_save;

	/**
	 * Each flag pairs with the button whose id has the same suffix, and it is true exactly while
	 * that button shows btn_blue. All flags start false, so the first tap on a day turns its flag
	 * on.
	 */
	private boolean s = false, m = false, tu = false, w = false, t = false, f = false, sa = false;
	private EditText title;
	private TimePicker time;
	private RelativeLayout rel_main;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dreview);
		setTitle(getString(R.string.reminders));

		// get widgets
		title = (EditText) findViewById(R.id.title);
		btn_s = (Button) findViewById(R.id.btn_s);
		btn_s.setOnClickListener(this);
		btn_m = (Button) findViewById(R.id.btn_m);
		btn_m.setOnClickListener(this);
		btn_tu = (Button) findViewById(R.id.btn_tu);
		btn_tu.setOnClickListener(this);
		btn_w = (Button) findViewById(R.id.btn_w);
		btn_w.setOnClickListener(this);
		btn_t = (Button) findViewById(R.id.btn_t);
		btn_t.setOnClickListener(this);
		btn_f = (Button) findViewById(R.id.btn_f);
		btn_f.setOnClickListener(this);
		btn_sa = (Button) findViewById(R.id.btn_sa);
		btn_sa.setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_save = (Button) findViewById(R.id.btn_save);
		rel_main = (RelativeLayout) findViewById(R.id.rel_main);
		time = (TimePicker) findViewById(R.id.time);
		// With the 24-hour view the picker shows hours 0 to 23 and no AM/PM control.
		time.setIs24HourView(true);
		// A tap on the background layout, outside the text field, closes the keyboard that the
		// title field opened.
		rel_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyBoard(rel_main);
			}
		});
	}

	/**
	 * Any view attached to this window can supply the token, and the flag 0 sets no extra
	 * conditions on the hide request.
	 */
	public void hideKeyBoard(View view) {

		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	/**
	 * Only the seven weekday ids are handled, and any other id falls through the switch. For
	 * example, tapping the btn_m button twice sets m to true (blue) and then back to false (gray).
	 */
	@Override
	public void onClick(View v) {
		// toggle the selected weekday button
		switch(v.getId()){
		case R.id.btn_f:
			if(f == true){
				f = false;
				btn_f.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				f = true;
				btn_f.setBackgroundResource(R.drawable.btn_blue);
			}
			break;
		case R.id.btn_m:
			if(m == true){
				m = false;
				btn_m.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				m = true;
				btn_m.setBackgroundResource(R.drawable.btn_blue);
			}
			break;
		case R.id.btn_s:
			if(s == true){
				s = false;
				btn_s.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				s = true;
				btn_s.setBackgroundResource(R.drawable.btn_blue);
			}
			break;
		case R.id.btn_sa:
			if(sa == true){
				sa = false;
				btn_sa.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				sa = true;
				btn_sa.setBackgroundResource(R.drawable.btn_blue);
			}
			break;
		case R.id.btn_t:
			if(t == true){
				t = false;
				btn_t.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				t = true;
				btn_t.setBackgroundResource(R.drawable.btn_blue);
			}
			break;
		case R.id.btn_tu:
			if(tu == true){
				tu = false;
				btn_tu.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				tu = true;
				btn_tu.setBackgroundResource(R.drawable.btn_blue);
			}
			break;			
		case R.id.btn_w:
			if(w == true){
				w = false;
				btn_w.setBackgroundResource(R.drawable.btn_gray);					
			}
			else {
				w = true;
				btn_w.setBackgroundResource(R.drawable.btn_blue);
			}
			break;
		};	

	}	
}
