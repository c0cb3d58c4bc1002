/*
 * Binds folders to rows of R.layout.rowobj3, showing a folder icon, the name, the date and an item
 * count. getView reuses recycled rows via the ViewHolder tag and hides iv4, iv5 and iv6, so only
 * the delete button (iv2) and rename button (iv3) act. Both buttons open an AlertDialog and change
 * the folder through the DataBaseHelper singleton, using the folder's name as the key. They then
 * call FolderActivity.update() to reload the list.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.FolderActivity;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.ObjectModel;

public class FoldersArrayAdapter extends ArrayAdapter<ObjectModel> {
	private final Activity context;
	private final ArrayList<ObjectModel> obj;

	/**
	 * Caches the row's views; str2 is bound to R.id.textView1 and carries the item count.
	 */
	static  class ViewHolder { 
		public TextView title;
		public TextView str1;
		public TextView str2;
		public ImageView iv1;//изображение
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv4;
		public ImageView iv5;//изображение
		public ImageView iv6;
	   
	}


	public FoldersArrayAdapter(Activity context, ArrayList<ObjectModel> obj)
	{

		super(context,R.layout.rowobj3,obj);
		this.context=context;
		this.obj=obj;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View rowView=convertView;
		final ViewHolder holder;
		if (rowView==null)
		{
			LayoutInflater inflator=context.getLayoutInflater();
			rowView=inflator.inflate(R.layout.rowobj3,null,true);
			holder=new ViewHolder();
			holder.title=(TextView)rowView.findViewById(R.id.title);
			holder.str1=(TextView)rowView.findViewById(R.id.str1);
			holder.str2=(TextView)rowView.findViewById(R.id.textView1);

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


		holder.iv1.setImageResource(R.drawable.icon_fol);//иконка папки
		


		final DataBaseHelper helper = DataBaseHelper.getHelper(context);
		
			holder.iv4.setVisibility(View.GONE);
		
		// The count line joins the localized label and getFoldersCount for this folder's name with
		// a space. It queries the database on every bind.
		holder.str2.setText(context.getString(R.string.count)+" "+helper.getFoldersCount(obj.get(position).getName()));


		// Listeners are set again on every bind, so a recycled row acts on its current position.
		holder.iv2.setOnClickListener(new OnClickListener()//менюшка при нажатии на палочку
		{

			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(context.getString(R.string.delete));
				alert.setMessage(context.getString(R.string.suredel));

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Removal uses the folder name only, so the name is the folder's key in
						// these helper calls.
						DataBaseHelper.getHelper(context).removeFolder(obj.get(position).getName());
						FolderActivity.update();
					}
				});

				// The cancel handler is empty; pressing it only closes the dialog.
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

		holder.iv5.setVisibility(View.GONE);

		holder.iv6.setVisibility(View.GONE);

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
				// The field is prefilled with the current name so the user edits it rather than
				// retyping it.
				edit.setText(obj.get(position).getName());
			
				alert.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						String value = edit.getText().toString();
						// The old name read from obj locates the folder, and the edited text,
						// including an empty string, becomes its new name.
						DataBaseHelper.getHelper(context).updateFolder(obj.get(position).getName(), value);
						FolderActivity.update();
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
