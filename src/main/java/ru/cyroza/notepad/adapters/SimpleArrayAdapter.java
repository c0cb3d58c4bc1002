/*
 * Shows each ObjectModel's name as one line of text, in list order.
 */
package ru.cyroza.notepad.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cyroza.notepad.models.ObjectModel;

/**
 * Lists folders by name, one line each.
 */
public class SimpleArrayAdapter extends ArrayAdapter<ObjectModel> {

    public SimpleArrayAdapter(Context context, ArrayList<ObjectModel> folders) {
        super(context, android.R.layout.simple_list_item_1, folders);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // simple_list_item_1 is a lone TextView; super fills it from toString(), and the next line
        // replaces that text with the name.
        TextView row = (TextView) super.getView(position, view, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
