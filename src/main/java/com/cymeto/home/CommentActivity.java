/*
 * Displays one question from the shared CymetoGlobal.askQesList together with its comments, and
 * posts new text or image comments to it. onCreate fills the header from the list entry at
 * position and starts a NetworkHandler to fetch the comments. Each NetworkHandler carries an
 * optype that picks the headers it sends and the handle_ method that parses its reply on the UI
 * thread. An image comment takes two requests in order: the picked or captured bitmap is
 * compressed into bos and its text is posted as "doImageComment", and only when that reply yields
 * a commentId does uploadImage send the bytes from bos under that id. The comment count lives in
 * commentcount and is written back to the shared list, while a broadcast on UPDATE_COUNT lowers it
 * by one.
 */
package com.cymeto.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.post.CheersListActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the question at position in CymetoGlobal.askQesList with its comments, and posts text or
 * image comments to it.
 */
public class CommentActivity extends Activity {
	
	ListView commentListView;
	CommentListAdapter adapter;
	ImageView sendButton, personImage, editImage,postQuestionImage,sendAttachmentImg,cheersImage;
	TextView cheersCount, commentCount, questiontxt, postdate, personname, errorMessage;
	EditText commentEdit;
	/**
	 * Rows shown by the adapter. The handlers append to this list and handle_uploadimage patches
	 * its last element, so it is cleared and refilled in place rather than replaced.
	 */
	ArrayList<CommentModal> commentList;
	private ProgressBar progress;
	/**
	 * commentText must be set before doComment, because the background task sends it and the reply
	 * handler copies it into the new local row. commentcount is the question's count as a decimal
	 * string.
	 */
	String commentText, questionId,commentcount;
	Context context;
	/**
	 * Index into askQesList taken from the "position" extra, which arrives as a string. It stays 0
	 * when the extra is absent.
	 */
	int position;
	ArrayList<AskQuestionModal> questionList;
	/**
	 * Read by doComment to choose between the "doComment" and "doImageComment" operations.
	 */
	boolean isImageComment;
	
	private ReceiverUpdateCount recCount = null;
	public static final String UPDATE_COUNT = "com.cymeto.updatecount";
	
	Boolean calledfromupload = false;
	/**
	 * bos holds the PNG bytes of the last picked image from onActivityResult until
	 * UploadImageNetworkRequest writes them out.
	 */
	Uri outputFileUri = null; ByteArrayOutputStream bos = null;
	/**
	 * Request code for a gallery pick. The camera uses 100, and onActivityResult treats any other
	 * code as a gallery result.
	 */
	int GALLERY_PICTURE = 1;  Bitmap bit=null;
	/**
	 * Set by handle_doImageComment and sent as a header by the image upload, which attaches the
	 * picture to that comment.
	 */
	String commentId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_main);
		Bundle bundle = getIntent().getExtras();
		// The extra is parsed as an int, so a non-numeric value throws here.
		if(bundle.getString("position")!= null)
		position = Integer.parseInt(bundle.getString("position"));
		
		// Registered for the whole life of the activity and unregistered in onDestroy, so every
		// count broadcast reaches this screen while it exists.
		recCount = new ReceiverUpdateCount();
		registerReceiver(recCount, new IntentFilter(UPDATE_COUNT));
		
		// This copies a reference to the shared list, not the list, so writes made through
		// CymetoGlobal.askQesList.get(position) are also seen through questionList.
		questionList = CymetoGlobal.askQesList;
		// The image loader is created on first use and then shared through CymetoGlobal.
		if(CymetoGlobal.imageLoader == null)
			CymetoGlobal.imageLoader = new ImageLoader(this);
		commentList = new ArrayList<CommentModal>();
		commentListView = (ListView)findViewById(R.id.listView_comment);
		sendButton = (ImageView)findViewById(R.id.imageView_sendNow);
		personImage = (ImageView)findViewById(R.id.imageView_profile);
		commentEdit = (EditText)findViewById(R.id.editText_comment);
		postdate = (TextView)findViewById(R.id.textview_postdate);
		cheersCount = (TextView)findViewById(R.id.textview_cheerscount);
		commentCount = (TextView)findViewById(R.id.textview_commentcount);
		personname = (TextView)findViewById(R.id.textView_name);
		questiontxt = (TextView)findViewById(R.id.textview_question);
		progress= (ProgressBar)findViewById(R.id.progressBar_message);
		errorMessage = (TextView)findViewById(R.id.errorMessage);
		postQuestionImage = (ImageView)findViewById(R.id.post_ques_imaveview);
		cheersImage = (ImageView)findViewById(R.id.imageView1);
		sendAttachmentImg = (ImageView)findViewById(R.id.imageView_attachment);
		
		
		context = this;
		
		// Each header field is filled only when its value is non-null. questionId matters most
		// here, since every request built by NetworkHandler sends it as a header.
		if(questionList != null)
		{
			if(questionList.get(position).getQid() != null)
				questionId = questionList.get(position).getQid();
			if(questionList.get(position).getName() != null)
				personname.setText(questionList.get(position).getName());
			if(questionList.get(position).getSubject() != null)
				questiontxt.setText(questionList.get(position).getSubject());
			if(questionList.get(position).getImage() != null)
				CymetoGlobal.imageLoader.DisplayImage(questionList.get(position).getImage(), personImage);
			if(questionList.get(position).getCheerCount() != null)
				cheersCount.setText(questionList.get(position).getCheerCount());
			if(questionList.get(position).getCommentCount() != null)
			{
				commentCount.setText(questionList.get(position).getCommentCount());
				commentcount=questionList.get(position).getCommentCount();
			}
			// Turns a year-month-day string into day, short month name and year. If parsing fails,
			// the date view keeps the text from the layout.
			if(questionList.get(position).getCreateTime() != null && ! questionList.get(position).getCreateTime().equals("")) {
				try {
					DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
					DateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
					String inputText = questionList.get(position).getCreateTime();
					Date date = inputFormat.parse(inputText);
					String newstring = outputFormat.format(date);
					postdate.setText(newstring);
				} catch (ParseException e) {
					
				}
			}
			if(questionList.get(position).getPostImg() != null)
			{
				postQuestionImage.setVisibility(View.VISIBLE);
				CymetoGlobal.imageLoader.DisplayImage(questionList.get(position).getPostImg(), postQuestionImage);
			}
		}
		// The icon and the count below both open CheersListActivity for this question, but only
		// when the cheer count is not "0". Otherwise they show a toast.
		cheersImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(! questionList.get(position).getCheerCount().equals("0"))
				{
					Intent iv = new Intent().setClass(context, CheersListActivity.class);
					iv.putExtra("questionId", questionList.get(position).getQid());
					startActivity(iv);
				}
				else
					Toast.makeText(context, "No cheers list available",Toast.LENGTH_SHORT).show();
			}
		});
		
		cheersCount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(! questionList.get(position).getCheerCount().equals("0"))
				{
					Intent iv = new Intent().setClass(context, CheersListActivity.class);
					iv.putExtra("questionId", questionList.get(position).getQid());
					startActivity(iv);
				}
				else
					Toast.makeText(context, "No cheers list available",Toast.LENGTH_SHORT).show();
			}
		});
		
		// Opens the post image full size by passing its URL to ImageDisplay.
		postQuestionImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent iv = new Intent().setClass(context,ImageDisplay.class);
				iv.putExtra("imageUrl", questionList.get(position).getPostImg());
				startActivity(iv);	
			}
		});
		
		// Starts the asynchronous fetch. The adapter is created only when its reply reaches
		// displayListItem.
		getCommentDetails();
		
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box sets an error and a red hint and sends nothing. Non-empty text is
				// stored in commentText and posted.
				if(commentEdit.getText().toString() != null && ! commentEdit.getText().toString().equals(""))
				{
					commentText = commentEdit.getText().toString();
					// The text box always sends a plain comment, also after an image comment failed.
					isImageComment = false;
					commentEdit.setError(null);
					commentEdit.setHintTextColor(null);
					doComment();
				}
			else {
					commentEdit.setError("Please Write something");
					commentEdit.setHintTextColor(Color.RED);
				}
			}
		});
		
		sendAttachmentImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Opens the camera or gallery chooser. The chosen image comes back through
			// onActivityResult.
			uploadImageDialog();
			}
		});
		
		

	}
	
	
	/**
	 * Builds a new adapter over the same commentList each time it is called. handle_doComment,
	 * handle_doImageComment and handle_uploadimage call adapter.notifyDataSetChanged, so they
	 * depend on a comment fetch having reached this method first.
	 */
	public void displayListItem()
	{
		adapter = new CommentListAdapter(context, commentList,questionId,position);
		commentListView.setAdapter(adapter);
	}
	
	/**
	 * SetOptype also makes the progress bar visible. The reply is routed to handle_getComment in
	 * onPostExecute.
	 */
	public void getCommentDetails()
	{
		try
		{
			NetworkHandler nhr=new NetworkHandler();
			String Url = CymetoGlobal.URL+"getCommentDetails.jsp";
			nhr.SetOptype("getComment");
			nhr.execute(new String[] { Url });

		}
		catch (Exception ex)
		{
		ex.printStackTrace();
		}
	}
	
	/**
	 * Both kinds of comment go to the same endpoint. Only the optype differs, and it decides
	 * whether the comment text is sent and which handler reads the reply.
	 */
	public void doComment()
	{
		try
		{
			NetworkHandler nhr=new NetworkHandler();
			String Url = CymetoGlobal.URL+"comment.jsp";
			if(isImageComment)
			{
				nhr.SetOptype("doImageComment");
			}
			else
				nhr.SetOptype("doComment");
			nhr.execute(new String[] { Url });

		}
		catch (Exception ex)
		{
		ex.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the camera. Its picture is read from the file whose URI was given to the
		// camera intent in uploadImageDialog, so the two paths must stay the same.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK)
			{
				File file = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				outputFileUri = Uri.fromFile(file);	ContentResolver cr = context.getContentResolver();
				InputStream in = null;
				try {
					in = cr.openInputStream(outputFileUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				// The opened stream only shows that the file is readable.
				// decodeSampledBitmapFromFile opens the file again by itself.
				if(in != null)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					//Condition is applied to check if the data object is present for the selected image, if present then the image selected is 
					//from the gallery
					if(data != null && data.getData() != null) {
						// Picks whose URI contains "video" are refused with a message, and nothing
						// is decoded.
						if(data.getData().toString().contains("video")) {
							CymetoGlobal.displayMessage("Not supported", context);
							return;
						}
						else {
							// Decodes to roughly 100 by 150 dp, then turns the bitmap by the
							// orientation that MediaStore records for the picked URI.
							bit = decodeSampledBitmapFromFile(file, getDimension(100), getDimension(150));
							int rotationInDegrees = rotationForImage(context, data.getData());
							bit = getRoatatedData(rotationInDegrees, bit);
						}
					}
					else //If data object is null then the image is clicked from the camera
					{
						// For a camera shot the rotation comes from the EXIF orientation tag. If
						// reading the tag fails, it stays 0 and the image is not turned.
						int rotation = 0;
						try {
							//Read the orientation the picture was taken at and convert it to degrees
							ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory() + "/" + StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
							rotation = (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
						} catch (Exception e) {
							e.printStackTrace();
						}
						bit = decodeSampledBitmapFromFile(file, getDimension(150), getDimension(100));
						bit = getRoatatedData(rotation, bit);
					}
					// The PNG bytes are kept in bos for the upload that follows a successful image
					// comment, and the preview dialog lets the user add text and send.
					bos = new ByteArrayOutputStream();
					bit.compress(Bitmap.CompressFormat.PNG,99, bos);
					displayQuestionUpload(bit);
				}
			}
		}
		else { //If image is selected from the gallery
			// Gallery result. The file path comes from the MediaStore DATA column, with the URI's
			// own path used when no column value is found.
			if (resultCode == Activity.RESULT_OK && data !=null) {
				Uri selectedImageUri = data.getData();
				String filemanagerstring = selectedImageUri.getPath();
				String filename = getImagePath(selectedImageUri);
				String chosenPath = null;
				if (filename != null)
					chosenPath=  filename;
				else
					chosenPath=  filemanagerstring;
				File file = new File(chosenPath);
				outputFileUri = Uri.fromFile(file);	ContentResolver cr = context.getContentResolver();
				InputStream in = null;
				
				try {
					in = cr.openInputStream(outputFileUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(in != null)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bit;
					
					//Condition is applied to check if the data object is present for the selected image, if present then the image selected is 
					//from the gallery
					if(data != null && data.getData() != null) {
						if(data.getData().toString().contains("video")) {
							CymetoGlobal.displayMessage("Not supported", context);
							return;
						}
						else {
							// In this branch the bitmap is decoded without any rotation step.
							bit = decodeSampledBitmapFromFile(file, getDimension(100), getDimension(150));
						}
					}
					else
					{
						try {
							ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory() + "/" + StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
						} catch (Exception e) {
							e.printStackTrace();
						}
						bit = decodeSampledBitmapFromFile(file, getDimension(150), getDimension(100));
					}
					bos = new ByteArrayOutputStream();
					bit.compress(Bitmap.CompressFormat.PNG, 99, bos);
					displayQuestionUpload(bit);
				}
			}
			
			
		}
	}
	
	/**
	 * Converts dp to pixels using the screen density. For example, 100 dp at density 2.0 gives 200
	 * px.
	 */
	public float getDimension(int n) { //Functon is used to get the resource dimension
		float dimension = 0;
		Resources r = context.getResources();
		dimension =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n, r.getDisplayMetrics());
		return dimension;
	}
	
	/**
	 * Decodes in two passes. The first reads only the image size into options, and the second
	 * decodes with the sample size computed from it. It returns null if the file cannot be opened.
	 */
	public Bitmap decodeSampledBitmapFromFile(File file, float reqWidth, float reqHeight) {
		Bitmap bitmap = null;
		try {
			//First decode a bitmap with inJustDecodeBounds=true to check the dimensions of the image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null, options);
			//Calculate the sample size
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			//Decode bitmap with the sample size set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	return bitmap;
}
	
	//Function is used to calculate the inSample Size of the image
			private static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
				final int height = options.outHeight;
				final int width = options.outWidth;
				int inSampleSize = 1;
				
				if(height > reqHeight || width > reqWidth) {
					if(width <= height) {
						inSampleSize = Math.round(width / reqWidth);
					}
					else {
						inSampleSize = Math.round(height / reqHeight);
					}
					// The loop keeps raising the sample size until the decoded pixel count is at
					// most twice the requested area. A rounded start of 0 divides to infinity and
					// is raised to 1.
					final float totalPixels = width * height;
					final float totalReqPixelsCap = (reqWidth * reqHeight) * 2;
					while(totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
						inSampleSize++;
					}
					
				}
				
				return inSampleSize;
			}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	private int rotationForImage(Context context, Uri uri) { //Function used to get the rotation of the image
		int rotation = 0;
		// Only content URIs are queried. Any other scheme yields 0, which leaves the image as it
		// is.
		if (uri.getScheme().equals("content")) {
			String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.TITLE};
			// Takes the ORIENTATION column from the first row, in degrees as MediaStore stores it.
			// With no rows, rotation stays 0.
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
			if (c.moveToNext()) {
				rotation = c.getInt(0);
			}
		}
		return rotation;
	}
	
	/**
	 * Rotation 0 leaves the bitmap upright. Any value other than 0, 90, 180 or 270 returns null.
	 */
	public Bitmap getRoatatedData(int rotation, Bitmap bit) {
		Matrix mat = new Matrix();
		Bitmap bitmap = null;
		// Each case builds a new bitmap through the matrix with filtering on. Case 0 uses the
		// identity matrix, so it returns an upright copy.
		switch (rotation) {
		case 90:
			mat.postRotate(90);
			bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
			break;
		case 180:
			mat.postRotate(180);
			bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
			break;
		case 270:
			mat.postRotate(270);
			bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
			break;
		case 0:
			bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
			
			break;
		}
		return bitmap;
		
	}
	
	/**
	 * Only the three rotate constants map to degrees. Flipped, transposed, undefined and normal
	 * orientations all give 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation){ //Function used to convert the exif orientation interface value to rotation in degrees
		int rotation = 0;
		if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
			rotation = 90;
		else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
			rotation = 180;
		else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
			rotation = 270;
		else 
			rotation = 0;
		return rotation;
	}
	
	/**
	 * Asks the content resolver for the DATA column of the URI. When the cursor is null or the
	 * column is empty, it falls back to uri.getPath().
	 */
	public String getImagePath(Uri uri) {
		 String selectedImagePath;
		 String[] projection = { MediaStore.MediaColumns.DATA };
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
		 selectedImagePath = uri.getPath();
		 }
		 return selectedImagePath;
		 }
	
	
	/**
	 * Called only from handle_doImageComment, after commentId is set. The reply is handled by
	 * handle_uploadimage.
	 */
	public void uploadImage()
	{
		try
		{
			String url = CymetoGlobal.URL + "imageUpload.jsp";
			UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
			nr.SetOptype("imageUpload");
			nr.execute(new String[] { url });
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The camera option points the capture at <userId>.png in external storage and uses request
	 * code 100. The gallery option asks for images with GALLERY_PICTURE. Both dismiss the dialog
	 * after starting the request.
	 */
	public void uploadImageDialog(){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_image_upload_dialog);
		ImageView cameraImage = (ImageView)dialog.findViewById(R.id.camera_upload);
		ImageView gallaryImage = (ImageView)dialog.findViewById(R.id.gallary_upload);
		
		cameraImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
			File file = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
			outputFileUri = Uri.fromFile(file);
			Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(cameraintent, 100);
			dialog.dismiss();
			}
		});
		
		gallaryImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pickImageActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickImageActionIntent.setType("image/*");
				pickImageActionIntent.putExtra("return-data", true);
				startActivityForResult(pickImageActionIntent, GALLERY_PICTURE);
				dialog.dismiss();
			}	
		});
		dialog.show();
	}
	
	/**
	 * Full-screen preview of the image about to be posted. Send reads the dialog's own text box,
	 * which hides the activity's commentEdit field inside this method.
	 */
	public void displayQuestionUpload(Bitmap bit){
		final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen); 
		dialog.setTitle("Post your comment.");
		dialog.setContentView(R.layout.comment_image);
		Button send = (Button)dialog.findViewById(R.id.sendButton);
		Button cancel = (Button)dialog.findViewById(R.id.cancelButton);
		final ProgressBar progressBar = (ProgressBar)dialog.findViewById(R.id.progressBar1);
		final EditText commentEdit = (EditText)dialog.findViewById(R.id.commentText);
		ImageView postImage = (ImageView)dialog.findViewById(R.id.commentUploadImage);
		postImage.setImageBitmap(bit);
		
		
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isImageComment must be set before doComment, because doComment reads it to
				// choose the operation.
				isImageComment = true;
				commentText = commentEdit.getText().toString();
				// doComment only starts the task and returns, so this bar is hidden again right
				// away. The activity's progress bar, made visible by SetOptype, tracks the
				// request.
				progressBar.setVisibility(View.VISIBLE);
				doComment();
				progressBar.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Status "0" puts the returned imgUrl on the last row, where handle_doImageComment appended
	 * the new comment, and then refreshes the list. Any other status or exception shows "Try
	 * again".
	 */
	public void handle_uploadimage(String response)
	{
		try
		{
			// Turns the token that NetworkHandler uses in place of double quotes back into quotes
			// before the text is parsed as JSON.
			String s=response.replace("aaaaaaaaaa", "\"");
			
			JSONObject jres=new JSONObject(s);
			String statuscode=jres.getString("status");
			if(statuscode.equals("0")) 
			{
				String imageUrl = jres.getString("imgUrl");
				if(commentList.size() != 0)
				{
					commentList.get(commentList.size()-1).setCommentImage(imageUrl);
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				CymetoGlobal.displayMessage("Try again", context);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			CymetoGlobal.displayMessage("Try again", context);
		}
		
	}
	
	public void handle_getComment(String response)
	{
		try
		{
			// A reply ending in "IOEXP" is skipped entirely, and the screen is left unchanged.
			if(!response.endsWith("IOEXP"))
			{
					
				String s=response.replace("aaaaaaaaaa", "\"");
				
				JSONObject jres=new JSONObject(s);
				JSONArray jarray;
				String statuscode=jres.getString("status");
				progress.setVisibility(View.GONE);
				// The list is cleared before refilling, so a second fetch does not duplicate rows.
				commentList.clear();
				if(statuscode.equals("0")) {
					// Status "0" without a commentDetails array shows the error message, and
					// displayListItem still runs with the empty list.
					if(s.contains("commentDetails"))
					{
						jarray = jres.getJSONArray("commentDetails");
						for(int i = 0; i < jarray.length(); i++) {
							CommentModal comment = new CommentModal();
							// Every key is read with getString, so a missing key throws, and the
							// catch shows the error message for the whole reply.
							comment.setComment(jarray.getJSONObject(i).getString("comment"));
							comment.setCommentId(jarray.getJSONObject(i).getString("commentId"));
							comment.setCreationTime(jarray.getJSONObject(i).getString("creationTime"));
							comment.setImgUrl(jarray.getJSONObject(i).getString("imgUrl"));
							comment.setName(jarray.getJSONObject(i).getString("name"));
							comment.setUpdationTime(jarray.getJSONObject(i).getString("updationTime"));
							comment.setUserId(jarray.getJSONObject(i).getString("userId"));
							comment.setCommentImage(jarray.getJSONObject(i).getString("commentImgUrl"));
							comment.setIsCheersEnable(jarray.getJSONObject(i).getString("isCheersEnabled"));
							if(jarray.getJSONObject(i).getString("cheers") != null)
								comment.setCheersCount(Integer.parseInt(jarray.getJSONObject(i).getString("cheers")));
							commentList.add(comment);
							
									}
					}
				else
					{
						errorMessage.setVisibility(View.VISIBLE);
					}
					displayListItem();
				} //staus code
				else
				{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			} //If IOException check
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			errorMessage.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * On status "0" the new row is built locally from commentText and the stored user preferences
	 * rather than refetched, with "Now" as its time and zero cheers.
	 */
	public void handle_doComment(String response)
	{
		try
		{
			if(!response.endsWith("IOEXP"))
			{
					
				String s=response.replace("aaaaaaaaaa", "\"");
				
				JSONObject jres=new JSONObject(s);
				String statuscode=jres.getString("status");
				progress.setVisibility(View.GONE);
				if(statuscode.equals("0"))
				{
					errorMessage.setText("");
					CommentModal comment = new CommentModal();
					comment.setComment(commentText);
					comment.setCommentId(jres.getString("commentId"));
					comment.setCreationTime("Now");
					comment.setImgUrl(StoredValue.getMyStringPref(context, StoredValue.AVTAR));
					comment.setName(StoredValue.getMyStringPref(context, StoredValue.NAME));
					comment.setUserId(StoredValue.getMyStringPref(context, StoredValue.USERID));
					comment.setIsCheersEnable("Y");
					comment.setNoOfCheers("0");
					commentList.add(comment);
					// The input box is cleared only after the server has accepted the comment, so
					// a failed post keeps the typed text.
					commentEdit.setText("");
					// The new count is commentcount plus one, so "4" becomes "5", and commentcount
					// follows it. The shared askQesList entry is updated so other screens see the
					// same value.
					if(commentcount != null && !commentcount.equals(""))
					{
						CymetoGlobal.askQesList.get(position).setCommentCount(String.valueOf(Integer.parseInt(commentcount)+1));	
					}
					else 
						CymetoGlobal.askQesList.get(position).setCommentCount("1");
					commentcount = CymetoGlobal.askQesList.get(position).getCommentCount();
					commentCount.setText(CymetoGlobal.askQesList.get(position).getCommentCount());
					adapter.notifyDataSetChanged();
				} 
				else
				{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			} //If IOException check
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			errorMessage.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Like handle_doComment, but it also stores commentId for the upload and starts with an empty
	 * comment image, which handle_uploadimage fills in.
	 */
	public void handle_doImageComment(String response)
	{
		try
		{
			if(!response.endsWith("IOEXP"))
			{
					
				String s=response.replace("aaaaaaaaaa", "\"");
				
				JSONObject jres=new JSONObject(s);
				String statuscode=jres.getString("status");
				progress.setVisibility(View.GONE);
				if(statuscode.equals("0"))
				{
					errorMessage.setText("");
					CommentModal comment = new CommentModal();
					comment.setComment(commentText);
					comment.setCommentId(jres.getString("commentId"));
					// Must be assigned before uploadImage below, because the upload task sends
					// this field as its commentId header.
					commentId=jres.getString("commentId");
					comment.setCreationTime("Now");
					comment.setImgUrl(StoredValue.getMyStringPref(context, StoredValue.AVTAR));
					comment.setName(StoredValue.getMyStringPref(context, StoredValue.NAME));
					comment.setUserId(StoredValue.getMyStringPref(context, StoredValue.USERID));
					comment.setCommentImage("");
					comment.setIsCheersEnable("Y");
					commentList.add(comment);
					if(commentcount != null && !commentcount.equals(""))
					{
					CymetoGlobal.askQesList.get(position).setCommentCount(String.valueOf(Integer.parseInt(commentcount)+1));	
					}
					else
					CymetoGlobal.askQesList.get(position).setCommentCount("1");
					commentcount = CymetoGlobal.askQesList.get(position).getCommentCount();
					commentCount.setText(CymetoGlobal.askQesList.get(position).getCommentCount());
					// Reset so that the next text send is a plain comment.
					isImageComment = false;
					uploadImage(); //uploading the image to be shown with comment
					adapter.notifyDataSetChanged();
				} 
				else
				{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			} //If IOException check
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			errorMessage.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Each UPDATE_COUNT broadcast lowers commentcount by one and shows it, so "5" becomes "4". The
	 * shared askQesList entry is not changed here.
	 */
	class ReceiverUpdateCount extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			commentcount = String.valueOf(Integer.parseInt(commentcount)-1);
			commentCount.setText(commentcount);
							
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(recCount);
		super.onDestroy();
	}
	
	public void onBackPressed() {
		finish();
	}
	
	
	/**
	 * Posts to the URL given to execute. All data goes in request headers, with no body. optype
	 * must be set through SetOptype before execute, and onPostExecute sends the reply string to
	 * the matching handle_ method on the UI thread.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		
		
		String optype = "";
		
		public void SetOptype(String op) {
			optype = op;
			// Because it touches a view, SetOptype must be called on the UI thread before execute.
			progress.setVisibility(View.VISIBLE);
		}

				@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String sResponse="";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				
				// The three operations share the userId, questionId and authToken headers. The
				// authToken comes from CymetoGlobal.encryptService with the service name.
				if(optype.equals("getComment")){
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("questionId", questionId);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("getCommentDetails"));
					Log.v("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					Log.v("questionId", questionId);
					
				}
				
				if(optype.equals("doComment")){
					if(commentText!= null){
					 // Double quotes in the comment are replaced with the same token that the
					 // handlers turn back into quotes in replies.
					 String comment = commentText.replace("\"", "aaaaaaaaaa");
					 httpPost.addHeader("comment", comment);
					}
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("questionId", questionId);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("comment"));
					
				}
				if(optype.equals("doImageComment")){
					if(commentText!= null){
					 String comment = commentText.replace("\"", "aaaaaaaaaa");
					 httpPost.addHeader("comment", comment);
					}
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("questionId", questionId);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("comment"));
					
				}
				
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream=new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody=outstream.toByteArray();
				// The body is decoded with the platform's default charset.
				sResponse=new String(responseBody);
				

			}
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			
			// On any failure an empty string is returned. The handlers then fail in JSON parsing
			// and end in their catch blocks, which show the failure as a rejected request does.
			return sResponse;

		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(optype.equals("getComment")){
				handle_getComment(result);
			}
			
			if(optype.equals("doComment")){
				handle_doComment(result);
			}
			if(optype.equals("doImageComment")){
				handle_doImageComment(result);
			}

		}
	}
	
	/**
	 * Writes the bytes in bos to <userId>01.png in external storage, a different file from the
	 * camera's <userId>.png. It then streams that file chunked with the commentId header, so the
	 * image is tied to the comment posted just before.
	 */
	public class UploadImageNetworkRequest extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String op) {
			optype = op;
			System.out.println(op);

		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				File localFile = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+"01.png");  FileOutputStream fos = new FileOutputStream(localFile);
				fos.write(bos.toByteArray());
				FileEntity fentity = new FileEntity(localFile, "binary/octet-stream");
				fentity.setChunked(true);
				// The file name header names <userId>.png even though the local file sent is
				// <userId>01.png.
				httpPost.addHeader("FILENAME_STR", StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
				httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
				httpPost.addHeader("flag", "1");
				httpPost.addHeader("authToken", CymetoGlobal.encryptService("imageUpload"));
				httpPost.addHeader("commentId",commentId);
				httpPost.setEntity(fentity);

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);


			} catch (Exception e) {
				e.printStackTrace();
			}

			return sResponse;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the shared progress dialog in CymetoGlobal if one is set.
			if(CymetoGlobal.pd!=null)
			CymetoGlobal.pd.dismiss();
			super.onPostExecute(result);

			// Only the "imageUpload" operation is dispatched. Any other optype discards the reply.
			if (optype.equals("imageUpload")) {
			 handle_uploadimage(result);
			}

		}
	}
	
}
