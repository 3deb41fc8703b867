/*
 * Adapter that turns a list of ExtraItem into rows, each with a name and a background image,
 * reusing recycled row views.
 */
package com.cymeto.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymeto.main.R;

import java.util.ArrayList;

public class ExtraListAdapter extends BaseAdapter {
	private ArrayList<ExtraItem> extraItem;
	private Context mContext;

	/**
	 * Holds the passed list itself, so the fragment and the adapter share one list object.
	 */
	public ExtraListAdapter(Context context, ArrayList<ExtraItem> extraItem) {
		mContext = context;
		this.extraItem = extraItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when no recycled row is offered. The layout is inflated with a null
		// parent.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.extra_list_item, null);
		}
		TextView extraItemName = (TextView) v
				.findViewById(R.id.extra_list_item);
		ImageView extraImageView = (ImageView) v
				.findViewById(R.id.extra_list_item_image);
		// With an empty list the row is left as inflated; getCount then returns 0, so no rows are
		// requested.
		if (extraItem != null && extraItem.size() != 0) {
			extraItemName.setText(extraItem.get(position).getItemName());
			extraImageView
			.setBackgroundResource(extraItem.get(position).getItemImage());

		}
		return v;
	}

	@Override
	public int getCount() {
		return extraItem.size();
	}

	@Override
	public Object getItem(int position) {
		return extraItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

}
