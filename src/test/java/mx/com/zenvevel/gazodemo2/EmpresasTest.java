/*
 * Checks the Empresas screen that a tap on a row of a station list opens. Its fields must show
 * that row, its three rating bars must each post an evaluacion row to the sync server before it
 * reopens the list screen it came from, and its directions button must build a maps link. Each
 * test starts from a freshly seeded server and a local database copied from it, with the device
 * placed at a fixed GPS fix. tapRow is the shared path: click a row, catch the intent, and build
 * Empresas from that exact intent.
 */
package mx.com.zenvevel.gazodemo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmpresasTest {

	@Rule
	public SyncServer server = new SyncServer();

	@Before
	public void setUp() {
		// Copies every server table into the local database and gives the GPS provider the
		// last-known fix that the list screens work from.
		GasNTest.loadDatabaseAndPlaceDevice();
	}

	/** Taps a row of a station list and opens the Empresas screen that the tap starts. */
	private static Empresas tapRow(GasN screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lvGLP);
		// performItemClick needs a row view, so getView builds a fresh one for that position; the
		// position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Robolectric only records the started intent, so the test reads it and launches Empresas
		// itself.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Empresas.class.getName(), started.getComponent().getClassName());
		// Building from the captured intent gives Empresas whatever the tap put into it, as a real
		// launch would.
		return Robolectric.buildActivity(Empresas.class, started).setup().get();
	}

	@Test
	public void rowTapShowsThatStation() {
		GasN screen = GasNTest.open(GasN.class);
		ArrayList<String> row = GasNTest.row(screen, 2);
		Empresas detail = tapRow(screen, 2);
		// Fields line up with row columns 1 to 9 and column 0 is skipped, so IdNomEmpLay must show
		// column 1 and IdPrecioLitLay column 9.
		int[] fields = {R.id.IdNomEmpLay, R.id.IdDirLay, R.id.idTelLay, R.id.idCorreoLay, R.id.idRespLay,
				R.id.IdServiciosLay, R.id.idHSLay, R.id.idHFlay, R.id.IdPrecioLitLay};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(row.get(i + 1), ((TextView) detail.findViewById(fields[i])).getText().toString());
		}
		assertEquals(row.get(1), ((TextView) detail.findViewById(R.id.IdLay)).getText().toString());
	}

	@Test
	public void ratingSendsThreeEvaluationsAndReopensTheScreenItCameFrom() throws Exception {
		int[] bars = {R.id.idratingBarSeg, R.id.idratingBarLimp, R.id.idratingBarServ};
		float[] ratings = {4, 2, 5};
		// Runs once from each list screen, because Empresas must return to whichever class opened
		// it.
		for (Class<? extends GasN> from : Arrays.asList(GasN.class, GasLp.class)) {
			GasN screen = GasNTest.open(from);
			// Column 0 is the station id, which evaluacion rows carry in IdGaseraTaller.
			String station = GasNTest.row(screen, 0).get(0);
			Empresas detail = tapRow(screen, 0);
			// Each bar gets a different value, so a bar saved under the wrong criterion fails the
			// match below.
			for (int i = 0; i < bars.length; i++) ((RatingBar) detail.findViewById(bars[i])).setRating(ratings[i]);
			detail.findViewById(R.id.btnEvaluar).performClick();
			assertEquals("Evaluacion Exitosa", ShadowToast.getTextOfLatestToast());
			assertEquals(from.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
			// evaluacion: Id, IdGaseraTaller, IdCriterioEvaluacion, Usuario, Comentario, Calificacion
			JSONArray rows = server.rows("evaluacion");
			// Rows for other stations are skipped. This station's rows must come in order with
			// criteria 1, 2 and 3 and ratings 4, 2 and 5; the second match, for example, needs
			// criterion 2 and rating 2. The two passes use different stations, so the first pass's
			// rows never count in the second.
			int criterion = 0;
			for (int r = 0; r < rows.length(); r++) {
				JSONArray row = rows.getJSONArray(r);
				if (!row.getString(1).equals(station)) continue;
				assertEquals(criterion + 1, row.getInt(2));
				assertEquals(ratings[criterion++], row.getDouble(5), 0);
			}
			// Exactly three: a fourth matching row would already have thrown on ratings[3], and
			// fewer fails here.
			assertEquals(3, criterion);
		}
	}

	@Test
	public void comoLlegarOpensDirectionsFromTheLastKnownPositionToTheStation() {
		GasN screen = GasNTest.open(GasN.class);
		ArrayList<String> row = GasNTest.row(screen, 1);
		Empresas detail = tapRow(screen, 1);
		detail.findViewById(R.id.btnComoLlegar).performClick();
		Intent directions = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		Uri uri = directions.getData();
		// The origin is the last-known fix joined as text, "19.4326,-99.1332".
		assertEquals(GasNTest.HERE_LATITUDE + "," + GasNTest.HERE_LONGITUDE, uri.getQueryParameter("saddr"));
		// Column 11 is latitude and column 10 longitude, so daddr is latitude first. Parsing
		// through Double turns the expected text into Java's double form, so a stored "19.430" is
		// expected as "19.43".
		assertEquals(Double.parseDouble(row.get(11)) + "," + Double.parseDouble(row.get(10)), uri.getQueryParameter("daddr"));
	}

	@Test
	public void comoLlegarWithNoKnownPositionLeavesTheOriginToTheMapsApp() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		GasN screen = GasNTest.open(GasN.class);
		// The fix is cleared only after the list screen has opened, so only Empresas finds no
		// position.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Empresas detail = tapRow(screen, 1);
		detail.findViewById(R.id.btnComoLlegar).performClick();
		// With no fix the origin must be an empty parameter, not the text "null".
		assertEquals("", shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("saddr"));
	}
}
