/*
 * Shows a list of chat messages as rows, each with an optional date header and either a sender
 * bubble or a user bubble holding text or an image, and tracks which rows are selected. getView
 * reads each ChatMessages in the list and switches the row's parts on or off. It tints rows using
 * the selection map that toggleSelection, selectView and removeSelection maintain. remove drops a
 * message from the list and from the chat table through CymetoDatabase, then refreshes the list.
 */
package com.cymeto.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeto.database.CymetoDatabase;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.home.ImageDisplay;
import com.cymeto.main.R;
import com.cymeto.main.emotilib.EmojiconTextView;

import java.util.List;

public class CustomChatMessagesAdapter extends ArrayAdapter<ChatMessages>
{

	private Context context;
	
	View convertView;
	Holder holder = null;
	private List<ChatMessages> list_messages;

	CymetoDatabase db;
	private LayoutInflater inflater;
	/**
	 * Maps adapter positions, not message ids, to true. Unselected positions are deleted rather
	 * than stored as false, so size() equals the number of selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
	public CustomChatMessagesAdapter(Context context, int resourceId,List<ChatMessages> list_msgs) 
	{
		super(context, resourceId, list_msgs);
		
		this.context=context;
		this.list_messages=list_msgs;
		db= new CymetoDatabase(context);
		 holder = new Holder();
		// The image loader is shared through CymetoGlobal and created only if no earlier code
		// created it.
		if (CymetoGlobal.imageLoader == null) 
		{
			CymetoGlobal.imageLoader = new ImageLoader(context);
		}
	}
	
	

	@Override
	public void remove(ChatMessages object) {
		// The list is the one given to the constructor and returned by getMessages, so callers see
		// the removal. The row is then deleted by its database id.
		list_messages.remove(object);
		System.out.println("----id----" + object.getID());
		db.deleteSingleMessage("" + object.getID());
		notifyDataSetChanged();

	}

	public List<ChatMessages> getMessages()
	{
		return list_messages;
	}

	public void toggleSelection(int position) 
	{
		// SparseBooleanArray.get returns false for an absent key, so a position never selected
		// becomes selected.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection() 
	{
		// A new map is created, so a map obtained earlier from getSelectedIds keeps its old
		// entries.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) 
	{
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() 
	{
		return mSelectedItemsIds.size();
	}

	/**
	 * Returns the live map, so later calls to selectView show through it until removeSelection
	 * replaces it.
	 */
	public SparseBooleanArray getSelectedIds() 
	{
		return mSelectedItemsIds;
	}



	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		 convertView = view;

		 if (inflater == null)
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Holder holder;
		// New rows are inflated and their child views are looked up once into a Holder stored as
		// the view's tag. Recycled rows reuse that Holder, so each visibility below has to be set
		// again for every position.
		if (convertView == null)
		{
			
			convertView = inflater.inflate(R.layout.chat_screen_items, null);
			holder = new Holder();
			holder.relative_back = (RelativeLayout) convertView.findViewById(R.id.relative_back);
			
			holder.linear_sec= (LinearLayout) convertView.findViewById(R.id.linear_section);
			holder.linear_sender= (LinearLayout) convertView.findViewById(R.id.linear_sender);
			holder.linear_user= (LinearLayout) convertView.findViewById(R.id.linear_user);
			
			holder.txt_sec_date =(TextView) convertView.findViewById(R.id.textView_section);
			
			holder.txt_message_S=(EmojiconTextView) convertView.findViewById(R.id.textView_sender);
			holder.txt_date_S=(TextView) convertView.findViewById(R.id.textView_Date_s);
			
			holder.txt_message_U=(EmojiconTextView) convertView.findViewById(R.id.textView_user);
			holder.txt_date_U=(TextView) convertView.findViewById(R.id.textView_Date_u);
			
			holder.img_s=(ImageView) convertView.findViewById(R.id.imageView_s);
			holder.img_u=(ImageView) convertView.findViewById(R.id.imageView_u);

			convertView.setTag(holder);
		} else
		{
			holder = (Holder) convertView.getTag();

		}
		
		// Section "1" marks a row that opens a date block, and the header shows the first 11
		// characters of the date. The time labels below show the date from index 12, skipping the
		// character at index 11, so a sender or user row needs a date of at least 12 characters or
		// substring throws.
		if(list_messages.get(position).getSection().equals("1"))
		{
			holder.linear_sec.setVisibility(View.VISIBLE);
			holder.txt_sec_date.setText(list_messages.get(position).getDate().substring(0,11));
			
		}else
		{
			holder.linear_sec.setVisibility(View.GONE);
		}
		
		// Sender rows show the sender layout and hide the user layout; the user check below
		// mirrors this with the other set of views.
		if(list_messages.get(position).getUserType().equals("sender"))
		{
			holder.linear_sender.setVisibility(View.VISIBLE);
			
			holder.linear_user.setVisibility(View.GONE);
			
			
			holder.txt_date_S.setText(list_messages.get(position).getDate().substring(12));
			
			// With a null message type, the text and image views keep whatever visibility the
			// recycled row already had.
			if(list_messages.get(position).getMessage_type() != null)
			{
				if(list_messages.get(position).getMessage_type().equals("image"))
				{
					
					holder.txt_message_S.setVisibility(View.GONE);
					holder.img_s.setVisibility(View.VISIBLE);
					// For image messages, the message text is appended to CymetoGlobal.IMAGE_URL
					// and loaded through the shared loader the constructor ensures exists.
					CymetoGlobal.imageLoader.DisplayImage(CymetoGlobal.IMAGE_URL+list_messages.get(position).getMessage(), holder.img_s);
					
					holder.img_s.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							Intent next = new Intent().setClass(context, ImageDisplay.class);
							// The list is read again at click time, so the URL comes from
							// whichever message is at this position when the user taps.
							next.putExtra("imageUrl", CymetoGlobal.IMAGE_URL+list_messages.get(position).getMessage());
							context.startActivity(next);
							
						}
					});
				}else
				{
					holder.img_s.setVisibility(View.GONE);
					holder.txt_message_S.setVisibility(View.VISIBLE);
					holder.txt_message_S.setText(list_messages.get(position).getMessage());
				}
			}
			
		}
		
		// This is a separate check rather than an else, so a user type that matches neither value
		// leaves both layouts as they were.
		if(list_messages.get(position).getUserType().equals("user"))
		{
			holder.linear_sender.setVisibility(View.GONE);
			
			holder.linear_user.setVisibility(View.VISIBLE);
			
			
			holder.txt_date_U.setText(list_messages.get(position).getDate().substring(12));
			
			
			System.out.println("---msg---type"+list_messages.get(position).getMessage_type());
			
			if(list_messages.get(position).getMessage_type() != null)
			{
				if(list_messages.get(position).getMessage_type().equals("image"))
				{
					
					holder.txt_message_U.setVisibility(View.GONE);
					holder.img_u.setVisibility(View.VISIBLE);
					CymetoGlobal.imageLoader.DisplayImage(CymetoGlobal.IMAGE_URL+list_messages.get(position).getMessage(), holder.img_u);
					
					holder.img_u.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							Intent next = new Intent().setClass(context, ImageDisplay.class);
							next.putExtra("imageUrl", CymetoGlobal.IMAGE_URL+list_messages.get(position).getMessage());
							context.startActivity(next);
							
						}
					});
				}else
				{
					holder.img_u.setVisibility(View.GONE);
					holder.txt_message_U.setVisibility(View.VISIBLE);
					holder.txt_message_U.setText(list_messages.get(position).getMessage());
				}
			}
		}
		
		// Both branches set state and background, since a recycled row may still carry the tint of
		// a previously selected position.
		if (mSelectedItemsIds.get(position))
		{
				convertView.setSelected(true);
				convertView.setPressed(true);
				convertView.setBackgroundColor(Color.parseColor("#B0C6CF"));
		}
		else
		{
				convertView.setSelected(false);
				convertView.setPressed(false);
				convertView.setBackgroundColor(Color.parseColor("#00000000"));
		}
		return convertView;
	}

	/** View Holder Class **/
	class Holder 
	{

		ImageView img_s,img_u;
		
		RelativeLayout relative_back;
		TextView txt_sec_date;
		TextView txt_date_S,txt_date_U;
		EmojiconTextView txt_message_S, txt_message_U;
		
		LinearLayout linear_sec,linear_sender,linear_user;

	}



}
