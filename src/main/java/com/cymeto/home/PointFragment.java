/*
 * Shows the user's point total and a tier badge, loads a banner ad and an interstitial ad, and
 * lists redeem entries from the shared CymetoGlobal.pointDetails. onCreateView reads the stored
 * point count, picks the badge from fixed ranges and binds MyPointArrayAdapter to the list. The ad
 * listener shows the interstitial as soon as it loads.
 */
package com.cymeto.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.util.ArrayList;

public class PointFragment extends Fragment {

    ListView redeemList;
    ImageView redeemImage;
    private TextView currentPoints;
    /**
     * Used when no point value is stored; 300 falls in the bronze range.
     */
    int pointCount=300;
    Context context;

	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View view=inflater.inflate(R.layout.points_fragment, container, false);
		view.setClickable(true);
		// Base context of the host activity; it is passed to StoredValue and used by the adapter
		// to inflate rows.
		context=getActivity().getBaseContext();
		
		advertisement(view);
		
		if(StoredValue.getMyStringPref(context, StoredValue.POINT)!=null){
			// The stored value is a string, and text that is not an integer makes parseInt throw
			// NumberFormatException here.
			pointCount=Integer.parseInt(StoredValue.getMyStringPref(context, StoredValue.POINT));
		}
        redeemList=(ListView) view.findViewById(R.id.redeemList);
        currentPoints=(TextView)view.findViewById(R.id.currentPointText);
        redeemImage=(ImageView)view.findViewById(R.id.redeemImage);

        currentPoints.setText(String.valueOf(pointCount));
        
        // The ranges below do not overlap, so at most one badge is set: 300–2999 bronze, 3000–5999
        // saphire, 6000–9999 palladium, 10000–19999 platinum, 20000–34999 gold. For example, 4500
        // gets saphire. Below 300, or from 35000 up, no badge is set and the layout's own
        // background stays.
        if(pointCount>299 && pointCount<3000){
        
        	
        	redeemImage.setBackgroundResource(R.drawable.bronze);
        	
        }
        
        if(pointCount>=3000 && pointCount<6000){
        	
        	
        	redeemImage.setBackgroundResource(R.drawable.saphire);
        	
        }
        
        if(pointCount>=6000 && pointCount<10000){
        	
        	
        	redeemImage.setBackgroundResource(R.drawable.palladium);
        	
        }
        
        if(pointCount>=10000 && pointCount<20000){
        	
        	
        	redeemImage.setBackgroundResource(R.drawable.platinum);
        	
        }
        
        if(pointCount>=20000 && pointCount<35000){
        	
        	
        	redeemImage.setBackgroundResource(R.drawable.gold);
        	
        }
        
        // Creates the shared list when it is absent so the adapter always gets a list. The adapter
        // keeps this same object, not a copy.
        if(CymetoGlobal.pointDetails==null)
        	CymetoGlobal.pointDetails=new ArrayList<RedeemsPoints>();
        
        MyPointArrayAdapter   adapter = new MyPointArrayAdapter(context,CymetoGlobal.pointDetails);
		redeemList.setAdapter(adapter);
        
        
		return view;
		
	}

	
	/**
	 * Requests both the banner in the layout and a full-screen interstitial with the same
	 * AdRequest. The listener is attached after loading starts. The interstitial then appears as
	 * soon as it has loaded, with no user action.
	 */
	private void advertisement(View view) {
		
		// display ad
		
		interstitial = new InterstitialAd(getActivity());
		
		// set the ad unit ID
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdView adView = (AdView) view.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		interstitial.loadAd(adRequest);
	
		interstitial.setAdListener(new AdListener() {		
		
			public void onAdLoaded() {
				displayInterstitial();
			}
		
		});
	
	}

	// Invoke displayInterstitial() when you are ready to launch the ad.
	protected void displayInterstitial() {
		// show is only called once an ad has actually loaded.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

      /**
       * Binds each RedeemsPoints to one row. The two strings go to text views, and the int image
       * is used as a background drawable resource.
       */
      public class MyPointArrayAdapter extends BaseAdapter {
  		
  		private final Context context;
  		private final ArrayList<RedeemsPoints> values;
  		
  		
  		
  		public MyPointArrayAdapter(Context context, ArrayList<RedeemsPoints> values) {
  			
  			this.context=context;
  			this.values=values;
  			
  		} 
  		
  		public View getView(int position, View convertView, ViewGroup parent) {
  			
  			View v=convertView;
  			
  			// A row handed back by the ListView for reuse is rebound rather than inflated again;
  			// only a null convertView inflates a new row.
  			if(v==null){
  				
  				LayoutInflater vi=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				// Inflated with no parent, so layout params on the row's XML root are not applied.
  				v=vi.inflate(R.layout.points_list_items, null);
  			}
  			
  			 TextView redeemPoints = (TextView) v.findViewById(R.id.redeem_points);
  		      
  		        TextView redeemDeductionPoint = (TextView) v.findViewById(R.id.redeem_category);
  		      
  		        ImageView redemImage=(ImageView) v.findViewById(R.id.pointTypeImage);

  		        redeemPoints.setText(values.get(position).getRedeemPoints());
  		       
  		        redeemDeductionPoint.setText(values.get(position).getRedeemDeductPoints());
  		     
  		        redemImage.setBackgroundResource(values.get(position).getImage());
  			     
  			
  			return v;
  		}
  		  @Override
  		  public int getCount() {
  		    return values.size();
  		  }

  		  @Override
  		  public Object getItem(int position) {
  		    return values.get(position);
  		  }

  		  @Override
  		  public long getItemId(int position) {
  		    // Rows have no ids of their own, so the position serves as the id.
  		    return position;
  		  }
  	}
}
