/*
 * Drives MainActivity under Robolectric through simulated GPS fixes, shadow WiFi and telephony
 * data, and page switches. Assertions then check the pages' views. A recording Canvas keeps each
 * drawn text and circle position, so titles and map points can be counted. The upload tests run
 * the service that onCreate started and wait for its worker thread. They then check that the wake
 * lock is released, the service has stopped itself and the expected number of bins remains.
 */
package com.demo.android.Advantel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.*;

import android.graphics.*;
import android.location.*;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.telephony.*;
import android.view.View;
import android.widget.*;

import com.demo.android.Advantel.Core.DBManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity a;
	private final List<String> drawn = new ArrayList<>();
	private final Canvas canvas = new Canvas() {
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
		}

		@Override
		public void drawCircle(float x, float y, float r, Paint paint) {
			drawn.add(x + "," + y);
		}
	};

	@Before
	public void start() throws Exception {
		// lockStatic is a static field, so it is set to null before each activity is built and
		// does not carry over from an earlier test.
		Field lock = DataUploadService.class.getDeclaredField("lockStatic");
		lock.setAccessible(true);
		lock.set(null, null);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private View show(int page) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(page, false);
		// Idling the main looper lets the pager attach the chosen page before its view is looked
		// up; the array maps each page index to that page's view id.
		ShadowLooper.idleMainLooper();
		return a.findViewById(new int[] { R.id.listViewWiFi, R.id.textViewRecBins, R.id.mapview, R.id.listViewNeighbours }[page]);
	}

	private void fix(int count) {
		for (int i = 0; i < count; i++) {
			Location l = new Location("gps");
			// The latitudes 100.25, 110.25, 120.25 and so on keep the fixes apart, so each map
			// circle gets its own position.
			l.setLatitude(10 * i + 100.25);
			l.setTime(1355788800000L);
			shadowOf((LocationManager) a.getSystemService("location")).simulateLocation(l);
			ShadowLooper.idleMainLooper();
		}
	}

	private long upload(int bins) throws Exception {
		fix(bins);
		// Starts the service with the intent that MainActivity sent from onCreate, then joins the
		// DataUploader threads so the wake-lock and stop checks see the finished upload.
		DataUploadService s = Robolectric.buildService(DataUploadService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1).get();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("DataUploader"))
				t.join();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(s).isStoppedBySelf());
		DBManager db = new DBManager(a);
		db.open();
		return db.getCount();
	}

	@Test
	public void showsFourTitledPagesAndKeepsTheMap() {
		for (int i = 0; i < 4; i++) {
			assertNotNull(show(i));
			a.findViewById(R.id.indicator).draw(canvas);
		}
		// The indicator's drawn titles must be exactly these four.
		assertEquals(new HashSet<>(Arrays.asList("WiFi networks", "Overview", "Map", "Neighbour cells")), new HashSet<>(drawn));
		View map = show(2);
		show(0);
		// Paging away and back must return the same map view instance.
		assertSame(map, show(2));
	}

	@Test
	public void countsABinForEachFix() {
		fix(2);
		assertEquals("Recorded bins: 2", ((TextView) show(1)).getText().toString());
	}

	@Test
	public void drawsTheNewestBinsOnceOnTheMap() {
		fix(3);
		View map = show(2);
		a.refreshMapView();
		map.draw(canvas);
		assertEquals(3, new HashSet<>(drawn).size());
		// Three distinct positions and three draws in total mean the explicit refresh left one
		// overlay with one circle per bin.
		assertEquals(3, drawn.size());
	}

	@Test
	public void listsScannedWiFiNetworks() {
		shadowOf((WifiManager) a.getSystemService("wifi")).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "", "", -50, 1), ShadowScanResult.newInstance("work", "", "", -70, 1)));
		show(3);
		assertEquals(3, ((ListView) show(0)).getCount());
	}

	@Test
	public void listsNeighbourCellsOnly() {
		List<CellInfo> cells = new ArrayList<>();
		for (int cid = 1; cid <= 3; cid++)
			cells.add(CellInfoGsmBuilder.newBuilder().setRegistered(cid == 1)
					.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(cid).build()).build());
		shadowOf((TelephonyManager) a.getSystemService("phone")).setAllCellInfo(cells);
		ListView list = (ListView) show(3);
		assertEquals(3, list.getCount());
		assertTrue(list.getItemAtPosition(1).toString().startsWith("2 "));
	}

	@Test
	public void uploadOver200CharsRemovesAllButTheNewestBins() throws Exception {
		// Expects 14 bins to shrink to the 10 newest after one upload.
		assertEquals(MainActivity.nPointsOnMap, upload(MainActivity.nPointsOnMap + 4));
	}

	@Test
	public void uploadOf200CharsOrLessKeepsEveryBin() throws Exception {
		// Expects all 11 bins to remain.
		assertEquals(MainActivity.nPointsOnMap + 1, upload(MainActivity.nPointsOnMap + 1));
	}
}
