/*
 * Checks the login screen against the seeded server. An active user must reach MainActivity, an
 * inactive user or input with a quote must be refused, and with the server down only users copied
 * at an earlier launch may log in. logIn uses a fresh screen each time and returns the intent the
 * button started, or null when none was started.
 */
package mx.com.zenvevel.gazodemo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public SyncServer server = new SyncServer();

	/** Opens the login screen, which copies the users from the server when it answers, and logs in. */
	private Intent logIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.idUsuarioLog)).setText(user);
		((EditText) login.findViewById(R.id.idPassLog)).setText(password);
		login.findViewById(R.id.idBtnLogin).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void activeUserOpensMainActivity() {
		assertEquals(MainActivity.class.getName(), logIn("maria", "gas2015").getComponent().getClassName());
		assertEquals("Entrando...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inactiveUserOrQuoteInInputIsRefused() {
		assertNull(logIn("pedro", "baja2014"));
		assertEquals("Usuario o Contraseña Incorrectos", ShadowToast.getTextOfLatestToast());
		// Quotes are escaped: the input cannot turn the query into one that matches a user.
		assertNull(logIn("' OR Id = 1 --", "x"));
	}

	@Test
	public void withServerDownOnlyAnEarlierCopyOfTheUsersLogsIn() throws Exception {
		// Stopped before any screen opened, so no copy of the users exists yet and even valid
		// credentials fail.
		server.stop();
		assertNull(logIn("maria", "gas2015"));
		assertEquals("Usuario o Contraseña Incorrectos", ShadowToast.getTextOfLatestToast());
		server.start();
		// The result is ignored; this open exists so the copy is made while the server answers.
		logIn("", "");
		server.stop();
		assertEquals(MainActivity.class.getName(), logIn("maria", "gas2015").getComponent().getClassName());
	}
}
