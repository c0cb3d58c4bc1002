/*
 * Shows items moved to the trash, newest first, and lets the user restore or permanently delete
 * each one through a two-choice dialog. reloadData gets the trash list from the shared
 * DataBaseHelper, sorts it in place and rebinds the list view, and each dialog action calls it
 * again so the view matches the database. The screen also shows a banner and, when a stored flag
 * asks for it, a one-time interstitial ad; premium users get neither. It closes itself on a
 * "KILL_ACTIVITY" broadcast.
 */
package ru.cyroza.notepad;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.cyroza.notepad.adapters.ObjectArrayAdapter;
import ru.cyroza.notepad.models.ObjectModel;

public class TrashActivity extends LocaleActivity {
    DataBaseHelper dh;
    ListView lv;
    ObjectArrayAdapter arr;
    ArrayList<ObjectModel> object = new ArrayList<ObjectModel>();
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash);
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        // The background uses the stored "color" preference, falling back to #dbd080 when none is
        // saved.
        bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#dbd080")));
        this.setTitle(this.getString(R.string.trashcan));
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        dh = DataBaseHelper.getHelper(this);
        lv = (ListView) findViewById(R.id.listView1);
        reloadData();
        showAds();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));
    }

    public void reloadData() {
        // The whole list is replaced, not merged. Sorting before the adapter is built keeps
        // adapter positions equal to indexes in this list, which the click listener relies on.
        object = dh.getTrash();
        sortData();
        arr = new ObjectArrayAdapter(this, object, false);
        lv.setAdapter(arr);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped item is captured now, so the dialog acts on that item even though
                // reloadData later replaces the list field.
                final ObjectModel finalObj = object.get(i);
                CharSequence[] items = {getString(R.string.restore), getString(R.string.pdelete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(TrashActivity.this);
                builder.setTitle(getString(R.string.chooseaction));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 is restore and item 1 is permanent delete, matching the order of
                        // the items array. Both actions address the database record by name.
                        if (item == 0) {
                            dh.restoreTrash(finalObj, finalObj.getName());
                            reloadData();
                        } else if (item == 1) {
                            dh.removeTrash(finalObj.getName());
                            reloadData();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public void sortData() {
        // Sorts newest first, because the comparator returns date2.compareTo(date1). Each date is
        // parsed as "HH:mm MM-dd-yyyy" and, if that fails, as "HH:mm:ss MM-dd-yyyy". For example,
        // "09:00:30 03-02-2020" fails the first pattern at the seconds colon and parses with the
        // second, so "14:05 03-02-2020" sorts ahead of it.
        Collections.sort(this.object, new Comparator<ObjectModel>() {
            @Override
            public int compare(ObjectModel s1, ObjectModel s2) {
                SimpleDateFormat format1 = null;
                try {
                    format1 = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                    Date date1 = null;
                    try {
                        date1 = new SimpleDateFormat("HH:mm MM-dd-yyyy").parse(s1.getDate());
                    } catch (Exception e) {
                        date1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").parse(s1.getDate());
                    }
                    Date date2 = null;
                    try {
                        date2 = new SimpleDateFormat("HH:mm MM-dd-yyyy").parse(s2.getDate());
                    } catch (Exception e) {
                        date2 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").parse(s2.getDate());
                    }
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Premium status is checked on every resume, so a status gained elsewhere hides the banner
        // on return.
        if (AdsManager.getInstance().isPremium(this))
            mAdView.setVisibility(View.GONE);
        else
            mAdView.setVisibility(View.VISIBLE);
    }

    public void showAds() {
        // An interstitial is requested only for non-premium users and only when "needShowAds" is
        // set (default false). It is shown as soon as it loads, and the flag is cleared so a later
        // visit does not show another.
        if (!AdsManager.getInstance().isPremium(this))
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("needShowAds", false)) {
            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            final Context ctx= this;
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                    PreferenceManager.getDefaultSharedPreferences(ctx)
                            .edit().putBoolean("needShowAds", false).commit();
                }
            });

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Any "KILL_ACTIVITY" broadcast closes this screen.
            TrashActivity.this.finish();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Runs MainActivity.update() whenever this screen stops, after any restores or deletions
        // made here.
        MainActivity.update();
    }

}
