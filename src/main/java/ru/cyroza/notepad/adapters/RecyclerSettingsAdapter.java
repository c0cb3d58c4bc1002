/*
 * Shows the settings strings in a RecyclerView and gives the row whose text equals the localized
 * age string a two-line layout. That row shows the age in years beside its title and, below it,
 * the date of birth read from the default SharedPreferences keys birthYear, birthMonth and
 * birthDay. Every other row shows only its text. getItemViewType and onBindViewHolder must agree
 * on which rows are type 1, since the bind step casts the holder by that type.
 */
package ru.cyroza.notepad.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import ru.cyroza.notepad.R;

public class RecyclerSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG="RecyclerSettingsAdapter";
    private String[] array;
    private Context ctx;

    public RecyclerSettingsAdapter(Context ctx, String[] array) {
        this.ctx = ctx;
        this.array = array;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches on the localized text, so the check follows the app language, and any row equal
        // to it gets type 1.
        if(array[position].equals(ctx.getString(R.string.age)))
            return 1;
        else
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_rec_item, parent, false);
            return new RecyclerMoreViewHolder(view);
        } else {
            // Every row other than the age row uses the plain one-line layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_rec_item, parent, false);
            return new RecyclerSettingsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()){
            case 0:
                RecyclerSettingsViewHolder recyclerSettingsViewHolder = (RecyclerSettingsViewHolder) holder;
                recyclerSettingsViewHolder.tv_title.setText(array[position]);
                break;
            case 1:
                RecyclerMoreViewHolder recyclerMoreViewHolder = (RecyclerMoreViewHolder) holder;
                recyclerMoreViewHolder.tv_title.setText(array[position]);
                recyclerMoreViewHolder.tv_title_beta.setVisibility(View.GONE);
                // Repeats the age check, so the only rows that reach type 1 are age rows.
                if(array[position].equals(ctx.getString(R.string.age))) {
                    // With no stored year the default is the current year minus 18, so the row
                    // reads 18 until a birth date is saved.
                    int year_x = PreferenceManager.getDefaultSharedPreferences(ctx).
                            getInt("birthYear",Calendar.getInstance().get(Calendar.YEAR)-18);
                    // The age is the difference of calendar years only; month and day are ignored,
                    // so a birth year 30 years back shows 30 even before this year's birthday.
                    recyclerMoreViewHolder.tv_title.setText(array[position]+" "+(Calendar.getInstance().get(Calendar.YEAR)-year_x));
                    // Month and day default to 1 and then print as 01.
                    int month_x = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("birthMonth",1);
                    int day_x = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("birthDay",1);
                    String monthx = String .valueOf(month_x);
                    String dayx = String.valueOf(day_x);
                    // Pads to two digits: 3 becomes "03" while 12 stays "12", and the result
                    // prints as day.month.year.
                    if(month_x<=9)
                        monthx = "0"+String .valueOf(month_x);
                    if(day_x <=9)
                        dayx = "0"+String .valueOf(day_x);
                    recyclerMoreViewHolder.tv_desc.setText(ctx.getString(R.string.dateofbirth) +": "+dayx+"."+monthx+"."+String .valueOf(year_x));
                }
                break;


        }
    }

    @Override
    public int getItemCount() {
        // One row per array entry.
        return array.length;
    }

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
