/*
 * Fetches the full-size image named imagefile on a worker thread and streams it straight into
 * WallpaperManager. On the UI thread it then toasts success or failure and dismisses the progress
 * dialog it was given. Any exception while opening, reading or setting becomes false once the
 * stream is closed.
 */
package com.vellenor.sunnybw;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the full-size image and sets it as the wallpaper. The dialog is dismissed when done
 * and a toast tells whether it worked.
 */
public class SetWallpaperTask extends AsyncTask<Void, Void, Boolean>{

	private String imagefile;
	private Context context;
	ProgressDialog pDialog;
	private String domain_name = "http://images.example/wallpapers";

	public SetWallpaperTask(Context context, String imagefile, ProgressDialog pDialog){
		this.imagefile = imagefile;
		this.context = context;
		this.pDialog = pDialog;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		InputStream input = null;
		try {
			// The name is appended unchanged, e.g. sunnybw0001.jpg gives domain_name +
			// "/wallpaperHD_full/sunnybw0001.jpg".
			input = new URL(domain_name + "/wallpaperHD_full/" + imagefile).openStream();
			WallpaperManager.getInstance(context).setStream(input);
			input.close();
			return true;
		} catch (Exception e) {
			try {
				if(input != null)
					input.close();
			} catch (Exception e1) {}
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// doInBackground returns only true or false, so this unboxing never meets null.
		Toast.makeText(context, result ? R.string.wall_set : R.string.err_wall, Toast.LENGTH_SHORT).show();
		pDialog.dismiss();
		super.onPostExecute(null);
	}

}
