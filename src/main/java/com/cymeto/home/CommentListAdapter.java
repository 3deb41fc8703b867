/*
 * Shows a question's comments as list rows and sends cheer, uncheer, edit, delete and spam-report
 * requests for them to the backend. getView fills each row from a CommentModal and sets click
 * listeners. Those listeners copy the tapped comment's fields into the adapter's shared fields
 * (commentId, comment1, position1 and others) before a request starts. NetworkHandler sends those
 * fields as HTTP headers on a background thread, then onPostExecute routes the reply by its optype
 * to one handle_ method. That method parses JSON and, on status "0", changes the row list or
 * global question data. One set of fields holds the pending comment, so they must be filled before
 * execute and are read again when the reply arrives.
 */
package com.cymeto.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The snapshot fields below are overwritten on every tap, so a second tap before a reply arrives
 * can change what a pending request or its handler reads.
 */
public class CommentListAdapter extends BaseAdapter{
	private Context mContext;
	LayoutInflater inflater;
	/**
	 * position1 is the row index of the comment last acted on; handle_updateComment and
	 * handle_deleteComment replace or remove the row at that index.
	 */
	int position1,positionmain;
	/**
	 * questionId is only sent with the cheer and uncheer requests.
	 */
	String questionId;
	String commentId;
	String creationTime;
	String Qid1;
	String name;
	String img_url;
	String comment1;
	String commentCount;
	String isCheersEnable;
	String updationTime;
	String cheersCount;
	String userId;
	String cheers;
	/**
	 * Holds the caller's list object itself, not a copy, so the handle_ methods' removals and
	 * inserts change the caller's list too.
	 */
	private List<CommentModal> list_comment = null;
	/**
	 * positioninQues indexes CymetoGlobal.askQesList; handle_deleteComment uses it to decrement
	 * that question's comment count.
	 */
	public CommentListAdapter(Context mcontext,List<CommentModal> comments,String Qid,int positioninQues) {
		mContext = mcontext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader lives in a global and is built only once, with the context of the first
		// adapter that finds it null.
		if(CymetoGlobal.imageLoader==null)
			CymetoGlobal.imageLoader=new ImageLoader(mcontext);
		list_comment = comments;
		questionId = Qid;
		positionmain=positioninQues;
	}
	@Override
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a reused convertView already carries its ViewHolder in its tag, so
		// the view lookups run only when a row is first inflated.
		View v = convertView;
		ViewHolder viewHolder;
	    if (v == null) {
	            v = inflater.inflate(R.layout.comment_list_item, null);
	            viewHolder = new ViewHolder();
	            viewHolder.personName = (TextView)v.findViewById(R.id.persaonName);
	            
	            viewHolder.createTime = (TextView)v.findViewById(R.id.post_date);
	            viewHolder.personImage=(ImageView)v.findViewById(R.id.personImage);
	            viewHolder.cheersCount=(TextView)v.findViewById(R.id.cheers_count);
	            viewHolder.comment=(TextView)v.findViewById(R.id.comment_text);
	            viewHolder.editComment=(ImageView)v.findViewById(R.id.edit_comment_image);
	            viewHolder.commentImage=(ImageView)v.findViewById(R.id.commentImage);
	            viewHolder.commentCheers=(ImageView)v.findViewById(R.id.commentCheersIcon);
	            v.setTag(viewHolder);
	        }
	        else
	                viewHolder=(ViewHolder)v.getTag();
	   
	    // With a null or empty list, the row is returned without binding any data.
	    if (list_comment != null && list_comment.size() != 0) {
			   
	    	viewHolder.personName.setText(list_comment.get(position).getName());
	    	// Null or empty creation times are skipped.
	    	if(list_comment.get(position).getCreationTime()!=null && !list_comment.get(position).getCreationTime().equals("") ){
				 // Turns the server's "yyyy-MM-dd hh:mm:ss" timestamp into a day, short month name
				 // and year. On a ParseException the date view is left untouched, so a recycled
				 // row keeps the date it showed before.
				 SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				 SimpleDateFormat outPutsdf = new SimpleDateFormat("dd-MMM-yyyy");
				 String newstring;
				 try {
					newstring = outPutsdf.format(inputSdf.parse(list_comment.get(position).getCreationTime()));
					viewHolder.createTime.setText(newstring);
				} catch (ParseException e) {
				}
			}
	    	
	    	// The count is wrapped in parentheses, e.g. a count of 3 shows as "(3)".
	    	viewHolder.cheersCount.setText("("+list_comment.get(position).getCheersCount()+")");
	    	viewHolder.comment.setText(list_comment.get(position).getComment());
	    	CymetoGlobal.imageLoader.DisplayImage(list_comment.get(position).getImgUrl(),viewHolder.personImage);
	    	// The comment picture appears only when its URL is non-empty; otherwise the view is
	    	// GONE, so the row has no gap for it.
	    	if(list_comment.get(position).getCommentImage()!=null && !list_comment.get(position).getCommentImage().equals("")){
	    		viewHolder.commentImage.setVisibility(View.VISIBLE);
	    		CymetoGlobal.imageLoader.DisplayImage(list_comment.get(position).getCommentImage(),viewHolder.commentImage);
	    	}
	    	else
	    		viewHolder.commentImage.setVisibility(View.GONE);
	    	
	    	// Only "Y" gives the cheer action with the not_cheered icon; any other value, "N"
	    	// included, gives the uncheer action.
	    	if(list_comment.get(position).getIsCheersEnable().equals("Y")){
	    		
	    		viewHolder.commentCheers.setImageResource(R.drawable.not_cheered);
	    		// Listeners are set again on every bind because recycled views keep their old
	    		// ones; each listener holds this row's final position.
	    		viewHolder.commentCheers.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The model is changed before the request is sent (count plus one, flag
						// "N"). The notifyDataSetChanged in doCheers therefore redraws the row
						// with the new icon and count before the server replies.
						list_comment.get(position).setCheersCount(list_comment.get(position).getCheersCount()+1);
						list_comment.get(position).setIsCheersEnable("N");
						commentId = list_comment.get(position).getCommentId();
						comment1=list_comment.get(position).getComment();
						userId= list_comment.get(position).getUserId();
						creationTime = list_comment.get(position).getCreationTime();
			    	    img_url = list_comment.get(position).getImgUrl();
			    	    name=list_comment.get(position).getName();
			    	    cheersCount=list_comment.get(position).getNoOfCheers();
			    	    isCheersEnable=list_comment.get(position).getIsCheersEnable();
			    	    commentCount=list_comment.get(position).getNoOfComments();
					    updationTime=list_comment.get(position).getUpdationTime();
					    // position1 is set just before the request, so the reply's handler knows
					    // which row the action belongs to.
					    position1=position;
					    doCheers("cheers");
					}
				});
	    	}
	    	else{
	    		viewHolder.commentCheers.setImageResource(R.drawable.cheers);
	    		viewHolder.commentCheers.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int cheerCount;
						// The count is lowered by one but never below zero: 3 becomes 2, and 0
						// stays 0.
						cheerCount = list_comment.get(position).getCheersCount();
						if(cheerCount>0)
							list_comment.get(position).setCheersCount(cheerCount-1);
						else
							list_comment.get(position).setCheersCount(0);
						list_comment.get(position).setIsCheersEnable("Y");
						commentId = list_comment.get(position).getCommentId();
						comment1=list_comment.get(position).getComment();
						userId= list_comment.get(position).getUserId();
						creationTime = list_comment.get(position).getCreationTime();
			    	    img_url = list_comment.get(position).getImgUrl();
			    	    name=list_comment.get(position).getName();
			    	    cheersCount=list_comment.get(position).getNoOfCheers();
			    	    isCheersEnable=list_comment.get(position).getIsCheersEnable();
			    	    commentCount=list_comment.get(position).getNoOfComments();
					    updationTime=list_comment.get(position).getUpdationTime();
					    position1=position;
					    doCheers("uncheers");
					}
				});
	    	}
	    	// Opens ImageDisplay with the picture URL as the "imageUrl" extra. A GONE view
	    	// receives no taps, so this only fires when the row has a picture.
	    	viewHolder.commentImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
			        intent.setClass(mContext, ImageDisplay.class);
			        intent.putExtra("imageUrl",list_comment.get(position).getCommentImage());
			        mContext.startActivity(intent);	
				}
			});
	    	
	    	// All fields are copied here because doUpdateComment and the update, delete and report
	    	// requests that follow read the comment from the fields, not from the row.
	    	viewHolder.editComment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					commentId = list_comment.get(position).getCommentId();
					comment1=list_comment.get(position).getComment();
					userId= list_comment.get(position).getUserId();
					creationTime = list_comment.get(position).getCreationTime();
		    	    img_url = list_comment.get(position).getImgUrl();
		    	    name=list_comment.get(position).getName();
		    	    cheersCount=list_comment.get(position).getNoOfCheers();
		    	    isCheersEnable=list_comment.get(position).getIsCheersEnable();
		    	    commentCount=list_comment.get(position).getNoOfComments();
				    updationTime=list_comment.get(position).getUpdationTime();
				    position1=position;
					doUpdateComment(userId);
				}
			});
	    	
	    	
	    }
	    return v;

	}
	
	/**
	 * Caches one row's child views; getView stores it in the row's tag.
	 */
	class ViewHolder { 
		TextView createTime;
		TextView comment;
        TextView personName; 
        TextView commentCount;
        ImageView personImage; 
        TextView cheersCount;
        ImageView commentImage;
        ImageView editComment;
        ImageView commentCheers;
        
	} 

	@Override
	public int getCount() {
		return list_comment.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list_comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the ids of later rows shift when a row is removed.
		return position;
	}
	/**
	 * "cheers" maps to optype commentCheers and any other value to commentUnCheers. Both call
	 * commentCheers.jsp; an uncheer differs only by its unCheer header. The list is refreshed
	 * before execute so the local change shows at once.
	 */
	public void doCheers(String state) 
	 {
	  try
	  {
	   NetworkHandler nhr=new NetworkHandler();
	   String Url = CymetoGlobal.URL+"commentCheers.jsp";
	   if(state.equals("cheers"))
	   nhr.SetOptype("commentCheers");
	   else
	   nhr.SetOptype("commentUnCheers");  
	    notifyDataSetChanged();
	   nhr.execute(Url);
	  }
	  catch(Exception ex)
	  {
	   ex.printStackTrace();
	   if (CymetoGlobal.pd != null) 
	   {
	    CymetoGlobal.pd.dismiss();
	   }
	  }
	 }
	 /**
	  * Requires comment1 and commentId to be set already, which the edit dialog does before
	  * calling this.
	  */
	 public void updateComment() 
	 {
	  try
	  {
	   NetworkHandler nhr=new NetworkHandler();
	   String Url = CymetoGlobal.URL+"updateComment.jsp";
	   Log.v("URL", Url);
	   nhr.SetOptype("updateComment");
	   nhr.execute(Url);
	  }
	  catch(Exception ex)
	  {
	   ex.printStackTrace();
	   if (CymetoGlobal.pd != null) 
	   {
	    CymetoGlobal.pd.dismiss();
	   }
	  }
	 }
	 
	 /**
	  * Sends the commentId from the last tap; on success handle_deleteComment removes the row at
	  * position1.
	  */
	 public void deleteComment() 
	 {
	  try
	  {
	   NetworkHandler nhr=new NetworkHandler();
	   String Url = CymetoGlobal.URL+"deleteComment.jsp";
	   nhr.SetOptype("deleteComment");
	   nhr.execute(Url);
	  }
	  catch(Exception ex)
	  {
	   ex.printStackTrace();
	   if (CymetoGlobal.pd != null) 
	   {
	    CymetoGlobal.pd.dismiss();
	   }
	  }
	 }
	 /**
	  * The confirmation toast is shown before the request is sent; if the request then fails,
	  * handle_reportSpam shows "Try again".
	  */
	 public void doReportSpam() 
	 {
	  try
	  {
		  Toast.makeText(mContext, "This post has been reported as spam.", Toast.LENGTH_SHORT).show();
		  NetworkHandler nhr=new NetworkHandler();
		  String Url =CymetoGlobal.URL+"reportSpam.jsp";
		  nhr.SetOptype("reportSpam");
		  nhr.execute(Url);
	  }
	  catch(Exception ex)
	  {
	   ex.printStackTrace();
	   if (CymetoGlobal.pd != null) 
	   {
	    CymetoGlobal.pd.dismiss();
	   }
	  }
	 }
	 
	 @SuppressWarnings("finally")
		public void handle_cheers(String response) 
			 {
			  try
			  {
			   if(!response.endsWith("IOEXP"))
			   {
			    // the server sends double quotes as "aaaaaaaaaa"
			    response = response.replace("aaaaaaaaaa", "\"");
			    JSONObject jres = new JSONObject(response);
			    if(jres.getString("status").equals("0"))
			    {
			    	CymetoGlobal.askQesList.get(position1).setCheerCount(jres.getString("cheers"));
			    	mContext.sendBroadcast(new Intent("com.cymeto.updatescheers"));
			    }
			    if (CymetoGlobal.pd != null) 
			    {
			     CymetoGlobal.pd.dismiss();
			    }
			   }
			  }
			  catch(Exception ex)
			  {
			   ex.printStackTrace();
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			   }
			  }
			 }
	 @SuppressWarnings("finally")
		public void handle_commentCheers(String response) 
			 {
			  try
			  {
			   // A reply ending in "IOEXP" is ignored. The empty string that doInBackground
			   // returns after a network exception does not end in it, so new JSONObject("")
			   // throws and the catch below runs.
			   if(!response.endsWith("IOEXP"))
			   {
			    response = response.replace("aaaaaaaaaa", "\"");
			    JSONObject jres = new JSONObject(response);
			    // The count and flag were already changed in the click handler. This only redraws
			    // the rows; a status other than "0" leaves the local change as it is.
			    if(jres.getString("status").equals("0"))
			    {
			    	notifyDataSetChanged();
			    }
			    if (CymetoGlobal.pd != null) 
			    {
			     CymetoGlobal.pd.dismiss();
			    }
			   }
			  }
			  catch(Exception ex)
			  {
			   ex.printStackTrace();
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			   }
			  }
			 }
	 @SuppressWarnings("finally")
		public void handle_commentUnCheers(String response) 
			 {
			  try
			  {
			   if(!response.endsWith("IOEXP"))
			   {
			    response = response.replace("aaaaaaaaaa", "\"");
			    JSONObject jres = new JSONObject(response);
			    if(jres.getString("status").equals("0"))
			    {
			    	notifyDataSetChanged();
			    }
			    if (CymetoGlobal.pd != null) 
			    {
			     CymetoGlobal.pd.dismiss();
			    }
			   }
			  }
			  catch(Exception ex)
			  {
			   ex.printStackTrace();
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			   }
			  }
			 }
	@SuppressWarnings("finally")
	public void handle_updateComment(String response) 
			 {
			  Log.v("Update comment response",response);
			  try
			  {
			   if(!response.endsWith("IOEXP"))
			   {
			    response = response.replace("aaaaaaaaaa", "\"");
			    JSONObject jres = new JSONObject(response);
			    if(jres.getString("status").equals("0"))
			    {
			    	// Rebuilds the row from the snapshot fields and the row's picture. comment1
			    	// already holds the edited text from the update dialog.
			    	CommentModal coment= new CommentModal();
					coment.setComment(comment1);
					coment.setCommentId(commentId);
					coment.setCreationTime(creationTime);
					// The comment picture is read from the current row because it is not among the
					// snapshot fields.
					coment.setCommentImage(list_comment.get(position1).getCommentImage());
					coment.setImgUrl(img_url);
					coment.setName(name);
					coment.setNoOfCheers(cheersCount);
					coment.setNoOfComments(commentCount);
					coment.setUpdationTime(updationTime);
					coment.setIsCheersEnable(isCheersEnable);
					coment.setUserId(userId);
					// Removing and then inserting at the same index keeps the order of the rows.
					// If the list has shrunk since the tap, the index throws and the catch below
					// runs.
					list_comment.remove(position1);
					list_comment.add(position1, coment);
					notifyDataSetChanged();
			    }
			    if (CymetoGlobal.pd != null) 
			    {
			     CymetoGlobal.pd.dismiss();
			    }
			   }
			  }
			  catch(Exception ex)
			  {
			   ex.printStackTrace();
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			   }
			  }
			 }
	 @SuppressWarnings("finally")
		public void handle_reportSpam(String response) 
			 {
			  try
			  {
			   if(!response.endsWith("IOEXP"))
			   {
				   response = response.replace("aaaaaaaaaa", "\"");
				    JSONObject jres = new JSONObject(response);
				    // Success was already announced by doReportSpam's toast, so only a status
				    // other than "0" is shown to the user.
				    if(!jres.getString("status").equals("0"))
			    {
			    	Toast.makeText(mContext, "Try again", Toast.LENGTH_SHORT).show();
			    }
			    if (CymetoGlobal.pd != null) 
			    {
			     CymetoGlobal.pd.dismiss();
			    }
			   }
			  }
			  catch(Exception ex)
			  {
			   ex.printStackTrace();
			   // Any parse failure, including the empty reply from a failed request, also shows
			   // "Try again".
			   Toast.makeText(mContext, "Try again", Toast.LENGTH_SHORT).show();
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			   }
			  }
			 }
	 @SuppressWarnings("finally")
		public void handle_deleteComment(String response) 
			 {
			  try
			  {
			   if(!response.endsWith("IOEXP"))
			   {
				   response = response.replace("aaaaaaaaaa", "\"");
				    JSONObject jres = new JSONObject(response);
				    if(jres.getString("status").equals("0"))
			    {
			    	// The row is removed before the count change, so a failure in the next line
			    	// still leaves the row gone.
			    	list_comment.remove(position1);
			    	notifyDataSetChanged();
			    	// The comment count is stored as a string: it is parsed, lowered by one and
			    	// stored back, e.g. "5" becomes "4". A non-integer string throws
			    	// NumberFormatException into the catch, and then no broadcast is sent.
			    	CymetoGlobal.askQesList.get(positionmain).setCommentCount(String.valueOf(Integer.parseInt(CymetoGlobal.askQesList.get(positionmain).getCommentCount())-1));
			    	// Broadcast so that receivers showing the question's comment count can refresh
			    	// it.
			    	mContext.sendBroadcast(new Intent("com.cymeto.updatecount"));
			    }
			    if (CymetoGlobal.pd != null) 
			    {
			     CymetoGlobal.pd.dismiss();
			    }
			   }
			  }
			  catch(Exception ex)
			  {
			   ex.printStackTrace();
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			   }
			  }
			 }
			 /**
			  * An AsyncTask runs only once, so each request creates a new instance. SetOptype must
			  * be called before execute, because both doInBackground and onPostExecute branch on
			  * optype.
			  */
			 public class NetworkHandler extends AsyncTask<String, Integer, String> 
			 {
			  String optype = "";
			  public void SetOptype(String optype) 
			  {
			   this.optype = optype;
			  }

			  @Override
			  protected String doInBackground(String... params) 
			  {
			   // Backend URL is passed in params[0]
			   String url = params[0];
			   String sResponse="";
			   try 
			   {
			    // A new client is made per request. All data goes in headers and the POST has no
			    // body; optype chooses which headers are added.
			    HttpClient httpClient = new DefaultHttpClient();
			    HttpPost httpPost = new HttpPost(url);
			    if(optype.equals("commentCheers"))
			    {
			    	httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
			    	httpPost.addHeader("questionId", questionId);
			    	httpPost.addHeader("commentId", commentId);
			    	// The authToken comes from CymetoGlobal.encryptService with the operation
			    	// name. The uncheer branch below also uses "commentCheers" and marks itself
			    	// with unCheer=Y.
			    	httpPost.addHeader("authToken",CymetoGlobal.encryptService("commentCheers"));
			    } 
			    
			    if(optype.equals("commentUnCheers"))
			    {
			    	httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
			    	httpPost.addHeader("questionId", questionId);
			    	httpPost.addHeader("commentId", commentId);
			    	httpPost.addHeader("unCheer", "Y");
			    	httpPost.addHeader("authToken",CymetoGlobal.encryptService("commentCheers"));
			    } 
			    if(optype.equals("updateComment"))
			    {
				   httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
				   // Double quotes in the comment are replaced with the same marker that the
				   // handlers turn back into quotes in replies.
				   httpPost.addHeader("comment", comment1.replace("\"", "aaaaaaaaaa"));
				   httpPost.addHeader("commentId", commentId);
				   httpPost.addHeader("authToken",CymetoGlobal.encryptService("updateComment"));
				   Log.v("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
				   Log.v("comment", comment1);
				   Log.v("commentId", commentId);
			    }  
			    if(optype.equals("deleteComment"))
			    {
				   httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
				   httpPost.addHeader("commentId", commentId);
				   httpPost.addHeader("authToken",CymetoGlobal.encryptService("deleteComment"));
			    } 
			    if(optype.equals("reportSpam"))
			    {
				   httpPost.addHeader("userId", StoredValue.getMyStringPref(mContext, StoredValue.USERID));
				   httpPost.addHeader("commentId", commentId);
				   httpPost.addHeader("authToken",CymetoGlobal.encryptService("reportSpam"));
			    }  
			    HttpResponse response = httpClient.execute(httpPost);
			    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			    // The whole response entity is read into memory and then decoded with the platform
			    // default charset.
			    response.getEntity().writeTo(outstream);
			    byte[] responseBody = outstream.toByteArray();
			    sResponse = new String(responseBody);
			   } 
			   catch (Exception e) 
			   {
			    // On any exception the empty sResponse is returned, and the handler's JSON parse
			    // of it fails.
			    e.printStackTrace();
			   } 

			   return sResponse;
			  }
			  @Override
			  protected void onPostExecute(String result) 
			  {
			   // The progress dialog is dismissed and set to null before dispatch, so the dismiss
			   // checks inside the handlers find it null.
			   if (CymetoGlobal.pd != null) 
			   {
			    CymetoGlobal.pd.dismiss();
			    CymetoGlobal.pd = null;
			   }
			   super.onPostExecute(result);
			   // Each optype value is compared on its own; optype holds one value, so at most one
			   // handler runs.
			   if(optype.equals("cheers"))
			   {
			    CommentListAdapter.this.handle_cheers(result);
			   }
			   if(optype.equals("updateComment"))
			   {
			    CommentListAdapter.this.handle_updateComment(result);
			   }
			   if(optype.equals("deleteComment"))
			   {
			    CommentListAdapter.this.handle_deleteComment(result);
			   }
			   if(optype.equals("reportSpam"))
			   {
			    CommentListAdapter.this.handle_reportSpam(result);
			   }
			   if(optype.equals("commentCheers"))
			   {
			    CommentListAdapter.this.handle_commentCheers(result);
			   }
			   if(optype.equals("commentUnCheers"))
			   {
			    CommentListAdapter.this.handle_commentUnCheers(result);
			   }
			   
			   
			  }
			  @Override
			  protected void onProgressUpdate(Integer... values)
			  {
			   super.onProgressUpdate(values);
			  }
			 }
			 /**
			  * Shows an option list whose items depend on authorship. If the stored user id
			  * matches the comment's author, item 0 is update and item 1 is delete. For anyone
			  * else the only item is report spam at index 0, so index 1 is reachable only by the
			  * author.
			  */
			 public void doUpdateComment(final String userId)
			 {
			  final Dialog dialog = new Dialog(mContext);
			  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			  dialog.setContentView(R.layout.list_view);
			  final ListView listView = (ListView) dialog.findViewById(R.id.listView);
			  ArrayAdapter<String> adapter;
			  String[] names;
			  if(StoredValue.getMyStringPref(mContext, StoredValue.USERID).equals(userId)){
				  names = new String[]{"Update your comment","Delete"};
				  adapter = new ArrayAdapter<String>(mContext,
						    android.R.layout.simple_list_item_1,names);
			  }
			else{
				names = new String[]{"Report spam"};
				 adapter = new ArrayAdapter<String>(mContext,
						    android.R.layout.simple_list_item_1,names);
			}
			  listView.setAdapter(adapter);
			  
			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position ==0)
					{
						
					
						// Index 0 means update for the author but report spam for others, so
						// authorship is checked again here.
						if(StoredValue.getMyStringPref(mContext, StoredValue.USERID).equals(userId)) {
							
						
							// A full-screen editor. Inside this block its local dialog hides the
							// option list's dialog, which is dismissed further down.
							final Dialog dialog = new Dialog(mContext,android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
							  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							  dialog.setContentView(R.layout.update_comment);
							  final EditText descEdit=(EditText)dialog.findViewById(R.id.description_edit_text);
							  descEdit.setHintTextColor(mContext.getResources().getColor(R.color.lightgray));
							  RelativeLayout cancaelBtn=(RelativeLayout)dialog.findViewById(R.id.cancelRelatrive);
							  RelativeLayout postBtn=(RelativeLayout)dialog.findViewById(R.id.postRelative);
							  TextView commentText= (TextView)dialog.findViewById(R.id.comment_count_text);
							  commentText.setText("Update");
							  // The editor starts with the snapshot text of the tapped comment.
							  descEdit.setText(comment1);
							
									postBtn.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// The typed text is written to comment1 before it is
											// checked. Empty text sets an error on the field and
											// sends no request; the editor is dismissed either
											// way.
											comment1=descEdit.getText().toString();
											if(comment1 == null || comment1.equals(""))
										    {
												descEdit.setError("Comment Field is empty");
												descEdit.setHintTextColor(Color.RED);
										    }
										    else
										    {
										     descEdit.setError(null);
										     descEdit.setHintTextColor(null);
										     // updateComment sends comment1, and on success
										     // handle_updateComment puts that same text into the
										     // row.
										     updateComment();
										    }
											dialog.dismiss();
										}
									});
							
							cancaelBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
								
									dialog.dismiss();	
								}
							});
								dialog.show();
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage("Are you sure ?")
								       .setCancelable(false)
								       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								           // The report request is sent only after the user
								           // confirms.
								           doReportSpam();
								           dialog.dismiss();
								           }
								       })
								       .setNegativeButton("No", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								                dialog.cancel();
								           }
								       });
								AlertDialog alert = builder.create();
								alert.show();
						}
				// Closes the option list once index 0 has been handled.
				dialog.dismiss();
					}
					else if(position==1){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("Are you sure you want to delete?")
							       .setCancelable(false)
							       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							           // The delete request is sent only after confirmation, and
							           // the row is removed only when the server returns status
							           // "0".
							           deleteComment();
							           dialog.dismiss();
							         }
							       })
							       .setNegativeButton("No", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
						dialog.dismiss();
					}
					
				}
		});
			  
			  // The option list is shown now; the listener above handles the choice later.
			  dialog.show();
			 }

}
