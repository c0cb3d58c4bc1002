/*
 * Shows each string of array as one row of a RecyclerView. getItemViewType returns 0 for every
 * position, so onCreateViewHolder inflates settings_rec_item and onBindViewHolder sets only the
 * title through RecyclerSettingsViewHolder. The type 1 path builds more_rec_item rows, hides their
 * beta label and fills descriptions for positions 1 and 6.
 */
package ru.cyroza.notepad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.cyroza.notepad.R;

public class RecyclerMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Its length is the item count, and each position indexes straight into it.
     */
    private String[] array;
    private Context context;

    public RecyclerMoreAdapter(Context context, String[] array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, whatever its position.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type comes from getItemViewType: 1 picks the layout with a description line, and any
        // other value picks the plain settings row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_rec_item, parent, false);
            return new RecyclerMoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_rec_item, parent, false);
            return new RecyclerSettingsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case must match the holder class chosen in onCreateViewHolder, or the cast throws a
        // ClassCastException.
        switch (holder.getItemViewType()) {
            case 0:
                RecyclerSettingsViewHolder recyclerSettingsViewHolder = (RecyclerSettingsViewHolder) holder;
                recyclerSettingsViewHolder.tv_title.setText(array[position]);
                break;
            case 1:
                RecyclerMoreViewHolder recyclerMoreViewHolder = (RecyclerMoreViewHolder) holder;
                recyclerMoreViewHolder.tv_title.setText(array[position]);
                recyclerMoreViewHolder.tv_title_beta.setVisibility(View.GONE);
                // Only positions 1 and 6 get a description; other rows keep whatever text the
                // layout or a reused holder already shows.
                if (position == 1)
                    recyclerMoreViewHolder.tv_desc.setText(context.getString(R.string.premium));
                else if (position == 6) {
                    recyclerMoreViewHolder.tv_desc.setText(context.getString(R.string.settingsdesc));
                }
                break;


        }
    }

    @Override
    public int getItemCount() {
        return array.length;
    }

    /**
     * Holds the title, description and beta label views of a more_rec_item row.
     */
    public class RecyclerMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_desc;
        private TextView tv_title_beta;

        public RecyclerMoreViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_desc = v.findViewById(R.id.tv_desc);
            tv_title_beta = v.findViewById(R.id.tv_title_beta);
        }
    }

    public class RecyclerSettingsViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_title_beta;

        public RecyclerSettingsViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_title_beta = v.findViewById(R.id.tv_title_beta);
        }
    }
}
