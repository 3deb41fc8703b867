/*
 * Lets the user edit an existing question's subject and description and optionally attach one
 * picture from the camera or gallery. onCreate fills the fields from CymetoGlobal.askQesList at
 * the intent's position, the OK menu item validates and runs NetworkHandler, and its reply goes to
 * handle_question_update. onActivityResult decodes the chosen picture into bos and sets
 * isattachment, and a successful update then calls uploadImage, whose task posts bos and hands the
 * reply to handle_uploadimage. The fields question, descritption and questionId are written on the
 * UI thread and read as request headers by the background tasks, and both tasks share the progress
 * views.
 */
package com.cymeto.post;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Edits the entry at position in CymetoGlobal.askQesList. The local entry changes only after the
 * server reports status "0". Then a broadcast is sent and the screen closes, once an attached
 * picture is uploaded.
 */
public class UpdateQuestionActivity extends ActionBarActivity implements OnClickListener
{
	
	/**
	 * Set in onActivityResult when a camera or gallery result comes back with RESULT_OK; after a
	 * successful update it chooses between an image upload and an immediate finish.
	 */
	private boolean isattachment;
	private Context context = this;
	private EditText descEdit,questionEdit;
	private LinearLayout lnrImages;
	private TextView addTag;
	/**
	 * Captured from the fields in updateQuestionRequest, sent as headers by NetworkHandler and
	 * copied into the list entry on success, so the entry gets exactly what was sent, not later
	 * edits.
	 */
	private String question,descritption;
	private ProgressBar progress;
	private Button questPostBtn;
	private Boolean calledfromupload = false;
	/**
	 * Taken from the list entry in onCreate and sent as a header by both tasks.
	 */
	private String questionId;
	private Uri outputFileUri = null;
	/**
	 * PNG bytes of the latest chosen picture, filled in onActivityResult and written to a file by
	 * UploadImageNetworkRequest.
	 */
	private ByteArrayOutputStream bos = null;
	/**
	 * The camera uses the literal request code 100, and onActivityResult treats every other code
	 * as a gallery result.
	 */
	private int GALLERY_PICTURE = 1;
	private ImageView uploadImageDisplay;
	/**
	 * Stays 0 when the intent has no "position" extra, so entry 0 is then edited.
	 */
	private int position;
	/**
	 * Holds the camera bitmap; the gallery branch uses a local variable of the same name.
	 */
	private Bitmap bit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_previous_item);
		getSupportActionBar().setTitle("Update Your Question");
		setContentView(R.layout.ask_question1);

		questionEdit = (EditText) findViewById(R.id.question_edit_text);
		descEdit = (EditText) findViewById(R.id.description_edit_text);
		addTag = (TextView) findViewById(R.id.add_tag_textview);
		addTag.setVisibility(View.GONE);
		
		lnrImages = (LinearLayout)findViewById(R.id.lnrImages);
		progress = (ProgressBar) findViewById(R.id.ques_progressBar);
		
		// The extra is a String parsed with Integer.parseInt, so a non-numeric value throws out of
		// onCreate. The list must have an entry at position, or the get calls below throw.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getString("position")!=null) {
			position=Integer.parseInt(getIntent().getExtras().getString("position"));
		}
		
		if (CymetoGlobal.askQesList.get(position).getSubject()!=null) {
			questionEdit.setText(CymetoGlobal.askQesList.get(position).getSubject());
		}
		if (CymetoGlobal.askQesList.get(position).getDescription()!=null) {
			descEdit.setText(CymetoGlobal.askQesList.get(position).getDescription());
		}
		questionId = CymetoGlobal.askQesList.get(position).getQid();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ask_qus_main, menu);
		return super.onCreateOptionsMenu(menu);    
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status=true;
		// Attach opens the picture chooser and OK submits; any other item, including the home/up
		// arrow, finishes the screen before delegating to the superclass.
		switch (item.getItemId()) {
		case R.id.action_attach:
			uploadImageDialog();
			break;
		case R.id.action_ok:
			updateQuestionRequest();
			break;

		default:
			finish();
			status= super.onOptionsItemSelected(item);
			break;
		}
		return status;  
	}

	/**
	 * Overwrites questionId with its argument and starts the upload task. bos must already be
	 * filled, because the task writes its bytes.
	 */
	public void uploadImage(String questionId){
		try 
		{
			this.questionId=questionId;
			String Url = CymetoGlobal.URL + "imageUpload.jsp";
			UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
			nr.SetOptype("imageUpload");
			nr.execute(Url);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	public void uploadImageDialog() 
	{
		// A title-less dialog offering camera or gallery; each choice starts the matching activity
		// for result and dismisses the dialog.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_image_upload_dialog);
		ImageView cameraImage = (ImageView)dialog.findViewById(R.id.camera_upload);
		ImageView gallaryImage = (ImageView)dialog.findViewById(R.id.gallary_upload);
		
		cameraImage.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// The camera writes the full image to this file; onActivityResult rebuilds the
				// same path for request code 100, so the two names must stay the same.
				File file = 
						  new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				outputFileUri = Uri.fromFile(file);
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(takePictureIntent, 100);
				dialog.dismiss();
			}
		});
		
		gallaryImage.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Asks for any image type from external media, using request code GALLERY_PICTURE.
				Intent  pictureActionIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pictureActionIntent.setType("image/*");
				pictureActionIntent.putExtra("return-data", true);
				startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void handle_uploadimage(String jsonString)
	{
		try
		{
			// The reply carries the marker "aaaaaaaaaa" in place of each double quote. For
			// example, {aaaaaaaaaastatusaaaaaaaaaa:aaaaaaaaaa0aaaaaaaaaa} becomes {"status":"0"}
			// before parsing.
			String data = jsonString.replace("aaaaaaaaaa", "\"");
			JSONObject jres = new JSONObject(data);
			String statuscode = jres.getString("status");
			progress.setVisibility(View.GONE);
			// On "0" the returned imgUrl is written into askQesList.get(0) and the screen closes.
			// Otherwise a toast is shown and the screen stays open for another try.
			if(statuscode.equals("0")) 
			{
				String imageUrl = jres.getString("imgUrl");
				CymetoGlobal.askQesList.get(0).setPostImg(imageUrl);
				finish();
			} 
			else 
			{
				Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show();
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			progress.setVisibility(View.GONE);
			Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateQuestionRequest()
	{

		try 
		{
			question =questionEdit.getText().toString(); 
			descritption = descEdit.getText().toString();

			// Whitespace-only text counts as empty, and the field shows an error instead of
			// sending.
			if (question == null || question.trim().length() == 0) 
			{
				questionEdit.setError("What is your question ?");
				questionEdit.setHintTextColor(Color.RED);
			} 
			else 
			{
				// The limit applies to the untrimmed text, so a 161-character question is rejected
				// even if some of those characters are spaces.
				if(question.length()>160)
				{
					questionEdit.setError("Question should be 160 charecter");
					questionEdit.setHintTextColor(Color.RED);
				}
				else
				{
					questionEdit.setError(null);
					questionEdit.setHintTextColor(null);
					// SetOptype must run before execute, because doInBackground adds headers only
					// when optype is "updateQuestion"; it also shows the progress bar while still
					// on the UI thread.
					NetworkHandler nhr = new NetworkHandler();
					nhr.SetOptype("updateQuestion");
					String Url = CymetoGlobal.URL + "updateQuestion.jsp";
					nhr.execute(Url);
				}
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			// CymetoGlobal.pd is a shared static dialog, so it is dismissed if present.
			if (CymetoGlobal.pd!=null) {
				CymetoGlobal.pd.dismiss();
			}
		}
		
	}
	
	public void handle_question_update(String result) 
	{
		try 
		{
			// A result ending in "IOEXP" is ignored entirely. An empty result, which the task
			// returns on any failure, fails to parse and goes to the catch, which says so.
			if(result.endsWith("IOEXP")==false) 
			{
				// Restores the double quotes the server encodes with the marker before parsing, as
				// in handle_uploadimage.
				String data = result.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(data);
				String statuscode = jres.getString("status");
				progress.setVisibility(View.GONE);
				if(statuscode.equals("0")) 
				{
					// The local entry is changed only after status "0", and its image is set from
					// the stored AVTAR preference.
					CymetoGlobal.askQesList.get(position).setSubject(question);
					CymetoGlobal.askQesList.get(position).setDescription(descritption);
					CymetoGlobal.askQesList.get(position).setImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR));
					context.sendBroadcast(new Intent("com.cymeto.updatequestion"));
					// With an attachment the screen stays open until handle_uploadimage finishes
					// it.
					if(isattachment)
					{
						uploadImage(questionId);
					}
					else
					{
						finish();
					}
					
				} 
				else 
				{
					Toast.makeText(context, "Unable to update", Toast.LENGTH_SHORT).show();
				}
				// The shared dialog is dismissed and cleared on both the success and the failure
				// status.
				if(CymetoGlobal.pd!=null)
				{
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd=null;
				}
			}
		}
		catch (Exception ex) 
		{
			// Also reached when the reply does not parse, including the empty string the task
			// returns on error.
			if(CymetoGlobal.pd!=null)
			{
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd=null;
			}
			progress.setVisibility(View.GONE);
			Toast.makeText(context, "Unable to update", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes bos to a file and posts it as the request body, with the user id, question id and
	 * auth token in headers; the reply goes to handle_uploadimage.
	 */
	public class UploadImageNetworkRequest extends AsyncTask<String, Integer, String>
	{
		String optype = "";
		public void SetOptype(String optype)
		{
			this.optype = optype;
			// Called on the UI thread before execute, so touching the view here is allowed.
			progress.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... args)
		{
			String sResponse = "";
			String url = args[0];
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				
				// write the compressed image to a file for upload
				File file = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+"01.png");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bos.toByteArray());
				
				// Chunked, so the request is sent without a declared content length.
				FileEntity fentity = new FileEntity(file, "binary/octet-stream");
				fentity.setChunked(true);
				httpPost.addHeader("FILENAME_STR",
						StoredValue.getMyStringPref(context,
								StoredValue.USERID) + ".png");
				httpPost.addHeader("userId",
						StoredValue.getMyStringPref(context,
								StoredValue.USERID));
				httpPost.addHeader("flag", "1");
				httpPost.addHeader("questionId", questionId);
				// Each task passes its own operation name to CymetoGlobal.encryptService to build
				// the token.
				httpPost.addHeader("authToken",CymetoGlobal.encryptService("imageUpload"));
				httpPost.setEntity(fentity);

				HttpResponse response = httpClient.execute(httpPost);
				// get response
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				HttpEntity responseEntity = response.getEntity();
				responseEntity.writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Returns an empty string on any failure. handle_uploadimage then fails to parse it
			// and says so.
			return sResponse;
		}
		@Override
		protected void onProgressUpdate(Integer... values) 
		{	
			super.onProgressUpdate(values);
		}

		/**
		 * Removes any pending progressRunnable and dismisses the shared dialog without clearing
		 * it, then dispatches the reply by optype.
		 */
		protected void onPostExecute(String result)
		{
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd!=null) {
				CymetoGlobal.pd.dismiss();	
			}
			super.onPostExecute(result);
			if(optype.equals("imageUpload"))
				handle_uploadimage(result);
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaces any shared dialog with a cancelable "Waiting for server..." dialog stored in
	 * CymetoGlobal.pd, where the tasks and handlers find it.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run()
		{	if(CymetoGlobal.pd!=null)
				CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd = ProgressDialog.show(context, null,
					"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the camera; the image is read from the EXTRA_OUTPUT file, not from
		// the returned intent.
		if (requestCode == 100)
		{
			if (resultCode == Activity.RESULT_OK)
			{	
				File file = 
						  new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				outputFileUri = Uri.fromFile(file);
				ContentResolver cr = context.getContentResolver();
				InputStream in = null;

				isattachment = true;
				try
				{
					in = cr.openInputStream(outputFileUri);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}

				if (in != null)
				{
					// If the camera returned a URI, video URIs are rejected and rotation comes
					// from the media store. Otherwise rotation comes from the file's EXIF tag.
					if (data != null && data.getData() != null)
					{
						if(data.getData().toString().contains("video")==true)
						{
							CymetoGlobal.displayMessage("Not supported", context); 
							return;
						}
						bit = decodeSampledBitmapFromFile(file, getDimension(800), getDimension(700));
						bit = getRoatatedData(rotationForImage(context,data.getData()),bit);
					}
					else
					{
						int rotate = 0;
						try
						{
							// Any failure while reading EXIF leaves rotate at 0, so the bitmap is
							// kept unrotated.
							ExifInterface exif = new ExifInterface(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ StoredValue.getMyStringPref(context,
											StoredValue.USERID) + ".png");
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
							rotate = (int) exifOrientationToDegrees(orientation);

						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						bit = decodeSampledBitmapFromFile(file,
								getDimension(800), getDimension(750));
						bit = getRoatatedData(rotate, bit);
					}
					// Bitmap.compress ignores the quality value for lossless PNG, so 50 has no
					// effect here.
					bos = new ByteArrayOutputStream();
					bit.compress(Bitmap.CompressFormat.PNG, 50, bos);
					try {
						// The old preview is cleared so only one picture shows, matching bos,
						// which holds only the latest picture.
						lnrImages.removeAllViews();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					ImageView iv = new ImageView(UpdateQuestionActivity.this);
					iv.setImageBitmap(bit);
					lnrImages.addView(iv);
				}
			}
		}
		else
		{
			if (resultCode == Activity.RESULT_OK && data != null)
			{
	            isattachment = true;
	            Uri selectedImageUri = data.getData();
				String filemanagerstring = selectedImageUri.getPath();
				
				// The media-store file path is preferred; getImagePath falls back to the URI path
				// itself.
				String selectedImagePath = getImagePath(selectedImageUri);
				if (selectedImagePath != null)
				{
					// prefer the absolute path resolved from the media store
					filemanagerstring = selectedImagePath;
				}

				File file = new File(filemanagerstring);
				outputFileUri = Uri.fromFile(file);
				ContentResolver cr = context.getContentResolver();
				InputStream in = null;
				try {
					in = cr.openInputStream(outputFileUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (in != null) {
					Bitmap bit;
					// Gallery pictures are only downsampled; no rotation is applied on this path.
					if (data != null && data.getData() != null) {
						if(data.getData().toString().contains("video")==true)
						{
							CymetoGlobal.displayMessage("Not supported", context); 
							return;
						}
						bit = decodeSampledBitmapFromFile(file,
								getDimension(800), getDimension(750));
					} else {
						try {
							new ExifInterface(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ StoredValue.getMyStringPref(context,
											StoredValue.USERID) + ".png");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						bit = decodeSampledBitmapFromFile(file,
								getDimension(800), getDimension(750));
					}
					bos = new ByteArrayOutputStream();
					bit.compress(Bitmap.CompressFormat.PNG, 50, bos);
					try {
						lnrImages.removeAllViews();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					ImageView iv = new ImageView(UpdateQuestionActivity.this);
					iv.setImageBitmap(bit);
					lnrImages.addView(iv);
				}
			}
		}
	}
	
	/**
	 * Converts dp to pixels with the display density; for example, 800 dp at density 2.0 gives
	 * 1600 px.
	 */
	public float getDimension(int dp)
	{
		Resources resources = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics());
		return px;
	}
	
	/**
	 * First decodes only the bounds, then decodes with the computed sample size. Returns null if
	 * the file cannot be opened.
	 */
	public Bitmap decodeSampledBitmapFromFile(File file, float reqWidth,
			float reqHeight)
	{
		Bitmap bitmap = null;
		try
		{
			// First decode with inJustDecodeBounds=true to check dimensions
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(
					new FileInputStream(file), null, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(
					new FileInputStream(file), null, options);

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return bitmap;

	}
	
	/**
	 * Example with 800x700 dp at density 2 (1600x1400 px) and a 4000x3000 image: the smaller side
	 * gives round(3000/1400)=2, and maxmemory is 4,480,000. 12,000,000/4 is 3,000,000, which fits,
	 * so 2 is kept. For a 2000x500 image, round(500/1400)=0, the float division by zero gives
	 * Infinity, and the loop raises the value to 1. The decoder rounds values that are not powers
	 * of two down, so 3 acts as 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			float reqWidth, float reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		float totalpixels = 0;
		final float maxmemory = 2.0f * (reqWidth * reqHeight);
		if (height > reqHeight || width > reqWidth)
		{

			// Calculate the ratio from the smaller side of the image
			if (width <= height)
			{
				inSampleSize = Math.round((float) width / reqWidth);
			}
			else
			{
				inSampleSize = Math.round((float) height / reqHeight);
			}
			totalpixels = (width * height);

			// Anything more than 2x the requested pixels we'll sample down
			// further
			while ((totalpixels / (inSampleSize * inSampleSize)) > maxmemory)
			{
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
		
	
	public void onNothingSelected(AdapterView<?> arg0) {}
	
	/**
	 * Only content URIs are queried; the ORIENTATION column of the first row is returned, or 0
	 * when there is no row.
	 */
	private int rotationForImage(Context context, Uri uri) {
		int rotation = 0;
		if (uri.getScheme().equals("content")) {
		    String[] projection = { Images.ImageColumns.ORIENTATION,  Images.Media.TITLE };
		    Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
		    if (c.moveToNext()) {
		        rotation = c.getInt(0);
		    }
		}
		return rotation;
	}
	
	/**
	 * For 0 the same bitmap is returned; 90, 180 and 270 produce a filtered, rotated copy. Any
	 * other value leaves the result null; exifOrientationToDegrees yields only these four values.
	 */
	public Bitmap getRoatatedData(int rotation,Bitmap bitmap)
	{
		Matrix matrix = new Matrix();
		Bitmap bitmapnew = null;
		switch (rotation)
		{

		case 0:
			bitmapnew = bitmap;
			break;
		case 90:
			matrix.postRotate(90);
			bitmapnew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			break;

		case 180:

			matrix.postRotate(180);
			bitmapnew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			break;

		case 270:

			matrix.postRotate(270);
			bitmapnew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			break;
		}
		return bitmapnew;

	}
	
	/**
	 * Mirrored and transposed EXIF orientations all map to 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			return 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			return 270;
		}
		return 0;
	}
	
	/**
	 * Reads the DATA column of the first row through an activity-managed cursor. A null cursor or
	 * a null value falls back to uri.getPath().
	 */
	public String getImagePath(Uri uri) {
		String path = null;

		String[] projection = { MediaStore.Images.Media.DATA };

		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} else
			path = null;
		if (path == null)
			path = uri.getPath();
		return path;
	}
	
	/**
	 * Sends the whole update as headers on a POST with no body and returns the raw reply, or an
	 * empty string on any failure.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		String optype = "";
		public void SetOptype(String optype) {
			this.optype = optype;
			progress.setVisibility(View.VISIBLE);
		}
		protected String doInBackground(String... args) {
			String sResponse = "";
			String url = args[0];
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				// Any other optype would send a POST without these headers.
				if (optype.equals("updateQuestion")) {
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context,StoredValue.USERID));
					httpPost.addHeader("questionId",questionId);
					if(question!=null)
					{
						// Double quotes are replaced with the same marker that the reply handlers
						// turn back into quotes.
						String qtn = question.replace("\"", "aaaaaaaaaa");
						httpPost.addHeader("subject", qtn);
					}
					if(descritption!=null)
					{
						String desc = descritption.replace("\"", "aaaaaaaaaa");
						httpPost.addHeader("description", desc);
					}
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("updateQuestion")); 
				}
				
				HttpResponse response = httpClient.execute(httpPost);
				// get response
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				HttpEntity responseEntity = response.getEntity();
				responseEntity.writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return sResponse;
		}
		/**
		 * Unlike the upload task, this does not touch the shared dialog; handle_question_update
		 * dismisses it itself.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (optype.equals("updateQuestion")) {
				handle_question_update(result);
			} 
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

}
