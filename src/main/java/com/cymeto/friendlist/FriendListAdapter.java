/*
 * Backs a list view of friends, showing each friend's name, avatar and a presence icon chosen from
 * a mode string. The adapter displays the list passed to its constructor, and that same list
 * object is cleared and refilled in place by filter. The constructor also keeps a private copy of
 * that list, which filter uses as the source to search. If the shared image loader has not been
 * created yet, the constructor creates it, and each row loads its avatar through that loader.
 */
package com.cymeto.friendlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy, so filter changes the list the caller also holds.
	 */
	private List<FriendModal> list_friend = null;
	private Activity mContext;
	/**
	 * Copy of the rows as they were at construction; filter matches against this copy, so later
	 * changes to the caller's list are not seen here.
	 */
	private List<FriendModal> temp_list_friend;

	public FriendListAdapter(Activity context, List<FriendModal> friendList) {
		this.mContext = context;
		this.list_friend = friendList;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (CymetoGlobal.imageLoader == null)
			CymetoGlobal.imageLoader = new ImageLoader(context);
		temp_list_friend = new ArrayList<>();
		temp_list_friend.addAll(list_friend);
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView personName;
		ImageView personImage;
		ImageView modeImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder is attached as the tag.
		if (v == null) {
			v = inflater.inflate(R.layout.message_main_list_item, null);
			holder = new ViewHolder();
			holder.personName = (TextView) v.findViewById(R.id.persaonName);
			holder.personImage = (ImageView) v.findViewById(R.id.personImage);
			holder.modeImage = (ImageView) v.findViewById(R.id.imageView_mode);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FriendModal obj_friend = list_friend.get(position);
		if (list_friend != null && list_friend.size() != 0) {
			holder.personName.setText(list_friend.get(position).getName());
			CymetoGlobal.imageLoader.DisplayImage(list_friend.get(position)
					.getAvtar(), holder.personImage);

			// Mode strings map to icons as "0" offline, "1" available, "2" away and "3" busy; a
			// null mode or any other value sets no icon.
			if (obj_friend.getMode() != null) {
				if (obj_friend.getMode().equals("0"))
					holder.modeImage.setImageResource(R.drawable.offline);
				if (obj_friend.getMode().equals("1"))
					holder.modeImage.setImageResource(R.drawable.available);
				if (obj_friend.getMode().equals("2"))
					holder.modeImage.setImageResource(R.drawable.away);
				if (obj_friend.getMode().equals("3"))
					holder.modeImage.setImageResource(R.drawable.busy);
			}
		}
		return v;
	}

	@Override
	public int getCount() {
		return list_friend.size();
	}

	@Override
	public Object getItem(int position) {
		return list_friend.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it refers to a different friend after filter changes
		// the rows.
		return position;
	}

	/**
	 * Matches case-insensitively as a substring, using the default locale. For example, with the
	 * rows Anna and Ben, "AN" keeps only Anna, and "" puts both back from the copy. A null
	 * argument throws at toLowerCase.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		list_friend.clear();
		if (charText.length() == 0) {
			list_friend.addAll(temp_list_friend);
		} else {
			for (FriendModal friend : temp_list_friend) {
				if (friend.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					list_friend.add(friend);
				}
			}
		}
		notifyDataSetChanged();
	}
}
