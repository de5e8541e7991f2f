/*
 * Loads and shows one image off the UI thread. doInBackground returns the cached bitmap for
 * imagefile, or else downloads and decodes url and caches any decoded result. onPostExecute then
 * swaps the splash and progress views for the button bar and action bar before showing the bitmap.
 * The cache, views and listener belong to the caller and are shared across tasks, and since an
 * AsyncTask runs only once, each image needs a new GetImage.
 */
package com.vellenor.sunnybw;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one image: from the memory cache when it holds the name, else downloaded from the url and
 * cached. When it is done, the splash gives way to the button bar and the action bar.
 */
public class GetImage extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Told of every bitmap that is shown, so the caller can keep the last one.
	 */
	public interface ImageLoaderListener {
		void onImageDownloaded(Bitmap bmp);
	}

	private String url, imagefile;
	private ImageView imgv, iv_splash;
	/**
	 * The last shown bitmap, which stays on screen when the download fails.
	 */
	private Bitmap bmp;
	private LruCache<String, Bitmap> mMemoryCache;
	private View progressBar, buttonBar;
	private ImageLoaderListener listener;
	private Context context;
	private ActionBar actionBar;

	public GetImage(String url, String imagefile, ImageView imgv, Bitmap bmp, LruCache<String, Bitmap> mMemoryCache,
			View progressBar, ImageLoaderListener listener, Context context, ImageView iv_splash, ActionBar actionBar, View buttonBar){
		this.url = url;
		this.imagefile = imagefile;
		this.imgv = imgv;
		this.bmp = bmp;
		this.mMemoryCache = mMemoryCache;
		this.progressBar = progressBar;
		this.listener = listener;
		this.context = context;
		this.iv_splash = iv_splash;
		this.actionBar = actionBar;
		this.buttonBar = buttonBar;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A cache hit returns before any network use, so an image seen once still shows after the
		// server stops having it.
		Bitmap image = mMemoryCache.get(imagefile);
		if(image != null)
			return image;
		try{
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			InputStream input = conn.getInputStream();
			image = BitmapFactory.decodeStream(input);
			input.close();
			conn.disconnect();
			// A bitmap that fails to decode is not cached, so the next request for that name
			// downloads again.
			if(image != null)
				mMemoryCache.put(imagefile, image);
		}
		catch(Exception e){
			// the error toast is shown on the UI thread in onPostExecute
			image = null;
		}
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		// These steps run on success and failure alike, so even a failed first load removes the
		// splash and shows the bars.
		progressBar.setVisibility(View.GONE);
		iv_splash.setVisibility(View.GONE);
		buttonBar.setVisibility(View.VISIBLE);
		if(actionBar != null)
			actionBar.show();
		if(image == null){
			Toast.makeText(context, R.string.err_image, Toast.LENGTH_SHORT).show();
			// Falls back to the bitmap given at construction and does not call the listener, so
			// the caller's record of the last image stays unchanged.
			imgv.setImageBitmap(bmp);
			return;
		}
		imgv.setImageBitmap(image);
		listener.onImageDownloaded(image);
	}

}
