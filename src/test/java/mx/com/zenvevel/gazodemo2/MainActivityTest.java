/*
 * Checks the first-launch loading screen. It must sync the users, stations and evaluacion tables
 * behind a progress bar, then hide the bar and show the two gas buttons, while later launches skip
 * the load. Whether to load is kept in the PREFERENCE shared preferences under isfirstrun, which
 * last across activities within one test, so each open after the first sees what the earlier one
 * left.
 */
package mx.com.zenvevel.gazodemo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.DatabaseSync.Synchronization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public SyncServer server = new SyncServer();

	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The bar runs 100 steps, one every 200 ms, and the views change once the sync has ended. */
	private static void finishLoading(MainActivity main) throws InterruptedException {
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.idproBar);
		// At one step every 200 ms the bar needs about 20 s, well inside this 60 s cap. Reaching
		// the cap ends the loop without failing, leaving the asserts that follow to report it.
		long end = System.currentTimeMillis() + 60000;
		while (bar.getProgress() < 100 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// Idling on each pass runs the UI updates posted from the loading work.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void assertTablesAreTheServers(MainActivity main, SyncServer server) throws Exception {
		Synchronization local = new Synchronization(main);
		for (String table : new String[] {"UsuariosAdministrados", "gaserataller", "evaluacion"}) {
			// Compares only counts: the local count(*) comes back as a string, so the server's
			// count is turned into one too.
			assertEquals(table, String.valueOf(server.rows(table).length()),
					local.ExecuteSelect("SELECT count(*) FROM " + table, null).get(0).get(0));
		}
		// Without this the count check would also pass if both sides were empty.
		assertTrue(server.rows("gaserataller").length() > 0);
	}

	@Test
	public void firstLaunchLoadsEveryTableThenLaterLaunchesWelcomeBack() throws Exception {
		MainActivity main = open();
		finishLoading(main);
		// The two loading toasts, then one "Carga Finalizada" however many steps are left.
		assertEquals("Carga Finalizada", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(View.GONE, main.findViewById(R.id.idproBar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.idprogreso).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.idopciontext).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnglp).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btngn).getVisibility());
		assertTablesAreTheServers(main, server);

		main = open();
		// The second open reads the flag left by the first and greets instead of loading.
		assertEquals("Bienvenido otra vez", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnglp).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btngn).getVisibility());
	}

	@Test
	public void aFirstLoadThatFailsIsTriedAgainAtTheNextLaunch() throws Exception {
		server.stop();
		// A failed first load must leave the first-run flag set, so the next open loads again.
		finishLoading(open());
		server.start();
		MainActivity main = open();
		assertEquals("Cargando..", ShadowToast.getTextOfLatestToast());
		finishLoading(main);
		assertTablesAreTheServers(main, server);
	}

	@Test
	public void gasButtonsOpenTheirScreens() {
		// A throwaway activity sets isfirstrun to false, so the next open skips loading and shows
		// the buttons at once.
		open().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isfirstrun", false).commit();
		MainActivity main = open();
		main.findViewById(R.id.btnglp).performClick();
		assertEquals(GasLp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btngn).performClick();
		assertEquals(GasN.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
