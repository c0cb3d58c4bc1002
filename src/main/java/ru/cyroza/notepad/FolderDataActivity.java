/*
 * Lists the items of one folder, lets the user open, search and create them, and exports or
 * imports the whole notepad as a backup on external storage. The folder name comes from the
 * launching intent, the database helper fills the static lists object and sobject, and each list
 * click routes an item by the prefix of its body to the matching editing activity, asking for a
 * password first when a preference marks the item as locked. Export writes the buy, notes, remind,
 * folders and folder-data rows as REPLACE statements into database.sql and zips the Notepad
 * directory; import replays those statements and unzips the archive back. Camera and gallery
 * results are decoded into a downscaled bitmap, handed over through MainActivity.cambmp, before
 * the editing activity starts. The static fields let update() refresh the list from outside, so
 * onCreate must have run first.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import ru.cyroza.notepad.adapters.FolderObjectArrayAdapter;
import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;
import ru.cyroza.notepad.utils.Compress;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Most list state is static, so static members always refer to the views, helper and context of
 * the instance whose onCreate ran most recently.
 */
public class FolderDataActivity extends LocaleActivity{
    /**
     * Built by onCreateDialog under id 3 and dismissed by importTask.onPostExecute; it stays null
     * until a dialog with that id has been created.
     */
    ProgressDialog ImportProgress;
    /**
     * Built by onCreateDialog for IDD_SAVE_PROGRESS when saveTask starts, and dismissed by
     * saveTask.onPostExecute when the export finishes.
     */
    ProgressDialog SaveProgress;

    /**
     * Dialog id for which onCreateDialog returns the icon menu built in onCreate, titled with the
     * new-note string.
     */
    private final int CONTEXT_MENU_ID = 1;
    /**
     * Holds the eight item types; its click listener chooses the action by the action ids below,
     * not by the position of an entry.
     */
    private IconContextMenu iconContextMenu = null;
    //Для иконок
    private static final int MENU_ITEM_1_ACTION = 100;
    /**
     * Action ids given to addItem and matched in the switch in onCreate; they must stay distinct
     * from each other, and 101 is not among them.
     */
    private static final int MENU_ITEM_2_ACTION = 102;
    private static final int MENU_ITEM_3_ACTION = 103;
    private static final int MENU_ITEM_4_ACTION = 104;
    private static final int MENU_ITEM_5_ACTION = 105;
    private static final int MENU_ITEM_6_ACTION = 106;
    private static final int MENU_ITEM_7_ACTION = 107;
    private static final int MENU_ITEM_8_ACTION = 108;
    
    /**
     * Dialog ids for onCreateDialog. IDD_IMPORT_PROGRESS and IDD_SUC_BACKUP both equal 3, and
     * onCreateDialog tests the import-progress id first, so showing either id builds the import
     * spinner.
     */
    private static final int IDD_SAVE_PROGRESS = 2;
    private static final int IDD_IMPORT_PROGRESS = 3;
    private static final int IDD_SUC_BACKUP = 3;
    private static final int IDD_SUC_IMPORT = 4;
    private static final int IDD_BAD_IMPORT = 5;
    private static final int IDD_BAD_PASS = 6;
    
    
    
    /**
     * Full item list of the current folder as returned by getFolderData; onResume and update
     * reverse it, while onCreate, the search reset and importTask keep database order.
     */
    static ArrayList<ObjectModel> object = new ArrayList<ObjectModel>();
    /**
     * Filtered subset filled by find; it is cleared and refilled on each search, and adapters
     * built during a search display it.
     */
    static ArrayList<ObjectModel> sobject = new ArrayList<ObjectModel>();
    /**
     * Static so the static update() can rebuild the adapter; onCreate assigns it together with arr
     * and dh.
     */
    static ListView lv;
    static FolderObjectArrayAdapter arr;
    static DataBaseHelper dh;
    EditText search;  
    /**
     * True while the search box holds text; every refresh path then shows sobject instead of the
     * full list.
     */
    static boolean isSearch = false;
    /**
     * Context used by the static update() to construct adapters; it is cast to Activity there.
     */
    static Context ctx;
    RelativeLayout bg;
    
    /**
     * Request codes for onActivityResult: photo note, photo-with-text note and gallery pick.
     */
    private static final int CAM_REQUEST = 0;
    private static final int CAM_REQUEST2 = 1;	
    private static final int SELECT_PHOTO = 2;
    
    /**
     * Item position stored by openMenu before the context menu opens; -1 until openMenu has been
     * called.
     */
    static int remPos = -1;
    
    /**
     * Capture target shared with MainActivity.photoFile; onActivityResult rebuilds it if it is
     * null when a result arrives.
     */
    static File photoFile;
    
    /**
     * Folder whose items are listed; read from the intent in onCreate and used by every reload,
     * including the static update().
     */
    public static String name = "";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            // The layout must be set before any findViewById call below, which would otherwise
            // return null.
            setContentView(R.layout.fdata);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad is requested on every creation; onResume later hides or shows the view
            // depending on premium status.
            mAdView.loadAd(adRequest);
		
		Bundle extras = getIntent().getExtras(); 
		// getExtras() is dereferenced directly, so the launching intent must carry extras; a
		// missing "name" key makes getString return null and every later reload then queries with
		// null.
		name = extras.getString("name"); 
		
		lv = (ListView)findViewById(R.id.listView1);
        
        
        // The helper is obtained through getHelper and used for loading, searching resets and
        // replaying imported statements.
        dh = DataBaseHelper.getHelper(this);
        
        // First load in database order; onResume runs right after onCreate and reloads the list
        // reversed.
        object = dh.getFolderData(name); 
        arr = new FolderObjectArrayAdapter(this, object);  
        lv.setAdapter(arr);
        
        search = (EditText) findViewById(R.id.editText1);
        
        ctx  = this;
        
        bg = (RelativeLayout) findViewById(R.id.bg);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Background colour comes from the "color" preference, with the same fallback value the
        // colour picker in onOptionsItemSelected uses.
        bg.setBackgroundColor(prefs.getInt("color", Color.parseColor("#FFFAEB")));
        
        // Makes sure the directory holding camera captures and exported data exists before any
        // capture, export or unzip needs it.
        checkAndCreateDirectory( "/Notepad" );
        
        // Starts UpdateService on every creation; startService on a running service only delivers
        // another start request.
        startService(new Intent(this, UpdateService.class));
        
        
        
        iconContextMenu = new IconContextMenu	(this, CONTEXT_MENU_ID);
        
        //Добавляем пункты
        iconContextMenu.addItem(getResources(), getString(R.string.note), R.drawable.pencil3, MENU_ITEM_1_ACTION);            
        // Each addItem pairs a label and icon with an action id; the shopping-list entry is added
        // before the gallery entry although its id is larger, which is harmless because the switch
        // matches on ids.
        iconContextMenu.addItem(getResources(), getString(R.string.pic), R.drawable.color2, MENU_ITEM_2_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.photo), R.drawable.camera1, MENU_ITEM_3_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.phototext), R.drawable.textcamera, MENU_ITEM_4_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.record), R.drawable.sound, MENU_ITEM_5_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.shoplist), R.drawable.iconbasket, MENU_ITEM_7_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.gallery), R.drawable.icongallary, MENU_ITEM_6_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.video), R.drawable.iconvideo, MENU_ITEM_8_ACTION);
        
        
        // Starts the background image download in mainTask, which runs off the main thread.
        new mainTask().execute(new String[0]);
        
        
        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            // The menu id passed here is one of the action ids registered above; ids not listed
            // fall to the empty default.
            public void onClick(int menuId) {
                switch (menuId) {
                case MENU_ITEM_1_ACTION:
                		Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
                		// The "new" flag set to true tells the target activity to create an item
                		// instead of editing one; every creation branch here follows that pattern.
                		i.putExtra("new", true);
                		startActivity(i);
                	break;
                case MENU_ITEM_2_ACTION:
                	Intent j = new Intent(FolderDataActivity.this, PictureActivity.class);
                	j.putExtra("new", true);
            		startActivity(j);
            		break;
                case MENU_ITEM_3_ACTION:
                		// Both the static copy here and MainActivity.photoFile point at the same
                		// fixed file, so each capture overwrites the previous one in the Notepad
                		// directory.
                		photoFile = MainActivity.photoFile = new File(Environment.getExternalStorageDirectory()+"/Notepad/cameraimg.jpg");
                		Intent cphoto = new Intent("android.media.action.IMAGE_CAPTURE");
                		// The camera app receives a FileProvider content URI; the authority string
                		// must match a provider declared for the app, or getUriForFile throws
                		// IllegalArgumentException.
                		cphoto.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(FolderDataActivity.this, "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile));
                		imageUri = Uri.fromFile(photoFile);
                		// CAM_REQUEST makes onActivityResult open CameraActivity; the next branch
                		// differs only in its request code, which opens CameraTextActivity
                		// instead.
                		startActivityForResult(cphoto,CAM_REQUEST);
                		break;	
                case MENU_ITEM_4_ACTION:
                		photoFile = MainActivity.photoFile = new File(Environment.getExternalStorageDirectory()+"/Notepad/cameraimg.jpg");
                		Intent cphoto2 = new Intent("android.media.action.IMAGE_CAPTURE");
                		cphoto2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(FolderDataActivity.this, "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile));
                		imageUri = Uri.fromFile(photoFile);
                		startActivityForResult(cphoto2,CAM_REQUEST2);
                		break;
                case MENU_ITEM_5_ACTION:
                	Intent k = new Intent(FolderDataActivity.this, RecordActivity.class);
                	k.putExtra("new", true);
            		startActivity(k);
            		break;
                case MENU_ITEM_6_ACTION:
            		// ACTION_GET_CONTENT with an image MIME type lets any image provider answer;
            		// the chosen image comes back under SELECT_PHOTO.
            		Intent photoPickerIntent = new Intent();
            		photoPickerIntent.setType("image/*");
            		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            		startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
            		break;
                case MENU_ITEM_7_ACTION:
                	Intent n = new Intent(FolderDataActivity.this, BuyActivity.class);
                	n.putExtra("new", true);
            		startActivity(n);
            		break;
                case MENU_ITEM_8_ACTION:
                	Intent v = new Intent(FolderDataActivity.this, VideoActivity.class);
                	v.putExtra("new", true);
            		startActivity(v);
            		break;
                default:
                }
            }
        });
        
        // Only onTextChanged does work; the other two callbacks are empty.
        search.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each change reruns the filter over the full list; a non-empty box filters, an
				// empty box restores the whole folder.
				if(search.getText().length() > 0){
					find(search.getText().toString());
					isSearch = true;
				} else {
					// Clearing the search reloads from the database without reversing, unlike
					// onResume and update, and reattaches a listener that indexes object, since
					// find had replaced it with one indexing sobject.
					object = dh.getFolderData(name); 
			        arr = new FolderObjectArrayAdapter(FolderDataActivity.this, object);
			        lv.setAdapter(arr);
			        
			        isSearch = false;
			        
			        // Listener for the unfiltered list; positions index object, matching the
			        // adapter that was just set.
			        lv.setOnItemClickListener(new OnItemClickListener () {
		                public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
		                	// A true boolean preference stored under the item's name marks it as
		                	// locked, so opening it first asks for a password.
		                	if(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getBoolean(object.get(position).getName(), false)){
		                		  // Диалог
		                		  final Dialog dialog = new Dialog(FolderDataActivity.this);
		                		  // Layout code2 must contain the text field editText1 and the
		                		  // confirm button button1 that are looked up below.
		                		  dialog.setContentView(R.layout.code2);
		                		  dialog.setTitle(R.string.confirmpass);
		                		  dialog.setCancelable(true);
		                		  
		                		  final EditText value = (EditText)dialog.findViewById(R.id.editText1);
		                		  
		                		  Button bt = (Button)dialog.findViewById(R.id.button1);
		                		  bt.setOnClickListener(new OnClickListener() {
		                		            public void onClick(View v) 
		                		            {
		                		            	// The typed text must equal the string preference
		                		            	// stored under the item name plus "pass"; a mismatch
		                		            	// shows IDD_BAD_PASS, and the dialog closes in both
		                		            	// cases.
		                		            	if(value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getString(object.get(position).getName()+"pass", ""))){
		                		            		// Routing rule shared by every click handler: the
		                		            		// body either equals a type keyword or starts with
		                		            		// the keyword and a slash. For example
		                		            		// "Camera/img1.jpg" opens CameraActivity, while
		                		            		// "Cameras" matches no branch and ends in
		                		            		// AddActivity as plain text.
		                		            		if(object.get(position).getBody().equals("drawing") || object.get(position).getBody().startsWith("drawing/")){
		                		            			Intent i = new Intent(FolderDataActivity.this, PictureActivity.class);
		                		            			i.putExtra("new", false);
		                		            			i.putExtra("name", object.get(position).getName());
		                		            			i.putExtra("body", object.get(position).getBody());
		                		            			i.putExtra("color", object.get(position).getColor());
		                		            			i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		} else if(object.get(position).getBody().equals("Camera") || object.get(position).getBody().startsWith("Camera/")){
		                		            			Intent i = new Intent(FolderDataActivity.this, CameraActivity.class);
		                		                		i.putExtra("new", false);
		                		                		i.putExtra("name", object.get(position).getName());
		                		                		i.putExtra("body", object.get(position).getBody());
		                		                		i.putExtra("color", object.get(position).getColor());
		                		                		i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		} else if(object.get(position).getBody().equals("PhotoText") || object.get(position).getBody().startsWith("PhotoText/")){
		                		            			Intent i = new Intent(FolderDataActivity.this, CameraTextActivity.class);
		                		                		i.putExtra("new", false);
		                		                		i.putExtra("name", object.get(position).getName());
		                		                		i.putExtra("body", object.get(position).getBody());
		                		                		i.putExtra("color", object.get(position).getColor());
		                		                		i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		} else if(object.get(position).getBody().equals("GalleryText") || object.get(position).getBody().startsWith("GalleryText/")){
		                		            			Intent i = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
		                		                		i.putExtra("new", false);
		                		                		i.putExtra("name", object.get(position).getName());
		                		                		i.putExtra("body", object.get(position).getBody());
		                		                		i.putExtra("color", object.get(position).getColor());
		                		                		i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		} else if(object.get(position).getBody().equals("Record") || object.get(position).getBody().startsWith("Record/")){
		                		            			Intent i = new Intent(FolderDataActivity.this, RecordActivity.class);
		                		                		i.putExtra("new", false);
		                		                		i.putExtra("name", object.get(position).getName());
		                		                		i.putExtra("body", object.get(position).getBody());
		                		                		i.putExtra("color", object.get(position).getColor());
		                		                		i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		} else if(object.get(position).getBody().equals("Shop") || object.get(position).getBody().startsWith("ShopList/")){
		                		            			Intent i = new Intent(FolderDataActivity.this, BuyActivity.class);
		                		            			i.putExtra("new", false);
		                		            			i.putExtra("name", object.get(position).getName());
		                		            			i.putExtra("body", object.get(position).getBody());
		                		            			i.putExtra("color", object.get(position).getColor());
		                		            			i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		} else if(object.get(position).getBody().equals("Video") || object.get(position).getBody().startsWith("Video/")){
                	            						Intent i = new Intent(FolderDataActivity.this, VideoActivity.class);
                	            						i.putExtra("new", false);
                	            						i.putExtra("name", object.get(position).getName());
                	            						i.putExtra("body", object.get(position).getBody());
                	            						i.putExtra("color", object.get(position).getColor());
                	            						i.putExtra("date", object.get(position).getDate());
                	            						startActivity(i);
                	            					}  else {
		                		            			Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
		                		                		i.putExtra("new", false);
		                		                		i.putExtra("name", object.get(position).getName());
		                		                		i.putExtra("body", object.get(position).getBody());
		                		                		i.putExtra("color", object.get(position).getColor());
		                		                		i.putExtra("date", object.get(position).getDate());
		                		                		startActivity(i);
		                		            		}
		                		            	} else {
		                		            		showDialog(IDD_BAD_PASS);
		                		            	}
		                		            	 dialog.dismiss();
		                		            }
		                		        });
		                		  
		                		  dialog.show();
		                	} else {
		                		// Unlocked items go straight to the same body routing as the
		                		// password branch, without a dialog.
		                		if(object.get(position).getBody().equals("drawing") || object.get(position).getBody().startsWith("drawing/")){
		                			Intent i = new Intent(FolderDataActivity.this, PictureActivity.class);
		                			i.putExtra("new", false);
		                			i.putExtra("name", object.get(position).getName());
		                			i.putExtra("body", object.get(position).getBody());
		                			i.putExtra("color", object.get(position).getColor());
		                			i.putExtra("date", object.get(position).getDate());
		                    		startActivity(i);
		                		} else if(object.get(position).getBody().equals("Camera") || object.get(position).getBody().startsWith("Camera/")){
		                			Intent i = new Intent(FolderDataActivity.this, CameraActivity.class);
		                    		i.putExtra("new", false);
		                    		i.putExtra("name", object.get(position).getName());
		                    		i.putExtra("body", object.get(position).getBody());
		                    		i.putExtra("color", object.get(position).getColor());
		                    		i.putExtra("date", object.get(position).getDate());
		                    		startActivity(i);
		                		} else if(object.get(position).getBody().equals("PhotoText") || object.get(position).getBody().startsWith("PhotoText/")){
		                			Intent i = new Intent(FolderDataActivity.this, CameraTextActivity.class);
		                    		i.putExtra("new", false);
		                    		i.putExtra("name", object.get(position).getName());
		                    		i.putExtra("body", object.get(position).getBody());
		                    		i.putExtra("color", object.get(position).getColor());
		                    		i.putExtra("date", object.get(position).getDate());
		                    		startActivity(i);
		                		} else if(object.get(position).getBody().equals("GalleryText") || object.get(position).getBody().startsWith("GalleryText/")){
		                			Intent i = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
		                    		i.putExtra("new", false);
		                    		i.putExtra("name", object.get(position).getName());
		                    		i.putExtra("body", object.get(position).getBody());
		                    		i.putExtra("color", object.get(position).getColor());
		                    		i.putExtra("date", object.get(position).getDate());
		                    		startActivity(i);
		                		} else if(object.get(position).getBody().equals("Record") || object.get(position).getBody().startsWith("Record/")){
		                			Intent i = new Intent(FolderDataActivity.this, RecordActivity.class);
		                    		i.putExtra("new", false);
		                    		i.putExtra("name", object.get(position).getName());
		                    		i.putExtra("body", object.get(position).getBody());
		                    		i.putExtra("color", object.get(position).getColor());
		                    		i.putExtra("date", object.get(position).getDate());
		                    		startActivity(i);
		                		} else if(object.get(position).getBody().equals("Shop") || object.get(position).getBody().startsWith("ShopList/")){
                                    Intent i = new Intent(FolderDataActivity.this, BuyActivity.class);
                                    i.putExtra("new", false);
		                    		i.putExtra("name", object.get(position).getName());
                                    i.putExtra("body", object.get(position).getBody());
		                    		i.putExtra("color", object.get(position).getColor());
		                    		i.putExtra("date", object.get(position).getDate());
                                    startActivity(i);
                                } else if(object.get(position).getBody().equals("Video") || object.get(position).getBody().startsWith("Video/")){
                					Intent i = new Intent(FolderDataActivity.this, VideoActivity.class);
                					i.putExtra("new", false);
                					i.putExtra("name", object.get(position).getName());
                					i.putExtra("body", object.get(position).getBody());
                					i.putExtra("color", object.get(position).getColor());
                					i.putExtra("date", object.get(position).getDate());
                					startActivity(i);
                				} else {
                					Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
                					i.putExtra("new", false);
                					i.putExtra("name", object.get(position).getName());
                					i.putExtra("body", object.get(position).getBody());
                					i.putExtra("color", object.get(position).getColor());
                					i.putExtra("date", object.get(position).getDate());
                					startActivity(i);
                				}
                		}
		              }});
				}
			}
        });
        
        // First click listener for the full list; find and the search reset replace it as the
        // search box changes, and positions here index object.
        lv.setOnItemClickListener(new OnItemClickListener () {
		        	public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
		        		// Same lock check as the search-reset listener: the name-keyed boolean
		        		// preference decides whether the password dialog appears first.
		        		if(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getBoolean(object.get(position).getName(), false)){
		        			  // Диалог
		        			  final Dialog dialog = new Dialog(FolderDataActivity.this);
		        			  dialog.setContentView(R.layout.code2);
		        			  dialog.setTitle(R.string.confirmpass);
		        			  dialog.setCancelable(true);
		        			  
		        			  final EditText value = (EditText)dialog.findViewById(R.id.editText1);
		        			  
		        			  Button bt = (Button)dialog.findViewById(R.id.button1);
		        			  bt.setOnClickListener(new OnClickListener() {
		        			            public void onClick(View v) 
		        			            {
		        			            	// The password must match the preference under name
		        			            	// plus "pass"; only then does the body routing run.
		        			            	if(value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getString(object.get(position).getName()+"pass", ""))){
		        			            		if(object.get(position).getBody().equals("drawing") || object.get(position).getBody().startsWith("drawing/")){
		        			            			Intent i = new Intent(FolderDataActivity.this, PictureActivity.class);
		        			            			i.putExtra("new", false);
		        			            			i.putExtra("name", object.get(position).getName());
		        			            			i.putExtra("body", object.get(position).getBody());
		        			            			i.putExtra("color", object.get(position).getColor());
		        			            			i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		        			            		} else if(object.get(position).getBody().equals("Camera") || object.get(position).getBody().startsWith("Camera/")){
		        			            			Intent i = new Intent(FolderDataActivity.this, CameraActivity.class);
		        			                		i.putExtra("new", false);
		        			                		i.putExtra("name", object.get(position).getName());
		        			                		i.putExtra("body", object.get(position).getBody());
		        			                		i.putExtra("color", object.get(position).getColor());
		        			                		i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		        			            		} else if(object.get(position).getBody().equals("PhotoText") || object.get(position).getBody().startsWith("PhotoText/")){
		        			            			Intent i = new Intent(FolderDataActivity.this, CameraTextActivity.class);
		        			                		i.putExtra("new", false);
		        			                		i.putExtra("name", object.get(position).getName());
		        			                		i.putExtra("body", object.get(position).getBody());
		        			                		i.putExtra("color", object.get(position).getColor());
		        			                		i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		        			            		} else if(object.get(position).getBody().equals("GalleryText") || object.get(position).getBody().startsWith("GalleryText/")){
		        			            			Intent i = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
		        			                		i.putExtra("new", false);
		        			                		i.putExtra("name", object.get(position).getName());
		        			                		i.putExtra("body", object.get(position).getBody());
		        			                		i.putExtra("color", object.get(position).getColor());
		        			                		i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		        			            		} else if(object.get(position).getBody().equals("Record") || object.get(position).getBody().startsWith("Record/")){
		        			            			Intent i = new Intent(FolderDataActivity.this, RecordActivity.class);
		        			                		i.putExtra("new", false);
		        			                		i.putExtra("name", object.get(position).getName());
		        			                		i.putExtra("body", object.get(position).getBody());
		        			                		i.putExtra("color", object.get(position).getColor());
		        			                		i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		        			            		} else if(object.get(position).getBody().equals("Shop") || object.get(position).getBody().startsWith("ShopList/")){
		        			            			Intent i = new Intent(FolderDataActivity.this, BuyActivity.class);
		        			            			i.putExtra("new", false);
		        			            			i.putExtra("name", object.get(position).getName());
		        			            			i.putExtra("body", object.get(position).getBody());
		        			            			i.putExtra("color", object.get(position).getColor());
		        			            			i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		                		            	} else if(object.get(position).getBody().equals("Video") || object.get(position).getBody().startsWith("Video/")){
		        	            					Intent i = new Intent(FolderDataActivity.this, VideoActivity.class);
		        	            					i.putExtra("new", false);
		        	            					i.putExtra("name", object.get(position).getName());
		        	            					i.putExtra("body", object.get(position).getBody());
		        	            					i.putExtra("color", object.get(position).getColor());
		        	            					i.putExtra("date", object.get(position).getDate());
		        	            					startActivity(i);
		        	            				} else {
		        			            			Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
		        			                		i.putExtra("new", false);
		        			                		i.putExtra("name", object.get(position).getName());
		        			                		i.putExtra("body", object.get(position).getBody());
		        			                		i.putExtra("color", object.get(position).getColor());
		        			                		i.putExtra("date", object.get(position).getDate());
		        			                		startActivity(i);
		        			            		}
		        			            	} else {
		        			            		showDialog(IDD_BAD_PASS);
		        			            	}
		        			            	 dialog.dismiss();
		        			            }
		        			        });
		        			  
		        			  dialog.show();
		        		} else {
		        			// Unlocked path with the same prefix routing; every branch passes
		        			// name, body, color and date with "new" set to false.
		        			if(object.get(position).getBody().equals("drawing") || object.get(position).getBody().startsWith("drawing/")){
		        			Intent i = new Intent(FolderDataActivity.this, PictureActivity.class);
		        			i.putExtra("new", false);
		        			i.putExtra("name", object.get(position).getName());
		        			i.putExtra("body", object.get(position).getBody());
		        			i.putExtra("color", object.get(position).getColor());
		        			i.putExtra("date", object.get(position).getDate());
		            		startActivity(i);
		        		} else if(object.get(position).getBody().equals("Camera") || object.get(position).getBody().startsWith("Camera/")){
		        			Intent i = new Intent(FolderDataActivity.this, CameraActivity.class);
		            		i.putExtra("new", false);
		            		i.putExtra("name", object.get(position).getName());
		            		i.putExtra("body", object.get(position).getBody());
		            		i.putExtra("color", object.get(position).getColor());
		            		i.putExtra("date", object.get(position).getDate());
		            		startActivity(i);
		        		} else if(object.get(position).getBody().equals("PhotoText") || object.get(position).getBody().startsWith("PhotoText/")){
		        			Intent i = new Intent(FolderDataActivity.this, CameraTextActivity.class);
		            		i.putExtra("new", false);
		            		i.putExtra("name", object.get(position).getName());
		            		i.putExtra("body", object.get(position).getBody());
		            		i.putExtra("color", object.get(position).getColor());
		            		i.putExtra("date", object.get(position).getDate());
		            		startActivity(i);
		        		} else if(object.get(position).getBody().equals("GalleryText") || object.get(position).getBody().startsWith("GalleryText/")){
		        			Intent i = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
		            		i.putExtra("new", false);
		            		i.putExtra("name", object.get(position).getName());
		            		i.putExtra("body", object.get(position).getBody());
		            		i.putExtra("color", object.get(position).getColor());
		            		i.putExtra("date", object.get(position).getDate());
		            		startActivity(i);
		        		} else if(object.get(position).getBody().equals("Record") || object.get(position).getBody().startsWith("Record/")){
		        			Intent i = new Intent(FolderDataActivity.this, RecordActivity.class);
		            		i.putExtra("new", false);
		            		i.putExtra("name", object.get(position).getName());
		            		i.putExtra("body", object.get(position).getBody());
		            		i.putExtra("color", object.get(position).getColor());
		            		i.putExtra("date", object.get(position).getDate());
		            		startActivity(i);
		        		} else if(object.get(position).getBody().equals("Shop") || object.get(position).getBody().startsWith("ShopList/")){
                            Intent i = new Intent(FolderDataActivity.this, BuyActivity.class);
                            i.putExtra("new", false);
                    		i.putExtra("name", object.get(position).getName());
                            i.putExtra("body", object.get(position).getBody());
                    		i.putExtra("color", object.get(position).getColor());
                    		i.putExtra("date", object.get(position).getDate());
                            startActivity(i);
                        } else if(object.get(position).getBody().equals("Video") || object.get(position).getBody().startsWith("Video/")){
        					Intent i = new Intent(FolderDataActivity.this, VideoActivity.class);
        					i.putExtra("new", false);
        					i.putExtra("name", object.get(position).getName());
        					i.putExtra("body", object.get(position).getBody());
        					i.putExtra("color", object.get(position).getColor());
        					i.putExtra("date", object.get(position).getDate());
        					startActivity(i);
        				} else {
        					Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
        					i.putExtra("new", false);
        					i.putExtra("name", object.get(position).getName());
        					i.putExtra("body", object.get(position).getBody());
        					i.putExtra("color", object.get(position).getColor());
        					i.putExtra("date", object.get(position).getDate());
        					startActivity(i);
        				}
		        		}
	              }});
    }
	
	/**
	 * Copies the input to the output in 1024-byte chunks until read returns -1; neither stream is
	 * closed here, so the caller owns both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * dirName is appended directly to the storage root, so it must start with a slash: "/Notepad"
	 * yields the Notepad folder under the root. The result of mkdirs is not checked.
	 */
	public void checkAndCreateDirectory(String dirName){
		File new_dir = new File( Environment.getExternalStorageDirectory() + dirName );
			if( !new_dir.exists() ){
				new_dir.mkdirs( );
			}
		}
	

	
	
	/**
	 * Copies a file under external storage through FileChannels; nothing happens when storage is
	 * not writable or the source is missing, and every exception is swallowed, so callers get no
	 * signal of failure.
	 */
	public void copyFile(String srcDir, String dstDir) {
		  try {
		    File sd = Environment.getExternalStorageDirectory();

		    if (sd.canWrite()) {
		      String currentDBPath = srcDir;
		      String backupDBPath = dstDir;
		      // Both paths are prefixed with the storage root and then passed as children of that
		      // same root to the File constructor.
		      currentDBPath = sd + currentDBPath;
		      backupDBPath = sd + backupDBPath;
		      File currentDB = new File(sd, currentDBPath);
		      File backupDB = new File(sd, backupDBPath);

		      if (currentDB.exists()) {
		        FileChannel src = new FileInputStream(currentDB).getChannel();
		        
		        FileChannel dst = new FileOutputStream(backupDB).getChannel();
		        
		        // transferFrom copies src.size() bytes starting at position 0 into the
		        // destination; the channels are closed only when no exception occurs first.
		        dst.transferFrom(src, 0, src.size());
		        src.close();
		        dst.close();
		      }
		    }
		  } catch (Exception e) {

		  }
		}
	
	/**
	 * Extracts every entry of the archive into dir and reports success as a boolean; the first
	 * failing entry aborts with false, and entries already written stay on disk.
	 */
	public boolean UnZip(File zipname,String dir){
		 // Storing the arguments in fields lets run() repeat the same extraction later.
		 this.archive = zipname;
		 this.outputDir = dir;
			// try-with-resources closes the ZipFile on both the success and the failure path.
			try (ZipFile zipfile = new ZipFile(archive)) {
		        for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
		            ZipEntry entry = (ZipEntry) e.nextElement();
		            unzipEntry(zipfile, entry, outputDir);
		        }
		        return true;
		    } catch (Exception e) {
		    	// Any exception, including the RuntimeException from createDir and the IOException
		    	// from the path check in unzipEntry, turns into false.
		    	return false;
		    }
	}
	
	
	 /**
	  * Restores a backup: replays the statements in database.sql through the helper, unzips
	  * data.zip into the Notepad directory, and refreshes the list on the main thread.
	  */
	 class importTask extends AsyncTask <String, String, String> {
		 @Override
		 protected void onPreExecute() {
			 	// IDD_SUC_BACKUP equals IDD_IMPORT_PROGRESS, so this call reaches the
			 	// import-progress branch of onCreateDialog and creates ImportProgress, which
			 	// onPostExecute dismisses.
			 	showDialog(IDD_SUC_BACKUP);
		 }	
		 
		 @Override
		 protected String doInBackground(String... request) {
			 File backupDir = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup");
			 File picDir = new File(Environment.getExternalStorageDirectory()+"/Notepad");
			 File sql = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/database.sql");
			 // Only the existence of the backup directory is tested; a missing database.sql makes
			 // FileReader throw, which is caught, leaving the text empty.
			 if(backupDir.exists()){
				 StringBuilder text = new StringBuilder();
				 try (BufferedReader br = new BufferedReader(new FileReader(sql))) {
					    String line;
					    while ((line = br.readLine()) != null) {
					        // Line breaks inside the notes' text are kept.
					        if (text.length() > 0) text.append("\n");
					        text.append(line);
					    }
					}
					catch (IOException e) {
					    e.printStackTrace();
					}
				 // Each statement was written with the marker and a line break after it, so parts
				 // after the first begin with a newline. For example the file lines "A#SQLITE#"
				 // and "B#SQLITE#" join to "A#SQLITE#\nB#SQLITE#", which splits into "A" and
				 // "\nB"; split drops the trailing empty part.
				 String[] parts = text.toString().split("#SQLITE#");
					Log.d("Test", "dbsize:"+parts.length);
					for(int i=0;i<parts.length;i++){
						Log.d("Test", parts[i]);
					}
					// Statements are replayed in file order, which is the order saveTask wrote
					// them: buy, notes, remind, folders, folder data.
					for(int i=0;i<parts.length;i++){
						dh.makeQuery(parts[i]);
					}
				 // The import counts as successful only if the archive extracts fully; the
				 // database changes above are kept either way.
				 return UnZip(new File(backupDir+"/data.zip"), picDir.getAbsolutePath()) ? "suc" : "bad";
			 } else {
				 return "bad";
			 }
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
			 // ImportProgress exists here because onPreExecute showed dialog id 3; runs on the
			 // main thread, so the list may be touched.
			 ImportProgress.dismiss();
			 if(result.equals("bad")){
				 showDialog(IDD_BAD_IMPORT);
			 } else {
				showDialog(IDD_SUC_IMPORT);	
				// The reload keeps database order without reversing; during a search the old
				// sobject is shown and is not re-filtered against the imported data.
				object = dh.getFolderData(name); 
		        if(isSearch){
		        	arr = new FolderObjectArrayAdapter(FolderDataActivity.this, sobject);
		        } else {
		            arr = new FolderObjectArrayAdapter(FolderDataActivity.this, object);
		        }
		        lv.setAdapter(arr); 
			 }
		 }	
	}
	 
	 /**
	  * Writes a backup: deletes the old statement file, appends one REPLACE statement per row of
	  * five tables, then zips the top-level entries of the Notepad directory into data.zip.
	  */
	 class saveTask extends AsyncTask <String, String, String> {
		 @Override
		 protected void onPreExecute() {
			 showDialog(IDD_SAVE_PROGRESS);
		 }
		 
		 @Override
		 protected String doInBackground(String... request) {
			 // The backup directory must exist before appendSQLLog creates database.sql inside it.
			 checkAndCreateDirectory("/NotepadBackup");
			 File sql = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/database.sql");
			 // appendSQLLog only ever appends, so deleting first keeps rows from a previous export
			 // out of this one.
			 sql.delete();
			 ArrayList<BuyModel> blist = new ArrayList<BuyModel>();
			 ArrayList<ObjectModel> bnotes = new ArrayList<ObjectModel>();
			 ArrayList<ObjectModel> breminds = new ArrayList<ObjectModel>();
			 ArrayList<ObjectModel> bfolders = new ArrayList<ObjectModel>();
			 ArrayList<ObjectModel> bfolderdata = new ArrayList<ObjectModel>();
			 // The five lists are read once up front; rows changed afterwards are not included in
			 // this export.
			 blist = dh.getBuy();
			 bnotes = dh.getNotes();
			 breminds = dh.getReminds();
			 bfolders = dh.getFolders();
			 bfolderdata = dh.getFoldersData();
			 for(int i=0;i<blist.size();i++){
				 BuyModel p = blist.get(i);
				 // Single quotes in text are doubled for SQL string literals: replaceAll with the
				 // replacement "''" turns a name like it's into it''s. Only the name is escaped
				 // here; list id, price, quantity, position and done flag are inserted as they
				 // print.
				 appendSQLLog("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES ('"
						 		+p.getListId()+"','"+
								p.getName().replaceAll("'","\''")+"','"+
								p.getPrice()+"','"+
								p.getQuantity()+"','"+
								p.getPos()+"','"+
								p.getisDone()+"'"+
								");");
			 }
			 for(int i=0;i<bnotes.size();i++){
				 ObjectModel p = bnotes.get(i);
				 // Body and name are escaped the same way, so quotes inside note text do not end
				 // the literal early.
				 String escapedbody = p.getBody().replaceAll("'","\''");
				 String escapedname = p.getName().replaceAll("'","\''");
				 appendSQLLog("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('"
						    +escapedname+"','"+
						 	p.getDate()+"','"+
						    escapedbody+"','"+
							p.getColor()+"'"+
							");");
			 }
			 for(int i=0;i<breminds.size();i++){
				 ObjectModel p = breminds.get(i);
				 String escapedbody = p.getBody().replaceAll("'","\''");
				 String escapedname = p.getName().replaceAll("'","\''");
				 // Remind rows add the reminder time first; time, date and color are written
				 // without escaping.
				 appendSQLLog("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES ('"
						    +p.getWhen()+"','"+
						 	escapedname+"','"+
						 	p.getDate()+"','"+
						    escapedbody+"','"+
							p.getColor()+"'"+
							");");
			 }
			 for(int i=0;i<bfolders.size();i++){
				 ObjectModel p = bfolders.get(i);
				 String escapedname = p.getName().replaceAll("'","\''");
				 // Folder rows carry only the folder name and date.
				 appendSQLLog("REPLACE INTO Folders(`foldername`, `date`) VALUES ('"
						 	+escapedname+"','"+
                         p.getDate()+"'"+
							");");
			 }
			 for(int i=0;i<bfolderdata.size();i++){
				 ObjectModel p = bfolderdata.get(i);
				 String escapedbody = p.getBody().replaceAll("'","\''");
				 String escapedname = p.getName().replaceAll("'","\''");
				 // Folder-data rows also escape the owning folder name, which import uses to place
				 // the item back into its folder.
				 appendSQLLog("REPLACE INTO FoldersData(`foldername`, `name`, `date`, `body`, `color`) VALUES ('"
						    +p.getFname().replaceAll("'","\''")+"','"+
						 	escapedname+"','"+
						 	p.getDate()+"','"+
						    escapedbody+"','"+
							p.getColor()+"'"+
							");");
			 }
			 
			 // Source is the Notepad directory holding media files; target is the archive next to
			 // database.sql.
			 File inDir = new File(Environment.getExternalStorageDirectory()+"/Notepad");
			 File outDir = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/data.zip");
		 	 // An empty archive file is created if none exists; a creation failure is only
		 	 // printed.
		 	 if( !outDir.exists() ){
					try {
						outDir.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			 // listFiles returns only the direct children of the Notepad directory; this relies on
			 // the directory existing, which onCreate arranges.
			 File[] files = inDir.listFiles();
			 String[] filePaths = new String[files.length];
			 for(int i = 0; i < files.length; i++){
			    filePaths[i] = files[i].getAbsolutePath();
			 }
			 // The absolute paths of those children and the archive path are handed to Compress,
			 // which writes the archive.
			 Compress c = new Compress(filePaths,outDir.getAbsolutePath());            
	         c.zip();
			 // The result is always null and onPostExecute ignores it, so export reports no
			 // success or failure to the user.
			 return null;
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
			 // SaveProgress was created when onPreExecute showed IDD_SAVE_PROGRESS.
			 SaveProgress.dismiss();
		 }	
	}


	/**
	 * Set by UnZip and read by run(), which repeats the extraction for the same archive and
	 * target.
	 */
	File archive;
	String outputDir;
	/**
	 * File URI of the capture target, set alongside the content URI handed to the camera.
	 */
	Uri imageUri;
	int lastAction;
	
	/**
	 * Writes one zip entry under outputDir, refusing entries that resolve outside it; throws
	 * IOException or RuntimeException on failure so the caller's loop stops.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry,String outputDir) throws IOException {
	 
	    File outputFile = new File(outputDir, entry.getName());
	    // The canonical-path check rejects names such as "../x", which would resolve to a sibling
	    // of the target directory.
	    if (!isInsideDir(new File(outputDir), outputFile)) {
	        throw new IOException("Entry is outside of the target dir: " + entry.getName());
	    }
	 
	    // Directory entries only create the directory and write no data.
	    if (entry.isDirectory()) {
	        createDir(outputFile);
	        return;
	    }
	 
	    // Entries may appear before their parent directory entries, so the parent is created on
	    // demand.
	    if (!outputFile.getParentFile().exists()) {
	        createDir(outputFile.getParentFile());
	    }
	 
	    BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
	    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
	 
	    try {
	        // IOUtils.copy streams the whole entry; the finally block closes both streams even
	        // when copying fails.
	        IOUtils.copy(inputStream, outputStream);
	    } finally {
	        outputStream.close();
	        inputStream.close();
	    }
	}
	
	
	
	
	/**
	 * Extracts the archive stored by UnZip into the stored directory; every exception is
	 * swallowed, so a failure stops extraction silently.
	 */
	public void run( ) {
	    
	    try {
	    	ZipFile zipfile = new ZipFile(archive);
	        for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
	            ZipEntry entry = (ZipEntry) e.nextElement();
	            unzipEntry(zipfile, entry, outputDir);
	        }
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Same extraction as run() with explicit arguments instead of fields; errors are swallowed as
	 * well.
	 */
	public void unzipArchive(File archive, String outputDir) {
	    try {
	        ZipFile zipfile = new ZipFile(archive);
	        for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
	            ZipEntry entry = (ZipEntry) e.nextElement();
	            unzipEntry(zipfile, entry, outputDir);
	        }
	    } catch (Exception e) {
	    }
	}
	 
	
	/**
	 * mkdirs returns false when it creates nothing, and that case is reported as a
	 * RuntimeException naming the directory.
	 */
	private void createDir(File dir) {                  
	    if(!dir.mkdirs()) throw new RuntimeException("Can not create dir " + dir);
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the test.
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
	    String dirPath = dir.getCanonicalPath();
	    String filePath = file.getCanonicalPath();
	    // The separator suffix stops a sibling with a longer name from passing: with target
	    // /sd/Notepad, the file /sd/NotepadX/a fails the prefix /sd/Notepad/, while /sd/Notepad/a
	    // passes.
	    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
	    return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}
	
	
	/**
	 * Downloads a single image in the background and keeps it in the task's own fields.
	 */
	class mainTask extends AsyncTask <String, String, String> {
	    
	    
	    URL myFileUrl;
	    Bitmap bmImg;
	    Drawable drawable;
	    @Override
	    protected void onPreExecute() {
	    	
	    }
	    
	    @Override
	    protected String doInBackground(String... request) {
	              
	    	  try {
	    		  myFileUrl = new URL("http://images.example/not/01.png");
	              // Opens a plain HTTP connection to a fixed image address and decodes the
	              // response body as a bitmap.
	              HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
	              InputStream is = conn.getInputStream();
	              bmImg = BitmapFactory.decodeStream(is);
	              // The bitmap is wrapped with the activity's resources so its density matches the
	              // screen.
	              drawable = new BitmapDrawable(getResources(), bmImg);
	             } catch (Exception e) {
	                     // Network or decoding errors are only printed, leaving bmImg and drawable
	                     // null.
	                     e.printStackTrace();
	             }   
	    	  
	    	  
	    	  
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    }
	}
	/**
	 * Loads a drawable from a URL, using saveFilename as the source name given to
	 * createFromStream; malformed URLs and I/O errors return null.
	 */
	private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
	    try {
	        // fetch returns whatever URL.getContent yields, and the cast assumes it is an
	        // InputStream; any other content type throws ClassCastException, which is not caught
	        // here.
	        InputStream is = (InputStream) this.fetch(url);
	        Drawable d = Drawable.createFromStream(is, saveFilename);
	        return d;
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	public Object fetch(String address) throws MalformedURLException,IOException {
	    URL url = new URL(address);
	    Object content = url.getContent();
	    return content;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	    // The camera wrote to the fixed file even when the app was ended meanwhile.
	    if (photoFile == null) photoFile = MainActivity.photoFile = new File(Environment.getExternalStorageDirectory()+"/Notepad/cameraimg.jpg");
	    switch(requestCode) { 
	    case CAM_REQUEST2:
	    		// Cancelled captures do nothing, and the capture file keeps whatever content it
	    		// had.
	    		if(resultCode == RESULT_OK){
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inDither = false;                     
	    			options.inJustDecodeBounds = false;
	    			// The decoder uses powers of two for sample sizes, so 3 acts as 2: a 4000×3000
	    			// photo decodes to 2000×1500, and RGB_565 at 2 bytes per pixel needs about
	    			// 6,000,000 bytes.
	    			options.inSampleSize = 3;                  
	    			options.inPreferredConfig = Bitmap.Config.RGB_565; 
	    			Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);
	    			// The bitmap travels through a static field of MainActivity rather than
	    			// through the intent.
	    			MainActivity.cambmp = bitmap;
	    			Intent i = new Intent(this, CameraTextActivity.class);
	        		i.putExtra("new", true);
	        		startActivity(i);
	    		}
	    	break;
	    case CAM_REQUEST:
	    		if(resultCode == RESULT_OK){
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inDither = false;                     
	    			options.inJustDecodeBounds = false;
	    			options.inSampleSize = 3;                  
	    			options.inPreferredConfig = Bitmap.Config.RGB_565; 
	    			Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);
	    			MainActivity.cambmp = bitmap;
	    			Intent i = new Intent(this, CameraActivity.class);
	        		i.putExtra("new", true);
	        		startActivity(i);
	    		}
	    	break; 
	   case SELECT_PHOTO:
	    		if(resultCode == RESULT_OK){
	    			// The returned intent's data is the content URI of the chosen image.
	    			Uri selectedImage = imageReturnedIntent.getData();
	    			String[] filePath = { MediaStore.Images.Media.DATA };
	    			// Queries the MediaStore DATA column to turn the content URI into a file path;
	    			// the cursor is read at its first row without a check for an empty result.
	    			Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
	    			c.moveToFirst();
	    			int columnIndex = c.getColumnIndex(filePath[0]);
	    			String picturePath = c.getString(columnIndex);
	    			c.close();
	    			
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inSampleSize = 3;
	    			File sourceFile = new File(picturePath); 
	    			// decodeFile downsamples images larger than 1024 pixels on a side before the
	    			// hand-off.
	    			MainActivity.cambmp = decodeFile(sourceFile);
	    			Intent i = new Intent(this, GalleryTextActivity.class);
	            	i.putExtra("new", true);
	            	// Started for a result with the same SELECT_PHOTO code, so a RESULT_OK from
	            	// GalleryTextActivity comes back through this same case.
	            	startActivityForResult(i, SELECT_PHOTO);
	    		}
	    	break;
	    }
	}
	/**
	 * Longest side, in pixels, above which decodeFile starts subsampling.
	 */
	int IMAGE_MAX_SIZE = 1024;
	/**
	 * Decodes a file in two passes: the first reads only the dimensions, the second decodes with a
	 * power-of-two sample size chosen from them. Returns null if any IOException occurs.
	 */
	private Bitmap decodeFile(File f) {
        Bitmap b = null;
        int scale = 1;
       Log.d("Test", f.getAbsolutePath());
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // The exponent works out to log2 of the longest side divided by 1024, rounded. For
                // 4000 px: 3.91 gives 1.97, rounded to 2, so scale 4 and 1000×750; for 1500 px
                // scale 2; for 1300 px log2 of 1.27 is 0.35, rounded to 0, so scale 1 and the full
                // size.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inDither=false;                     //Disable Dithering mode
            o2.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            o2.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            // A 16 KB scratch buffer is supplied to the decoder for this pass.
            o2.inTempStorage=new byte[16*1024]; 

            // The file is reopened because the first pass consumed the earlier stream.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }
        return b;
    }     	
	
	
	
	@Override
    protected Dialog onCreateDialog(int id) {
		if (id == CONTEXT_MENU_ID) {
            return iconContextMenu.createMenu(getString(R.string.newnote));
        } else if (id == IDD_IMPORT_PROGRESS) {
             ImportProgress = new ProgressDialog(this);
             ImportProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
             ImportProgress.setTitle(getString(R.string.wait));
             ImportProgress.setMessage(getString(R.string.cimport));
             // The spinners cannot be cancelled, so they stay until the task's onPostExecute
             // dismisses them.
             ImportProgress.setCancelable(false);  
             return ImportProgress;
        } else if (id == IDD_SAVE_PROGRESS) {
            SaveProgress = new ProgressDialog(this);
            SaveProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            SaveProgress.setTitle(getString(R.string.wait));
            SaveProgress.setMessage(getString(R.string.cback));
            SaveProgress.setCancelable(false);  
            return SaveProgress;
       } else if (id == IDD_SUC_BACKUP) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(getString(R.string.backup));
			 builder.setMessage(getString(R.string.sucbackup));
			 builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 // removeDialog discards the cached instance, so the next showDialog with this
					 // id builds a fresh dialog.
					 removeDialog(IDD_SUC_BACKUP);
				 }
			 });
			 builder.setCancelable(true);
			 return builder.create();
		 } else if (id == IDD_SUC_IMPORT) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(getString(R.string.backup));
			 builder.setMessage(getString(R.string.sucimport));
			 builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 removeDialog(IDD_SUC_IMPORT);
				 }
			 });
			 builder.setCancelable(true);
			 return builder.create();
		 }else if (id == IDD_BAD_IMPORT) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(getString(R.string.backup));
			 builder.setMessage(getString(R.string.badimport));
			 builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 removeDialog(IDD_BAD_IMPORT);
				 }
			 });
			 builder.setCancelable(true);
			 return builder.create();
		 } else if(id == IDD_BAD_PASS){
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(getString(R.string.setpass));
			 builder.setMessage(getString(R.string.wrongpass));
			 builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 removeDialog(IDD_BAD_IMPORT);
				 }
			 });
			 builder.setCancelable(true);
			 return builder.create();
		}
		// Unknown ids are passed to the superclass.
		return super.onCreateDialog(id);
    }
	
	/**
	 * Appends one statement to database.sql followed by the marker and a line break; each call
	 * opens and closes the file, and I/O errors are only printed.
	 */
	public void appendSQLLog(String text) {
		File logFile = new File(Environment.getExternalStorageDirectory()+"/NotepadBackup/database.sql");
	    // Creating the file fails if the backup directory is missing, which is why saveTask
	    // creates that directory first.
	    if (!logFile.exists()) {
	        try {
	            logFile.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    try {
	        // FileWriter in append mode keeps everything already written during this export.
	        BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
	        // The marker, not the line break, separates statements, so note bodies may contain
	        // line breaks and still import as one statement.
	        buf.append(text+"#SQLITE#");
	        buf.newLine();
	        buf.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	}
	
	
	/**
	 * Filters the full list into sobject by a case-insensitive substring match on the item name,
	 * shows the matches and replaces the click listener so positions index sobject.
	 */
	protected void find(String query) {
		sobject.clear();
		for(int i=0;i<object.size();i++){
		    // Both sides are lower-cased before the test, so the query "shop" matches a name such
		    // as "My Shopping".
		    if(object.get(i).getName().toLowerCase().contains(query.toLowerCase())){
		    	sobject.add(object.get(i));
		    }
		}
	    // sobject keeps the order of object, which is reversed once onResume has run.
	    arr = new FolderObjectArrayAdapter(this, sobject);
	    lv.setAdapter(arr);
	    
	    // A fresh listener is needed because positions now refer to the filtered list; indexing
	    // object here would open the wrong item.
	    lv.setOnItemClickListener(new OnItemClickListener () {
            public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
            	// Same lock check as the full-list listeners, keyed by the name of the filtered
            	// item.
            	if(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getBoolean(sobject.get(position).getName(), false)){
           		  // Диалог
            		  final Dialog dialog = new Dialog(FolderDataActivity.this);
            		  dialog.setContentView(R.layout.code2);
            		  dialog.setTitle(R.string.confirmpass);
            		  dialog.setCancelable(true);
            		  
            		  final EditText value = (EditText)dialog.findViewById(R.id.editText1);
            		  
            		  Button bt = (Button)dialog.findViewById(R.id.button1);
            		  bt.setOnClickListener(new OnClickListener() {
            		            public void onClick(View v) 
            		            {
            		            	// The password comparison reads the preference under the
            		            	// filtered item's name plus "pass".
            		            	if(value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getString(sobject.get(position).getName()+"pass", ""))){
            		            		// Body routing identical to the full-list listeners,
            		            		// reading from sobject.
            		            		if(sobject.get(position).getBody().equals("drawing") || sobject.get(position).getBody().startsWith("drawing/")){
            		            			Intent i = new Intent(FolderDataActivity.this, PictureActivity.class);
            		            			i.putExtra("new", false);
            		            			i.putExtra("name", sobject.get(position).getName());
            		            			i.putExtra("body", sobject.get(position).getBody());
            		            			i.putExtra("color", sobject.get(position).getColor());
            		            			i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
            		            		} else if(sobject.get(position).getBody().equals("Camera") || sobject.get(position).getBody().startsWith("Camera/")){
            		            			Intent i = new Intent(FolderDataActivity.this, CameraActivity.class);
            		                		i.putExtra("new", false);
            		                		i.putExtra("name", sobject.get(position).getName());
            		                		i.putExtra("body", sobject.get(position).getBody());
            		                		i.putExtra("color", sobject.get(position).getColor());
            		                		i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
            		            		} else if(sobject.get(position).getBody().equals("PhotoText") || sobject.get(position).getBody().startsWith("PhotoText/")){
            		            			Intent i = new Intent(FolderDataActivity.this, CameraTextActivity.class);
            		                		i.putExtra("new", false);
            		                		i.putExtra("name", sobject.get(position).getName());
            		                		i.putExtra("body", sobject.get(position).getBody());
            		                		i.putExtra("color", sobject.get(position).getColor());
            		                		i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
            		            		} else if(sobject.get(position).getBody().equals("GalleryText") || sobject.get(position).getBody().startsWith("GalleryText/")){
            		            			Intent i = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
            		                		i.putExtra("new", false);
            		                		i.putExtra("name", sobject.get(position).getName());
            		                		i.putExtra("body", sobject.get(position).getBody());
            		                		i.putExtra("color", sobject.get(position).getColor());
            		                		i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
            		            		} else if(sobject.get(position).getBody().equals("Record") || sobject.get(position).getBody().startsWith("Record/")){
            		            			Intent i = new Intent(FolderDataActivity.this, RecordActivity.class);
            		                		i.putExtra("new", false);
            		                		i.putExtra("name", sobject.get(position).getName());
            		                		i.putExtra("body", sobject.get(position).getBody());
            		                		i.putExtra("color", sobject.get(position).getColor());
            		                		i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
            		            		} else if(sobject.get(position).getBody().equals("Shop") || sobject.get(position).getBody().startsWith("ShopList/")){
            		            			Intent i = new Intent(FolderDataActivity.this, BuyActivity.class);
            		            			i.putExtra("new", false);
            		            			i.putExtra("name", sobject.get(position).getName());
            		            			i.putExtra("body", sobject.get(position).getBody());
            		            			i.putExtra("color", sobject.get(position).getColor());
            		            			i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
	            		            	} else if(sobject.get(position).getBody().equals("Video") || sobject.get(position).getBody().startsWith("Video/")){
	            	            			Intent i = new Intent(FolderDataActivity.this, VideoActivity.class);
	            	            			i.putExtra("new", false);
	            	            			i.putExtra("name", sobject.get(position).getName());
	            	            			i.putExtra("body", sobject.get(position).getBody());
	            	            			i.putExtra("color", sobject.get(position).getColor());
	            	            			i.putExtra("date", sobject.get(position).getDate());
	            	            			startActivity(i);
	            	            		}  else {
            		            			Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
            		                		i.putExtra("new", false);
            		                		i.putExtra("name", sobject.get(position).getName());
            		                		i.putExtra("body", sobject.get(position).getBody());
            		                		i.putExtra("color", sobject.get(position).getColor());
            		                		i.putExtra("date", sobject.get(position).getDate());
            		                		startActivity(i);
            		            		}
            		            	} else {
            		            		showDialog(IDD_BAD_PASS);
            		            	}
            		            	 dialog.dismiss();
            		            }
            		        });
            		  
            		  dialog.show();
            	} else {
            		// Unlocked filtered items open directly with the same prefix routing.
            		if(sobject.get(position).getBody().equals("drawing") || sobject.get(position).getBody().startsWith("drawing/")){
            			Intent i = new Intent(FolderDataActivity.this, PictureActivity.class);
            			i.putExtra("new", false);
            			i.putExtra("name", sobject.get(position).getName());
            			i.putExtra("body", sobject.get(position).getBody());
            			i.putExtra("color", sobject.get(position).getColor());
            			i.putExtra("date", sobject.get(position).getDate());
                		startActivity(i);
            		} else if(sobject.get(position).getBody().equals("Camera") || sobject.get(position).getBody().startsWith("Camera/")){
            			Intent i = new Intent(FolderDataActivity.this, CameraActivity.class);
                		i.putExtra("new", false);
                		i.putExtra("name", sobject.get(position).getName());
                		i.putExtra("body", sobject.get(position).getBody());
                		i.putExtra("color", sobject.get(position).getColor());
                		i.putExtra("date", sobject.get(position).getDate());
                		startActivity(i);
            		} else if(sobject.get(position).getBody().equals("PhotoText") || sobject.get(position).getBody().startsWith("PhotoText/")){
            			Intent i = new Intent(FolderDataActivity.this, CameraTextActivity.class);
                		i.putExtra("new", false);
                		i.putExtra("name", sobject.get(position).getName());
                		i.putExtra("body", sobject.get(position).getBody());
                		i.putExtra("color", sobject.get(position).getColor());
                		i.putExtra("date", sobject.get(position).getDate());
                		startActivity(i);
            		} else if(sobject.get(position).getBody().equals("GalleryText") || sobject.get(position).getBody().startsWith("GalleryText/")){
            			Intent i = new Intent(FolderDataActivity.this, GalleryTextActivity.class);
                		i.putExtra("new", false);
                		i.putExtra("name", sobject.get(position).getName());
                		i.putExtra("body", sobject.get(position).getBody());
                		i.putExtra("color", sobject.get(position).getColor());
                		i.putExtra("date", sobject.get(position).getDate());
                		startActivity(i);
            		} else if(sobject.get(position).getBody().equals("Record") || sobject.get(position).getBody().startsWith("Record/")){
            			Intent i = new Intent(FolderDataActivity.this, RecordActivity.class);
                		i.putExtra("new", false);
                		i.putExtra("name", sobject.get(position).getName());
                		i.putExtra("body", sobject.get(position).getBody());
                		i.putExtra("color", sobject.get(position).getColor());
                		i.putExtra("date", sobject.get(position).getDate());
                		startActivity(i);
            		} else if(sobject.get(position).getBody().equals("Shop") || sobject.get(position).getBody().startsWith("ShopList/")){
                        Intent i = new Intent(FolderDataActivity.this, BuyActivity.class);
                        i.putExtra("new", false);
                		i.putExtra("name", sobject.get(position).getName());
                        i.putExtra("body", sobject.get(position).getBody());
                		i.putExtra("color", sobject.get(position).getColor());
                		i.putExtra("date", sobject.get(position).getDate());
                        startActivity(i);
                    } else if(sobject.get(position).getBody().equals("Video") || sobject.get(position).getBody().startsWith("Video/")){
    					Intent i = new Intent(FolderDataActivity.this, VideoActivity.class);
    					i.putExtra("new", false);
    					i.putExtra("name", sobject.get(position).getName());
    					i.putExtra("body", sobject.get(position).getBody());
    					i.putExtra("color", sobject.get(position).getColor());
    					i.putExtra("date", sobject.get(position).getDate());
    					startActivity(i);
    				} else {
    					Intent i = new Intent(FolderDataActivity.this, AddActivity.class);
    					i.putExtra("new", false);
    					i.putExtra("name", sobject.get(position).getName());
    					i.putExtra("body", sobject.get(position).getBody());
    					i.putExtra("color", sobject.get(position).getColor());
    					i.putExtra("date", sobject.get(position).getDate());
    					startActivity(i);
    				}
            		}
              }
	    });
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Items get ids 109 to 113, but onOptionsItemSelected matches them by title, so titles
        // must stay distinct.
        menu.add(0, 109, 0, getString(R.string.add));
        menu.add(0, 110, 0, getString(R.string.exportto));
        menu.add(0, 111, 0, getString(R.string.importto));
        menu.add(0, 112, 0, getString(R.string.sync));
        menu.add(0, 113, 0, getString(R.string.colorset));
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            final Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            
            // Comparing titles with the localized strings works because both come from the same
            // resources.
            if(item.getTitle().equals(getString(R.string.add)))
            {
            	Intent i = new Intent(this, AddActivity.class);
            	i.putExtra("new", true);
            	startActivity(i);
            }
            else if(item.getTitle().equals(getString(R.string.exportto)))
            {
            	// Export runs in saveTask, which shows its own spinner while writing.
            	new saveTask().execute(new String[0]);
            }
            else if(item.getTitle().equals(getString(R.string.importto))){
            	// Import runs in importTask, which replaces database rows and media files and then
            	// refreshes the list.
            	new importTask().execute(new String[0]);
            }
            else if(item.getTitle().equals(getString(R.string.sync))){
            	startActivity(new Intent(this, SyncActivity.class));
            }
            else if(item.getTitle().equals(getString(R.string.colorset))){
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            	// The picker opens on the stored colour, or the default when none has been saved.
            	final int oldColor = prefs.getInt("color", Color.parseColor("#FFFAEB"));
            	
            	AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, oldColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
        			@Override
        			public void onOk(AmbilWarnaDialog dialog, int color) {
        				// commit writes synchronously, so the value read back on the next call is
        				// already the new colour.
        				PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).edit().putInt("color", color).commit();
        				bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(FolderDataActivity.this).getInt("color", Color.parseColor("#FFFAEB")));
        			}
        			@Override
        			public void onCancel(AmbilWarnaDialog dialog) {
        				
        			}
        		});
        		dialog.show();
            	
            }
            return true;
     }
	
	/**
	 * Static entry point: stores the position for the context-menu action, then registers and
	 * opens the context menu for the view; ctx must be an Activity.
	 */
	public static void openMenu(Context ctx, View view, int itemPosition){
		remPos = itemPosition;
		((Activity)ctx).registerForContextMenu(view);
        ((Activity)ctx).openContextMenu(view);
	}
	
	/**
	 * Static refresh callable without an instance; it needs onCreate to have set dh, lv and ctx,
	 * and reloads the list reversed like onResume.
	 */
	public static void update(){
		object = dh.getFolderData(name); 
		// Reversing after every reload makes the newest database rows appear first, assuming the
		// helper returns oldest first.
		Collections.reverse(object);
        // During a search the previous matches stay on screen and are not filtered again against
        // the new data.
        if(isSearch){
        	arr = new FolderObjectArrayAdapter((Activity) ctx, sobject);
        } else {
            arr = new FolderObjectArrayAdapter((Activity) ctx, object);
        }
        lv.setAdapter(arr);
	}
	

	/**
	 * Banner view found in onCreate; onResume toggles its visibility.
	 */
	AdView mAdView;
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Premium users get the banner removed from layout with GONE; others see it again.
	    if (AdsManager.getInstance().isPremium(this)) {
        	mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }
	    // Reloads and reverses the list; positions used by the click listener for the full list
	    // index this reversed order, matching the adapter.
	    object = dh.getFolderData(name); 
	    Collections.reverse(object);
	    if(isSearch){
	        arr = new FolderObjectArrayAdapter(FolderDataActivity.this, sobject);
	    } else {
	        arr = new FolderObjectArrayAdapter(FolderDataActivity.this, object);
	    }
	    lv.setAdapter(arr); 
	}
	
	
}
