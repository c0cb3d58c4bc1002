/*
 * Binds each note to a list row showing its name, date, a type icon, a reminder marker and delete
 * and rename buttons. getView reuses recycled rows through a ViewHolder and picks the icon from
 * the body's prefix. It checks the Remind table and a default shared preference keyed by the note
 * name to decide which markers show. The delete and rename buttons open dialogs that change the
 * Notes table through the shared DBHelper. They then call MainActivity.update() to reload.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ObjectArrayAdapter extends ArrayAdapter<ObjectModel> {
	private final Activity context;
	/**
	 * The backing list. Listeners read obj.get(position) only when clicked, so the entry must
	 * still be at that index then.
	 */
	private final ArrayList<ObjectModel> obj;

	public ObjectArrayAdapter(Activity context, ArrayList<ObjectModel> obj) {
		super(context, R.layout.rowobj, obj);

		this.context = context;
		this.obj = obj;
	}

	static class ViewHolder {
		public TextView title;
		public TextView str1;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv4;
		public ImageView iv5;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		Log.d("Test", "view");
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowobj, null, true);
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.str1 = (TextView) rowView.findViewById(R.id.str1);
			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
			holder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3);
			holder.iv4 = (ImageView) rowView.findViewById(R.id.imageView4);
			holder.iv5 = (ImageView) rowView.findViewById(R.id.imageView5);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		ObjectModel ff = obj.get(position);
		holder.title.setText(ff.getName());
		holder.str1.setText(ff.getDate());
		// The checks run in order and the first matching prefix wins. A body starting with
		// "ShopList" gets the basket icon, and a body matching none of them gets the plain note
		// icon.
		if (obj.get(position).getBody().startsWith("drawing"))
			holder.iv1.setImageResource(R.drawable.pic);
		else if (obj.get(position).getBody().startsWith("Camera"))
			holder.iv1.setImageResource(R.drawable.camera1);
		else if (obj.get(position).getBody().startsWith("PhotoText"))
			holder.iv1.setImageResource(R.drawable.textcamera);
		else if (obj.get(position).getBody().startsWith("GalleryText"))
			holder.iv1.setImageResource(R.drawable.icongallary);
		else if (obj.get(position).getBody().startsWith("Record"))
			holder.iv1.setImageResource(R.drawable.sound);
		else if (obj.get(position).getBody().startsWith("Shop"))
			holder.iv1.setImageResource(R.drawable.iconbasket);
		else if (obj.get(position).getBody().startsWith("Video"))
			holder.iv1.setImageResource(R.drawable.iconvideo);
		else
			holder.iv1.setImageResource(R.drawable.note);
		final DBHelper dh = DBHelper.getHelper(context);
		// A Remind row with the same name as the note shows iv4.
		if (dh.checkName(obj.get(position).getName()) != 0)
			holder.iv4.setVisibility(View.VISIBLE);
		else {
			
			
			// When no reminder shows and the name's preference flag is true, iv5 gets a 40 dp left
			// margin converted to pixels for the screen density. At density 2.0, for example, that
			// is 80 px.
			if (PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(obj.get(position).getName(), false)) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv5
						.getLayoutParams();

				params.setMargins((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, context
								.getResources().getDisplayMetrics()), 0, 0, 0);
				holder.iv5.setLayoutParams(params);
			}
			holder.iv4.setVisibility(View.GONE);
		}
		holder.iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.delete));
				builder.setMessage(context.getString(R.string.suredel));
				// Only the positive button deletes. The Notes row is matched by name, so the name
				// is what identifies the note.
				builder.setPositiveButton("\u041e\u041a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DBHelper dh = DBHelper.getHelper(context);
								dh.removeObject(obj.get(position).getName());
								MainActivity.update();
							}
						});
				builder.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing
							}
						});
				builder.setCancelable(true);

				builder.create();
				builder.show();
			}
		});
		// The same preference flag, keyed by note name, sets iv5's visibility. Both branches set
		// it because rows are recycled.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				obj.get(position).getName(), false))
			holder.iv5.setVisibility(View.VISIBLE);
		else
			holder.iv5.setVisibility(View.GONE);
		holder.iv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setTitle(context.getString(R.string.setname));

				LinearLayout linear = new LinearLayout(context);
				linear.setOrientation(LinearLayout.VERTICAL);

				final EditText edit = new EditText(context);
				linear.addView(edit);

				alert.setView(linear);
				// The field starts with the current name. Saving passes the name stored in obj at
				// that moment, plus the edited text, to updateObject.
				final String names = obj.get(position).getName();

				edit.setText(names);

				alert.setPositiveButton(context.getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The text is passed on as typed, so an empty or unchanged name
								// goes straight to updateObject.
								String newname = edit.getText().toString();

								DBHelper dh = DBHelper.getHelper(context);
								dh.updateObject(obj.get(position).getName(),
										newname);
								MainActivity.update();
							}
						});

				alert.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				alert.show();
			}
		});
		return rowView;
	}
}
