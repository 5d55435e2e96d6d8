/*
 * Prints the login screen's title and then, depth first, every visible text view with its id name
 * and its text, or its hint in brackets when the text is empty.
 */
package mx.com.zenvevel.gazodemo2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the launcher activity, LoginActivity, through the app's manifest, and prints
 * what its screen shows. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + screen.getTitle());
		print(screen.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// A view that is not visible ends its whole branch, children included.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// getResourceEntryName throws for a view without an id, so every visible text view in
			// the layout needs one.
			System.out.println(view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
					+ ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
