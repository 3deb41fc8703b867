/*
 * Shows a list of question records as feed rows and lets the signed-in user edit or delete their
 * own posts. getView fills each recycled row through a ViewHolder and wires its taps. The menu tap
 * copies that row's fields into shared adapter fields and opens an options dialog, which leads
 * either to the edit dialog or to a confirmed delete. Each do* method starts a NetworkHandler task
 * that builds request headers from those shared fields. The task's onPostExecute passes the reply
 * to the matching handle_ method, which on a status of "0" replaces or removes the row at
 * position1 and refreshes the list. Because the requests and handlers read the shared fields
 * instead of arguments, the menu tap must fill them before any request starts.
 */
package com.cymeto.aboutme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.AskQuestionModal;
import com.cymeto.home.ImageDisplay;
import com.cymeto.main.R;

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

@SuppressLint({"InflateParams","SimpleDateFormat"})
public class MyQuesListAdapter extends BaseAdapter {
	private Context mContext;
	LayoutInflater inflater;
	// Held by reference, not copied, so the remove and add calls in the handlers change the
	// caller's list as well.
	private ArrayList<AskQuestionModal> list_feeds = null;
	Animation blinkAnim;
	// A snapshot of the row whose menu was last tapped; NetworkHandler and the handle_ methods
	// read these at the moment they run, so they reflect whichever tap came most recently.
	String Qid1,cheerCount1,personName1,subject1,descritpion1,commentCount1,createTime1,updateTime1,avtar1,userId;
	// Index of the snapshot row; the update and delete handlers replace or remove the entry at
	// this index, and the cheers handler edits CymetoGlobal.askQesList at it.
	int position1;
	private InterstitialAd interstitial;
	// Creates the shared CymetoGlobal.imageLoader only if it is still null, so later adapters
	// reuse the same loader.
	public MyQuesListAdapter(Context c,ArrayList<AskQuestionModal> questionList){
		this.mContext=c;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(CymetoGlobal.imageLoader == null){
			CymetoGlobal.imageLoader=new ImageLoader(c);
		}
		this.list_feeds =questionList;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// Inflation and view lookups happen only for a new row; a recycled row gets its holder
		// back from the tag, which skips repeated findViewById calls.
		if (v == null) {
			blinkAnim = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
			v = inflater.inflate(R.layout.askquestion_main_list_item, null);
			holder = new ViewHolder();
			holder.personName = (TextView) v.findViewById(R.id.persaonName);
			holder.subject = (TextView) v.findViewById(R.id.subject_text);
			holder.createTime = (TextView) v.findViewById(R.id.post_date);
			holder.description = (TextView) v.findViewById(R.id.description_text);
			holder.personImage=(ImageView) v.findViewById(R.id.personImage);
			holder.cheersCount=(TextView) v.findViewById(R.id.cheers_count_text);
			holder.commentCount=(TextView) v.findViewById(R.id.comment_count_text);
			holder.cheersRelative=(RelativeLayout) v.findViewById(R.id.cheersRelative);
			holder.commentRelative=(RelativeLayout) v.findViewById(R.id.commentRelative);
			holder.menuBtnImage = (ImageView) v.findViewById(R.id.menubutton);
			holder.cheersBtnImage = (ImageView) v.findViewById(R.id.imageView1);
			holder.shareRelative=(RelativeLayout) v.findViewById(R.id.shareRelative);
			holder.homeLinear=(LinearLayout)v.findViewById(R.id.homeLinear);
			holder.postImageView=(ImageView) v.findViewById(R.id.postImage);
			holder.cheersCount.setAnimation(blinkAnim);
			holder.commentCount.setAnimation(blinkAnim);
			v.setTag(holder);
		} else {
			holder=(ViewHolder) v.getTag();
		}
		// Binding runs only for a non-empty list; the count views and homeLinear are hidden on
		// every bind.
		if((list_feeds!=null)&&list_feeds.size()!=0){
			holder.cheersCount.setVisibility(View.GONE);
			holder.commentCount.setVisibility(View.GONE);
			holder.homeLinear.setVisibility(View.GONE);
			holder.personName.setText(list_feeds.get(position).getName());
			holder.subject.setText(list_feeds.get(position).getSubject());
			holder.description.setText(list_feeds.get(position).getDescription());
			CymetoGlobal.imageLoader.DisplayImage(list_feeds.get(position).getImage(),holder.personImage);

			// The menu button is shown only when the stored user id equals the row owner's id;
			// otherwise it is hidden.
			if(StoredValue.getMyStringPref(mContext, StoredValue.USERID).equals(list_feeds.get(position).getUserId())){
				holder.menuBtnImage.setVisibility(View.VISIBLE);
			}
			else{
				holder.menuBtnImage.setVisibility(View.GONE);	
			}
			// Each branch sets visibility explicitly because a recycled row keeps the previous
			// row's state; a null post image hides the view.
			if(list_feeds.get(position).getPostImg()!=null){
				holder.postImageView.setVisibility(View.VISIBLE);
				CymetoGlobal.imageLoader.DisplayImage(list_feeds.get(position).getPostImg(),holder.postImageView);
			}
			else{
				holder.postImageView.setVisibility(View.GONE);			
			}
			// A non-empty create time is read as "yyyy-MM-dd" and shown as "dd-MMM-yyyy"; null or
			// empty shows "Now". If parsing fails, the text is left as it was, so a recycled row
			// can keep the previous row's date.
			if((list_feeds.get(position).getCreateTime()!=null)&&(!list_feeds.get(position).getCreateTime().equals(""))){
				SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
				try {
					SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy");
					Date createDate;
					createDate = input.parse(list_feeds.get(position).getCreateTime());
					String newstring = output.format(createDate);
					holder.createTime.setText(newstring);
				} catch (ParseException ex) {
				}
			}
			else{
				holder.createTime.setText("Now");
			}
			// Listeners are set again on every bind so that they capture the current position
			// instead of the position the recycled view first had.
			holder.postImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent().setClass(mContext,ImageDisplay.class);
					intent.putExtra("imageUrl", list_feeds.get(position).getPostImg());
					mContext.startActivity(intent);
				}
			});
			holder.menuBtnImage.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// All row fields are copied before the dialog opens, because the edit dialog
					// and the later request headers read the copies, not the list.
					Qid1=list_feeds.get(position).getQid();
					cheerCount1=list_feeds.get(position).getCheerCount();
					personName1=list_feeds.get(position).getName();
					subject1=list_feeds.get(position).getSubject();
					descritpion1=list_feeds.get(position).getDescription();
					commentCount1=list_feeds.get(position).getCommentCount();
					createTime1=list_feeds.get(position).getCreateTime();
					updateTime1=list_feeds.get(position).getUpdateTime();
					avtar1=list_feeds.get(position).getImage();
					userId=list_feeds.get(position).getUserId();
					position1=position;
					doQuestionUpdates();
				}
			});
		}
		return v;

	}
	@Override
	public int getCount() {
		// The row count is simply the list size.
		return list_feeds.size();
	}
	@Override
	public Object getItem(int position) {
		return list_feeds.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
	// Caches a row's child views so that getView can rebind a recycled row without looking them up
	// again.
	class ViewHolder {
		ImageView personImage;
		TextView personName;
		TextView subject;
		TextView createTime;
		TextView description;
		TextView cheersCount;
		TextView commentCount;
		RelativeLayout cheersRelative;
		ImageView cheersBtnImage;
		RelativeLayout commentRelative;
		RelativeLayout shareRelative;
		ImageView menuBtnImage;
		LinearLayout homeLinear;
		ImageView postImageView;
	}
	// Opens a title-less dialog of actions. The owner of the snapshot row gets "Update your post"
	// and "Delete"; anyone else gets only "Report spam".
	public void doQuestionUpdates(){
		final Dialog dialog = new Dialog(mContext,android.R.style.Theme_DeviceDefault_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.list_view);
		ListView myList=(ListView)dialog.findViewById(R.id.listView);
		ArrayAdapter<String> adapter;
		if(StoredValue.getMyStringPref(mContext, StoredValue.USERID).equals(userId)){
			String[] string = {"Update your post", "Delete"};  
			adapter = new ArrayAdapter<String>(mContext,R.layout.list_black_text,R.id.textView1, string);  
		}
		else{
			String[] string = {"Report spam"};  
			adapter = new ArrayAdapter<String>(mContext,R.layout.list_black_text,R.id.textView1, string); 	
		}
		myList.setAdapter(adapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the first entry of whichever list was shown. Index 1 exists only in
				// the owner's list and asks for confirmation before doQuestionDelete runs.
				if(position==0){
					askQuestionDialog();
					dialog.dismiss();
				}
				else if(position==1){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("Are you sure you want to delete?").setCancelable(false).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									doQuestionDelete();
									dialog.dismiss();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				// The options dialog is dismissed whichever item was tapped.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	// Runs one POST off the UI thread. optype decides which headers are added and which handle_
	// method gets the reply, so SetOptype must be called before execute.
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		String optype="";
		public void SetOptype(String op) {
			optype = op;
		}
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the full URL. All data travels in headers, and no request body is set.
			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if (optype.equals("cheers")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("cheers"));
				}
				if (optype.equals("deleteQuestion")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("deleteQuestion"));
				}
				if (optype.equals("updateQuestion")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
					httpPost.addHeader("questionId", Qid1);
					// Double quotes in the subject and description are swapped for a fixed marker
					// string before going into the headers; null values are passed unchanged.
					if(subject1!=null){
						httpPost.addHeader("subject", subject1.replace("\"", "aaaaaaaaaa"));
					}
					else{
						httpPost.addHeader("subject", subject1);
					}
					if(descritpion1!=null){
						httpPost.addHeader("description", descritpion1.replace("\"", "aaaaaaaaaa"));
					}
					else{
						httpPost.addHeader("description", descritpion1);	
					}
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("updateQuestion"));
				}
				// The whole response body becomes a string. On any exception the empty string is
				// returned, and new JSONObject("") in a handler then throws and is caught there.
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
		protected void onPostExecute(String result) {

			// The shared progress dialog is dismissed and cleared before the reply is routed, so
			// the handlers' later null checks usually find it null.
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
			// optype is compared with the same three strings that the do* methods set; any other
			// value routes to no handler.
			if (optype.equals("cheers")) {
				handle_cheers(result);
			}
			if (optype.equals("updateQuestion")) {
				handle_updateQuestion(result);
			}
			if (optype.equals("deleteQuestion")) {
				handle_deleteQuestion(result);	
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	// Posts a cheer for Qid1. Its handler updates CymetoGlobal.askQesList, not this adapter's
	// list.
	public void doCheers(){
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url=CymetoGlobal.URL+"cheers.jsp";
			nhr.SetOptype("cheers");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	// Sends subject1 and descritpion1 as askQuestionDialog left them, keyed by Qid1.
	public void doQuestionEdit(){
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url=CymetoGlobal.URL+"updateQuestion.jsp";
			nhr.SetOptype("updateQuestion");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	// Deletes the question Qid1; the row is removed only after the server reply.
	public void doQuestionDelete(){
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url=CymetoGlobal.URL+"deleteQuestion.jsp";
			nhr.SetOptype("deleteQuestion");
			nhr.execute(new String[] { Url });
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	public void handle_cheers(String response){
		try{
			// A reply ending in "IOEXP" is ignored entirely and no row changes.
			if(!response.endsWith("IOEXP")){
				// The marker is turned back into double quotes before the JSON is parsed,
				// reversing the swap done on the outgoing headers.
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				if(jres.getString("status").equals("0")){
					// The server's new cheer count is stored, the row is flagged as cheered, and a
					// broadcast with action "com.cymeto.updatescheers" lets other screens refresh.
					CymetoGlobal.askQesList.get(position1).setCheerCount(jres.getString("cheers"));	
					CymetoGlobal.askQesList.get(position1).setIsCheers("Y");	
					mContext.sendBroadcast(new Intent("com.cymeto.updatescheers"));	
				}
				if(CymetoGlobal.pd!=null){
					CymetoGlobal.pd.dismiss();
				}	
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	public void handle_updateQuestion(String response){
		try{
			if(!response.endsWith("IOEXP")){
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				if(jres.getString("status").equals("0")){
					// A new record is built from the snapshot, with the user id, avatar and name
					// taken from stored preferences. Fields not set here, such as the post image,
					// are not carried over from the old record.
					AskQuestionModal queModal=new AskQuestionModal();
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
					// Removing and then adding at the same index keeps the row's place in the
					// list.
					list_feeds.remove(position1);
					list_feeds.add(position1, queModal);
					notifyDataSetChanged();
				}
				if(CymetoGlobal.pd!=null){
					CymetoGlobal.pd.dismiss();
				}	
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	public void handle_deleteQuestion(String response){
		try{
			if(!response.endsWith("IOEXP")){
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				if(jres.getString("status").equals("0")){
					// Removal shifts the later rows up one index, and notifyDataSetChanged redraws
					// them.
					list_feeds.remove(position1);
					notifyDataSetChanged();	
				}
				else{
					// Any status other than "0" shows a message and leaves the list unchanged.
					CymetoGlobal.displayMessage("Unable to delet Try Again",mContext);
				}
				if(CymetoGlobal.pd!=null){
					CymetoGlobal.pd.dismiss();
				}	
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	// Edit form prefilled with the snapshot's subject and description, with the post button
	// relabelled "UPDATE".
	public void askQuestionDialog(){
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("What is your question ?");
		dialog.setContentView(R.layout.ask_question);
		final EditText questionEdit = (EditText) dialog.findViewById(R.id.question_edit_text);
		final EditText descEdit=(EditText) dialog.findViewById(R.id.description_edit_text);
		RelativeLayout cancaelBtn=(RelativeLayout)dialog.findViewById(R.id.cancelRelatrive);
		RelativeLayout postBtn=(RelativeLayout)dialog.findViewById(R.id.postRelative);
		TextView postText=(TextView) dialog.findViewById(R.id.comment_count_text);
		questionEdit.setHintTextColor(mContext.getResources().getColor(R.color.lightgray));
		descEdit.setHintTextColor(mContext.getResources().getColor(R.color.lightgray));
		postText.setText("UPDATE");
		questionEdit.setText(subject1);
		descEdit.setText(descritpion1);
		postBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The typed text overwrites the snapshot fields before validation, because
				// doQuestionEdit reads them for its headers.
				subject1=questionEdit.getText().toString();
				descritpion1=descEdit.getText().toString();
				// A blank check on trimmed text, then a length check on the untrimmed text, so 160
				// characters pass and 161 show the error.
				if (subject1.trim().length()==0)
				{
					questionEdit.setError("Please ask a question");
					questionEdit.setHintTextColor(Color.RED);
				}
				else if(subject1.length()>160){
					questionEdit.setError("Question should be 160 charecter");	
					questionEdit.setHintTextColor(Color.RED);
				}
				else
				{
					questionEdit.setError(null);
					questionEdit.setHintTextColor(null);
					doQuestionEdit();
					// The dialog closes only when the edit is sent; a rejected text stays to be fixed.
					dialog.dismiss();
				}
			}
		});
		// Cancel only closes the form, and the snapshot stays as it was because it is written only
		// on post.
		cancaelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();	
	}
}
