/*
 * Asks for a note's password in a non-cancelable dialog shown over an empty layout, and when it
 * matches, opens the editor for that note and closes itself. The stored password is read from the
 * default SharedPreferences under the note name followed by pass, and the name, body, color, date
 * and fromNotif values all come from the launching intent's extras. The body's prefix picks the
 * editor: drawing, Camera, PhotoText, GalleryText, Record, Shop and Video each map to their own
 * activity, and any other body opens AddActivity. A wrong password leaves the dialog open and
 * shows nothing.
 */
package ru.cyroza.notepad;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PassActivity extends LocaleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.code2);
		dialog.setTitle(R.string.confirmpass);
		// Non-cancelable, so back and outside taps do not dismiss the dialog; the button is the
		// only way forward it offers.
		dialog.setCancelable(false);
		final EditText pass = (EditText) dialog.findViewById(R.id.editText1);
		Button b = (Button) dialog.findViewById(R.id.button1);
		
		Log.d("Test", "COLOR " + getIntent().getExtras().getString("color"));
		
		 b.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) { 
	            	// The key is the note name with pass appended; for example, the name shopping
	            	// reads shoppingpass. A missing key yields the empty default, which matches an
	            	// empty entry. The intent must carry extras, since getExtras is dereferenced
	            	// directly.
	            	if(pass.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(PassActivity.this).getString(getIntent().getExtras().getString("name") + "pass", ""))) {
	            		// Prefixes are tested in this order with case-sensitive startsWith; for
	            		// example, a body of drawing_1 opens PictureActivity, while a body
	            		// starting with a lowercase camera falls through to AddActivity.
	            		if(getIntent().getExtras().getString("body").startsWith("drawing")) {
	            			// Each branch cancels the dialog, forwards the same extras with new
	            			// set to false, starts the editor and finishes, so back from the
	            			// editor does not return to this prompt.
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, PictureActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			// color is read with getInt, so the launching intent must supply it as
	            			// an int for the value to carry over; otherwise 0 is forwarded.
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else if(getIntent().getExtras().getString("body").startsWith("Camera")) {
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, CameraActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else if(getIntent().getExtras().getString("body").startsWith("PhotoText")) {
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, CameraTextActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else if(getIntent().getExtras().getString("body").startsWith("GalleryText")) {
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, GalleryTextActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else  if(getIntent().getExtras().getString("body").startsWith("Record")) {
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, RecordActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else  if(getIntent().getExtras().getString("body").startsWith("Shop")) {
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, BuyActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else  if(getIntent().getExtras().getString("body").startsWith("Video")) {
	            			dialog.cancel();
	            			Intent intent = new Intent(PassActivity.this, VideoActivity.class);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		} else {
	            			dialog.cancel();
	            			// Plain notes go to AddActivity, which is the only branch that adds
	            			// FLAG_ACTIVITY_NEW_TASK.
	            			Intent intent = new Intent(PassActivity.this, AddActivity.class);
	            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            			intent.putExtra("new", false);
	            			intent.putExtra("name", getIntent().getExtras().getString("name"));
	            			intent.putExtra("body", getIntent().getExtras().getString("body"));
	            			intent.putExtra("color", getIntent().getExtras().getInt("color"));
	            			intent.putExtra("date", getIntent().getExtras().getString("date"));
	            			intent.putExtra("fromNotif", getIntent().getExtras().getBoolean("fromNotif"));
	            			startActivity(intent);
		            		finish();
	            		}
	            		
	            	}
	            }
	        });
		
		// The dialog is shown only after its button listener is attached, so the first tap is
		// already handled.
		dialog.show();
	}

}
