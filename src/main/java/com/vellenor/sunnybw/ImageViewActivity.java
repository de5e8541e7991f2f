package com.vellenor.sunnybw;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;

import java.util.List;

/**
 * Shows one wallpaper at a time from the server list. The arrows step through the list and wrap
 * around at either end. Saving and setting the wallpaper run as background tasks, each behind its
 * own progress dialog.
 */
public class ImageViewActivity extends Activity{

	/**
	 * Position in imagefiles of the image on screen. It stays 0 while the first image is loaded by
	 * its fixed name rather than from the list.
	 */
	Integer index = 0;
	private String domain_name = "http://images.example/wallpapers";
	private ImageView imgv;
	/**
	 * Static, so the last downloaded bitmap outlives this activity instance and is handed to every
	 * new GetImage.
	 */
	private static Bitmap bmp;
	private ImageButton right_button, left_button, save_button, set_wall;
	public LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Set by LoadImageList when the list arrives, and null until then. The arrow handlers do
	 * nothing while it is null.
	 */
	public static List<String> imagefiles;
	private String filename;
	private GetImage mDownloader;
	private ProgressDialog pDialog, pDialog_wall;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int progress_save = 1, progress_wall = 2;
	/**
	 * Shared cancel flag read by the SaveToSDTask copy loop. It is reset to false before every
	 * save or wallpaper task, so an earlier cancel does not stop the new one.
	 */
	public static boolean stopDwnld = false;
	ImageView iv_splash;
	ActionBar actionBar;
	View buttonBar;
	View progBar;

	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		
		StartAppAd.init(ImageViewActivity.this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		imgv = findViewById(R.id.image_disp);
		initListeners();
		initMemCache(); //Initialize the bitmap cache
		getImageList();
		// onStart runs after onCreate and loads this name, so it must be set here; the file list
		// may not have arrived yet.
		filename = "sunnybw0001.jpg";
		createSplash();
	}
	
	/**
	 * Hides the button bar, the progress bar and the action bar while the splash image is shown.
	 * These views are then passed to GetImage together with iv_splash.
	 */
	@SuppressLint("NewApi")
	public void createSplash(){
		iv_splash = findViewById(R.id.iv_splash);
		buttonBar = findViewById(R.id.button_bar);
		buttonBar.setVisibility(View.GONE);
		progBar = findViewById(R.id.progress_bar);
		progBar.setVisibility(View.GONE);
		// getActionBar exists from API 11 on, so on older versions actionBar stays null and is
		// passed on as null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			actionBar = getActionBar();
			if(actionBar != null)
				actionBar.hide();
		}
		}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the current image is downloaded again
		// each time. Without a connection only a toast is shown.
		if(connAvailable())
			loadImage(filename);
		else
			Toast.makeText(getApplicationContext(), " :( Network Error ! Find a working data connection", Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		startAppAd.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		startAppAd.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	public void getImageList(){
		//call AsyncTask to perform network operation on separate thread
		LoadImageList loadimagelist = new LoadImageList(ImageViewActivity.this);
		loadimagelist.execute();
	}

	public void loadImage(String imagefile){
		// Each call starts a new GetImage, and mDownloader only refers to the latest one.
		mDownloader = new GetImage(domain_name + "/wallpaperHD/" + imagefile, imagefile, imgv, bmp, mMemoryCache, findViewById(R.id.progress_bar), new GetImage.ImageLoaderListener() {
			@Override
			public void onImageDownloaded(Bitmap bmp) {
				// Kept in the static field so the next GetImage receives the last shown bitmap.
				ImageViewActivity.bmp = bmp;
			}
		}, ImageViewActivity.this, iv_splash, actionBar, buttonBar);
		mDownloader.execute();
		
	}
	
		
	/** Displaying the Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Setting actions according to the Menu choice */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The three handled items consume the event; any other item goes to the superclass.
		switch(item.getItemId()){
		case R.id.biography: disclaimer_activity();
		return true;
		case R.id.more_apps: callDialog_more();
		return true;
		case R.id.contact: send_mail();
		return true;
		default: return super.onOptionsItemSelected(item);
		}
	}

	//Initialize the bitmap cache
	protected void initMemCache(){
		//Get max available VM memory, exceeding this amount will throw an OutOfMemory exception
		//Stored in kilobytes, as an int
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		//Use 1/8th of the available memory for this memory cache
		final int cacheSize = maxMemory / 8;

		// With a 64 MB heap, maxMemory is 65536 KB, which gives an 8192 KB cache.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){

			@Override
			protected int sizeOf(final String key, final Bitmap bitmap){

				//The cache size will be measured in kb rather than number of items
				// A 1080x1920 ARGB_8888 bitmap has 4320-byte rows, so 4320 * 1920 / 1024 = 8100
				// KB, almost all of that cache. Integer division counts a bitmap under 1 KB as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}


	private void initListeners(){
		right_button = findViewById(R.id.right_button);
		right_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				right_btn_click();
			}
		});
		left_button = findViewById(R.id.left_button);
		left_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				left_btn_click();				
			}
		});
		save_button = findViewById(R.id.save_button);
		save_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(ExtMemAvailable())
					saveImageToSD();				
			}
		});
		set_wall = findViewById(R.id.set_wall);
		set_wall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setWallpaper();
			}
		});
	}

	//What happens when you click the right button
	public void right_btn_click(){
		if(imagefiles!=null){

			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

			//what to do when the index goes out of bounds
			if((index+1)==imagefiles.size())
				index = 0;
			else
				index++;

			// With 5 files, index 4 wraps to 0 here, and in left_btn_click index 0 wraps to 4.
			filename = imagefiles.get(index);
			loadImage(filename);
		}
	}

	//What happens when you click the left button
	public void left_btn_click(){
		if(imagefiles!=null){

			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

			//what to do when the index goes out of bounds
			if(index==0)
				index = imagefiles.size()-1;
			else
				index--;

			filename = imagefiles.get(index);
			loadImage(filename);
		}
	}

	//Saving the image into external storage in background
	@SuppressLint("NewApi")
	private void saveImageToSD(){
		Toast.makeText(this, R.string.saving, Toast.LENGTH_SHORT).show();
		// Cleared so that a cancel from an earlier save does not abort this one.
		stopDwnld = false;
		// showDialog must run first, since onCreateDialog is what assigns pDialog. onCreateDialog
		// is called only the first time for an id, and later calls reuse the same dialog.
		showDialog(progress_save);
		SaveToSDTask savetosd = new SaveToSDTask(this, filename, pDialog);
		savetosd.execute();
	}

	//Setting the current image as the wallpaper in background
	public void setWallpaper(){
		Toast.makeText(this, R.string.setting_wall, Toast.LENGTH_SHORT).show();
		// Same order as saving: clear the flag, then let showDialog create pDialog_wall before it
		// is passed on.
		stopDwnld = false;
		showDialog(progress_wall);
		SetWallpaperTask orgImage = new SetWallpaperTask(this, filename, pDialog_wall);
		orgImage.execute();
	}

	/** Creating the Dialog for the option menu */
	public void callDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_rate)
		.setPositiveButton(R.string.choice_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				callStore_wall();
			}})
			.setNegativeButton(R.string.choice_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.setTitle(R.string.dialog_title);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/** Opening this app's Play Store page */
	public void callStore_wall()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("https://play.google.com/store/apps/details?id=com.vellenor.sunnybw"));
		startActivity(intent);
	}


	/** Creating the Dialog for the More Apps option menu */
	public void callDialog_more()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_more)
		.setPositiveButton(R.string.choice_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				callStore_andro();
			}})
			.setNegativeButton(R.string.choice_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.setTitle(R.string.more_apps);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/** Opening the developer's Play Store page */
	public void callStore_andro()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("https://play.google.com/store/apps/developer?id=Example.Developer"));
		startActivity(intent);
	}


	public void send_mail(){
		Intent i = new Intent(Intent.ACTION_SEND);
		String[] mailto = { "feedback@mail.example" };
		i.putExtra(Intent.EXTRA_EMAIL, mailto);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_feedback));
		i.setType("text/html");
		startActivity(Intent.createChooser(i, "Send mail"));
	}

	public void disclaimer_activity(){
		Intent myIntent = new Intent(this, BiographyActivity.class);
		startActivity(myIntent);
	}	

	//returns if the network is available or not
	public boolean connAvailable(){
		ConnectivityManager conntivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conntivityManager != null) {
			// Any single network in the CONNECTED state is enough to return true.
			NetworkInfo[] netInfo = conntivityManager.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	//checks if the external storage device is mounted on the system
	public boolean ExtMemAvailable(){
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			//don't have access to write to the memory
		} 
		else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		// A read-only mount also returns false and shows this toast.
		if(!mExternalStorageAvailable)
			Toast.makeText(this, R.string.ext_storage_miss, Toast.LENGTH_SHORT).show();

		return  mExternalStorageAvailable;
	}

	protected Dialog onCreateDialog(int id) {
		String title_str;
		switch (id) {
		case progress_save: 
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				pDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			else
				pDialog = new ProgressDialog(this);
			title_str = getString(R.string.saving);
			pDialog.setMessage(title_str);
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			// The dialog cannot be dismissed by back or outside touches, so this button is the
			// only way out. It sets the shared flag, which makes SaveToSDTask stop copying and
			// delete the partial file.
			pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopDwnld = true;
					pDialog.setProgress(0);
					dialog.dismiss();
				}
			});
			pDialog.show();
			return pDialog;

		case progress_wall:
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				pDialog_wall = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			else
				pDialog_wall = new ProgressDialog(this);
			title_str = getString(R.string.setting_wall);
			pDialog_wall.setMessage(title_str);
			// Indeterminate, so no percentage is shown. Hide only dismisses the dialog and leaves
			// stopDwnld untouched.
			pDialog_wall.setIndeterminate(true);
			pDialog_wall.setMax(100);
			pDialog_wall.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog_wall.setCancelable(false);
			pDialog_wall.setButton(ProgressDialog.BUTTON_NEGATIVE, "Hide", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			pDialog_wall.show();
			return pDialog_wall;

		default:
			return null;
		}
	}

}
