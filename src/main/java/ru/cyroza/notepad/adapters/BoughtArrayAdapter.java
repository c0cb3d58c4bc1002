/*
 * Binds shopping-list items to rows of R.layout.rowobj2 and handles the three buttons on each row.
 * getView reuses recycled rows through the ViewHolder tag. Each row shows the item name, a
 * quantity/price line and a done state, drawn as a tick icon plus a struck-through title. The tick
 * button flips isDone on the row's model and on the entry at the same index of BuyActivity.item.
 * The up-arrow and delete buttons change the shared list obj, then call BuyActivity.refresh() so
 * the list is redrawn.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cyroza.notepad.BuyActivity;
import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.BuyModel;

public class BoughtArrayAdapter extends ArrayAdapter<BuyModel> {
	private final Activity context;
	private final ArrayList<BuyModel> obj;
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById; it is stored as the row's
	 * tag.
	 */
	static  class ViewHolder { 
		public TextView title;
		public TextView str1;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
	   
	}
	
	public BoughtArrayAdapter(Activity context, ArrayList<BuyModel> obj)
	{
		
		super(context,R.layout.rowobj2,obj);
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
			rowView=inflator.inflate(R.layout.rowobj2,null,true);
		    holder=new ViewHolder();
		   	
		    holder.title=(TextView)rowView.findViewById(R.id.title);
		    holder.str1=(TextView)rowView.findViewById(R.id.str1);
		   
		    holder.iv1=(ImageView) rowView.findViewById(R.id.imageView1);
		   
			holder.iv2=(ImageView) rowView.findViewById(R.id.imageView2);
		   
		    holder.iv3=(ImageView) rowView.findViewById(R.id.imageView3);
		    
		    
		    rowView.setTag(holder);
		}
		else {
			holder=(ViewHolder)rowView.getTag();
		}
		
		 final BuyModel model=obj.get(position);
		 final DataBaseHelper helper = DataBaseHelper.getHelper(context);
		
		// The strike-through flag is added or masked out on every bind, because a recycled row may
		// still carry the previous item's flag.
		if(model.getisDone()==0)
		{
			holder.iv1.setBackgroundResource(R.drawable.no_tick);
			holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			holder.iv1.setBackgroundResource(R.drawable.tick);
			holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		final ViewHolder finalHolder = holder;
		// Listeners are attached again on every bind, so a recycled row's buttons act on its
		// current position and model.
		holder.iv1.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				if(model.getisDone()==0)
				{
					finalHolder.iv1.setBackgroundResource(R.drawable.tick);
					model.setisDone(1);
					BuyActivity.item.get(position).setisDone(1);
					finalHolder.title.setText(model.getName());
					finalHolder.title.setPaintFlags(finalHolder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
			    else
			    {
			    	   finalHolder.iv1.setBackgroundResource(R.drawable.no_tick);
			    	   model.setisDone(0);
			    	   finalHolder.title.setPaintFlags(finalHolder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			    	   BuyActivity.item.get(position).setisDone(0);
			     }
			}
			
		});
		
		holder.iv2.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(position!=0)
				{
					// move the item one place up
					obj.add(position-1, obj.get(position));
					// Inserting the copy at position-1 shifts the original down to position+1,
					// where it is then removed. For example, at position 3 the item is inserted at
					// index 2, its old entry moves to 4, and index 4 is removed. Position 0 is
					// skipped because nothing sits above it.
					obj.remove(position+1);
					BuyActivity.refresh();
				}
			}
			
		});
		
		holder.iv3.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The database row is deleted by list id and name before the list entry is
				// removed, since both values are read from obj.get(position).
				helper.removeBuy(obj.get(position).getListId(), obj.get(position).getName());
				obj.remove(position);
				BuyActivity.refresh();
			}
			
		});
		
			holder.title.setText(model.getName());
			
			// A value of -1 marks a missing quantity or price. The checks run in order and later
			// ones overwrite the text. With qty 2 and price -1 the line is "Qty - 2"; with both
			// set it is the combined line; with neither, str1 is hidden.
			if(model.getQuantity()!=-1)
			{
				holder.str1.setText("Qty - " + model.getQuantity());
				holder.str1.setVisibility(View.VISIBLE);
			}
			if(model.getPrice()!=-1)
			{
				holder.str1.setText("Price - " + model.getPrice());
				holder.str1.setVisibility(View.VISIBLE);
			}
			if(model.getQuantity()!=-1 && model.getPrice()!=-1)
			{
				holder.str1.setVisibility(View.VISIBLE);
				holder.str1.setText("Qty - " + model.getQuantity()+" price - "+model.getPrice());
			}
			
			if(model.getQuantity()==-1 && model.getPrice()==-1)
			{
				holder.str1.setVisibility(View.GONE);
			}
			
		return rowView;
	
	}
}
