/*
 * Robolectric tests of the event detail screen against the stub service. Helpers reproduce how
 * Home opens Detail, with the device id set in the secure settings, and reach its map fragment.
 * The tests cover the map and its marker, the hidden map for a zero position, voting once per
 * device, and sharing as text.
 */
package ma.via.marocagenda;

import static ma.via.marocagenda.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@ClassRule
	public static AgendaService service = new AgendaService();

	/** The intent with which Home opens Detail for the row of that title, on a device with that id. */
	static Intent fromHome(String titre, String androidId) throws Exception {
		// Votes are tied to the device id, so each test uses its own id to keep its votes apart
		// from those of other tests that share one service.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);
		Home home = HomeTest.openHome();
		ListView list = home.getListView();
		// populateItems lays out the rows so their texts can be searched for the title.
		shadowOf(list).populateItems();
		return HomeTest.tapRow(home, list, shadowOf(list).findIndexOfItemContainingText(titre));
	}

	static Detail openFromHome(String titre, String androidId) throws Exception {
		Detail detail = Robolectric.buildActivity(Detail.class, fromHome(titre, androidId)).setup().get();
		AgendaService.settle();
		return detail;
	}

	static SupportMapFragment map(Detail detail) {
		// The map is a fragment declared in the layout, found by its view id.
		return (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	static int visibility(Detail detail, int id) {
		return detail.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheEventOnTheMapWithVotingControls() throws Exception {
		Detail detail = openFromHome("Festival de jazz", "phone-show");

		assertEquals("Festival de jazz", text(detail.getWindow().getDecorView(), R.id.titre));
		assertEquals("Concert", text(detail.getWindow().getDecorView(), R.id.sc));
		assertEquals("2027-03-12 23:00", text(detail.getWindow().getDecorView(), R.id.to));
		GoogleMap map = map(detail).getMap();
		assertEquals(View.VISIBLE, map(detail).getView().getVisibility());
		Rect shown = new Rect();
		// The map must be visible and have a non-zero height on screen, not merely be marked
		// VISIBLE.
		assertTrue(map(detail).getView().getGlobalVisibleRect(shown) && shown.height() > 0);
		assertEquals(1, map.getMarkers().size());
		LatLng marker = map.getMarkers().get(0).getPosition();
		// The position is taken exactly from the stub's event; the camera is centred on it at zoom
		// 18, with the terrain map type.
		assertEquals(34.0209, marker.latitude, 0);
		assertEquals(-6.8416, marker.longitude, 0);
		assertEquals(34.0209, map.getCameraTarget().latitude, 0);
		assertEquals(18, map.getCameraZoom(), 0);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		// A device that has not voted sees the rating input and the vote button, not the stored
		// result.
		assertEquals(View.VISIBLE, visibility(detail, R.id.ratingBar1));
		assertEquals(View.VISIBLE, visibility(detail, R.id.vote));
		assertEquals(View.GONE, visibility(detail, R.id.ratingBarList));
		assertEquals(View.GONE, visibility(detail, R.id.totalVote));
	}

	@Test
	public void zeroCoordinateHidesTheMap() throws Exception {
		// This event's coordinates are zero in the stub, so no marker is added and the map is
		// hidden.
		Detail detail = openFromHome("Conférence en ligne", "phone-zero");

		assertEquals(View.GONE, map(detail).getView().getVisibility());
		assertTrue(map(detail).getMap().getMarkers().isEmpty());
	}

	@Test
	public void votingSendsTheRatingOnceAndShowsTheResult() throws Exception {
		Detail detail = openFromHome("Marathon international", "phone-vote");
		// A second screen on the same event and device, opened before the vote, so a duplicate
		// vote can be tried later.
		Detail sameEventAgain = openFromHome("Marathon international", "phone-vote");

		detail.findViewById(R.id.vote).performClick();
		// With no rating chosen the screen only shows a toast, and the stub's check confirms that
		// nothing was recorded for this phone.
		AgendaService.settle();
		assertEquals("Veuillez choisir une note", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AgendaService.get("/agenda/AgendaCheckVote.php?id=2&phoneId=phone-vote").getInt("success"));

		((RatingBar) detail.findViewById(R.id.ratingBar1)).setRating(4);
		detail.findViewById(R.id.vote).performClick();
		AgendaService.settle();
		assertEquals("Votre vote est envoyé avec succès", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(detail, R.id.ratingBar1));
		assertEquals(View.GONE, visibility(detail, R.id.vote));
		// After the vote the controls hide and the result shows the single rating of 4 with a
		// singular count.
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.ratingBarList)).getRating(), 0);
		assertEquals("1 vote", text(detail.getWindow().getDecorView(), R.id.totalVote));

		// another event brought into the same screen can be voted on
		detail.onNewIntent(fromHome("Festival de jazz", "phone-vote"));
		AgendaService.settle();
		RatingBar fresh = (RatingBar) detail.findViewById(R.id.ratingBar1);
		assertTrue(fresh.isEnabled() && fresh.getVisibility() == View.VISIBLE && fresh.getRating() == 0);

		// the service refuses a second vote of the same phone
		RatingBar bar = (RatingBar) sameEventAgain.findViewById(R.id.ratingBar1);
		bar.setRating(2);
		sameEventAgain.findViewById(R.id.vote).performClick();
		AgendaService.settle();
		assertEquals("Votre vote n'est pas envoyé", ShadowToast.getTextOfLatestToast());
		// After the refusal the bar stays enabled, so the vote can be tried again.
		assertTrue(bar.isEnabled());

		// opened again, it shows the stored result instead of the controls
		Detail voted = openFromHome("Marathon international", "phone-vote");
		assertEquals(View.GONE, visibility(voted, R.id.ratingBar1));
		assertEquals(View.GONE, visibility(voted, R.id.vote));
		assertEquals(4f, ((RatingBar) voted.findViewById(R.id.ratingBarList)).getRating(), 0);
		assertEquals("1 vote", text(voted.getWindow().getDecorView(), R.id.totalVote));
	}

	@Test
	public void sharesTheEventAsText() throws Exception {
		Detail detail = openFromHome("Festival de jazz", "phone-share");

		detail.findViewById(R.id.share).performClick();
		// Share starts a chooser that wraps a plain-text send intent.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Festival de jazz", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Trois soirées de jazz en plein air.\nA : Rabat\nAdresse : Chellah\n"
				+ "Du : 2027-03-10 20:00\nAu : 2027-03-12 23:00"));
		// Every field must appear in the text, none of them printed as null.
		assertFalse(body.contains("null"));
	}
}
