/*
 * Runs a screen for editing one shopping list whose items live in the static `item` list and are
 * shown through the static `arr` adapter. On creation it either loads an existing list, taking its
 * id from a body of the form "ShopList/<id>", or starts a new one with a random UUID. Items are
 * added from the text field and edited in a dialog chosen by row position, but they stay in memory
 * until back (for an existing list) or the name dialog (for a new one). Saving deletes the rows
 * stored for `uniID`, re-adds every item and writes the list record. The options and context menus
 * add deletion, pinned shortcuts, timed reminders and a per-list password flag kept in default
 * shared preferences under the list name.
 */
package ru.cyroza.notepad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import ru.cyroza.notepad.adapters.BoughtArrayAdapter;
import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

public class BuyActivity extends LocaleActivity {
	Button add ;
	ListView lv ;
	/**
	 * Static, so `refresh()` can reach it without an instance; each `onCreate` replaces it, so it
	 * always points at the adapter of the most recently created screen.
	 */
	static BoughtArrayAdapter arr;
	int color; 
	DataBaseHelper dh;
	Button edit ;
		String listName ="";
		/**
		 * Color value taken from the stored bundle; it is reused as the color of reminders and
		 * shortcuts, and `showSave` derives its default number from it when the list is not new.
		 */
		int num;
		/**
		 * Decides whether `onCreate` loads or starts fresh, whether the options menu gets its
		 * entries, and whether back saves at once or first asks for a name.
		 */
		boolean isnew=true;
		String date;
		boolean delMode = false;
		/**
		 * Public and static, and shared with the adapter; `onCreate` replaces it and both save
		 * paths clear it after writing, so the adapter must be rebuilt whenever this reference
		 * changes.
		 */
		public static ArrayList<BuyModel> item = new ArrayList<BuyModel>();
		/**
		 * Key that ties the items to their list: each `BuyModel` gets it as list id, and the saved
		 * record's body is "ShopList/"+uniID.
		 */
		String uniID;
		final private int EDIT_MENU_ID=1;
		/**
		 * Row position of the last tap, read by `onCreateDialog` to pick the item to edit.
		 */
		int lastIndex;
		AdView mAdView;
	    
	    EditText itemName;
	    
	    /**
	     * Set only for new lists, from the "dateCalendar" extra; when it is non-null it replaces
	     * the current timestamp as the saved record's date.
	     */
	    private String dateCalendar;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {

	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.buy);
	        mAdView = (AdView) findViewById(R.id.adView);
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	mAdView.loadAd(adRequest);
	        dh=DataBaseHelper.getHelper(this);
	        add = (Button)findViewById(R.id.button1);
			lv = (ListView)findViewById(R.id.listView1);
			itemName=(EditText)findViewById(R.id.editText1);
			
			edit = (Button)findViewById(R.id.edit);
			
			RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
			
			// Background comes from the "color" preference, with a fixed hex default when that
			// preference is unset.
			bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#DBD080")));
			
			edit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Routes the button through the same path as hardware back, so it saves or
					// asks for a name; the null event is only used by the super call for other
					// keys.
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
					
				}
			});
			
			add.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Empty text is ignored; the text is not trimmed, so a string of only spaces
					// is still added.
					if (itemName.getText().toString().length()<1)return;
					BuyModel bo = new BuyModel();
					// The new item is tagged with this list's id, but it is kept only in memory
					// until one of the save paths calls `addBuy`.
					bo.setListId(uniID);
					bo.setName(itemName.getText().toString());
					item.add(bo);
					arr.notifyDataSetChanged();
					itemName.setText("");
					
				}
				
			});
			
			
			// The extras pass through `withStoredNote`, and the bundle it returns supplies the
			// "new", "name", "color", "date" and "body" values read below.
			Bundle bundle = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());
			isnew = bundle.getBoolean("new");
			
			
			if (!isnew)
			{
				listName = bundle.getString("name");
				num =bundle.getInt("color");
				date =bundle.getString("date");
				String body =bundle.getString("body");
				// Body must look like "ShopList/abc", which gives k[1] = "abc"; a body with no "/"
				// leaves k with one element, and reading k[1] then throws
				// ArrayIndexOutOfBoundsException.
				String[] k = body.split("/");
				uniID = k[1];
				item = dh.getShops(uniID);
			arr = new BoughtArrayAdapter(this, item);
			
			lv.setAdapter(arr);
			}
			else
			{
				// The new-list branch reads the raw extras rather than the bundle; `dateCalendar`
				// stays null when the extra is absent.
				Bundle b = getIntent().getExtras();
				dateCalendar=b.getString("dateCalendar");
				// A fresh random id keeps this list's items apart from those of every stored list.
				uniID = UUID.randomUUID().toString();
				item = new ArrayList<BuyModel>();
				arr = new BoughtArrayAdapter(this, item);
				
				lv.setAdapter(arr);
			}
			
			
			lv.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					lastIndex = position;
					// A dialog left by back or a tap outside still holds its own item.
					removeDialog(EDIT_MENU_ID);
					showDialog(EDIT_MENU_ID);
					
					
				}
				
					});
				
				
		showAds();
		
		// `getExtras()` must be non-null here. The broadcast goes out before this screen registers
		// its own receiver, so it finishes only the other open instances.
		if(getIntent().getExtras().getBoolean("fromNotif"))
		   	sendBroadcast(new Intent("KILL_ACTIVITY"));
		
		// Registered on every creation and paired with the unregister in `onDestroy`.
		registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));
	    }
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	unregisterReceiver(broadcastReceiver);
	    }

	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// Checked on each resume, so a premium change made elsewhere hides or shows the banner
	    	// when the user comes back.
	    	if(AdsManager.getInstance().isPremium(this))
	    		mAdView.setVisibility(View.GONE);
	    
	    	else
	    			mAdView.setVisibility(View.VISIBLE);
	    }
	    
	    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	        @Override
	         public void onReceive(Context context, Intent intent) {
	             finish();
	        }
	    };   
	    
	    public void showAds()
	    {
	    	// An interstitial is requested only for non-premium users and only while the
	    	// "needShowAds" flag is set.
	    	if(!AdsManager.getInstance().isPremium(this))
	    	{
	    		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("needShowAds", false))
	    		{
	    			final InterstitialAd mInterstitialAd = new InterstitialAd(this);
			    	mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			    	
			    	final Context ctx=this;
			    	
			    	AdRequest adRequest = new AdRequest.Builder().build();
			    	 // Load ads into Interstitial Ads
			    	 mInterstitialAd.loadAd(adRequest);
			    	 
			    	mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
					    	 // The ad is shown as soon as it loads, and the flag is then reset, so
					    	 // each time the flag is set yields at most one interstitial.
					    	 mInterstitialAd.show();
					    	 PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("needShowAds", false).commit();
						}

						
						});
	    		}
	    		
	    	}
				
	    }
	    
	   
	    
		  @Override
		    public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				super.onCreateContextMenu(menu, v, menuInfo);
				// Entries carry no ids; `onContextItemSelected` matches them by title text.
				menu.setHeaderTitle(getString(R.string.remind));
				menu.add(getString(R.string.r5m));
				menu.add(getString(R.string.r15m));
				menu.add(getString(R.string.r25m));
				menu.add(getString(R.string.r60m));
				menu.add(getString(R.string.rchoose));
			}

		    @Override
		    public boolean onContextItemSelected(MenuItem item) {
		        
		        // Each fixed choice schedules a reminder at now plus an offset: 300000 ms is 5
		        // minutes, 900000 is 15, 1500000 is 25 and 3600000 is 60. The record's date is its
		        // creation time, and `setWhen` holds the firing time.
		        if (item.getTitle().equals(getString(R.string.r5m)))
		        {
		        	
		        	String body = "ShopList/"+uniID;
					ObjectModel obj = new ObjectModel();
					obj.setBody(body);
					obj.setColor(num);
					obj.setName(listName);
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
					obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
					obj.setWhen(System.currentTimeMillis()+ 300000);
					dh.addRemind(obj);
		        	
		        }else if (item.getTitle().equals(getString(R.string.r15m)))
		        {
		        	
		        	String body = "ShopList/"+uniID;
					ObjectModel obj = new ObjectModel();
					obj.setBody(body);
					obj.setColor(num);
					obj.setName(listName);
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
					obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
					obj.setWhen(System.currentTimeMillis()+ 900000);
					dh.addRemind(obj);
		        	
		        }else if (item.getTitle().equals(getString(R.string.r25m)))
		        {
		        	
		        	String body = "ShopList/"+uniID;
					ObjectModel obj = new ObjectModel();
					obj.setBody(body);
					obj.setColor(num);
					obj.setName(listName);
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
					obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
					obj.setWhen(System.currentTimeMillis()+ 1500000);
					dh.addRemind(obj);
		        	
		        }else if (item.getTitle().equals(getString(R.string.r60m)))
		        {
		        	
		        	String body = "ShopList/"+uniID;
					ObjectModel obj = new ObjectModel();
					obj.setBody(body);
					obj.setColor(num);
					obj.setName(listName);
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
					obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
					obj.setWhen(System.currentTimeMillis()+ 3600000);
					dh.addRemind(obj);
		        	
		        }else if (item.getTitle().equals(getString(R.string.rchoose)))
		        {
		        	// Custom time: the Calendar starts at now and only the date, hour and minute
		        	// are overwritten, so seconds and milliseconds carry over (picking 14:30 at
		        	// 09:12:47 gives 14:30:47). A time in the past is not rejected.
		        	final Dialog dialog = new Dialog(this);
					dialog.setContentView(R.layout.settime);
					dialog.setTitle(R.string.rchoose);
					dialog.setCancelable(true);
					
					final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
					final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
					tp.setIs24HourView(true);
					
					Button yes,no;
					yes = (Button) dialog.findViewById(R.id.button1);
					no = (Button) dialog.findViewById(R.id.button2);
					
					yes.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							
							Calendar c = Calendar.getInstance();
							
							c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
							c.set(Calendar.MONTH, dp.getMonth());
							c.set(Calendar.YEAR, dp.getYear());
							
							c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
							c.set(Calendar.MINUTE, tp.getCurrentMinute());
							
							String body = "ShopList/"+uniID;
							ObjectModel obj = new ObjectModel();
							obj.setBody(body);
							obj.setColor(num);
							obj.setName(listName);
							@SuppressLint("SimpleDateFormat")
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
							obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
							obj.setWhen(c.getTime().getTime());
							
							dh.addRemind(obj);
							
							dialog.dismiss();
							
						}
					});
					
					no.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							dialog.dismiss();
							
							
						}
					});
					
					
					dialog.show();
		        }
				else	
		         return false;


		      return true;
		    }
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	
	    	// New lists get no entries here; ids 102 to 107 are assigned, but selection is later
	    	// matched by title.
	    	if(!isnew)
	    	{
	    	menu.add(Menu.NONE, 102, Menu.NONE, getString(R.string.delete));
	    	menu.add(Menu.NONE, 104, Menu.NONE, getString(R.string.shortcut));
	    	menu.add(Menu.NONE, 105, Menu.NONE, getString(R.string.remind));
	    	

	    	// The boolean stored under the list name marks a password as set, so exactly one of
	    	// "set" and "remove" is offered.
	    	if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false))
	    	menu.add(Menu.NONE, 106, Menu.NONE, getString(R.string.setpass));
	    	if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false))
				menu.add(Menu.NONE, 107, Menu.NONE, getString(R.string.rempass));
	    	}
	    	return true;
	    			
	 
	    }
	    
	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	
	    	super.onPrepareOptionsMenu(menu);
	    	
			// Runs before each display, so dropping and re-adding 106/107 makes the entry follow
			// the current preference; it also runs for new lists, which then get a password entry
			// too.
			menu.removeItem(106);
			menu.removeItem(107);
			
			if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false))
		    	menu.add(Menu.NONE, 106, Menu.NONE, getString(R.string.setpass));
		    	if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(listName, false))
					menu.add(Menu.NONE, 107, Menu.NONE, getString(R.string.rempass));
	    	return true;

	    }
	    
	    @Override
	    public void onStop() {
	    	
	    	super.onStop();
	    	
	    	// Refreshes the main list whenever this screen leaves view, so name or item changes
	    	// show there.
	    	MainActivity.update();
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        
	        // All branches compare the item title with resource strings, so titles must be unique
	        // across the menu.
	        if (item.getTitle().equals(getString(R.string.save))) {

	        

	        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	            
	            final EditText input = new EditText(this);
	            input.setText(listName);
	            alert.setView(input);

	            alert.setTitle(getString(R.string.entername));

	            alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
	           	public void onClick(DialogInterface dialog, int whichButton) {
	           			
	           		String name = input.getText().toString();
	           		
	           		ObjectModel obj = new ObjectModel();
	           		obj.setColor(color);
	           		obj.setName(name);
	           		
	           		// Same date rule as the other save paths: a calendar date when given,
	           		// otherwise now in "HH:mm:ss MM-dd-yyyy".
	           		if(dateCalendar==null)
	           		{
	           			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
	           			obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
	           		}
	           		else
	           			obj.setDate(dateCalendar);
	           		dh.addObject(obj);
    					finish();
	                   
	                }
	            });

	         alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	         
	             dialog.cancel();
	         }
	     });

		        alert.show();

	        } else if (item.getTitle().equals(getString(R.string.delete))) {
        	
        	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	 
             alert.setTitle(getString(R.string.remove));

          // Setting Dialog Message
             alert.setMessage(getString(R.string.areyousure));

          // Setting Negative "NO" Button
             alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
        
             }
         });

         // Setting Positive "Yes" Button
         alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
        	 
        	 // Deletion is keyed by list name: the record, the pinned flag, the password flag and
        	 // string, and the reminders are all cleared for `listName`.
        	 dh.removeObject(listName);
        
        	 PreferenceManager.getDefaultSharedPreferences(BuyActivity.this).edit().putBoolean(listName+"_pinned", false).commit();
         	 PreferenceManager.getDefaultSharedPreferences(BuyActivity.this).edit().putBoolean(listName, false).commit();
         	 PreferenceManager.getDefaultSharedPreferences(BuyActivity.this).edit().putString(listName+"pass","").commit();
	  		

             dh.removeRemind(listName);
	  		 MainActivity.update();
	         NotificationManager notificationManager = (NotificationManager)
	                 getSystemService(Context.NOTIFICATION_SERVICE);
	         // Cancels the notification whose id is `listName.hashCode()`, the same hash used as
	         // the shortcut id below.
	         notificationManager.cancel(listName.hashCode());
	         delMode = true;
             finish();
             
         }
     });

          // Setting Cancelable true
          alert.setCancelable(true);
          
          android.app.AlertDialog alertdialog = alert.create();
          
          
          // Showing Alert Message
         alertdialog.show();

	        
	        } else if (item.getTitle().equals(getString(R.string.remind))) {
	        	
	        	// The reminder menu is a context menu attached to the text field, so choosing it
	        	// here leads into `onContextItemSelected`.
	        	registerForContextMenu(itemName);
			    openContextMenu(itemName);
	        	
	        }else if (item.getTitle().equals(getString(R.string.mapps))) {

	        	// Opens a store search through a market: URI.
	        	Intent c = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher"));
				startActivity(c);
	        }
	        else if (item.getTitle().equals(getString(R.string.home))) {
	        	
	        	startActivity(new Intent (this, MainActivity.class));
	        }
	        else if(item.getTitle().equals(getString(R.string.shortcut))) 
	        {
	        	// Extras mirror what `onCreate` reads for an existing list ("new"=false, name,
	        	// body, date, color), so the shortcut reopens this list.
	        	Intent shortcutIntent = new Intent(BuyActivity.this, BuyActivity.class);
	        	shortcutIntent.putExtra("new", false);
	        	 shortcutIntent.putExtra("name", listName);
	        	 shortcutIntent.putExtra("body", "ShopList/"+uniID);
	        	
	        	 if(date==null){
	        	 @SuppressLint("SimpleDateFormat")
	 			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
	         	 shortcutIntent.putExtra("date",sdf.format(new Date(System.currentTimeMillis())));
	        	 }else shortcutIntent.putExtra("date",date);
	        	 shortcutIntent.putExtra("color", num);
	        
	        	 shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	 shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        	 ShortcutManager shortcutManager = null;
	        	 // On API 25 the manager is fetched, but the else branch below still uses the
	        	 // legacy broadcast; pinning through `ShortcutManager` needs API 26 or higher.
	        	 if(Build.VERSION.SDK_INT>=25)
	        		shortcutManager = getSystemService(ShortcutManager.class);
	        	 if(Build.VERSION.SDK_INT>=26)
	        	 { 
	        		 if(shortcutManager != null) 
	        		 {
	        			 shortcutIntent.setAction(Intent.ACTION_MAIN);
	        			 // Shortcut id is the list name's hash, so a second request for the same
	        			 // name reuses that id.
	        			 final ShortcutInfo pinShortcutInfo =
	        					 new ShortcutInfo.Builder(this, Integer.toString(listName.hashCode())).setShortLabel(listName).setLongLabel(listName)
	        					 .setIcon(Icon.createWithResource(this, R.drawable.icon64basket))
	        					 .setIntent(shortcutIntent)
	        					 .build();
	        			 if (shortcutManager.isRequestPinShortcutSupported()) {
	        				 shortcutManager.requestPinShortcut(pinShortcutInfo, null);
	        			 }
	        		 }
	        	 }
	        	 else
	        	 {

	            	 // Before API 26 the shortcut is requested with the launcher INSTALL_SHORTCUT
	            	 // broadcast, using the icon resolved by name.
	            	 Intent intent = new Intent();
	            	 intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	            	 intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, listName);
	            	 Parcelable icon = Intent.ShortcutIconResource.fromContext(this, BuyActivity.getDrawable(this, "icon64basket"));
	            	 intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	            	 intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	            	 sendBroadcast(intent);		
	            	 

	        	 }

	        	}
	        else if (item.getTitle().equals(getString(R.string.setpass))) {

	        	 final Dialog dialog = new Dialog(this);
	        		
	        		dialog.setContentView(R.layout.code3);
	        		dialog.setTitle(R.string.setpass);

	        		// Not cancelable, so it closes only through the OK handler.
	        		dialog.setCancelable(false);

	        		final EditText value,value2;
	        		value=(EditText) dialog.findViewById(R.id.editText1);
	        		value2=(EditText) dialog.findViewById(R.id.editText2);

	        		Button ok;

	        		ok=(Button) dialog.findViewById(R.id.button1);


	        		ok.setOnClickListener(new OnClickListener() {



	        			public void onClick(View v) {


	        				// If either field is empty, the flag is cleared and the dialog closes
	        				// without storing a password.
	        				if(value.getText().toString().length()<=0||value2.getText().toString().length()<=0)
	        				{
	        					PreferenceManager.getDefaultSharedPreferences(BuyActivity.this).edit().putBoolean(listName, false).commit();
	        			    	dialog.dismiss();
	        					return;

	        				}


	        				// Mismatched entries leave the dialog open with no message; matching
	        				// ones set the flag and store the text under listName+"pass".
	        				if(value.getText().toString().equals(value2.getText().toString()))
	        				{
	        					PreferenceManager.getDefaultSharedPreferences(BuyActivity.this).edit().putBoolean(listName, true).commit();

	        					PreferenceManager.getDefaultSharedPreferences(BuyActivity.this).edit().putString(listName+"pass", value.getText().toString()).commit();

	        					dialog.dismiss();

	        				}


	        			}
	        		});


	        		
	        		dialog.show();
	        }
	        else if (item.getTitle().equals(getString(R.string.rempass)))
        	
        	PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(listName, false).commit();

	        // Every title, including unknown ones, reports the item as handled.
	        return true;
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	    	if(keyCode==KeyEvent.KEYCODE_BACK)
	    	{
	    	
	    		// For an existing list, back saves without asking; a new list first goes through
	    		// `showSave` to get a name.
	    		if(!isnew)
	    		{

	    			
	    			String body = "ShopList/"+uniID;
	    			ObjectModel obj = new ObjectModel();
	    			obj.setBody(body);
	    			obj.setColor(num);
	    			obj.setName(listName);
	    			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
	    			// Date precedence: `dateCalendar`, then the stored `date`, then the current
	    			// time.
	    			if(dateCalendar==null)
	    			{
	    				if(date==null)
	    					obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
	    				else obj.setDate(date);
	    			}
	    			else
	    				obj.setDate(dateCalendar);
	    			
	    		
	    			
	    			// Removing every stored row for `uniID` before re-adding them makes the saved
	    			// items exactly match the in-memory list, deletions and edits included.
	    			dh.remove(uniID);
	    			
	    			for(int i=0;i<item.size();i++)
	    			{
	    				dh.addBuy(item.get(i));
	    			}

	    			dh.addObject(obj);
	    			
	    			
	    			// Clearing the shared static list after saving stops a later screen from
	    			// seeing these items.
	    			item.clear();
	   
	    			finish();
	    			
	    		}
	    		else
	    		{
	    			showSave();
	    
	    		}
	    		
	    		// Back is always consumed here; the screen closes through `finish` or the name
	    		// dialog.
	    		return true;
	    	}
	    	else
	    		return super.onKeyDown(keyCode, event);
	    }
	    public void showSave()
	    {
	    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	
            alert.setTitle(getString(R.string.setname));

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
           final EditText Name = new EditText(this);
           		
            ll.addView(Name);
            
            
            alert.setView(ll);
            
            final int count;
            
            // Default number: with 3 stored lists, a new one is offered "ShopList 4" and stored
            // with color 4; for an existing list, `num` = 4 gives `count` = 3 and again "ShopList
            // 4".
            if(isnew)
            	count=dh.getShopCount();
            else
            	count=num-1;
            
            Name.setText("ShopList "+(count+1));
            
            
            
            alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog,
                        int whichButton) {
                	
                	String body = "ShopList/"+uniID;
        			ObjectModel obj = new ObjectModel();
        			obj.setBody(body);
        			obj.setColor(count+1);
        			obj.setName(Name.getText().toString());
        			// An empty name is accepted; saving follows the same remove, re-add,
        			// add-object order as back.
        			if(dateCalendar==null)
 	           		{
 	           			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
 	           			obj.setDate(sdf.format(new Date(System.currentTimeMillis())));
 	           		}
 	           		else
 	           			obj.setDate(dateCalendar);
        			
        		
        			dh.remove(uniID);

        			
        			for(int i=0;i<item.size();i++)
        			{
        				dh.addBuy(item.get(i));
        			}
        			
        			dh.addObject(obj);
        			
        			item.clear();
        			
        			finish();

                }
            });
            
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    	    	 public void onClick(DialogInterface dialog, int id) {
    	    		 // Cancel closes the screen without writing, so the items of an unsaved list
    	    		 // are lost.
    	    		 finish();
	    	     }
    	    	});
       
            alert.show();
	    }
		@Override
		public void onConfigurationChanged(Configuration newConfig) {

			super.onConfigurationChanged(newConfig);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			if(id==EDIT_MENU_ID)
			{	

				
				// Uses the item at `lastIndex`; the dialog is built fresh for each tap because
				// every exit path calls `removeDialog`.
				final BuyModel bm = item.get(lastIndex);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.additem));
				
				
				View v= getLayoutInflater().inflate(R.layout.itemdialog, null);
				
				 final EditText name = (EditText) v.findViewById(R.id.editText1);
				 name.setText(bm.getName());
				final EditText count = (EditText) v.findViewById(R.id.editText2);
				 // -1 marks an unset quantity or price, which is shown as an empty field.
				 if(bm.getQuantity()!=-1)
				count.setText(""+bm.getQuantity());
				 
				 
				 final EditText price = (EditText) v.findViewById(R.id.editText3);
				 if(bm.getPrice()!=-1)
					 price.setText(""+bm.getPrice());
				
				
				builder.setView(v);
				
				
				builder.setPositiveButton(
				        getString(R.string.save),
				        new DialogInterface.OnClickListener() {
				            public void onClick(
				                    DialogInterface dialog,
				                    int whichButton) {
				        // An empty name discards the edit and leaves the item unchanged.
				        if(name.getText().toString().length()<1){removeDialog(EDIT_MENU_ID);return;}
				        bm.setName(name.getText().toString());
				        
				        if(price.getText().toString().length()>=1)
				        {
				        	// Non-empty fields go through `Integer.parseInt`, which throws
				        	// NumberFormatException on non-numeric text; empty fields store -1
				        	// again.
				        	bm.setPrice(Integer.parseInt(price.getText().toString()));
				        }else
				        	bm.setPrice(-1);
				        
				        if(count.getText().toString().length()>=1)
				        {
				        	bm.setQuantity(Integer.parseInt(count.getText().toString()));
				        }else
				        	bm.setQuantity(-1);
				                arr.notifyDataSetChanged();
				                
				                // Dropping the cached dialog lets the next tap build one for the
				                // newly chosen row.
				                removeDialog(EDIT_MENU_ID);
				        
				        }
				            });
				    	    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				    	    	 public void onClick(DialogInterface dialog, int id) {
				    	    		 removeDialog(EDIT_MENU_ID);
				    	    		
					    	     }
				    	    	});
				    	    
				    	  
				    	    return builder.create();
			}
			return super.onCreateDialog(id);
		}
		public static int getDrawable(Context con, String s)
		{
			// Looks up a drawable id by name in this package; `getIdentifier` returns 0 when no
			// such resource exists.
			return con.getResources().getIdentifier(s, "drawable", con.getPackageName());
		
		}
		
	public static void refresh()
	{
		// Redraws whatever list the shared adapter holds; `arr` is null until some instance has
		// run `onCreate`, so a call before that throws NullPointerException.
		arr.notifyDataSetChanged();
	}
	

}
