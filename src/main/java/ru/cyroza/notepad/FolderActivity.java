/*
 * Shows the saved folders in a list, lets the user create a folder through a small dialog, and
 * opens a folder's contents on tap. The folder list, adapter, list view, database helper and
 * context are held in static fields, so the static update() can rebuild the list once onCreate has
 * filled them. Each rebuild reads all folders from DataBaseHelper, reverses their order and
 * installs a fresh FoldersArrayAdapter. onResume does the same rebuild and then hides or shows the
 * banner according to premium status.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.cyroza.notepad.adapters.FoldersArrayAdapter;
import ru.cyroza.notepad.models.ObjectModel;

public class FolderActivity extends LocaleActivity {
    Button add;
    static Context ctx;
    /**
     * Replaced on every reload rather than changed in place; the item click listener reads this
     * field at tap time, so a tapped position always indexes the list behind the adapter installed
     * last.
     */
    static ArrayList<ObjectModel> folders = new ArrayList<ObjectModel>();
    static DataBaseHelper dh;
    static FoldersArrayAdapter arr;
    static ListView lv;

    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder);

        // DISPLAY BANNER START
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // DISPLAY BANNER END

        ctx = this;
        lv = (ListView) findViewById(R.id.listView1);
        add = (Button) findViewById(R.id.button1);
        dh = DataBaseHelper.getHelper(this);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(FolderActivity.this);
                dialog.setContentView(R.layout.code1);
                dialog.setTitle(R.string.folder);
                dialog.setCancelable(true);
                final EditText value = (EditText) dialog.findViewById(R.id.editText1);
                Button enter = (Button) dialog.findViewById(R.id.button1);

                enter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty input is ignored and the dialog stays open; only a non-empty name
                        // is stored.
                        if (value.getText().toString().length() > 0) {
                            // The creation time is stored as formatted text: hour and minute
                            // first, then month, day and year.
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                            Date resultdate = new Date(System.currentTimeMillis());

                            // update() runs right after the insert so the new folder appears
                            // before the dialog closes.
                            dh.addFolder(value.getText().toString(), sdf.format(resultdate));
                            update();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        // This first load keeps the database order, but onResume follows onCreate and reloads the
        // list reversed, so the user sees the reversed order.
        folders = dh.getFolders();

        arr = new FoldersArrayAdapter(this, folders);

        lv.setAdapter(arr);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FolderActivity.this, FolderDataActivity.class);
                // FolderDataActivity receives the folder's name, not an id, under the "name" key.
                intent.putExtra("name", folders.get(position).getName());
                startActivity(intent);
            }
        });

    }

    /**
     * Needs ctx, dh and lv already set by onCreate; called before that, dh.getFolders() throws a
     * NullPointerException. ctx is cast to Activity for the adapter.
     */
    public static void update() {
        folders = dh.getFolders();
        Collections.reverse(folders);
        arr = new FoldersArrayAdapter((Activity) ctx, folders);
        lv.setAdapter(arr);
    }

    @Override
    public void onResume() {

        super.onResume();
        folders = dh.getFolders();
        Collections.reverse(folders);
        arr = new FoldersArrayAdapter(this, folders);
        lv.setAdapter(arr);

        // The banner is requested in onCreate either way; its visibility is decided here on each
        // resume, so premium status is checked again whenever the user returns.
        if (AdsManager.getInstance().isPremium(this)) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }
    }


}
