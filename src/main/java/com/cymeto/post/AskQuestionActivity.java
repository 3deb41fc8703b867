/*
 * Lets a user write a question, optionally attach one picture from the camera or the gallery, and
 * post both to the server. The attach menu item opens a chooser; onActivityResult decodes the
 * picture at reduced size, turns it upright, keeps it as PNG bytes in bos and shows a preview. The
 * OK item checks the text and sends it from NetworkHandler, and handle_question_post adds the new
 * question at the front of CymetoGlobal.askQesList. If a picture was attached,
 * UploadImageNetworkRequest then sends it, and handle_uploadimage sets its URL on that same list
 * entry before the activity closes.
 */
package com.cymeto.post;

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
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.cymeto.home.AskQuestionModal;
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

public class AskQuestionActivity extends ActionBarActivity implements View.OnClickListener {

	private Context 	context = this;
	private EditText 	questionEdit;
	private TextView 	addTag;
	private LinearLayout lnrImages;
	private EditText 	descEdit;
	private Button 		questPostBtn;
	private String 		question,descritption;
	/**
	 * Location the camera writes the photo to, or the gallery file that was chosen; it is set
	 * again in onActivityResult before it is read.
	 */
	private Uri outputFileUri = null;
	/**
	 * Compressed PNG bytes of the last chosen picture; the upload task writes them to disk, so
	 * they must be set before uploadImage runs.
	 */
	private ByteArrayOutputStream bos = null;
	/**
	 * Request code for gallery picks; camera captures use 100, and onActivityResult tells the two
	 * apart by that number.
	 */
	private int GALLERY_PICTURE = 1;
	private Bitmap bit = null;
	private String questionId;
	boolean uploadImage;
	private ImageView uploadImageDisplay;
	private ProgressBar progress;
	/**
	 * Set by onActivityResult once a picture is chosen; handle_question_post reads it to decide
	 * between uploading and closing.
	 */
	private boolean isattachment;
	private Handler handler = new Handler();
	/**
	 * Posting this through handler shows a shared, cancellable wait dialog; the upload's
	 * onPostExecute removes any pending run and dismisses the dialog.
	 */
	Runnable progressRunnable = new Runnable() {			
		@Override
		public void run() {
			// Only one shared dialog is kept in CymetoGlobal.pd. Any earlier one is dismissed
			// before a new one replaces it.
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(context, null, "Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};
	
	private Boolean calledfromupload = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_previous_item);
		getSupportActionBar().setTitle("Post Question");
		setContentView(R.layout.ask_question1);
		questionEdit = (EditText)findViewById(R.id.question_edit_text);
		descEdit = (EditText)findViewById(R.id.description_edit_text);
		addTag = (TextView)findViewById(R.id.add_tag_textview);
		addTag.setVisibility(View.GONE);
		
		lnrImages =(LinearLayout)findViewById(R.id.lnrImages);
		progress = (ProgressBar)findViewById(R.id.ques_progressBar);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ask_qus_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The attach item opens the picture chooser, and the OK item starts the post.
		switch (item.getItemId()) {
		case R.id.action_attach:
			uploadImageDialog();
			break;
		case R.id.action_ok:
			postQuestionRequest();
			break;

		default:
			// Any other item, including the home/up arrow, closes the activity.
			finish();
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	//upload Image to Server
	public void uploadImage(String questionId){
		try{
			// Kept in a field because the background upload reads it to build the questionId
			// header.
			this.questionId = questionId;
			String Url = CymetoGlobal.URL+"imageUpload.jsp";
			UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
			nr.SetOptype("imageUpload");
			// SetOptype must come before execute, because onPostExecute only handles the response
			// when optype is "imageUpload".
			nr.execute(Url);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void uploadImageDialog(){		
		final Dialog dialog= new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_image_upload_dialog);
		ImageView cameraImage = (ImageView)dialog.findViewById(R.id.camera_upload);
		ImageView gallaryImage = (ImageView)dialog.findViewById(R.id.gallary_upload);
		cameraImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes to a fixed file named after the stored user id, so each
				// capture replaces the last one.
				File f = new File(android.os.Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				outputFileUri = Uri.fromFile(f);
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
				// Request code 100 sends the result to the camera branch of onActivityResult.
				startActivityForResult(intent, 100);
				dialog.dismiss();
			}
		});

		gallaryImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result comes back with GALLERY_PICTURE and is handled by the non-100 branch
				// of onActivityResult.
				Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pictureActionIntent.setType("image/*");
				pictureActionIntent.putExtra("return-data", true);
				startActivityForResult(pictureActionIntent,GALLERY_PICTURE);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//UPload image
	public class UploadImageNetworkRequest extends AsyncTask<String, Integer, String>{
		String optype="";
		public void SetOptype(String op){
			optype = op;
			// Shows the progress bar, so it must be called on the UI thread before execute.
			progress.setVisibility(View.VISIBLE);
		}
		protected String doInBackground(String... message) {
			String url = message[0];
			String sResponse="";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// The bytes go to a second file with a "01" suffix, so the camera's own file is
				// not overwritten.
				File file = new File(android.os.Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+"01"+".png");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bos.toByteArray());
				FileEntity entity = new FileEntity(file, "binary/octet-stream");
				// With chunked transfer the body is streamed without a Content-Length header.
				entity.setChunked(true);
				// Everything but the image bytes travels in HTTP headers: file name, user id, a
				// flag, the question id and an auth token.
				httpPost.addHeader("FILENAME_STR",StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
				httpPost.addHeader("flag", "1");
				if(questionId!=null){
					// Double quotes are sent as the ten-letter token, and handle_uploadimage turns
					// that token back into quotes in the reply.
					httpPost.addHeader("questionId", questionId.replace("\"", "aaaaaaaaaa"));
				}
				httpPost.addHeader("authToken", CymetoGlobal.encryptService("imageUpload"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				// response received
				byte[] resp = out.toByteArray();
				sResponse = new String(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		protected void onPostExecute(String sResponse) {
			handler.removeCallbacks(progressRunnable);
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			super.onPostExecute(sResponse);
			// Only responses from tasks tagged "imageUpload" are passed on.
			if(optype.equals("imageUpload")){
				handle_uploadimage(sResponse);
			}

		}
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	//Handle upload Image response
	public void handle_uploadimage(String sResponse){
		try{
			sResponse = sResponse.replace("aaaaaaaaaa", "\"");
			JSONObject jres = new JSONObject(sResponse);
			String statuscode =(jres.getString("status"));
			progress.setVisibility(View.GONE);
			if(statuscode.equals("0")){
				String imageURL = jres.getString("imgUrl");
				// Index 0 is the question that handle_question_post has just inserted, so this
				// entry gets the image URL.
				CymetoGlobal.askQesList.get(0).setPostImg(imageURL);
				finish();
				
			}else{
				// On a non-zero status the activity stays open so the user can try again.
				Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show();
			}

		}catch(Exception ex){
			ex.printStackTrace();
			progress.setVisibility(View.GONE);
			Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show();
		}

	}

	//Request To post a question
	public void postQuestionRequest(){
		try{
			question = questionEdit.getText().toString();
			descritption = descEdit.getText().toString();
			// The blank check trims the text, so "   " is rejected with the question prompt, but
			// the length limit counts the untrimmed text.
			if(question!=null && question.trim().length()!=0){
			// A 161-character question stops here, with the error shown on the field, and nothing
			// is sent.
			if(question.length()>160){
				questionEdit.setError("Question should be 160 charecter");
				questionEdit.setHintTextColor(Color.RED);
				return;
			}
			questionEdit.setError(null);
			questionEdit.setHintTextColor(null);
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("askQuestion");
			// The request has no body: subject, description, user id and auth token all go in
			// headers.
			String Url = CymetoGlobal.URL+"askQuestion.jsp";	
			nhr.execute(Url);
			}
			else{
				questionEdit.setError("What is your question ?");
				questionEdit.setHintTextColor(Color.RED);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	//Ask a question Request
	public class NetworkHandler extends AsyncTask<String, Integer, String>{
		String optype="";
		public void SetOptype(String op){
			optype = op;
			progress.setVisibility(View.VISIBLE);
		}
		protected String doInBackground(String... message) {
			String url = message[0];
			String sResponse="";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if(optype.equals("askQuestion")){
					if(question!=null){
						// Quotes are swapped for the token here and swapped back in the reply by
						// handle_question_post.
						httpPost.addHeader("subject", question.replace("\"", "aaaaaaaaaa"));
					}
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					if(descritption!=null){
						httpPost.addHeader("description",descritption.replace("\"","aaaaaaaaaa"));
					}
					httpPost.addHeader("authToken", CymetoGlobal.encryptService("askQuestion"));

				}
				// An IO or HTTP failure is caught below and returns "", which handle_question_post
				// treats as a failure to post.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				// response received
				byte[] resp = out.toByteArray();
				sResponse = new String(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		protected void onPostExecute(String sResponse) {
			super.onPostExecute(sResponse);
			if(optype.equals("askQuestion")){
				handle_question_post(sResponse);
			}
		}
	}
	//Handle question post response
	public void handle_question_post(String sResponse){
		try{

			// A reply ending in "IOEXP" is skipped without parsing, and the activity does nothing
			// further.
			if(!sResponse.endsWith("IOEXP")){
				sResponse = sResponse.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(sResponse);
				// The progress bar is hidden once the response parses and has a status, or in the catch.
				String statuscode =(jres.getString("status"));
				progress.setVisibility(View.GONE);
				// Status "0" means the question was stored, and the reply carries the new
				// questionId.
				if(statuscode.equals("0")){
					AskQuestionModal queModal = new AskQuestionModal();
					queModal.setQid(jres.getString("questionId"));
					queModal.setSubject(question);
					queModal.setUserId(StoredValue.getMyStringPref(context, StoredValue.USERID));
					// No creation time is known locally, and the question starts with zero cheers
					// and zero comments.
					queModal.setCreateTime(null);
					queModal.setDescription(descritption);
					queModal.setImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR));
					queModal.setName(StoredValue.getMyStringPref(context, StoredValue.NAME));
					queModal.setUpdateTime("");
					queModal.setCheerCount("0");
					queModal.setCommentCount("0");
					queModal.setIsCheers("Y");
					// It is put at index 0 so list screens show it first and handle_uploadimage
					// can find it at get(0).
					CymetoGlobal.askQesList.add(0,queModal);
					// With a picture attached, the activity stays open until the upload finishes;
					// without one it closes now.
					if(isattachment){
						System.out.println("isattachment : "+isattachment);
						uploadImage(jres.getString("questionId"));
					}
					else{
						finish();
					}
					
				}
				else if(statuscode.equals("1")){
					CymetoGlobal.displayMessage("Unable to post try again", context);
				}
				// The shared dialog is dismissed and cleared, so a later screen does not reuse a
				// stale one.
				if(CymetoGlobal.pd!=null){
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}

			}

		}catch(Exception ex){
			// An empty or invalid reply, a missing "status", or any other exception ends here with
			// a generic failure message.
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			progress.setVisibility(View.GONE);
			CymetoGlobal.displayMessage("Unable to post try again", context);
			
			ex.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the photo is read back from the same user-id file the camera was told to
		// write.
		if(requestCode==100){
			if (resultCode == RESULT_OK) {
				File f = new File(android.os.Environment.getExternalStorageDirectory(),StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				outputFileUri = Uri.fromFile(f);
				ContentResolver cr = context.getContentResolver();
				InputStream in = null;
				isattachment = true;
				try {
					in = cr.openInputStream(outputFileUri);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (in != null) {
					int rotation =0;
					// When the result has a content URI, its media-store orientation column gives
					// the rotation; otherwise the EXIF tag of the saved file is used.
					if (data != null && data.getData() != null) {
						// A URI whose text contains "video" is refused with a message, and no
						// preview is set.
						if(data.getData().toString().contains("video")){
							CymetoGlobal.displayMessage("Not supported", context);
							return;
						}
						// The bounds are converted from dp to pixels; at density 2.0, 800 and 700
						// dp become 1600 and 1400 px.
						bit = decodeSampledBitmapFromFile(f,getDimension(800),getDimension(700));
						rotation = rotationForImage(context, data.getData());
						bit = getRoatatedData(rotation, bit);
					}
					else{
						try {
							ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory()+"/"+StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							rotation = (int)exifOrientationToDegrees(orientation);
						} catch (Exception e) {
							e.printStackTrace();
						}
						bit = decodeSampledBitmapFromFile(f,getDimension(800),getDimension(750));
						bit = getRoatatedData(rotation, bit);
					}

					bos = new ByteArrayOutputStream();
					// PNG is lossless, so Android ignores the quality value of 50 here.
					bit.compress(Bitmap.CompressFormat.PNG, 50, bos);
					try{
						// Clearing the container first keeps the preview to one image when the
						// user picks again.
						lnrImages.removeAllViews();
					}catch(Throwable e){
						e.printStackTrace();
					}
					ImageView ivImage = new ImageView(this);
					ivImage.setImageBitmap(bit);
					lnrImages.addView(ivImage);
					
				}
			} 
		}
		else if(resultCode == RESULT_OK && data!=null){
			isattachment = true;
			Uri selectedImageUri = data.getData();
			String selectedPath="";
			String filemanagerstring = selectedImageUri.getPath();
			// Prefers the media-store file path and falls back to the URI's own path.
			String selectedImagePath = getImagePath(selectedImageUri);
			if(selectedImagePath!=null)
				selectedPath = selectedImagePath;
			else
				selectedPath = filemanagerstring;
			File f = new File(selectedPath);
			outputFileUri = Uri.fromFile(f);
			ContentResolver cr = context.getContentResolver();
			InputStream in = null;
			try {
				in = cr.openInputStream(outputFileUri);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (in != null) {
				int rotation =0;
				// A picture from this branch is shown and uploaded without any rotation being
				// applied.
				if (data != null && data.getData() != null) {
					if(data.getData().toString().contains("video")){
						CymetoGlobal.displayMessage("Not supported", context);
						return;
					}
					bit = decodeSampledBitmapFromFile(f,getDimension(800),getDimension(750));
				}
				else{
					try {
						ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory()+"/"+StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						rotation = (int)exifOrientationToDegrees(orientation);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bit = decodeSampledBitmapFromFile(f,getDimension(800),getDimension(750));
				}

				bos = new ByteArrayOutputStream();
				bit.compress(Bitmap.CompressFormat.PNG, 50, bos);
				try{
					lnrImages.removeAllViews();
				}catch(Throwable e){
					e.printStackTrace();
				}
				ImageView ivImage = new ImageView(this);
				ivImage.setImageBitmap(bit);
				lnrImages.addView(ivImage);
			}
		}
	}

	public float getDimension(int dp){
		Resources resources = context.getResources();
		// Turns dp into screen pixels with the display density; for example, 800 dp at density 1.5
		// is 1200 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources
				.getDisplayMetrics());
		return px;
	}
	
	public Bitmap decodeSampledBitmapFromFile(File file, float reqWidth, float reqHeight) {
		    Bitmap bm = null;
		    try{
		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
		    // outHeight, which are used for the sample size.
		    options.inJustDecodeBounds = true;
		    bm = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    // The second pass decodes pixels at 1/inSampleSize of each side; a missing file gives
		    // a null bitmap.
		    bm = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
		    }catch(FileNotFoundException e){
		    	e.printStackTrace();
		    }

		    return bm;
	}
	private static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // Sizes are held as floats, so the ratios below divide without truncation.
        final float height = options.outHeight;
        final float width = options.outWidth;
        float inSampleSize = 1;

        // An image that fits within both bounds keeps a sample size of 1 and is decoded at full
        // size.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
        	
            if (width <= height) {
            	// Starts from the ratio on the shorter side. For a 3000x4000 image with bounds
            	// 1600x1400, round(3000/1600) is 2.
            	inSampleSize = Math.round( width / reqWidth);
            } else {
            	inSampleSize = Math.round(height / reqHeight);
            }

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixels = 2 * (reqWidth * reqHeight);

            // Raises the size until the sampled pixel count is at most twice the requested area.
            // In the example, 12,000,000/4 = 3,000,000 is not above 2*1600*1400 = 4,480,000, so
            // the size stays 2.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
            	inSampleSize++;
            }
        }
		return (int)inSampleSize;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		default:
			break;
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	//For Image Rotation
	private int rotationForImage(Context context, Uri uri) {

		int rotation = 0;
		// Only content URIs have a media-store orientation to read; file URIs and others get 0.
		if (uri.getScheme().equals("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.ImageColumns.TITLE };

			Cursor c = context.getContentResolver().query(uri, projection,
					null, null, null);
			// Column 0 is ORIENTATION, the first entry of the projection, read as degrees.
			if (c.moveToNext()) {
				rotation = c.getInt(0);
			}
		}

		return rotation;

	}
	/**
	 * Rotates by the given degrees. A rotation of 0 leaves the picture as it is. Any value other
	 * than 0, 90, 180 or 270 returns null.
	 */
	public Bitmap getRoatatedData(int rotation,Bitmap bit) {

		Bitmap rotatedBitmap = null;

		Matrix matrix = new Matrix();
		// Each case makes a new rotated bitmap with filtering turned on; a rotation of 0 still
		// returns a copy, not the same object.
		switch (rotation) {
		case 0:
			matrix.postRotate(0);
			rotatedBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), matrix, true);
			break;
		case 90:

			matrix.postRotate(90);
			rotatedBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), matrix, true);
			break;
		case 180:

			matrix.postRotate(180);
			rotatedBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), matrix, true);
			break;
		case 270:

			matrix.postRotate(270);
			rotatedBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), matrix, true);
			break;
		}

		return rotatedBitmap;

	}

	private static float exifOrientationToDegrees(int exifOrientation) {
		// Only the three pure rotation tags give a non-zero angle; normal, undefined and flipped
		// orientations give 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
	public String getImagePath(Uri uri){
		String[] projection = { MediaStore.Images.Media.DATA };
		// Asks the media store for the file path in the DATA column.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String selectedImagePath = null;
		if(cursor!=null){
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read, since a single picked URI gives one row.
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		}
		// Fall back to the raw URI path when the media store has no file path
		if(selectedImagePath==null)
			selectedImagePath = uri.getPath();
		return selectedImagePath;
	}
}
