/*
 * Binds each entry of the activity's cheer list to a row with a name and an image. getView
 * inflates a row only when none is recycled, and caches its child views in a ViewHolder stored as
 * the view's tag. Images go through the shared CymetoGlobal.imageLoader, created on the first row
 * drawn. Count and items come straight from the list, and the id is the position.
 */
package com.cymeto.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.main.R;

import java.util.ArrayList;

class CheersListAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	private Context mContext;
	/**
	 * Shares the activity's list, so the activity's changes show up here. The adapter itself never
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<CheesList> list_cheers = null;
	
	public CheersListAdapter(Context context, ArrayList<CheesList>list_cheers) 
	{
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list_cheers = list_cheers;
	}
	
	/**
	 * Caches child-view lookups so recycled rows skip findViewById.
	 */
	class ViewHolder 
    {
        TextView personName;
        ImageView image;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		ViewHolder holder;
		if (v == null)
		{
			v = inflater.inflate(R.layout.cheers_list_item, null);
            holder = new ViewHolder();
            holder.personName = (TextView) v.findViewById(R.id.persaonName);
            holder.image = (ImageView) v.findViewById(R.id.personImage);   
	   
            v.setTag(holder);
		}
		else
		{
            // A recycled row already carries the holder set when it was first inflated.
            holder = (ViewHolder) v.getTag();
        }
		
		// The loader is created once and shared by all adapters through the global field.
		if(CymetoGlobal.imageLoader == null)
    	{
    		CymetoGlobal.imageLoader = new ImageLoader(mContext);
    	}
		
		if(list_cheers != null && list_cheers.size() != 0)
		{
			holder.personName.setText(list_cheers.get(position).getName());
			CymetoGlobal.imageLoader.DisplayImage(list_cheers.get(position).getImage(), holder.image);
		}
		else
		{
			Toast.makeText(mContext, "No cheers available", Toast.LENGTH_SHORT).show();
		}		
		
		return v;
	}
	
	@Override
	public int getCount() {
		return list_cheers.size();
	}

	@Override
	public Object getItem(int position) {
		return list_cheers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list order changes.
		return position;
	}	
}
