/*
 * Records one bin per GPS fix and shows the data on four pages. onCreate opens the database,
 * listens for WiFi scans, wires the pager and title indicator, asks for GPS updates and starts an
 * upload. Each fix passes through onLocationChanged into DBManager.addBin, together with the
 * registered cell's dBm, and then refreshes the count. refreshMapView reads the newest bins back,
 * and initNeighboursList lists the unregistered cells. Both write into views that are present only
 * while their page is attached.
 */
package com.demo.android.Advantel;

import java.util.ArrayList;
import java.util.List;

import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.location.*;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.*;
import android.widget.*;

import com.demo.android.Advantel.Core.DBManager;
import com.google.android.maps.*;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Shows the four pages and records a bin for each location fix.
 */
public class MainActivity extends MapActivity implements LocationListener {
	/**
	 * How many of the newest bins the map shows and the upload keeps.
	 */
	public static int nPointsOnMap = 10;
	private DBManager mDBManager;
	private LocationManager locMgr;

	/**
	 * Rebuilds the WiFi list on every scan-results broadcast; each row is the SSID, two spaces and
	 * the level.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<String> rows = new ArrayList<String>();
			for (ScanResult r : ((WifiManager) getSystemService(WIFI_SERVICE)).getScanResults())
				rows.add(r.SSID + "  " + r.level);
			showList(R.id.listViewWiFi, rows);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mDBManager = new DBManager(this);
		mDBManager.open();
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(this));
		((TitlePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
		locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		// A minimum time and distance of 0 request every GPS fix, and each fix becomes one bin.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		DataUploadService.doUpload(this, new Intent());
	}

	@Override
	protected void onDestroy() {
		// Updates stop before the database closes, so a late fix cannot write to a closed
		// database.
		locMgr.removeUpdates(this);
		unregisterReceiver(wifiReceiver);
		mDBManager.close();
		super.onDestroy();
	}

	private List<CellInfo> getCells() {
		List<CellInfo> cells = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getAllCellInfo();
		// getAllCellInfo can return null; the empty list lets callers loop without a check.
		return cells == null ? new ArrayList<CellInfo>() : cells;
	}

	private void showList(int id, List<String> rows) {
		ListView lv = (ListView) findViewById(id);
		// findViewById returns null while the page holding the list is not attached, and the rows
		// are then dropped.
		if (lv != null)
			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void onLocationChanged(Location loc) {
		// Stays null when no cell is registered, so the bin is stored with no signal; if several
		// cells are registered, the last one's dBm is kept.
		Integer dbm = null;
		for (CellInfo ci : getCells())
			if (ci.isRegistered())
				dbm = ci.getCellSignalStrength().getDbm();
		mDBManager.addBin(loc.getTime(), loc.getLatitude(), loc.getLongitude(), dbm);
		refreshRecBinsCount();
	}

	public void refreshRecBinsCount() {
		TextView tv = (TextView) findViewById(R.id.textViewRecBins);
		if (tv != null)
			tv.setText("Recorded bins: " + mDBManager.getCount());
	}

	public void refreshMapView() {
		final List<GeoPoint> points = new ArrayList<GeoPoint>();
		Cursor c = mDBManager.getNewest(nPointsOnMap);
		while (c.moveToNext())
			points.add(new GeoPoint((int) (c.getDouble(0) * 1E6), (int) (c.getDouble(1) * 1E6)));
		c.close();
		MapView map = (MapView) findViewById(R.id.mapview);
		// Clearing first keeps a single overlay, so repeated refreshes draw each point once.
		map.getOverlays().clear();
		final Paint paint = new Paint();
		paint.setColor(0xFFFF0000);
		map.getOverlays().add(new Overlay() {
			@Override
			public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				Point p = new Point();
				for (GeoPoint g : points) {
					mapView.getProjection().toPixels(g, p);
					canvas.drawCircle(p.x, p.y, 4, paint);
				}
			}
		});
		map.invalidate();
	}

	public void initNeighboursList() {
		List<String> rows = new ArrayList<String>();
		for (CellInfo ci : getCells()) {
			if (ci.isRegistered())
				continue;
			String id = "";
			// The id is cid and lac for GSM and WCDMA, ci and tac for LTE, and empty for other
			// types; for example, a GSM cell with cid 2 and lac 5 at -80 dBm gives "2  5  -80".
			if (ci instanceof CellInfoGsm) {
				CellIdentityGsm c = ((CellInfoGsm) ci).getCellIdentity();
				id = c.getCid() + "  " + c.getLac();
			} else if (ci instanceof CellInfoWcdma) {
				CellIdentityWcdma c = ((CellInfoWcdma) ci).getCellIdentity();
				id = c.getCid() + "  " + c.getLac();
			} else if (ci instanceof CellInfoLte) {
				CellIdentityLte c = ((CellInfoLte) ci).getCellIdentity();
				id = c.getCi() + "  " + c.getTac();
			}
			rows.add(id + "  " + ci.getCellSignalStrength().getDbm());
		}
		showList(R.id.listViewNeighbours, rows);
	}
}
