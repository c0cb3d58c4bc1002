/*
 * Binds the notes filed in one folder to rows of R.layout.rowobj and wires their row buttons.
 * getView reuses recycled rows via the ViewHolder tag, shows name and date, and picks a type icon
 * from the body string. iv2 asks for confirmation, then removes the entry from the folder named by
 * FolderDataActivity.name. iv3 renames the entry. Both go through the DataBaseHelper singleton and
 * then call FolderDataActivity.update() to reload. iv6 opens a dialog of all folders and adds the
 * row's object to the one chosen.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.FolderDataActivity;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.ObjectModel;

public class FolderObjectArrayAdapter extends ArrayAdapter<ObjectModel> {
	private final Activity context;
	private final ArrayList<ObjectModel> obj;

	/**
	 * Caches the row's child views so a recycled row skips findViewById; it is kept in the row's
	 * tag.
	 */
	static  class ViewHolder { 
		public TextView title;
		public TextView str1;
		public ImageView iv1;//изображение
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv4;
		public ImageView iv5;//изображение
		public ImageView iv6;
	   
	}


	public FolderObjectArrayAdapter(Activity context, ArrayList<ObjectModel> obj)
	{

		super(context,R.layout.rowobj,obj);
		this.context=context;
		this.obj=obj;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View rowView=convertView;
		final ViewHolder holder;
		Log.d("Test", "view");
		if (rowView==null)
		{
			LayoutInflater inflator=context.getLayoutInflater();
			rowView=inflator.inflate(R.layout.rowobj,null,true);
			holder=new ViewHolder();
			holder.title=(TextView)rowView.findViewById(R.id.title);
			holder.str1=(TextView)rowView.findViewById(R.id.str1);

			holder.iv1=(ImageView) rowView.findViewById(R.id.imageView1);

			holder.iv2=(ImageView) rowView.findViewById(R.id.imageView2);

			holder.iv3=(ImageView) rowView.findViewById(R.id.imageView3);

			holder.iv4=(ImageView) rowView.findViewById(R.id.imageView4);

			holder.iv5=(ImageView) rowView.findViewById(R.id.imageView5);

			holder.iv6=(ImageView) rowView.findViewById(R.id.imageView6);

			rowView.setTag(holder);
		}
		else {
			holder=(ViewHolder)rowView.getTag();
		}


		ObjectModel model=obj.get(position);




		holder.title.setText(model.getName());
		holder.str1.setText(model.getDate());//заполняем поля


		// The icon depends on the body's kind: its bare tag or the tag followed by "/". A body of
		// none of these kinds gets the plain note icon.
		if (obj.get(position).getBody().equals("drawing") || obj.get(position).getBody().startsWith("drawing/")){//меняем иконку по типу записи
			holder.iv1.setImageResource(R.drawable.pic);
		}
		else if (obj.get(position).getBody().equals("Camera") || obj.get(position).getBody().startsWith("Camera/")){
			holder.iv1.setImageResource(R.drawable.camera1);
		}
		else if (obj.get(position).getBody().equals("PhotoText") || obj.get(position).getBody().startsWith("PhotoText/")){
			holder.iv1.setImageResource(R.drawable.textcamera);
		}
		else if (obj.get(position).getBody().equals("GalleryText") || obj.get(position).getBody().startsWith("GalleryText/")){
			holder.iv1.setImageResource(R.drawable.icongallary);
		}
		else if (obj.get(position).getBody().equals("Record") || obj.get(position).getBody().startsWith("Record/")){
			holder.iv1.setImageResource(R.drawable.sound);
		}
		else if (obj.get(position).getBody().equals("Shop") || obj.get(position).getBody().startsWith("ShopList/")){
			holder.iv1.setImageResource(R.drawable.iconbasket);
		}
		else if (obj.get(position).getBody().equals("Video") || obj.get(position).getBody().startsWith("Video/")){
			holder.iv1.setImageResource(R.drawable.iconvideo);
		}
		else 
		{
			holder.iv1.setImageResource(R.drawable.note);
		}

		// checkName is called with the row's name, and any nonzero result takes the first branch.
		final DataBaseHelper helper = DataBaseHelper.getHelper(context);
		if(helper.checkName(obj.get(position).getName())!=0)
		{
			holder.iv4.setVisibility(View.VISIBLE);//показываем иконку
		}
		else
		{
			// The preference key is the object's name itself; false is returned when nothing is
			// stored under it.
			if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(obj.get(position).getName(),false)==true)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.iv5.getLayoutParams();
				// 40 dp is converted to pixels with the screen density, giving 80 px at density
				// 2.0, and becomes iv5's left margin.
				params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()), 0, 0, 0);
				holder.iv5.setLayoutParams(params);
			}

			holder.iv4.setVisibility(View.GONE);

		}

		holder.iv4.setVisibility(View.GONE);

		holder.iv6.setVisibility(View.GONE);


		// Opens a cancelable dialog whose list shows every folder from the database in reversed
		// order.
		holder.iv6.setOnClickListener(new OnClickListener()//нажатие
		{

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.code4);
				dialog.setTitle(R.string.folder);
				dialog.setCancelable(true);

				ListView lv = (ListView) dialog.findViewById(R.id.listView1);
				ArrayList<ObjectModel> cl = new ArrayList<ObjectModel>();
				cl = helper.getFolders();
				Collections.reverse(cl);
				SimpleArrayAdapter colorArrayAdapter = new SimpleArrayAdapter(context, cl);

				lv.setAdapter(colorArrayAdapter);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int index, long id) {
						ArrayList<ObjectModel> folders = new ArrayList<ObjectModel>();
						// The folders are fetched and reversed again exactly as for the shown
						// list, so the tapped index lands on the same folder the user saw.
						folders = helper.getFolders();
						Collections.reverse(folders);
						// Files the row's object under the chosen folder's name, then closes the
						// dialog.
						helper.addFolderData(obj.get(position), folders.get(index).getName());
						dialog.dismiss();

					}});
				dialog.show();
			}

		});

		holder.iv2.setOnClickListener(new OnClickListener()//менюшка при нажатии на палочку
		{

			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(context.getString(R.string.delete));
				alert.setMessage(context.getString(R.string.suredel));

				// On OK the entry matched by the object's name is removed from the folder open in
				// FolderDataActivity, read from its static name, and the screen reloads.
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						DataBaseHelper.getHelper(context).removeFolderData(obj.get(position).getName(), FolderDataActivity.name);
						FolderDataActivity.update();
					}
				});

				// The cancel handler is empty; pressing it just closes the dialog.
				alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{

					}
				});
				alert.setCancelable(true);
				alert.create();                        
				alert.show();
			}

		});

		// Reads the same name-keyed preference as above to set iv5's visibility.
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(obj.get(position).getName(),false)==true)
		{
			holder.iv5.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv5.setVisibility(View.GONE);
		}

		holder.iv5.setVisibility(View.GONE);

		holder.iv3.setOnClickListener(new OnClickListener()//нажатие на карандаш
		{
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(context.getString(R.string.setname));
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				final EditText edit = new EditText(context);
				ll.addView(edit);
				alert.setView(ll);
				// The field is prefilled with the current name, which is also the key that
				// updateFolderData uses to find the record.
				edit.setText(obj.get(position).getName());
			
				alert.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						String value = edit.getText().toString();
						// Whatever text was entered, including an empty string, is passed as the
						// new name and scoped to the open folder.
						DataBaseHelper.getHelper(context).updateFolderData(obj.get(position).getName(), value, FolderDataActivity.name);
						FolderDataActivity.update();
					}
				});

				alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{

					}
				});

				alert.show();    
			}

		});


		return rowView;

	}
}
