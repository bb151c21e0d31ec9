package com.demo.android.Advantel;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.viewpagerindicator.TitleProvider;

/**
 * This adapter is responsible for showing and interacting with views
 * provided in layout files.
 * 
 */
public class ViewPagerAdapter extends PagerAdapter implements TitleProvider {


	private final Context context;

	/**
	 * Order must match the position cases in instantiateItem(); getCount() comes from this array's
	 * length.
	 */
	private static String[] titles = new String[] { "WiFi networks", "Overview", "Map",
			"Neighbour cells" };

	public ViewPagerAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Method to get title of a given page
	 */
	@Override
	public String getTitle(int position) {
		// Positions outside 0 to 3 throw ArrayIndexOutOfBoundsException.
		return titles[position];
	}
	
	/**
	 * Getter for titles count
	 */
	@Override
	public int getCount() {
		return titles.length;
	}
	
	/**
	 * An extremely ugly and hacky way to get access to helper MainActivity methods and initialize
	 * UX stuff in it. ViewPagerAdapter has to instantiate requested layout and show it,
	 * then let MainActivity refresh its contents, and finally return the layout.
	 * The map view is reused if it already exists.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		int resId = 0;
		switch (position) {
		case 0:
			resId = R.layout.wifipage;
			break;
		case 1:
			resId = R.layout.mainpage;
			break;
		case 2:
			resId = R.layout.mappage;
			break;
		case 3:
			resId = R.layout.neighbourspage;
			break;
		}
		
		boolean inflated = false;
		View view;

		// The map page is never removed (see destroyItem), so an existing map view is looked up in
		// the pager and reused.
		if (position == 2) {
			view = container.findViewById(R.id.mapview);
			if (view == null) {
				view = inflater.inflate(resId, null);
				// Set only for freshly inflated views; re-adding a view that already has a parent
				// would throw IllegalStateException.
				inflated = true;
			}
		} else {
			view = inflater.inflate(resId, null);
			inflated = true;
		}
		
		// Add list header to wifi & neighbour pages
		if (position == 0) {
			// Pages 0 and 3 are always freshly inflated, so the header goes onto a new list before
			// the refresh below runs.
			View v = inflater.inflate(R.layout.wifipageheader, null);
			((ListView)view.findViewById(R.id.listViewWiFi)).addHeaderView(v);
		} else if (position == 3) {
			View v = inflater.inflate(R.layout.neighbourspageheader, null);
			((ListView)view.findViewById(R.id.listViewNeighbours)).addHeaderView(v);
		}
		
		if (inflated)
			container.addView(view, 0);

		// Terrible hack - refresh its contents
		
		MainActivity ma = (MainActivity) context;
		if (ma != null) {
			switch (position) {
			case 0:
				// Start to scan for WiFi networks
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// Scan results arrive asynchronously, not before this method returns.
				wm.startScan();
				break;
			case 1:
				ma.refreshRecBinsCount();
				break;
			case 2:
				ma.refreshMapView();
				break;
			case 3:
				ma.initNeighboursList();
				break;
			}
		}
		return view;
	}

	/**
	 * Restrain from destroying map
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Keeping the map view in the pager is what lets instantiateItem() find it by id.
		if (position != 2)
			container.removeView((View) object);
	}

	/**
	 * Method needed for implementing PagerAdapter
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem() returns the page view itself as its key.
		return view.equals(object);
	}

	/**
	 * Method needed for implementing PagerAdapter
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
	}

	/**
	 * Method needed for implementing PagerAdapter
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Method needed for implementing PagerAdapter
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Method needed for implementing PagerAdapter
	 */
	@Override
	public void startUpdate(ViewGroup container) {
	}
}
