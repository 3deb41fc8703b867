/*
 * Shows a profile screen with a stored name, an avatar and five swipeable tabs, and lets a user
 * whose IS_SOCIAL_LOGIN preference is "N" replace the avatar from the camera or the gallery. A tap
 * on the avatar opens a dialog that starts either the camera (request code 100, writing to
 * <userId>.png on external storage) or the gallery picker. onActivityResult decodes a downsampled
 * bitmap, shows it, compresses it as PNG into the shared bos field and calls uploadImage. An
 * AsyncTask posts those bytes, a delayed runnable shows a progress dialog only for slow uploads,
 * and a success response stores the new avatar URL in preferences.
 */
package com.cymeto.aboutme;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AboutMeActivity extends FragmentActivity implements OnClickListener {

	/**
	 * context is set to this in onCreate and used by every helper below; interstitial is created
	 * in advertisement and shown from its own load callback.
	 */
	Context context; private InterstitialAd interstitial;
	/**
	 * Tab titles; the number of entries sets getCount, so each index here must have a matching
	 * case in getItem.
	 */
	private static final String[] CONTENT = new String[] { "SKILLSET", "WORK","EDUCATION","CONTACT","ACTIVITIES"};
	private ImageView profileImage;
	private TextView profileName;
	Boolean calledfromupload=false;
	/**
	 * Overwritten by each camera launch and by each result handler, so it only reflects the most
	 * recent image.
	 */
	Uri outputFileUri=null;
	/**
	 * PNG bytes of the last chosen image; the upload task reads this field, so it must be filled
	 * before uploadImage runs.
	 */
	ByteArrayOutputStream bos=null;
	/**
	 * Request code for gallery picks; onActivityResult treats every code other than 100 as a
	 * gallery result, so this value must stay different from 100.
	 */
	int GALLERY_PICTURE=1;
	/**
	 * Holds the camera result; the gallery branch uses a local variable of the same name instead.
	 */
	Bitmap bit=null;
	/**
	 * Created with the activity on the main thread, so progressRunnable posted here runs on the
	 * main thread where the dialog can be shown.
	 */
	private Handler handler = new Handler();
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        // The layout must be set before any findViewById call below, or those lookups return
	        // null.
	        setContentView(R.layout.simple_tabs);
	        profileImage=(ImageView)findViewById(R.id.imageView);
	        profileName=(TextView)findViewById(R.id.textView1);
		   context=this;
			// advertisement builds the interstitial from context, so context has to be assigned
			// first.
			advertisement();
		   
		   // The loader is shared through CymetoGlobal and is created only once.
		   if(CymetoGlobal.imageLoader==null)
			   CymetoGlobal.imageLoader = new ImageLoader(context); 
		   profileImage.setOnClickListener(this);
		   // Name and avatar come from stored preferences; AVTAR is the URL saved by
		   // handle_uploadimage after a successful upload, so a new avatar is loaded from the
		   // server on later visits.
		   if(StoredValue.getMyStringPref(context, StoredValue.NAME)!=null)
			   profileName.setText(StoredValue.getMyStringPref(context, StoredValue.NAME));
		   if(StoredValue.getMyStringPref(context, StoredValue.AVTAR)!=null){
			   CymetoGlobal.imageLoader.DisplayImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR),  profileImage);
		   }
		   
		   // The indicator is bound only after the pager has its adapter, so it can take the tab
		   // count and titles from it.
		   FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
	 
	        ViewPager pager = (ViewPager)findViewById(R.id.pager);
	        pager.setAdapter(adapter);
	 
	        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
	        indicator.setViewPager(pager);
	}
	    
	 //Advertisement
private void advertisement(){
		
		// Create the interstitial.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        adView.loadAd(adRequest);
        // One request object serves both the banner and the interstitial.
        interstitial.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below:
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}
	protected void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	 
	 
	    
	 @Override
		public void onBackPressed() {
			finish();
			super.onBackPressed();
		}

	 @Override
		protected void onDestroy() {
			// A pending progress dialog must not be shown on a finished screen.
			handler.removeCallbacks(progressRunnable);
			super.onDestroy();
		}
	    class GoogleMusicAdapter extends FragmentPagerAdapter {
	        public GoogleMusicAdapter(FragmentManager fm) {
	            super(fm);
	        }
	 
	        @Override
	        public Fragment getItem(int position) {
	             
	        	// getCount returns 5, so the pager asks only for positions 0 to 4, and each of
	        	// those has a case; any other position would return null.
	        	Fragment fragment = null;
	            // create fragment object
                switch(position){
                case 0:
                    fragment = new SkillInfo();
                    break;
                case 1:
                    fragment = new WorkInfo();
                    break;
                case 2:
                    fragment = new EducationInfo();
                    break;
                case 3:
                    fragment = new ContactInfo();
                    break;
                case 4:
               fragment = new RecentInfo();
                break;
                }
	             
	           return fragment;
	           }
	        
	        @Override
	        public CharSequence getPageTitle(int position) {
	            // The modulo keeps the index in range; for example position 7 gives 7 % 5 = 2 and
	            // the title "EDUCATION". The titles are already upper case, so toUpperCase leaves
	            // them unchanged.
	            return CONTENT[position % CONTENT.length].toUpperCase();
	        }
	 
	        @Override
	        public int getCount() {
	            return CONTENT.length;
	        }
	    }
	

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.imageView:
		// Only users whose stored IS_SOCIAL_LOGIN value is "N" get the upload dialog; for anyone
		// else the tap does nothing.
		if(StoredValue.getMyStringPref(context,StoredValue.IS_SOCIAL_LOGIN).equals("N") )  {
			uploadImageDialog(profileImage);
		}
		break;

	default:
		break;
	}
}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes only from the camera button in uploadImageDialog; any other code is
        // handled as a gallery pick.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

				// Rebuilds the same path the camera button passed as EXTRA_OUTPUT, since the
				// camera wrote the photo there.
				final File file = new File(
						android.os.Environment
								.getExternalStorageDirectory(),
								StoredValue.getMyStringPref(context,StoredValue.USERID)
								+ ".png");

				outputFileUri = Uri.fromFile(file);
				ContentResolver cr = context.getContentResolver();
				InputStream in = null;
				// If the file cannot be opened the stream stays null and the whole result is
				// ignored.
				try {
					in = cr.openInputStream(outputFileUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (in != null) {

					BitmapFactory.Options bounds = new BitmapFactory.Options();

					// With a returned URI, anything whose text contains "video" is rejected;
					// otherwise rotation comes from the media store orientation column, and the
					// target is 100 by 150 dp.
					if (data != null && data.getData() != null) {
						if (data.getData().toString().contains("video")) {
							CymetoGlobal.displayMessage(
									"Not supported", context);
							return;
						}

						bit = decodeSampledBitmapFromFile(file,
								getDimension(100), getDimension(150));
						bit = getRoatatedData(
								rotationForImage(context, data.getData()),
								bit);
					} else {
						// Without a returned URI, rotation comes from the EXIF orientation tag of
						// the saved file and stays 0 if reading it fails; the target is 150 by 100
						// dp.
						int rotation = 0;
						try {
							rotation = (int) exifOrientationToDegrees(new ExifInterface(
									Environment
											.getExternalStorageDirectory()
											+ "/" + StoredValue.getMyStringPref(context,StoredValue.USERID)
											+ ".png")
									.getAttributeInt(
											ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL));
						} catch (Exception e) {
							e.printStackTrace();
						}

						bit = decodeSampledBitmapFromFile(file,
								getDimension(150), getDimension(100));
						bit = getRoatatedData(rotation, bit);
					}

					bos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 99 does not change the output.
					bit.compress(CompressFormat.PNG, 99, bos);
					
				
					profileImage
					.setImageBitmap(bit);
					// uploadImage reads bos, which is why bos is assigned just before this call.
					uploadImage();
				}
			}
        }
        else {
			// Gallery branch: the file path comes from the media store DATA column and falls back
			// to the raw URI path when that lookup yields nothing.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImageUri = data.getData();
					String filemanagerstring = selectedImageUri.getPath();
					String selectedImagePath = getImagePath(selectedImageUri);
					String path = null;
					if (selectedImagePath != null)
						path = selectedImagePath;
					else
						path = filemanagerstring;

					final File file = new File(path);
					outputFileUri = Uri.fromFile(file);
					ContentResolver cr = context.getContentResolver();
					InputStream in = null;
					try {
						in = cr.openInputStream(outputFileUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (in != null) {
						Bitmap bit = null;
						BitmapFactory.Options bounds = new BitmapFactory.Options();

						// Unlike the camera branch, no rotation is applied to gallery images.
						if (data != null && data.getData() != null) {
							if (data.getData().toString().contains("video")) {
								CymetoGlobal.displayMessage(
										"Not supported", context);
								return;
							}

							bit = decodeSampledBitmapFromFile(file,
									getDimension(100), getDimension(150));
						} else {
							try {
								ExifInterface ex=new ExifInterface(
										Environment
												.getExternalStorageDirectory()
												+ "/" + StoredValue.getMyStringPref(context,StoredValue.USERID)
												+ ".png");
							} catch (Exception e) {
								e.printStackTrace();
							}

							bit = decodeSampledBitmapFromFile(file,
									getDimension(150), getDimension(100));
						}

						bos = new ByteArrayOutputStream();
						bit.compress(CompressFormat.PNG, 99, bos);
						
						profileImage.setImageBitmap(bit);
						uploadImage();
					}
				}

			}

		}

    }
	/**
	 * Converts dp to pixels with the screen density; on a density of 2.0, 100 dp becomes 200 px.
	 */
	public float getDimension(int dimension) {
		Resources resources = context.getResources();
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dimension,
				resources.getDisplayMetrics());
	}
	/**
	 * Two passes: the first, with inJustDecodeBounds, reads only the image size into options and
	 * yields no bitmap; the second decodes at the computed sample size. A missing file gives null.
	 */
	public Bitmap decodeSampledBitmapFromFile(File file, float reqWidth,
			float reqHeight) {

		Bitmap bitmap = null;

		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null,
					options);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;

	}
	/**
	 * Takes the ratio on the shorter side, then raises it until the decoded pixel count is at most
	 * twice the requested area. Example: a 3000x4000 image with a 200x300 px request gives
	 * round(3000/200) = 15; 12,000,000 / 225 = 53,333, under the cap 200*300*2 = 120,000, so 15 is
	 * returned. An image that already fits in both directions gives 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			float reqWidth, float reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width <= height) {
				inSampleSize = Math.round(width / reqWidth);
			} else {
				inSampleSize = Math.round(height / reqHeight);
			}
			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
	/**
	 * For content URIs, returns the orientation column of the first row the media store returns;
	 * other schemes and empty results give 0.
	 */
	private int rotationForImage(Context context, Uri uri) {
		int rotation;
		if (uri.getScheme().equals("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.TITLE };
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
			if (c.moveToNext()) {
				rotation = c.getInt(0);
				return rotation;
			}
			return 0;

		}
		return 0;
	}

	/**
	 * 0 keeps the bitmap as it is; 90, 180 and 270 rotate it. Any other value returns null, and
	 * the caller then calls compress on that result.
	 */
	public Bitmap getRoatatedData(int rotation, Bitmap bitmap) {
		Matrix m = new Matrix();
		
		switch (rotation) {
		case 0:
			break;

		case 90:
			m.postRotate(90);
			// With a 90 or 270 degree turn the new bitmap has width and height swapped; the true
			// flag turns on filtering while transforming.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m,
					true);
			break;

		case 180:
			m.postRotate(180);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m,
					true);
			break;

		case 270:
			m.postRotate(270);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m,
					true);
			break;

		default:
			bitmap = null;
			break;
		}
		return bitmap;

	}
	/**
	 * Maps the three rotation codes to degrees; every other orientation value, flips included,
	 * maps to 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
	/**
	 * managedQuery ties the cursor to the activity's lifecycle. The path is read from the first
	 * row's DATA column, and a null cursor or null value falls back to uri.getPath().
	 */
	public String getImagePath(Uri uri) {
		String selectedImagePath;
		// query the media store for the file path
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		} else {
			selectedImagePath = null;
		}

		if (selectedImagePath == null) {
			// fall back to the path of the URI
			selectedImagePath = uri.getPath();
		}
		return selectedImagePath;
	}
	

	public void uploadImage()
	{
		try {


			// The endpoint is built from the shared base URL in CymetoGlobal; any exception here
			// is only printed.
			String url = CymetoGlobal.URL + "imageUpload.jsp";
		
			// The progress dialog appears only if the upload is still running after
			// CymetoGlobal.pddelay. onPostExecute cancels this callback and dismisses the
			// dialog, so fast uploads never show it.
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
					UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
					// onPostExecute hands the response to handle_uploadimage only when this type
					// is "imageUpload".
					nr.SetOptype("imageUpload");
					nr.execute(url);
				
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadImageDialog(ImageView profileImage) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_image_upload_dialog);

		ImageView cameraImage = (ImageView) dialog
				.findViewById(R.id.camera_upload);
		ImageView gallaryImage = (ImageView) dialog
				.findViewById(R.id.gallary_upload);

		cameraImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// This path must match the one rebuilt in the camera branch of onActivityResult,
				// since the photo is read back from it.
				final File file = new File(
						android.os.Environment
								.getExternalStorageDirectory(),
								StoredValue.getMyStringPref(context,StoredValue.USERID)
								+ ".png");
				outputFileUri = Uri.fromFile(file);

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						outputFileUri);
				// Request code 100 routes the result to the camera branch of onActivityResult.
				startActivityForResult(intent, 100);
				dialog.dismiss();

			}
		});
		gallaryImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent pictureActionIntent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pictureActionIntent.setType("image/*");
				pictureActionIntent.putExtra("return-data", true);
				// GALLERY_PICTURE (1) routes the result to the gallery branch.
				startActivityForResult(pictureActionIntent,GALLERY_PICTURE);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * doInBackground runs off the main thread; onPostExecute runs on the main thread, where it can
	 * touch dialogs and preferences.
	 */
	public class UploadImageNetworkRequest extends
			AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
			System.out.println(optype);
		}

		/**
		 * Writes the bytes in bos to <userId>01.png, then streams that file as a chunked body. The
		 * headers carry the file name <userId>.png, the user id, a flag and a token from
		 * CymetoGlobal.encryptService. Any failure returns "", which handle_uploadimage cannot
		 * parse.
		 */
		protected String doInBackground(String... urls) {
			String url = urls[0];
			String sResponse = "";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				File localFile = new File(
						android.os.Environment
								.getExternalStorageDirectory(),
								StoredValue.getMyStringPref(context,StoredValue.USERID) + "01.png");
				FileOutputStream fileOutputStream = new FileOutputStream(localFile);
				fileOutputStream.write(bos.toByteArray());

				FileEntity fentity = new FileEntity(localFile,
						"binary/octet-stream");

				fentity.setChunked(true);
				httpPost.addHeader("FILENAME_STR", StoredValue.getMyStringPref(context,StoredValue.USERID) + ".png");
				httpPost.addHeader("userId", StoredValue.getMyStringPref(context,StoredValue.USERID));
				httpPost.addHeader("flag", "1");
				httpPost.addHeader("authToken", CymetoGlobal.encryptService("imageUpload"));
				httpPost.setEntity(fentity);

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				// The whole response body is buffered and turned into a string with the platform's
				// default charset.
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);

			} catch (Exception e) {

				e.printStackTrace();
			}

			return (sResponse);
		}

		protected void onPostExecute(String result) {
			// Removing the callback first means a dialog that has not appeared yet never will; one
			// already shown is dismissed next.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {

				CymetoGlobal.pd.dismiss();
			}
			super.onPostExecute(result);

			if (optype.equals("imageUpload")) {

				handle_uploadimage(result);

			} 

		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}
	}
	
	/**
	 * Replaces every "aaaaaaaaaa" marker with a double quote and parses the result as JSON. Status
	 * "0" stores imgUrl as AVTAR, which onCreate displays on later visits, while the view already
	 * shows the local bitmap. Any other status shows "Try again", and a parse failure is only
	 * printed.
	 */
	public void handle_uploadimage(String tresult) {
		try {

			String result = tresult.replace("aaaaaaaaaa", "\"");

			JSONObject jres = new JSONObject(result);
			if (jres.getString("status").equals("0")) {
				String imgUrl=jres.getString("imgUrl");
				
				StoredValue.setMyStringPref(context, StoredValue.AVTAR, imgUrl);
		
			} else {
				CymetoGlobal.displayMessage("Try again",context);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	 /**
	  * Any dialog already held in the shared CymetoGlobal.pd is dismissed before it is replaced,
	  * so only one stays on screen.
	  */
	 Runnable progressRunnable = new Runnable() {
	        // Runs on the main thread through handler. The dialog is cancelable, so the user can
	        // close it while the upload goes on.
	        public void run() {
	         
	        	if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();
				}
		    	CymetoGlobal.pd = ProgressDialog.show(AboutMeActivity.this, null,
		    			"Waiting for server...");
		    	CymetoGlobal.pd.setCancelable(true);

	        }
	    };

}
