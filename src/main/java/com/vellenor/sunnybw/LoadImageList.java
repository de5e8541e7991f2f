/*
 * Fetches the wallpaper file names on a background thread by reading the server's listing one name
 * per line. On the UI thread it either shows an error toast or sorts the names and stores them in
 * ImageViewActivity's static list. The activity's arrow buttons step through that list.
 */
package com.vellenor.sunnybw;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadImageList extends AsyncTask<Void, Void, List<String>> {

	Context context;
	private String domain_name = "http://images.example/wallpapers";

	public LoadImageList(Context context) {
		this.context = context;
	}

	private List<String> GetList(){
		List<String> imglist = null;
		HttpURLConnection conn = null;
		BufferedReader rd = null;
		try{
			URL listUrl = new URL(domain_name + "/wallpaperHD/listimagefiles.php");
			conn = (HttpURLConnection)listUrl.openConnection();
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String temp;
			imglist = new ArrayList<String>();
			temp = rd.readLine();
			while(temp!=null)
			{
				// Skips the line equal to the listing script's own name, so it never becomes an
				// image entry.
				if(!temp.equals("listimagefiles.php"))
					imglist.add(temp);
				temp = rd.readLine();
			}	
			conn.disconnect();
			rd.close();
		}
		catch(Exception e){
			// the error toast is shown on the UI thread in onPostExecute
			imglist = null;
			if(conn != null)
				conn.disconnect();
			try{
				if(rd != null)
					rd.close();
			}
			catch(Exception e1){}
		}
		// Null means opening or reading failed, even partway through. An empty response gives an
		// empty list.
		return imglist;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		return GetList();
	}

	@Override
	protected void onPostExecute(List<String> imglist) {
		if(imglist == null){
			Toast.makeText(this.context, R.string.err_file_list, Toast.LENGTH_SHORT).show();
			return;
		}
		// Natural String order decides which file each index step reaches.
		Collections.sort(imglist); //sort list
		try{
			// The activity's left and right buttons do nothing until this field is set.
			ImageViewActivity.imagefiles = imglist;
			super.onPostExecute(null);
		}
		catch(Exception e){}
	}

}
