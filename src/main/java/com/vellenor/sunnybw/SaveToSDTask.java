package com.vellenor.sunnybw;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the full-size image into a sunnybw folder on external storage under the same name. It
 * reports percentage progress to pDialog and stops when ImageViewActivity.stopDwnld is set.
 */
public class SaveToSDTask extends AsyncTask<Void, String, String>{

	private String imagefile;
	private Context context;
	/**
	 * Set on any exception or a rejected name, and read on the UI thread in onPostExecute.
	 */
	private boolean err = false;
	ProgressDialog pDialog;
	private String domain_name = "http://images.example/wallpapers";

	public SaveToSDTask(Context context, String imagefile, ProgressDialog pDialog){
		this.imagefile = imagefile;
		this.context = context;
		this.pDialog = pDialog;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		getRawBitmap();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// An error toast takes precedence, and a cancelled save shows no toast. The dialog is
		// reset and dismissed in every case.
		if(err)
			Toast.makeText(context, R.string.err_saved, Toast.LENGTH_SHORT).show();		
		else if(!ImageViewActivity.stopDwnld)
			Toast.makeText(context, context.getString(R.string.saved) + " /sunnybw", Toast.LENGTH_SHORT).show();
		pDialog.setProgress(0); //Reset progress dialog
		pDialog.dismiss();
		super.onPostExecute(null);
	}

	private void getRawBitmap(){

		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		File outFile = null;
		try {
			//Opening a URL Connection to the location of the target image
			URL url = new URL(domain_name + "/wallpaperHD_full/" + imagefile);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			int lenghtOfFile = connection.getContentLength();

			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "sunnybw");
			file.mkdirs();

			outFile = new File(file, this.imagefile);
			// Rejects a name that resolves outside the sunnybw folder, such as "../x.jpg", by
			// comparing canonical paths. The separator is appended so that a sibling like
			// "sunnybw2" does not match.
			if (!outFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
				connection.disconnect();
				err = true;
				return;
			}
			
			//Open a buffered input stream to get the image data
			input = new BufferedInputStream(url.openStream(), 8192);

			//Open a stream to write the image to the external storage device
			output = new FileOutputStream(outFile);
			
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				 if(ImageViewActivity.stopDwnld)
					 break;
				total += count;
				// Multiplied as a long so large files do not overflow before dividing. For
				// example, 524288 of 2097152 bytes gives 25. A length the server does not send (-1)
				// gives no progress.
				if(lenghtOfFile > 0)
					publishProgress(""+(int)((total*100)/lenghtOfFile));
				output.write(data, 0, count);
			}
			connection.disconnect();
			output.flush();
			output.close();
			input.close();
			
			//in case the user cancels an ongoing saving process, remove the partial file
			if(ImageViewActivity.stopDwnld && total!=lenghtOfFile){
				outFile.delete();
			}

		} catch (Exception e) {
			err = true;
			// closes what the failed copy left open and removes its partial file
			if(connection != null)
				connection.disconnect();
			try {
				if(output != null)
					output.close();
				if(input != null)
					input.close();
			} catch (Exception e1) {}
			if(output != null)
				outFile.delete();
		}
	}
	
	@Override
    protected void onProgressUpdate(String... progress) {
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

}
