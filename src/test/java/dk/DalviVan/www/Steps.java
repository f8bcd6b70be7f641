/*
 * Gives the test classes one member, NR with KODE, and the steps that reach each screen. startMain
 * can seed bruger.txt before it launches DalviVanActivity. click and bruger take the intent that a
 * screen just fired and build its target through the manifest. press and kajakvalg fill in the
 * forms. Results are read from the latest toast, so the order of clicks and toasts matters.
 */
package dk.DalviVan.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.ClubServer;

/** What a member does in the app, step by step, against the club server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Steps {
	/**
	 * These must match a member line that ClubServer reads, or every check that expects a pass
	 * fails.
	 */
	static final String NR = "1001", KODE = "padle123";
	/** The intent that the screen opened last was started by, as its caller asked for it. */
	Intent started;

	@Before
	public void startClubServer() throws IOException {
		// Runs before every test; start builds the server only once but sets the proxy properties
		// each time.
		ClubServer.start();
	}

	/** Starts the app; with lines given, bruger.txt holds them first. */
	DalviVanActivity startMain(String... bruger) throws IOException {
		if (bruger.length > 0)
			try (FileOutputStream out = new FileOutputStream(
					RuntimeEnvironment.getApplication().getFileStreamPath("bruger.txt"))) {
				// Writes one value per line, each ended by a newline, so startMain(NR, KODE)
				// stores NR and KODE on two lines.
				out.write((String.join("\n", bruger) + "\n").getBytes());
			}
		return Robolectric.buildActivity(DalviVanActivity.class).setup().get();
	}

	/** The screen that the activity started last, found through the manifest as Android finds it. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be taken only once.
		started = shadowOf(from).getNextStartedActivity();
		// Resolving the intent through the package manager finds the class as Android would, so an
		// intent that names no class also works.
		String name = from.getPackageManager().resolveActivity(started, 0).activityInfo.name;
		return (T) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(started)).setup().get();
	}

	<T extends Activity> T click(Activity a, int button) throws ClassNotFoundException {
		a.findViewById(button).performClick();
		return next(a);
	}

	Menu menu(DalviVanActivity main) {
		// A RoboMenu is empty until the activity's own onCreateOptionsMenu fills it.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	ActivityBruger bruger(DalviVanActivity main) throws ClassNotFoundException {
		// Item 0 is the Bruger entry, which opens ActivityBruger.
		main.onOptionsItemSelected(menu(main).getItem(0));
		return next(main);
	}

	/** Fills in number and password on ActivityBruger, presses the button and returns its toast. */
	String press(ActivityBruger bruger, String nr, String kode, int button) {
		((EditText) bruger.findViewById(R.id.txtMedlemsnr)).setText(nr);
		((EditText) bruger.findViewById(R.id.txtKodeord)).setText(kode);
		bruger.findViewById(button).performClick();
		// If the button shows no toast, this returns the previous toast.
		return ShadowToast.getTextOfLatestToast();
	}

	/** From the main screen: "Booking", a date and the hours, then "Find ledige kajakker". */
	ActivityKajakvalg kajakvalg(int year, int month, int day, int fra, int til) throws Exception {
		// Starting with the stored member gives Booking its click handler.
		ActivityBookingtid tid = click(startMain(NR, KODE), R.id.btnBooking);
		((DatePicker) tid.findViewById(R.id.dpTurDato)).updateDate(year, month - 1, day);
		// Hours become items such as "09:00" for 9, and that text must equal an entry of the
		// spinner's array to be found.
		select(tid, R.id.spFraKl, tid.FraKl, String.format("%02d:00", fra));
		select(tid, R.id.spTilKl, tid.TilKl, String.format("%02d:00", til));
		return click(tid, R.id.btnFindLedigeKajakker);
	}

	void select(Activity a, int spinner, Object[] items, Object item) {
		((Spinner) a.findViewById(spinner)).setSelection(List.of(items).indexOf(item));
		// Spinner selection listeners are posted to the main looper, so idling it lets the screen
		// react before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Object> kajakker(ActivityKajakvalg valg) {
		Spinner sp = (Spinner) valg.findViewById(R.id.svKajakker);
		List<Object> list = new ArrayList<>();
		// Reads the spinner's items in adapter order.
		for (int i = 0; i < sp.getCount(); i++)
			list.add(sp.getItemAtPosition(i));
		return list;
	}
}
