/*
 * Checks the start with and without a member stored in bruger.txt, the options menu and the four
 * buttons of ActivityBruger. Each step is judged by the toast it leaves or by whether a click
 * reaches a handler. ClubServer checks member numbers and codes, and it prints mailed codes to
 * standard output.
 */
package dk.DalviVan.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start with a stored member, the menu, and ActivityBruger's four buttons. */
public class LoginTest extends Steps {
	static final int[] MAIN_BUTTONS = {R.id.btnBooking, R.id.btnMybookings, R.id.btnShownews, R.id.btnShowCalender};

	static String brugerTxt(Activity a) throws Exception {
		// getFileStreamPath points into the app's private files directory, where the app keeps
		// bruger.txt.
		return Files.readString(a.getFileStreamPath("bruger.txt").toPath());
	}

	@Test
	public void firstStartWritesAnEmptyBrugerTxt() throws Exception {
		DalviVanActivity main = startMain();
		// With no member stored, the app still writes the file, as four LINE_SEP strings with
		// nothing between them.
		assertEquals(DalviVanActivity.LINE_SEP.repeat(4), brugerTxt(main));
		// performClick returns false when the view has no click listener, so Booking has no
		// handler while no checked member is stored.
		assertFalse(main.findViewById(R.id.btnBooking).performClick());
	}

	@Test
	public void aStoredMemberIsCheckedAndOpensTheMainScreens() throws Exception {
		DalviVanActivity main = startMain(NR, KODE);
		// click returns the activity that the button started, so a null here means the button
		// opened nothing.
		for (int button : MAIN_BUTTONS)
			assertNotNull(click(main, button));
		main = startMain(NR, "forkert");
		for (int button : MAIN_BUTTONS)
			assertFalse(main.findViewById(button).performClick());
	}

	@Test
	public void menuOpensBrugerWithTheStoredMemberAndToastsItsOptions() throws Exception {
		DalviVanActivity main = startMain(NR, KODE);
		Menu menu = menu(main);
		// Items 1 to 3 only toast their titles; item 0 opens ActivityBruger and is checked below.
		for (int i = 1; i < 4; i++) {
			main.onOptionsItemSelected(menu.getItem(i));
			assertEquals("Du valgte " + menu.getItem(i).getTitle(), ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Bruger", menu.getItem(0).getTitle());
		ActivityBruger bruger = bruger(main);
		assertEquals(NR, ((EditText) bruger.findViewById(R.id.txtMedlemsnr)).getText().toString());
		assertEquals(KODE, ((EditText) bruger.findViewById(R.id.txtKodeord)).getText().toString());
	}

	@Test
	public void testBrugerSaysOkOrBad() throws Exception {
		ActivityBruger bruger = bruger(startMain());
		assertEquals("Resultat: OK", press(bruger, NR, KODE, R.id.btnTest));
		assertEquals("Resultat: BAD", press(bruger, NR, "forkert", R.id.btnTest));
		// An empty number makes ClubServer answer with status 500, because Integer.parseInt fails,
		// and the app still reports BAD.
		assertEquals("Resultat: BAD", press(bruger, "", KODE, R.id.btnTest));
	}

	@Test
	public void sendKodeMailsTheMemberACodeThatThenPasses() throws Exception {
		ActivityBruger bruger = bruger(startMain());
		PrintStream out = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		// ClubServer prints the mail to System.out, so the output is captured here and restored in
		// finally, even when the assertion fails.
		System.setOut(new PrintStream(mail, true));
		try {
			assertEquals("Kode sendt til: |anne@paddleclub.example|", press(bruger, NR, "", R.id.btnSendKode));
		} finally {
			System.setOut(out);
		}
		// The first run of digits after the address is the code. sendKode makes it as 100000 plus
		// a number below 900000, so it always has six digits.
		Matcher kode = Pattern.compile("anne@paddleclub\\.example\\D*(\\d+)").matcher(mail.toString());
		assertTrue(kode.find());
		// checkBruger accepts the last code kept for a member as well as the stored password, so
		// the mailed code passes.
		assertEquals("Resultat: OK", press(bruger, NR, kode.group(1), R.id.btnTest));
		// For an unknown member, sendKode returns an empty address. An empty number gets status
		// 500 and gives the same toast.
		assertEquals("Kode sendt til: ||", press(bruger, "9999", "", R.id.btnSendKode));
		assertEquals("Kode sendt til: ||", press(bruger, "", "", R.id.btnSendKode));
	}

	@Test
	public void gemStoresACheckedMemberForTheNextStart() throws Exception {
		DalviVanActivity main = startMain();
		ActivityBruger bruger = bruger(main);
		press(bruger, NR, "forkert", R.id.btnGemBruger);
		// A member that fails the check leaves the file as it was after the first start.
		assertEquals(DalviVanActivity.LINE_SEP.repeat(4), brugerTxt(main));
		assertEquals("Medlemsnr og kode er nu gemt lokalt! Nr=" + NR, press(bruger, NR, KODE, R.id.btnGemBruger));
		// The next start reads the stored member, and Booking has a click handler again.
		assertTrue(startMain().findViewById(R.id.btnBooking).performClick());
	}

	@Test
	public void fortsaetHandsACheckedMemberBackToTheMainScreen() throws Exception {
		DalviVanActivity main = startMain();
		ActivityBruger bruger = bruger(main);
		press(bruger, NR, "forkert", R.id.btnFortset);
		// A failed check keeps ActivityBruger open; only a checked member makes it finish.
		assertFalse(bruger.isFinishing());
		press(bruger, NR, KODE, R.id.btnFortset);
		assertTrue(bruger.isFinishing());
		// Robolectric does not pass a result back by itself, so the result is handed to main with
		// the intent that started ActivityBruger.
		shadowOf(main).receiveResult(started, shadowOf(bruger).getResultCode(), shadowOf(bruger).getResultIntent());
		assertEquals("Medlem=" + NR + ", Kodeord=" + KODE, ShadowToast.getTextOfLatestToast());
	}
}
