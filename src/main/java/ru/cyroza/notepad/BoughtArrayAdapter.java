/*
 * Binds each shopping item of a list to a row with a done tick, a move-up arrow, a delete icon and
 * a quantity and price line. getView reuses recycled rows through a ViewHolder kept in the view
 * tag, so every field it touches is set for both states. Click listeners change the backing list
 * in place. The delete listener also removes the item from the Buy table through the shared
 * DBHelper. The move and delete listeners then call BuyActivity.refresh() to redraw.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BoughtArrayAdapter extends ArrayAdapter<BuyModel> {
	private final Activity context;
	/**
	 * The list being shown. The move and delete listeners change it in place, so it must be the
	 * same list the adapter was built with.
	 */
	private final ArrayList<BuyModel> obj;

	public BoughtArrayAdapter(Activity context, ArrayList<BuyModel> obj) {
		super(context, R.layout.rowobj2, obj);

		this.context = context;
		this.obj = obj;
	}

	/**
	 * Holds the row's views, looked up once at inflation, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView str1;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowobj2, null, true);
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.str1 = (TextView) rowView.findViewById(R.id.str1);
			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
			holder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		final BuyModel ff = obj.get(position);
		final DBHelper dh = DBHelper.getHelper(context);
		// Both branches set the tick and the strike-through because a recycled row may still carry
		// the other state.
		if (ff.getisDone()==0) {
			holder.iv1.setBackgroundResource(R.drawable.no_tick);
			holder.title.setPaintFlags(holder.title.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
		} else {
			holder.iv1.setBackgroundResource(R.drawable.tick);
			holder.title.setPaintFlags(holder.title.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		}
		final ViewHolder clickHolder = holder;
		holder.iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling changes only ff and the entry at the same position in BuyActivity.item;
				// no DBHelper call is made here.
				if (ff.getisDone()==0) {
					clickHolder.iv1.setBackgroundResource(R.drawable.tick);
					ff.setisDone(1);
					BuyActivity.item.get(position).setisDone(1);
					clickHolder.title.setText(ff.getName());
					clickHolder.title.setPaintFlags(clickHolder.title.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					clickHolder.iv1.setBackgroundResource(R.drawable.no_tick);
					ff.setisDone(0);
					clickHolder.title.setPaintFlags(clickHolder.title.getPaintFlags()
							& (~Paint.STRIKE_THRU_TEXT_FLAG));
					BuyActivity.item.get(position).setisDone(0);
				}
			}
		});

		holder.iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first row cannot move up.
				if (position != 0) {
					// Moves the item above its neighbour. For [A, B, C] and position 2, adding C
					// at 1 gives [A, C, B, C]; the old C has shifted to index 3, which is position
					// + 1.
					obj.add(position - 1, obj.get(position));
					obj.remove(position + 1);
					BuyActivity.refresh();
				}
			}
		});

		holder.iv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Buy rows matching this item's listId and name are deleted before the
				// in-memory entry is dropped, while position still points at it.
				dh.removeBuy(obj.get(position).getListId(),
						obj.get(position).getName());
				obj.remove(position);
				BuyActivity.refresh();

			}
		});

		holder.title.setText(ff.getName());
		// A value of -1 means unset, which is the BuyModel default. Later checks override earlier
		// ones: quantity 3 alone shows "Qty - 3", price 50 alone shows "Price - 50", both show
		// "Qty - 3 price - 50", and neither hides the line.
		if (ff.getQuantity() != -1) {
			holder.str1.setText("Qty - " + ff.getQuantity());
			holder.str1.setVisibility(View.VISIBLE);
		}
		if (ff.getPrice() != -1) {
			holder.str1.setText("Price - " + ff.getPrice());
			holder.str1.setVisibility(View.VISIBLE);
		}
		if (ff.getQuantity() != -1 && ff.getPrice() != -1) {
			holder.str1.setVisibility(View.VISIBLE);
			holder.str1.setText("Qty - " + ff.getQuantity() + " price - "
					+ ff.getPrice());
		}

		if (ff.getQuantity() == -1 && ff.getPrice() == -1) {
			holder.str1.setVisibility(View.GONE);
		}
		return rowView;
	}
}
