/*
 * Binds a list of AskQuestionModal feed entries to list rows, and turns taps on a row into screen
 * launches, a share intent, dialogs and background HTTP POSTs. getView fills a recycled row
 * through a ViewHolder and installs click handlers that copy the tapped entry into shared adapter
 * fields such as Qid1, cheerCount1 and position1. The do* methods then start a NetworkHandler,
 * which reads those fields off the main thread to build request headers. onPostExecute hands the
 * response body, by optype, to the matching handle_* method, which parses a JSON status and, for
 * update and delete, changes list_feeds and refreshes the list. The fields must be set before a
 * do* call, and they hold only the most recently tapped row.
 */
package com.cymeto.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.network.SearchProfileDisplay;
import com.cymeto.post.CheersListActivity;
import com.cymeto.post.UpdateQuestionActivity;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class FeedsListAdapter extends BaseAdapter {

	private Context mContext;
	LayoutInflater inflater;
	Animation blinkAnim;
	// Copy of the most recently tapped row, written by the cheers and menu click handlers and by
	// askQuestionDialog, and read later by NetworkHandler and handle_updateQuestion; nothing
	// clears them between actions.
	String Qid1, cheerCount1, commentCount1, createTime1, subject1,
			descritpion1, avtar1, personName1, updateTime1, isCheers1;
	// Index of the tapped row, used both in list_feeds and in CymetoGlobal.askQesList, so both
	// lists must share the same order.
	int position1;
	//holds the current scroll position of listView
	static int scroll_pos = 0;
	// Replaced on every advertisement call; displayInterstitial always acts on the newest
	// instance.
	private InterstitialAd interstitial;
	// Holds the caller's list reference, so update and delete change the caller's list too.
	private ArrayList<AskQuestionModal> list_feeds = null;


	// feedList must not be null, because getCount and getView call it without a check.
	public FeedsListAdapter(Context c, ArrayList<AskQuestionModal> feedList) {
		mContext = c;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Created on the first adapter construction and shared through CymetoGlobal by every
		// adapter after it.
		if (CymetoGlobal.imageLoader == null)
			CymetoGlobal.imageLoader = new ImageLoader(c);
		list_feeds = feedList;
	}

	// Caches a row's child views so a recycled row skips the findViewById lookups; it travels with
	// the row as its view tag.
	class ViewHolder {
		TextView personName;
		TextView subject;
		TextView createTime;
		TextView description;
		ImageView personImage;
		TextView cheersCount;
		TextView commentCount;
		RelativeLayout cheersRelative;
		RelativeLayout commentRelative;
		RelativeLayout relative_add;
		ImageView menuBtnImage;
		ImageView cheersBtnImage;
		RelativeLayout shareRelative;
		ImageView postImageView;
		ProgressBar progressbar;

		ViewHolder() {
		}

	}

	@Override
	public int getCount() {

		return list_feeds.size();
	}

	@Override
	public Object getItem(int position) {

		return list_feeds.get(position);
	}

	// The id is the position itself, so ids shift when an entry is removed.
	@Override
	public long getItemId(int position) {
		return position;
	}

	// Inflates a row only when no recycled view is given, otherwise reuses the cached holder. It
	// then sets every field and listener again, because a recycled row still shows its previous
	// entry.
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			// Loaded only for a newly inflated row; recycled rows keep the animation instance
			// attached to them when they were first created.
			blinkAnim = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
			v = inflater.inflate(R.layout.askquestion_main_list_item, null);

			holder = new ViewHolder();
			holder.personName = (TextView) v.findViewById(R.id.persaonName);
			holder.subject = (TextView) v.findViewById(R.id.subject_text);
			holder.createTime = (TextView) v.findViewById(R.id.post_date);
			holder.description = (TextView) v
					.findViewById(R.id.description_text);
			holder.personImage = (ImageView) v.findViewById(R.id.personImage);
			holder.cheersCount = (TextView) v
					.findViewById(R.id.cheers_count_text);
			holder.commentCount = (TextView) v
					.findViewById(R.id.comment_count_text);
			holder.cheersRelative = (RelativeLayout) v
					.findViewById(R.id.cheersRelative);
			holder.commentRelative = (RelativeLayout) v
					.findViewById(R.id.commentRelative);
			holder.relative_add = (RelativeLayout) v
					.findViewById(R.id.relative_add_view);
			holder.menuBtnImage = (ImageView) v.findViewById(R.id.menubutton);
			holder.cheersBtnImage = (ImageView) v.findViewById(R.id.imageView1);
			holder.shareRelative = (RelativeLayout) v
					.findViewById(R.id.shareRelative);
			holder.postImageView = (ImageView) v.findViewById(R.id.postImage);
			holder.progressbar = (ProgressBar) v
					.findViewById(R.id.progressBar1);

			holder.cheersCount.setAnimation(blinkAnim);
			holder.commentCount.setAnimation(blinkAnim);

			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();
		
		//hold the current scroll position of listView
		scroll_pos = position;

		// Rows 0, 4, 8 and so on show the ad container and start an ad load; for example row 5
		// gives 5 % 4 = 1 and hides it. The hide branch matters because a recycled row may still
		// show the container.
		if (position % 4 == 0) {
			holder.relative_add.setVisibility(View.VISIBLE);
			advertisement(v);
		} else {
			holder.relative_add.setVisibility(View.GONE);
		}
		// When the list is empty, no entry is bound and only the ad container is shown.
		if (list_feeds != null && list_feeds.size() != 0) {
			// Setting all values in listview
			holder.personName.setText(list_feeds.get(position).getName());
			holder.subject.setText(list_feeds.get(position).getSubject());
			// A null or empty description hides the text view instead of showing blank text.
			if (list_feeds.get(position).getDescription() != null
					&& !list_feeds.get(position).getDescription().equals("")) {
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(list_feeds.get(position)
						.getDescription());
			} else
				holder.description.setVisibility(View.GONE);
			holder.cheersCount
					.setText(list_feeds.get(position).getCheerCount());
			holder.commentCount.setText(list_feeds.get(position)
					.getCommentCount());

			CymetoGlobal.imageLoader.DisplayImage(list_feeds.get(position)
					.getImage(), holder.personImage);
			holder.menuBtnImage.setVisibility(View.VISIBLE);
			// The flag must not be null. "Y" shows the not_cheered image and any other value shows
			// the cheers image. The cheers click handler pairs the same values: "N" calls
			// doUncheers and anything else calls doCheers.
			if (list_feeds.get(position).getIsCheers().equals("Y")) {
				holder.cheersBtnImage.setImageResource(R.drawable.not_cheered);
			} else {
				holder.cheersBtnImage.setImageResource(R.drawable.cheers);
			}

			// The progress bar shown here is hidden again at the end of getView before the row is
			// returned.
			if (list_feeds.get(position).getPostImg() != null) {
				holder.postImageView.setVisibility(View.VISIBLE);
				holder.progressbar.setVisibility(View.VISIBLE);
				CymetoGlobal.imageLoader.DisplayImage(list_feeds
						.get(position).getPostImg(), holder.postImageView);
			} else {
				holder.postImageView.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);
			}
			// A yyyy-MM-dd value is shown as dd-MMM-yyyy with a short month name in the default
			// locale. Parsing reads from the start, so trailing text such as a time is ignored. On
			// a ParseException the text view is left unchanged, so a recycled row keeps its
			// earlier date.
			if (list_feeds.get(position).getCreateTime() != null
					&& !list_feeds.get(position).getCreateTime().equals("")) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date newDate = sdf.parse(list_feeds.get(position)
							.getCreateTime());
					sdf = new SimpleDateFormat("dd-MMM-yyyy");
					String newstring = sdf.format(newDate);
					holder.createTime.setText(newstring);
				} catch (ParseException e1) {
				}
				
			} else {
				// A null or empty create time is shown as "Now".
				holder.createTime.setText("Now");
			}

			// on click post image code
			holder.postImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Listeners are replaced on every bind and capture this call's position. The
					// entry is looked up when the click happens, so the list must not have shifted
					// since the bind.
					Intent intent = new Intent().setClass(mContext,
							ImageDisplay.class);
					intent.putExtra("imageUrl", list_feeds.get(position).getPostImg());
					mContext.startActivity(intent);
				}

			});

			// on click cheers code
			holder.cheersRelative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches copy the row into the shared fields before the do* call,
					// because the request is built later from those fields.
					if (list_feeds.get(position).getIsCheers().equals("N")) {
						Qid1 = list_feeds.get(position).getQid();
						cheerCount1 = list_feeds.get(position).getCheerCount();
						position1 = position;
						// doUncheers works from the copied cheerCount1, while doCheers reads the
						// count from CymetoGlobal.askQesList.
						doUncheers();
					} else {
						Qid1 = list_feeds.get(position).getQid();
						cheerCount1 = list_feeds.get(position).getCheerCount();
						personName1 = list_feeds.get(position).getName();
						subject1 = list_feeds.get(position).getSubject();
						descritpion1 = list_feeds.get(position)
								.getDescription();
						commentCount1 = list_feeds.get(position)
								.getCommentCount();
						createTime1 = list_feeds.get(position).getCreateTime();
						avtar1 = list_feeds.get(position).getImage();
						position1 = position;
						doCheers();
					}
				}
			});

			// on long press cheers code
			holder.cheersRelative
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Returning true consumes the long press, so the short click handler
							// does not also run.
							Intent intent = new Intent().setClass(mContext,
									CheersListActivity.class);
							intent.putExtra("questionId", list_feeds
									.get(position).getQid());
							mContext.startActivity(intent);
							return true;
						}
					});

			// on click on comment button
			holder.commentRelative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the row position is sent, as a string. FLAG_ACTIVITY_NEW_TASK lets
					// startActivity work even when mContext is not an Activity.
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("position", "" + position);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				}
			});

			holder.shareRelative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CYMETO");
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									list_feeds.get(position).getSubject()
											+ " ......To get more about this conversastion check "
											+ "http://www.feedsapp.example");
					// The second setType replaces this one, so the intent goes out as image/png,
					// with the subject text still in EXTRA_TEXT.
					shareIntent.setType("text/plain");

					shareIntent.setType("image/png");
					// The stream points to a packaged app resource by a fixed numeric resource id.
					Uri imageUri = Uri
							.parse("android.resource://com.cymeto.main/2130838548");
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

					mContext.startActivity(shareIntent);
				}
			});

			holder.menuBtnImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This copy includes updateTime1 and isCheers1, which only
					// handle_updateQuestion reads back when it rebuilds the row.
					Qid1 = list_feeds.get(position).getQid();
					cheerCount1 = list_feeds.get(position).getCheerCount();
					personName1 = list_feeds.get(position).getName();
					subject1 = list_feeds.get(position).getSubject();
					descritpion1 = list_feeds.get(position).getDescription();
					commentCount1 = list_feeds.get(position).getCommentCount();
					createTime1 = list_feeds.get(position).getCreateTime();
					updateTime1 = list_feeds.get(position).getUpdateTime();
					avtar1 = list_feeds.get(position).getImage();
					isCheers1 = list_feeds.get(position).getIsCheers();
					position1 = position;
					// The post owner's id decides which options the dialog offers.
					doQuestionUpdates(list_feeds.get(position).getUserId());
				}
			});

			// on click on person name display search user profile
			holder.personName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, SearchProfileDisplay.class);
					intent.putExtra("addButton", "No");
					intent.putExtra("USERID", list_feeds.get(position)
							.getUserId());
					mContext.startActivity(intent);
				}
			});
		} else {
			// Reached only when a row is bound while the list is empty.
			holder.relative_add.setVisibility(View.VISIBLE);
		}

		holder.progressbar.setVisibility(View.GONE);

		return v;
	}

	// Each call creates a new interstitial and uses one request for both the row's banner and the
	// interstitial. The interstitial is shown as soon as it loads, so every bind of a fourth row
	// can bring up a full-screen ad.
	private void advertisement(View v) {
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// The row layout must contain adView, or loadAd throws.
		AdView adView = (AdView) v.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		// Start loading the ad in the background.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	// The isLoaded check keeps show from running before the ad has loaded.
	protected void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	// Lists "Update your post" and "Delete" when the stored user id equals the post owner's id,
	// otherwise only "Report spam". The stored user id must not be null, because equals is called
	// on it.
	public void doQuestionUpdates(final String userId) {
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.list_view);

		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		
		ArrayAdapter<String> adapter;
		if (StoredValue.getMyStringPref(mContext, StoredValue.USERID).equals(userId)) {
			String[] names = { "Update your post", "Delete" };
			adapter = new ArrayAdapter<String>(mContext, R.layout.list_black_text, R.id.textView1,
					names);
		} else {
			String[] names = { "Report spam" };
			adapter = new ArrayAdapter<String>(mContext, R.layout.list_black_text, R.id.textView1,
					names);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Index 0 means Update for the owner and Report spam for everyone else, so the
				// same id comparison is made again to tell them apart.
				if (position == 0) {
					if (StoredValue.getMyStringPref(mContext, StoredValue.USERID).equals(userId))
						{
						// Only position1 is sent. This path does not call askQuestionDialog or
						// doQuestionEdit.
						Intent intent = new Intent();
						intent.setClass(mContext, UpdateQuestionActivity.class);
						// Sent as a string extra, as the comment screen receives its position.
						intent.putExtra("position", "" + position1);
						mContext.startActivity(intent);
					} else {
						// The spam request is sent only after "Yes" in this confirmation.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("Are you sure ?")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												doReportSpam();
												dialog.dismiss();
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
					dialog.dismiss();
				} else if (position == 1) {
					// Index 1 exists only in the owner's list, so this is always Delete.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("Are you sure you want to delete?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											doQuestionDelete();
											dialog.dismiss();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
				// The list dialog closes on any pick, while any confirmation alert it opened stays
				// up. Dismissing an already dismissed Dialog has no effect.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Changes the shared list and broadcasts before the request is sent, so the screen shows the
	// new count even if the server rejects it. handle_cheers does not undo the change.
	public void doCheers() {
		try {
			// The count is stored as text, so "3" becomes "4". A non-numeric count throws, is
			// caught, and no request is sent. This updates CymetoGlobal.askQesList, not
			// list_feeds, and the broadcast is sent only after the change.
			CymetoGlobal.askQesList.get(position1).setCheerCount(
					String.valueOf(Integer.parseInt(CymetoGlobal.askQesList
							.get(position1).getCheerCount()) + 1));
			// Sets the flag that getView and the cheers click handler read on the next bind and
			// the next tap.
			CymetoGlobal.askQesList.get(position1).setIsCheers("N");
			mContext.sendBroadcast(new Intent("com.cymeto.updatescheers"));
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "cheers.jsp";
			nhr.SetOptype("cheers");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	// Uses the copied count: "5" becomes "4" and "0" stays "0". A non-numeric count throws before
	// the flag is set, so no broadcast or request follows.
	public void doUncheers() {
		try {
			if (Integer.parseInt(cheerCount1) != 0)
				CymetoGlobal.askQesList.get(position1).setCheerCount(
						String.valueOf(Integer.parseInt(cheerCount1) - 1));
			CymetoGlobal.askQesList.get(position1).setIsCheers("Y");
			mContext.sendBroadcast(new Intent("com.cymeto.updatescheers"));
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "unCheers.jsp";
			nhr.SetOptype("uncheers");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	// Sends the current subject1 and descritpion1, which askQuestionDialog sets just before it
	// calls this.
	public void doQuestionEdit() {
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "updateQuestion.jsp";
			nhr.SetOptype("updateQuestion");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	// Removes the question in Qid1; handle_deleteQuestion later removes list_feeds at position1,
	// so both must come from the same menu tap.
	public void doQuestionDelete() {
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "deleteQuestion.jsp";
			nhr.SetOptype("deleteQuestion");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	// The confirmation toast appears before the request; handle_reportSpam shows "Try again" only
	// if the server fails.
	public void doReportSpam() {
		try {
			Toast.makeText(mContext, "This post has been reported as spam.",
					Toast.LENGTH_SHORT).show();
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "reportSpam.jsp";
			nhr.SetOptype("reportSpam");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	/***
	 * Handle all network connection here.
	 * 
	 */

	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		/**
		 * Must be set through SetOptype before execute. With the empty default, a bare POST is
		 * sent and no handler runs.
		 */
		String optype = "";

		public void SetOptype(String op) {
			optype = op;
		}

		/**
		 * Runs off the main thread and reads the shared fields at that moment, not at the time of
		 * the tap. Every parameter is sent as an HTTP header, with no body.
		 */
		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String sResponse = "";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// Each operation adds the stored user id, Qid1, and an authToken that
				// encryptService builds from an operation name. For uncheers that name is
				// "unCheers", which differs from the optype.
				if (optype.equals("cheers")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("cheers"));
				}
				if (optype.equals("uncheers")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("unCheers"));
				}
				if (optype.equals("deleteQuestion")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("deleteQuestion"));
				}
				if (optype.equals("updateQuestion")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					// Double quotes in the subject and description are swapped for a fixed marker
					// before sending; the handle_* methods swap the same marker back to quotes in
					// responses.
					if (subject1 != null)
						httpPost.addHeader("subject",
								subject1.replace("\"", "aaaaaaaaaa"));
					else
						httpPost.addHeader("subject", subject1);
					if (descritpion1 != null)
						httpPost.addHeader("description",
								descritpion1.replace("\"", "aaaaaaaaaa"));
					else
						httpPost.addHeader("description", descritpion1);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("updateQuestion"));
				}
				if (optype.equals("reportSpam")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("reportSpam"));
				}

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// The bytes are decoded with the platform default charset.
				sResponse = new String(responseBody);

			} catch (Exception e) {
				// Any failure, including a response without an entity, returns an empty string.
				// The handlers then fail in the JSONObject constructor; delete and report spam
				// show their failure message, the others only log it.
				e.printStackTrace();
			}
			return sResponse;
		}

		/**
		 * Runs on the main thread. It dismisses and clears the shared progress dialog first, then
		 * passes the body to the one handler whose optype matches.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);

			if (optype.equals("cheers")) {
				handle_cheers(result);
			}
			if (optype.equals("uncheers")) {
				handle_uncheers(result);
			}
			if (optype.equals("updateQuestion")) {
				handle_updateQuestion(result);
			}
			if (optype.equals("deleteQuestion")) {
				handle_deleteQuestion(result);
			}
			if (optype.equals("reportSpam")) {
				handle_reportSpam(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

	}

	// Responses ending in "IOEXP" are skipped entirely. A status of "0" does nothing, because the
	// local list was already changed in doCheers.
	public void handle_cheers(String response) {

		try {
			if (!response.endsWith("IOEXP")) {
				// Restores quotes before parsing, using the same marker the request side uses.
				response = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(response);
				String status = jres.getString("status");
				if (status.equals("0")) {

				}
				if (CymetoGlobal.pd != null)
					CymetoGlobal.pd.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_uncheers(String response) {

		try {
			if (!response.endsWith("IOEXP")) {
				response = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(response);
				String status = jres.getString("status");
				if (status.equals("0")) {

				}
				if (CymetoGlobal.pd != null)
					CymetoGlobal.pd.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	// Runs after doQuestionEdit and builds the new row from the fields copied at the menu tap plus
	// the text edited in askQuestionDialog.
	public void handle_updateQuestion(String response) {

		try {
			if (!response.endsWith("IOEXP")) {
				response = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(response);
				String status = jres.getString("status");
				if (status.equals("0")) {
					// Rebuilds the row from the tapped row's fields and picture plus the stored
					// user's id, name and avatar, so it assumes the post belongs to the stored
					// user. It replaces the entry at the same index.
					AskQuestionModal queModal = new AskQuestionModal();
					queModal.setQid(Qid1);
					queModal.setSubject(subject1);
					queModal.setUserId(StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					queModal.setCreateTime(createTime1);
					queModal.setDescription(descritpion1);
					queModal.setImage(StoredValue.getMyStringPref(mContext, StoredValue.AVTAR));
					queModal.setName(StoredValue.getMyStringPref(mContext, StoredValue.NAME));
					queModal.setUpdateTime(updateTime1);
					queModal.setCheerCount(cheerCount1);
					queModal.setCommentCount(commentCount1);
					queModal.setIsCheers(isCheers1);
					// Must be read before the remove below, which drops the old entry holding the
					// picture.
					queModal.setPostImg(list_feeds.get(position1).getPostImg());
					// Removing and then adding at the same index keeps the list order. If
					// position1 is out of range, the exception is caught and only logged.
					list_feeds.remove(position1);
					list_feeds.add(position1, queModal);
					notifyDataSetChanged();
				}
				if (CymetoGlobal.pd != null)
					CymetoGlobal.pd.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_deleteQuestion(String response) {

		try {
			if (!response.endsWith("IOEXP")) {
				response = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(response);
				String status = jres.getString("status");
				if (status.equals("0")) {
					// Removes only from list_feeds, not from CymetoGlobal.askQesList. With five
					// entries and position1 2, the last two entries move to indexes 2 and 3.
					list_feeds.remove(position1);
					notifyDataSetChanged();
				} else
					CymetoGlobal.displayMessage("Unable to delet Try Again",
							mContext);
				if (CymetoGlobal.pd != null)
					CymetoGlobal.pd.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CymetoGlobal.displayMessage("Unable to delet Try Again", mContext);
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_reportSpam(String response) {

		try {
			if (!response.endsWith("IOEXP")) {
				response = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(response);
				String status = jres.getString("status");
				// Status "0" needs no action because the toast was already shown in doReportSpam;
				// any other status asks the user to retry.
				if (status.equals("0")) {
				} else {
					Toast.makeText(mContext, "Try again", Toast.LENGTH_SHORT)
							.show();
				}
				if (CymetoGlobal.pd != null)
					CymetoGlobal.pd.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(mContext, "Try again", Toast.LENGTH_SHORT).show();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	// Prefills the form with the subject and description from the last menu tap, and relabels the
	// post button "UPDATE".
	public void askQuestionDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("What is your question ?");
		dialog.setContentView(R.layout.ask_question);

		final EditText questionEdit = (EditText) dialog
				.findViewById(R.id.question_edit_text);
		final EditText descEdit = (EditText) dialog
				.findViewById(R.id.description_edit_text);
		RelativeLayout cancaelBtn = (RelativeLayout) dialog
				.findViewById(R.id.cancelRelatrive);
		RelativeLayout postBtn = (RelativeLayout) dialog
				.findViewById(R.id.postRelative);

		TextView postText = (TextView) dialog
				.findViewById(R.id.comment_count_text);
		questionEdit.setHintTextColor(mContext.getResources().getColor(
				R.color.lightgray));
		descEdit.setHintTextColor(mContext.getResources().getColor(
				R.color.lightgray));

		postText.setText("UPDATE");
		questionEdit.setText(subject1);
		descEdit.setText(descritpion1);

		postBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared fields are overwritten before validation, so rejected text also stays
				// in subject1 and descritpion1.
				subject1 = questionEdit.getText().toString();
				descritpion1 = descEdit.getText().toString();
				// A whitespace-only subject is rejected by the trim check. The length limit counts
				// the untrimmed text, so 160 characters pass and 161 fail.
				if (subject1 != null && subject1.trim().length() != 0) {
					if (subject1.length() > 160) {
						questionEdit
								.setError("Question should be 160 charecter");
						questionEdit.setHintTextColor(Color.RED);
					} else {
						questionEdit.setError(null);
						questionEdit.setHintTextColor(null);
						doQuestionEdit();
					}

				} else {
					questionEdit.setError("Please ask a question");
					questionEdit.setHintTextColor(Color.RED);
				}
				// Closes the dialog in every branch, including after a validation error.
				dialog.dismiss();
			}
		});

		cancaelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
