/*
 * Adapter that turns a list of ContactModal into rows, each with a header, a content line and an
 * icon. It reuses a recycled row when one is offered and inflates a new one otherwise.
 */
package com.cymeto.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymeto.aboutme.ContactModal;
import com.cymeto.main.R;

import java.util.ArrayList;

public class GeneralListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ContactModal> generalItem;

	public GeneralListAdapter(Context context,
			ArrayList<ContactModal> generalItem) {
		mContext = context;
		// Keeps the caller's list object, not a copy.
		this.generalItem = generalItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.child1, null);
		}
		TextView normal = (TextView) v.findViewById(R.id.contact_header);
		TextView main = (TextView) v.findViewById(R.id.contact_contain);
		ImageView image = (ImageView) v.findViewById(R.id.contact_image);
		// The content line comes from getMainContain and the header from getMain. There is no
		// empty check, because getCount bounds the positions.
		main.setText(generalItem.get(position).getMainContain());
		normal.setText(generalItem.get(position).getMain());
		// A resource id of 0, as the Name row passes, leaves the icon empty.
		image.setImageResource(generalItem.get(position).getImage());
		return v;
	}

	@Override
	public int getCount() {

		return generalItem.size();
	}

	@Override
	public Object getItem(int position) {
		return generalItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
