/*
 * Drives the station list screen against a seeded sync server. It checks which stations are
 * listed, their nearest-first order and distance text, the map's camera and markers, place search
 * through the geocoder, the phone shortcuts, and how the screen adds and removes location
 * listeners. GasLp is reached through the same screen with its own filter. setUp syncs the
 * database and places the device at HERE, and the static helpers open, row and
 * loadDatabaseAndPlaceDevice are reused by EmpresasTest. Every Geocoder call goes through
 * DeviceGeocoder, a Robolectric shadow that knows one name.
 */
package mx.com.zenvevel.gazodemo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DatabaseSync.Synchronization;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GasNTest.DeviceGeocoder.class)
public class GasNTest {

	/**
	 * The fix that every screen opens with; distances and the camera target are checked against
	 * it.
	 */
	static final double HERE_LATITUDE = 19.4326, HERE_LONGITUDE = -99.1332;

	@Rule
	public SyncServer server = new SyncServer();

	/** The device's geocoder: it knows one place, the Palacio de Bellas Artes. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * For "Bellas Artes" this returns two addresses, the first being the one the camera must
		 * move to; for any other name it returns an empty list, never null; maxResults is ignored.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (name.equals("Bellas Artes")) {
				found.add(address(19.4352, -99.1412));
				found.add(address(19.4340, -99.1400));
			}
			return found;
		}

		private static Address address(double latitude, double longitude) {
			Address address = new Address(Locale.getDefault());
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return address;
		}
	}

	/** The stations database loaded from the server and the device at HERE, as the screens find them. */
	@Before
	public void setUp() {
		loadDatabaseAndPlaceDevice();
	}

	/**
	 * Static so EmpresasTest can share it. It must run after the SyncServer rule has started,
	 * because Synchronize fetches every server table and throws when the server does not answer.
	 */
	static void loadDatabaseAndPlaceDevice() {
		Context context = RuntimeEnvironment.getApplication();
		new Synchronization(context).Synchronize();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(HERE_LATITUDE);
		here.setLongitude(HERE_LONGITUDE);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	static <T extends GasN> T open(Class<T> screen) {
		// setup drives the activity through create, start and resume, so whatever the screen fills
		// in those callbacks is ready on return.
		return Robolectric.buildActivity(screen).setup().get();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<String> row(GasN screen, int position) {
		// Each adapter item is one row as strings in column order: tests read 0 as the id, 1 as
		// the name, 10 as longitude, 11 as latitude and 21 as the distance in km.
		return (ArrayList<String>) ((ListView) screen.findViewById(R.id.lvGLP)).getAdapter().getItem(position);
	}

	private static HashSet<String> listedIds(GasN screen) {
		HashSet<String> ids = new HashSet<String>();
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvGLP)).getAdapter();
		// A set, so the filter check ignores order; the order is checked separately.
		for (int i = 0; i < adapter.getCount(); i++) ids.add(row(screen, i).get(0));
		return ids;
	}

	private static GoogleMap map(GasN screen) {
		// The fragment always hands out the same GoogleMap, so the camera and markers that the
		// screen set are readable here.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapn)).getMap();
	}

	@Test
	public void listShowsTheFilteredStationsNearestFirstWithTheirDistance() {
		GasN screen = open(GasN.class);
		// The filter is checked by id: GasN must list exactly stations 3, 4, 6, 7 and 9 of the
		// seed.
		assertEquals(new HashSet<String>(Arrays.asList("3", "4", "6", "7", "9")), listedIds(screen));
		ListView list = (ListView) screen.findViewById(R.id.lvGLP);
		// Starting at 0 lets the first row pass, and each later row must be at least as far as the
		// one before: 0.5, 1.2, 1.2 passes, while 1.2, 0.5 fails.
		float previous = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ArrayList<String> row = row(screen, i);
			float[] meters = new float[1];
			// Recomputes the distance with Android's own formula and compares it in km within
			// 0.001, that is one metre.
			Location.distanceBetween(HERE_LATITUDE, HERE_LONGITUDE,
					Double.parseDouble(row.get(11)), Double.parseDouble(row.get(10)), meters);
			float km = Float.parseFloat(row.get(21));
			assertEquals(meters[0] / 1000, km, 0.001);
			assertTrue(km >= previous);
			previous = km;
			TextView shown = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.idkmF);
			// The shown text is the column 21 string plus " Km.", so the screen must show the
			// stored string unchanged.
			assertEquals(row.get(21) + " Km.", shown.getText().toString());
		}
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.Nom_empresaF);
		assertEquals(row(screen, 0).get(1), name.getText().toString());
		for (int ad : new int[] {R.id.idimgpublicidad1GN, R.id.idimgpublicidad2GN, R.id.idimgpublicidad3GN, R.id.idimgpublicidad4GN}) {
			assertNotNull(screen.findViewById(ad).getAnimation());
		}
	}

	@Test
	public void screenOpensEmptyWithNoStationsOrNoTableYet() {
		Synchronization local = new Synchronization(RuntimeEnvironment.getApplication());
		// localOnly 1 changes only the local copy, so the server keeps its rows and nothing is
		// queued to send.
		local.ExecuteNonQuery("DELETE FROM gaserataller", 1);
		GasN screen = open(GasN.class);
		assertEquals(0, ((ListView) screen.findViewById(R.id.lvGLP)).getAdapter().getCount());
		// With no rows there must also be no markers.
		assertEquals(0, map(screen).markers.size());
		// With the table gone the screen's query fails, and ExecuteSelect then answers null, yet
		// the screen must still open with an empty list.
		local.ExecuteNonQuery("DROP TABLE gaserataller", 1);
		assertEquals(0, ((ListView) open(GasN.class).findViewById(R.id.lvGLP)).getAdapter().getCount());
	}

	@Test
	public void locationSensorFollowsNewFixesAndTheScreenStopsItsUpdatesWhenClosed() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		LocationSensor sensor = new LocationSensor(RuntimeEnvironment.getApplication());
		// The sensor is started before a fix is simulated, and idling the main looper delivers the
		// queued update.
		sensor.getLocation();
		Location there = new Location(LocationManager.GPS_PROVIDER);
		there.setLatitude(20.6597);
		there.setLongitude(-103.3496);
		shadowOf(manager).simulateLocation(there);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20.6597, sensor.getLatitude(), 1e-9);
		assertEquals(-103.3496, sensor.getLongitude(), 1e-9);

		// The count includes the sensor's listener from above, so the checks below see only what
		// the screen adds.
		int before = shadowOf(manager).getLocationUpdateListeners().size();
		ActivityController<GasN> screen = Robolectric.buildActivity(GasN.class).setup();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().size() > before);
		// destroy must remove every listener the screen added, bringing the count back to its
		// earlier value.
		screen.destroy();
		assertEquals(before, shadowOf(manager).getLocationUpdateListeners().size());
	}

	@Test
	public void lpGasScreenListsOnlyActiveLpGasStations() {
		// GasLp's filter leaves stations 1, 2 and 5, none of which GasN lists.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "5")), listedIds(open(GasLp.class)));
	}

	@Test
	public void mapCentresOnTheDeviceWithOneMarkerPerStation() {
		GasN screen = open(GasN.class);
		GoogleMap map = map(screen);
		assertEquals(HERE_LATITUDE, map.cameraTarget.latitude, 1e-9);
		assertEquals(HERE_LONGITUDE, map.cameraTarget.longitude, 1e-9);
		assertEquals(12, map.cameraZoom, 0);
		assertEquals(5, map.markers.size());
		for (int i = 0; i < 5; i++) {
			ArrayList<String> row = row(screen, i);
			MarkerOptions marker = null;
			// Markers are matched by a title equal to the row's name, so if two stations shared a
			// name the last marker would be used.
			for (MarkerOptions m : map.markers) if (m.getTitle().equals(row.get(1))) marker = m;
			// The marker sits at (column 11, column 10), the same pair used for the distance.
			assertEquals(Double.parseDouble(row.get(11)), marker.getPosition().latitude, 1e-9);
			assertEquals(Double.parseDouble(row.get(10)), marker.getPosition().longitude, 1e-9);
			assertEquals(60, marker.getIcon().bitmap.getWidth());
		}
	}

	@Test
	public void placeSearchMovesTheCameraToTheFirstAddressFound() {
		// Runs AsyncTask work inline on the calling thread so the geocoding finishes within the
		// click; idling the looper then runs whatever it posted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GasN screen = open(GasN.class);
		EditText search = (EditText) screen.findViewById(R.id.etxsearch);
		search.setText("Bellas Artes");
		screen.findViewById(R.id.btn_searchn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first of the two addresses wins: 19.4352, -99.1412 and not the second one.
		assertEquals(19.4352, map(screen).cameraTarget.latitude, 1e-9);
		assertEquals(-99.1412, map(screen).cameraTarget.longitude, 1e-9);

		search.setText("Atlantida");
		screen.findViewById(R.id.btn_searchn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An unknown name shows a toast and leaves the camera where the last search put it.
		assertEquals("No Location found", ShadowToast.getTextOfLatestToast());
		assertEquals(19.4352, map(screen).cameraTarget.latitude, 1e-9);

		// Cleared so that a toast from the last search cannot be mistaken for one from the empty
		// search.
		ShadowToast.reset();
		search.setText("");
		screen.findViewById(R.id.btn_searchn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Empty text must do nothing: no toast and no camera move.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(19.4352, map(screen).cameraTarget.latitude, 1e-9);
	}

	@Test
	public void phoneEntriesDialTheirNumber() {
		GasN screen = open(GasN.class);
		int[] entries = {R.id.linearLayout066n, R.id.linearLayout065n, R.id.linearLayout078n, R.id.linearLayoutGazotelN};
		String gasLine = screen.getString(R.string.tel_gas);
		// The gas entry dials tel_gas with ",140" appended, which the toast leaves out: a tel_gas
		// of X dials "tel:X,140" but shows "Marcando al X".
		String[] dialled = {"066", "065", "078", gasLine + ",140"};
		String[] shown = {"066", "065", "078", gasLine};
		for (int i = 0; i < entries.length; i++) {
			screen.findViewById(entries[i]).performClick();
			Intent call = shadowOf(screen).getNextStartedActivity();
			// Each entry must place the call directly with ACTION_CALL and not just open the
			// dialer.
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + dialled[i], call.getData().toString());
			assertEquals("Marcando al " + shown[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
