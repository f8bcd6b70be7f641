/*
 * Opens each page screen through the app's buttons and checks only the address that its WebView
 * was last told to load, not the page itself. Every expected address carries the stored member's
 * number and password as query parameters.
 */
package dk.DalviVan.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

/** The club's pages in the WebView screens. */
public class PagesTest extends Steps {

	static String loaded(Activity screen, int webView) {
		// getLastLoadedUrl gives the URL that was last passed to the WebView's loadUrl.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	static String page(String adresse) {
		return "http://www.paddleclub.example/" + adresse + ".aspx?Medlemsnr=" + NR + "&Kodeord=" + KODE;
	}

	@Test
	public void visAlleBookingsShowsAllBookings() throws Exception {
		// Vis alle bookings is reached from ActivityKajakvalg after a search. It shows in the same
		// ActivityMybookings screen as the member's own bookings and the news.
		ActivityMybookings screen = click(kajakvalg(2027, 7, 1, 9, 11), R.id.btnShowbookings);
		assertEquals(page("AVisbookninger"), loaded(screen, R.id.wvMybookings));
	}

	@Test
	public void mineBookingsShowsTheMembersBookings() throws Exception {
		ActivityMybookings screen = click(startMain(NR, KODE), R.id.btnMybookings);
		assertEquals(page("AMinebookninger"), loaded(screen, R.id.wvMybookings));
	}

	@Test
	public void visNyhederShowsTheNews() throws Exception {
		ActivityMybookings screen = click(startMain(NR, KODE), R.id.btnShownews);
		assertEquals(page("AVisnyheder"), loaded(screen, R.id.wvMybookings));
	}

	@Test
	public void visKalenderShowsTheCalendar() throws Exception {
		// Only the calendar has a screen and WebView of its own.
		ActivityKalender screen = click(startMain(NR, KODE), R.id.btnShowCalender);
		assertEquals(page("AViskalender"), loaded(screen, R.id.wvKalender));
	}
}
