/*
 * Shows the signed-in user's profile: name, location and avatar from stored preferences, plus rows
 * built from the shared work, education, skill and contact lists, with each edit icon swapping in
 * an editor fragment. Tapping the avatar offers camera capture or a gallery pick. onActivityResult
 * decodes the picture at reduced size, turns camera shots upright, compresses it into bos as PNG
 * and calls uploadImage. uploadImage schedules a delayed progress dialog and starts an AsyncTask
 * that posts the bytes and passes the reply to handle_uploadimage, which stores and shows the
 * returned image URL. bos, outputFileUri, handler and progressRunnable carry state between these
 * steps, so bos must be filled before uploadImage runs.
 */
package com.cymeto.aboutme;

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
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AboutMe extends Fragment implements View.OnClickListener {
	LinearLayout workLinear, educationLinear, skillLinear, cotactLinear;
	ImageView workEdit, eduEdit, skillEdit, contactEdit;
	Context context;
	TextView name, location;
	ImageView profileImage;
	Boolean calledfromupload = false;
	/**
	 * Points at the picture file being read; set when the camera is launched and again by both
	 * result branches before opening the stream.
	 */
	Uri outputFileUri = null;
	/**
	 * Compressed PNG bytes handed from onActivityResult to the background upload, which reads them
	 * in doInBackground. Replaced on each pick, so only the latest picture is sent.
	 */
	ByteArrayOutputStream bos = null;
	/**
	 * Request code for the gallery pick; the camera uses 100, and onActivityResult tells the two
	 * apart by that value.
	 */
	int GALLERY_PICTURE = 1;

	/**
	 * Posts progressRunnable after a delay; pending posts are removed in onDestroy and in
	 * onPostExecute.
	 */
	private Handler handler = new Handler();

	/**
	 * Dismisses any dialog still held in the global field before replacing it, so the old one is
	 * not left on screen. Cancelable, so the user can close it while the request keeps running.
	 */
	Runnable progressRunnable = new Runnable() {
		public void run() {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(getActivity(), null,
					"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aboutme, container, false);
		// One shared loader is created lazily and reused by later screens and by
		// handle_uploadimage.
		if (CymetoGlobal.imageLoader == null) {
			CymetoGlobal.imageLoader = new ImageLoader(getActivity());
		}
		workLinear = (LinearLayout) view.findViewById(R.id.workLiniar);
		educationLinear = (LinearLayout) view
				.findViewById(R.id.educationLinear);
		skillLinear = (LinearLayout) view.findViewById(R.id.skillLinear);
		cotactLinear = (LinearLayout) view.findViewById(R.id.contactLinear);
		name = (TextView) view.findViewById(R.id.nameTextView);
		location = (TextView) view.findViewById(R.id.locationTextView);
		context = getActivity();
		profileImage = (ImageView) view.findViewById(R.id.header_logo);
		workEdit = (ImageView) view.findViewById(R.id.workEdit);
		eduEdit = (ImageView) view.findViewById(R.id.eduEdit);
		skillEdit = (ImageView) view.findViewById(R.id.skillEdit);
		contactEdit = (ImageView) view.findViewById(R.id.contactEdit);

		profileImage.setOnClickListener(this);
		workEdit.setOnClickListener(this);
		eduEdit.setOnClickListener(this);
		skillEdit.setOnClickListener(this);
		contactEdit.setOnClickListener(this);

		// Each shared list is created empty when missing so the add* loops below can call size();
		// an empty list simply adds no rows.
		if (CymetoGlobal.workArray == null) {
			CymetoGlobal.workArray = new ArrayList<>();
		}
		if (CymetoGlobal.educationArray == null) {
			CymetoGlobal.educationArray = new ArrayList<>();
		}
		if (CymetoGlobal.skillsArray == null) {
			CymetoGlobal.skillsArray = new ArrayList<>();
		}
		if (CymetoGlobal.contactArray == null) {
			CymetoGlobal.contactArray = new ArrayList<>();
		}

		// The avatar is fetched only for a non-null, non-empty stored URL, such as the imgUrl
		// saved by handle_uploadimage.
		if (StoredValue
				.getMyStringPref(context, StoredValue.AVTAR) != null
				&& !StoredValue.getMyStringPref(context,
						StoredValue.AVTAR).equals("")) {
			CymetoGlobal.imageLoader.DisplayImage(
					StoredValue.getMyStringPref(context,
							StoredValue.AVTAR), profileImage);
		}
		if (StoredValue.getMyStringPref(context,
				StoredValue.NAME) != null) {
			name.setText(StoredValue.getMyStringPref(context,
					StoredValue.NAME));
		}
		// Shows "City,Country" when both are stored, the city alone when only it is stored, and
		// leaves the layout's text untouched when the city is missing, even if a country is
		// stored.
		if (StoredValue.getMyStringPref(context,
				StoredValue.CITY) != null
				&& StoredValue.getMyStringPref(context,
						StoredValue.COUNTRY) != null) {
			location.setText(StoredValue.getMyStringPref(context,
					StoredValue.CITY)
					+ "," + StoredValue.getMyStringPref(context, StoredValue.COUNTRY));
		} else if (StoredValue.getMyStringPref(context,
				StoredValue.CITY) != null) {
			location.setText(StoredValue.getMyStringPref(context,
					StoredValue.CITY));
		}

		// Rows go into containers just inflated above, so recreating the view after returning from
		// an editor rebuilds them without duplicates.
		addWorkHistory();
		addEducationHistory();
		addSkillSet();
		addContact();
		return view;

	}

	@Override
	public void onDestroy() {
		// A pending progress dialog must not be shown once the screen is gone.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_logo:
			uploadImageDialog(profileImage);
			break;
		case R.id.workEdit:
			doFragmentTransaction(new AddUpdateWork());
			break;
		case R.id.eduEdit:
			doFragmentTransaction(new AddUpdateEducation());
			break;
		case R.id.skillEdit:
			doFragmentTransaction(new AddUpdateSkillExpertise());
			break;
		case R.id.contactEdit:
			doFragmentTransaction(new AddUpdateContact());
			break;
		default:
			CymetoGlobal.displayMessage("default", context);
			break;

		}
	}

	/**
	 * Request code 100 is the camera; any other code with RESULT_OK and non-null data takes the
	 * gallery branch.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				// Same external-storage path that the camera was given as EXTRA_OUTPUT, named
				// after the stored user id.
				File file = new File(Environment
						.getExternalStorageDirectory(), StoredValue
						.getMyStringPref(context, StoredValue.USERID)
						+ ".png");
				outputFileUri = Uri.fromFile(file);
				ContentResolver cr = getActivity().getContentResolver();
				InputStream in = null;
				// The stream only checks that the file can be opened; if opening fails, in stays
				// null and nothing is decoded or uploaded. Decoding reopens the file itself.
				try {
					in = cr.openInputStream(outputFileUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (in != null) {
					Bitmap bitmap = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With a returned URI, orientation comes from the media store row; without
					// one, from the EXIF tag of the file the camera wrote.
					if (data != null && data.getData() != null) {

						int rotation = 0;
						// Any URI whose text contains "video" is refused with a message and
						// nothing is uploaded.
						if (data.getData().toString().contains("video")) {
							CymetoGlobal.displayMessage(
									"Not supported", context);
							return;
						} else {
							rotation = rotationForImage(context,
									data.getData());
							// Requests about 100 by 150 dp; on a density 2.0 screen that is 200 by
							// 300 pixels.
							bitmap = decodeSampledBitmapFromFile(
									file, getDimension(100),
									getDimension(150));

							bitmap = getRoatatedData(rotation, bitmap);
						}
					} else {
						int rotation = 0;
						try {
							// A file that cannot be read for EXIF leaves rotation at 0, so the
							// picture is uploaded unturned.
							rotation = (int) exifOrientationToDegrees(new ExifInterface(
									Environment
											.getExternalStorageDirectory()
											+ "/"
											+ StoredValue
													.getMyStringPref(
															context,
															StoredValue.USERID)
											+ ".png")
									.getAttributeInt(
											ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL));

						} catch (Exception e) {
							e.printStackTrace();
						}
						bitmap = decodeSampledBitmapFromFile(file,
								getDimension(100), getDimension(150));
						bitmap = getRoatatedData(rotation, bitmap);
					}

					bos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 does not change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

					uploadImage();
				}
			}
		} else if (resultCode == Activity.RESULT_OK && data != null) {

			// Prefers the filesystem path from the media store DATA column and falls back to the
			// URI's own path.
			Uri selectedImageUri = data.getData();
			String filemanagerstring = selectedImageUri.getPath();

			String filename = getImagePath(selectedImageUri);

			String chosenPath = null;
			if (filename != null) {
				chosenPath = filename;
			} else {
				chosenPath = filemanagerstring;
			}
			File file = new File(chosenPath);

			outputFileUri = Uri.fromFile(file);
			ContentResolver cr = getActivity().getContentResolver();
			InputStream in = null;
			try {
				in = cr.openInputStream(outputFileUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (in != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = null;
				if (data != null && data.getData() != null) {
					if (data.getData().toString().contains("video")) {
						CymetoGlobal.displayMessage("Not supported", context);
						return;
					} else {

						// Gallery pictures are decoded without any rotation step.
						bitmap = decodeSampledBitmapFromFile(file,
								getDimension(100), getDimension(150));
					}
				} else {
					ExifInterface oldexif;
					try {
						oldexif = new ExifInterface(
								Environment.getExternalStorageDirectory()
										+ "/"
										+ StoredValue
												.getMyStringPref(context,
														StoredValue.USERID)
										+ ".png");
					} catch (Exception e) {
						e.printStackTrace();
					}

					bitmap = decodeSampledBitmapFromFile(file,
							getDimension(100), getDimension(150));
				}

				bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

				uploadImage();
			}

		}

	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics; 100 dp at density
	 * 1.5 gives 150.0.
	 */
	public float getDimension(int dimension) {

		float size;
		Resources resources = context.getResources();
		size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dimension, resources.getDisplayMetrics());

		return size;
	}

	/**
	 * Decodes twice: the first pass reads only the image bounds without allocating pixels, the
	 * second decodes using the sample size worked out from them. Returns null when the file is
	 * missing.
	 */
	public Bitmap decodeSampledBitmapFromFile(File f, float reqWidth,
			float reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		Bitmap bitmap = null;
		try {

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}
		return bitmap;
	}

	/**
	 * For portrait or square images the ratio is width over requested width, for landscape height
	 * over requested height, rounded. Then the size grows until the pixel count is at most twice
	 * the requested area. Example: a 400 by 2000 image with a 200 by 300 request starts at
	 * round(2.0) = 2; 800000 / 4 = 200000 exceeds the cap of 120000, so it becomes 3, and 800000 /
	 * 9 ≈ 88889 stops the loop. Images within the request keep 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			float reqWidth, float reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width <= height) {
				inSampleSize = Math.round(width / reqWidth);
			} else {
				inSampleSize = Math.round(height / reqHeight);
			}
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public void onNothingSelected(AdapterView<?> view) {

	}

	/**
	 * Only content URIs are queried; file URIs, or a cursor with no rows, give 0. Column 0 is
	 * ORIENTATION, the first entry of the projection.
	 */
	private int rotationForImage(Context context, Uri uri) {
		int rotation = 0;
		if (uri.getScheme().equals("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.ImageColumns.TITLE };
			Cursor c = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (c.moveToNext()) {
				rotation = c.getInt(0);

			}
		}
		return rotation;
	}

	/**
	 * 0 returns the bitmap as it is; 90, 180 and 270 produce a new bitmap through a rotation matrix
	 * with filtering. Any other angle returns null.
	 */
	public Bitmap getRoatatedData(int rotation, Bitmap b) {
		Matrix matrix = new Matrix();
		Bitmap result = null;
		switch (rotation) {
		case 0:
			result = b;
			break;
		case 90:
			matrix.postRotate(90);
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
			break;
		case 180:
			matrix.postRotate(180);
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
			break;
		case 270:
			matrix.postRotate(270);
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
			break;
		}
		return result;
	}

	/**
	 * Only the three pure rotation tags map to an angle; normal, flipped and transposed
	 * orientations all give 0.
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
	 * managedQuery leaves the cursor's lifetime to the activity. A null cursor or a null DATA
	 * value falls back to the URI path.
	 */
	public String getImagePath(Uri uri) {
		String path = null;
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} else {
			path = null;
		}
		if (path == null) {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * The progress dialog appears only if the reply takes longer than CymetoGlobal.pddelay, since
	 * onPostExecute removes the pending post. The optype must be "imageUpload" for onPostExecute
	 * to pass the reply to handle_uploadimage.
	 */
	public void uploadImage() {
		try {
			String url = CymetoGlobal.URL + "imageUpload.jsp";

			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
			nr.SetOptype("imageUpload");
			nr.execute(new String[] { url });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadImageDialog(ImageView imageView) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_image_upload_dialog);

		ImageView cameraImage = (ImageView) dialog
				.findViewById(R.id.camera_upload);
		final ImageView gallaryImage = (ImageView) dialog
				.findViewById(R.id.gallary_upload);

		cameraImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Builds the same path that onActivityResult reads back for request code 100.
				File file = new File(Environment
						.getExternalStorageDirectory(), StoredValue
						.getMyStringPref(context, StoredValue.USERID)
						+ ".png");

				outputFileUri = Uri.fromFile(file);

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full picture to this file instead of
				// returning it in the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(intent, 100);
				dialog.dismiss();

			}
		});

		gallaryImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks from external images limited to image types; the result returns with
				// GALLERY_PICTURE as its request code.
				Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pictureActionIntent.setType("image/*");
				pictureActionIntent.putExtra("return-data", true);
				startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Each work entry becomes one edu_view row reading "Title at Company" over "start - end". The
	 * trash icon is hidden because this screen only displays. Inflating against the container
	 * gives layout parameters without attaching, and addView then attaches the row.
	 */
	public void addWorkHistory() {
		for (int count = 0; count < CymetoGlobal.workArray.size(); count++) {
			View myView = LayoutInflater.from(getActivity()).inflate(
					R.layout.edu_view, workLinear, false);
			TextView companyName = (TextView) myView
					.findViewById(R.id.instName);
			TextView expDate = (TextView) myView.findViewById(R.id.instText);
			ImageView image = (ImageView) myView.findViewById(R.id.instImage);
			ImageView trash = (ImageView) myView
					.findViewById(R.id.trashImage);
			trash.setVisibility(View.GONE);
			companyName.setText(CymetoGlobal.workArray.get(count).getTitle()
					+ " at "
					+ CymetoGlobal.workArray.get(count).getComapnyName());
			expDate.setText(CymetoGlobal.workArray.get(count).getStartYear()
					+ " - " + CymetoGlobal.workArray.get(count).getEndYear());
			image.setImageResource(CymetoGlobal.workArray.get(count)
					.getWorkImage());

			workLinear.addView(myView);
		}
	}

	/**
	 * Each row shows the branch as heading and "Institute (endYear)" below, reusing the work row
	 * layout with the trash icon hidden.
	 */
	public void addEducationHistory() {
		for (int count = 0; count < CymetoGlobal.educationArray.size(); count++) {
			View myView = LayoutInflater.from(getActivity()).inflate(
					R.layout.edu_view, educationLinear, false);
			TextView instName = (TextView) myView.findViewById(R.id.instName);
			TextView eduDate = (TextView) myView.findViewById(R.id.instText);
			ImageView image = (ImageView) myView.findViewById(R.id.instImage);
			ImageView trash = (ImageView) myView
					.findViewById(R.id.trashImage);
			trash.setVisibility(View.GONE);
			instName.setText(CymetoGlobal.educationArray.get(count)
					.getBranch());
			eduDate.setText(CymetoGlobal.educationArray.get(count)
					.getInstituteName()
					+ " ("
					+ CymetoGlobal.educationArray.get(count).getEndYear()
					+ ")");
			image.setImageResource(CymetoGlobal.educationArray.get(count)
					.getInstImage());

			educationLinear.addView(myView);
		}
	}

	/**
	 * One skill_view row per skill, showing only its name.
	 */
	public void addSkillSet() {
		for (int count = 0; count < CymetoGlobal.skillsArray.size(); count++) {
			View myView = LayoutInflater.from(getActivity()).inflate(
					R.layout.skill_view, skillLinear, false);
			TextView skillName = (TextView) myView.findViewById(R.id.skillText1);
			skillName.setText(CymetoGlobal.skillsArray.get(count)
					.getSkillName());

			skillLinear.addView(myView);
		}
	}

	/**
	 * Each contact row takes its header from getMain and its body from getMainContain, with the
	 * entry's icon.
	 */
	public void addContact() {
		for (int count = 0; count < CymetoGlobal.contactArray.size(); count++) {
			View myView = LayoutInflater.from(getActivity()).inflate(
					R.layout.child1, cotactLinear, false);
			TextView normal = (TextView) myView
					.findViewById(R.id.contact_header);
			TextView main = (TextView) myView
					.findViewById(R.id.contact_contain);
			ImageView image = (ImageView) myView.findViewById(R.id.contact_image);

			main.setText(CymetoGlobal.contactArray.get(count)
					.getMainContain());
			normal.setText(CymetoGlobal.contactArray.get(count).getMain());
			image.setImageResource(CymetoGlobal.contactArray.get(count)
					.getImage());
			cotactLinear.addView(myView);
		}
	}

	/**
	 * Replaces whatever is in the homeDetailsFragment container and adds the change to the back
	 * stack, so Back returns here and onCreateView rebuilds the rows from the shared lists,
	 * including any edits.
	 */
	public void doFragmentTransaction(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.homeDetailsFragment, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Status "0" counts as success: imgUrl is saved as the avatar for later screens and shown at
	 * once. Any other status shows "Try again". An empty or malformed reply, such as the empty
	 * string returned after a failed request, ends in the caught exception and shows nothing.
	 */
	public void handle_uploadimage(String resp) {
		try {

			// The server sends quotes as a placeholder sequence
			String response = resp.replace("aaaaaaaaaa", "\"");

			JSONObject jres = new JSONObject(response);
			if (jres.getString("status").equals("0")) {
				String fName = jres.getString("imgUrl");
				StoredValue.setMyStringPref(context,
						StoredValue.AVTAR, fName);
				CymetoGlobal.imageLoader.DisplayImage(fName,
						profileImage);
				Toast.makeText(context, "Image uploaded successful",
						Toast.LENGTH_SHORT).show();
			} else {
				CymetoGlobal.displayMessage("Try again", context);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inner, non-static task that reads the fragment's context, bos and handler directly.
	 */
	public class UploadImageNetworkRequest extends
			AsyncTask<String, Integer, String> {

		String optype = "";

		public UploadImageNetworkRequest() {
		}

		public void SetOptype(String optype) {
			this.optype = optype;
			System.out.println(optype);
		}

		/**
		 * Writes bos to a separate file with "01" before the extension, so the camera's own file
		 * is not overwritten, then posts it chunked as binary/octet-stream. Headers carry the file
		 * name userId.png, the user id, flag "1" and a token from encryptService("imageUpload").
		 * Any exception is printed and the empty string is returned.
		 */
		protected String doInBackground(String... http) {
			String url = http[0];

			HttpClient httpClient;
			HttpPost httpPost;
			HttpResponse response;
			ByteArrayOutputStream outstream;
			String sResponse = "";
			try {

				httpClient = new DefaultHttpClient();
				httpPost = new HttpPost(url);
				File localFile = new File(Environment
						.getExternalStorageDirectory(), StoredValue
						.getMyStringPref(context, StoredValue.USERID)
						+ "01" + ".png");

				FileOutputStream fos = new FileOutputStream(localFile);
				fos.write(bos.toByteArray());
				FileEntity fentity = new FileEntity(localFile,
						"binary/octet-stream");
				fentity.setChunked(true);
				httpPost.addHeader("FILENAME_STR",
						StoredValue.getMyStringPref(context, StoredValue.USERID)
						+ ".png"
						);
				httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
				httpPost.addHeader("flag", "1");
				httpPost.addHeader("authToken",
						CymetoGlobal.encryptService("imageUpload"));
				httpPost.setEntity(fentity);
				response = httpClient.execute(httpPost);
				outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				
				byte[] responseBody = outstream.toByteArray();
				// Decodes the reply with the platform default charset.
				sResponse = new String(responseBody);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		/**
		 * Runs on the main thread; removing the pending runnable first keeps the progress dialog
		 * from appearing after the reply has arrived.
		 */
		protected void onPostExecute(String result) {
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			super.onPostExecute(result);
			if (optype.equals("imageUpload")) {
				handle_uploadimage(result);
			}

		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

	}

}
