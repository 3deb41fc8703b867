/*
 * Shows one remote image and can save a copy of it to the device. onCreate reads the URL from the
 * intent and hands it to the shared ImageLoader for display. The download menu item starts
 * UploadImageNetworkRequest. Its doInBackground runs downloadImages on a worker thread, and that
 * method writes the path and imageName fields. onPostExecute then reads those same fields on the
 * UI thread to open the file, so it relies on downloadImages having run first.
 */
package com.cymeto.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.imageutil.SubsamplingScaleImageView;
import com.cymeto.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows the image named by the "imageUrl" extra and offers a menu action that saves it under
 * DCIM/Cymeto and then opens the saved file in an external image viewer.
 */
public class ImageDisplay extends ActionBarActivity {

	/**
	 * Zoomable view that ImageLoader fills from imageUrl; onCreate sets its scale type to
	 * FIT_CENTER before loading.
	 */
	SubsamplingScaleImageView displayImageVIew;

	/**
	 * imageUrl comes from the intent extra. imageName and path are written by downloadImages on
	 * the worker thread and read afterwards by onPostExecute to build the file URI.
	 */
	String imageUrl, imageName,path;
	ProgressBar progress;
	/**
	 * Set to this activity in onCreate; used to build the shared ImageLoader and to show the toast
	 * posted from the worker thread.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_previous_item);
		context = this;
		displayImageVIew = (SubsamplingScaleImageView) findViewById(R.id.imageView1);
		progress = (ProgressBar) findViewById(R.id.image_progress);
	
		displayImageVIew.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Without extras imageUrl stays null and the display call below is skipped.
		if (getIntent().getExtras() != null) {
			imageUrl = getIntent().getExtras().getString("imageUrl");
		}

		// The loader is created once on first use and kept in CymetoGlobal, so later screens
		// reuse the same instance.
		if (CymetoGlobal.imageLoader == null) {
			CymetoGlobal.imageLoader = new ImageLoader(context);
		}
		if(imageUrl!=null){
			CymetoGlobal.imageLoader.DisplayImage(imageUrl, displayImageVIew);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.dis_image, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the download item is handled here. Every other item, including the home/up button
		// enabled in onCreate, closes the activity and then goes to the superclass handling.
		boolean handled = true;

		switch (item.getItemId()) {

		case R.id.action_download: {
			
			 // The bar stays visible until onPostExecute hides it, whether the download worked or
			 // not.
			 progress.setVisibility(View.VISIBLE);
			 UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
			 // The task ignores this argument; doInBackground reads the activity's imageUrl field
			 // directly.
			 nr.execute(imageUrl);
			break;
		}
		default:
			finish();
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	/**
	 * Ends the activity directly rather than through the superclass back handling.
	 */
	public void onBackPressed() {
		
		finish();
		
		
	}
	
	
	   /**
	    * Runs downloadImages off the UI thread, then on the UI thread hides the progress bar and
	    * asks another app to view the saved file. doInBackground always returns an empty string,
	    * which onPostExecute does not use.
	    */
	   public class UploadImageNetworkRequest extends AsyncTask<String, Integer, String> {
		   
		   String optype="";
		   
		   public void SetOptype(String op){
			   this.optype=op;
			   System.out.println(op);
		   }
	   

	    @Override
	    protected String doInBackground(String... params) {

	        String sResponse = "";

	        try {

	        	// Exceptions escaping downloadImages are only printed, and onPostExecute still
	        	// runs afterwards.
	        	downloadImages(imageUrl);

	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        return sResponse;
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String responseString) 
	    {
	        progress.setVisibility(View.GONE); 
	        
	        
	        
	        Intent intent = new Intent();       
	        intent.setAction(android.content.Intent.ACTION_VIEW);      
	        intent.setDataAndType(Uri.parse("file://" + path+"/"+imageName), "image/*");
	        startActivity(intent);
	        
	       
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);

	     }
	}

	/**
	 * Saves the image at url into DCIM/Cymeto under a name taken from the URL, and skips the
	 * download when that file already exists. IO failures are printed rather than thrown, so the
	 * caller gets no signal of success or failure.
	 */
	private void downloadImages(String url) {
		try {
			URL imageUrl = new URL(url);
			 // Every occurrence of CymetoGlobal.IMAGE_URL is removed, so IMAGE_URL + "pic.jpg"
			 // becomes "pic.jpg". A URL without that base keeps its full text as the name.
			 imageName=url.replace(CymetoGlobal.IMAGE_URL, "");
			
			try {
				
				path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM"+File.separator+"Cymeto";

				File f = new File(path);

				// mkdirs also creates missing parent folders. A folder that cannot be made
				// surfaces later as an IOException when the file is created.
				if (!f.exists())
					f.mkdirs();

				File file = new File(f, imageName);
				// Keeps the file inside the Cymeto folder. A name containing "../" that leaves
				// the folder throws, and the catch below handles it.
				if (!file.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid image name: " + imageName);
				}
				
				
				if(!file.exists()){
				
				file.createNewFile();
				// A failed download removes the file it began, so a later try downloads again.
				try {

				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				// Connecting and each read wait at most 30000 ms (30 seconds), then throw an
				// IOException that the catch below handles by deleting the partial file.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream inputStream = conn.getInputStream();

				OutputStream fileOutput = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				// read returns -1 at end of stream, which ends the loop. Each pass writes only the
				// bytes actually read, so a short last chunk, such as 300 of 1024, is not padded.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);

				}
				
				// Asks the media scanner to index the Cymeto folder so gallery apps can list the
				// saved image.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(f));
				sendBroadcast(intent);

				fileOutput.close();
				} catch (IOException e) {
					file.delete();
					throw e;
				}

			}else{
				// runs on a background thread, so the toast is posted to the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Already Exist", Toast.LENGTH_SHORT).show();
					}
				});
			}

			} catch (IOException e) {
				// Covers the path check, file creation and download failures; they are printed and
				// the method returns normally.
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			// Thrown by new URL for text it cannot parse; imageName and path are then left unset.
			e.printStackTrace();
		}

	}

}
