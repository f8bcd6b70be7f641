/*
 * Drives the booking path from the main screen through ActivityBookingtid to ActivityKajakvalg and
 * checks what the chosen date and hours become on the way. It then books against ClubServer's
 * bookings and checks that an overlapping window no longer offers a booked kayak.
 */
package dk.DalviVan.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing the time, then booking one of the free kayaks. */
public class BookingTest extends Steps {

	@Test
	public void bookingtidCarriesTheChosenTimeToTheFreeKayaks() throws Exception {
		// Hours 10 to 13 reach the next screen as Timer "03", which is the difference padded to
		// two digits, with the start split into Dato and Tid.
		ActivityKajakvalg valg = kajakvalg(2027, 6, 14, 10, 13);
		assertEquals("Valgt start: 14-06-2027  10:00\nValgt timer: 03", ShadowToast.getTextOfLatestToast());
		Bundle extras = valg.getIntent().getExtras();
		assertEquals("14-06-2027", extras.getString("Dato"));
		assertEquals("10:00", extras.getString("Tid"));
		assertEquals("03", extras.getString("Timer"));
		// No booking is expected on this date, so every kayak is listed. ClubServer.start reuses a
		// running server and the bookings it holds, so each test books on a date of its own.
		assertEquals(List.of("Havoern", "Maagen", "Saelen", "Tumleren", "Ederfuglen"), kajakker(valg));
	}

	@Test
	public void aBookedKayakLeavesOverlappingWindows() throws Exception {
		ActivityKajakvalg valg = kajakvalg(2027, 6, 21, 10, 13);
		// With no selection made, the spinner stays on its first entry, so this books Havoern from
		// 10 to 13.
		valg.findViewById(R.id.btnKajakValg).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Du har BOOKET kajakken: Havoern"));

		// 12 to 14 overlaps 10 to 13: ledige drops a kayak whose booking starts before 14:00 and
		// ends after 12:00.
		ActivityKajakvalg senere = kajakvalg(2027, 6, 21, 12, 14);
		assertFalse(kajakker(senere).contains("Havoern"));
		select(senere, R.id.svKajakker, senere.kajakker, "Saelen");
		senere.findViewById(R.id.btnKajakValg).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Du har BOOKET kajakken: Saelen"));

		// The first screen still holds Havoern for 10 to 13, so repeating the booking meets its
		// own earlier booking and is refused.
		valg.findViewById(R.id.btnKajakValg).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Du kunne IKKE få kajakken: Havoern"));
	}
}
