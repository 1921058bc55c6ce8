/*
 * Robolectric tests of the home list and of the menu the screens share, run against the stub
 * service. The helpers open Home and wait for its events, tap a row and read a view's text;
 * DetailTest and PushTest reuse them.
 */
package ma.via.marocagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@ClassRule
	public static AgendaService service = new AgendaService();

	/** Home as launched, its events loaded and laid out on the screen. */
	static Home openHome() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AgendaService.settle();
		return home;
	}

	/** Taps a row of the list and gives the intent that it starts. */
	static Intent tapRow(Activity activity, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		// Returns the Detail intent that Home started without launching Detail; callers build that
		// activity themselves.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheEventsWithTheirVotesAndOpensDetail() throws Exception {
		// Three votes go straight to the stub before Home opens: event 1 gets 3 and 4, and event 2
		// gets 5.
		AgendaService.get("/agenda/AgendaAjoutVote.php?id=1&votes=3.0&phoneId=a");
		AgendaService.get("/agenda/AgendaAjoutVote.php?id=1&votes=4.0&phoneId=b");
		AgendaService.get("/agenda/AgendaAjoutVote.php?id=2&votes=5.0&phoneId=a");
		Home home = openHome();
		ListView list = home.getListView();

		assertEquals("Accueil", home.getTitle());
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		int[] onScreen = new int[2];
		row.getLocationOnScreen(onScreen);
		// The first row must be laid out inside the display, not pushed below it.
		assertTrue(list.getHeight() > 0 && onScreen[1] + row.getHeight() <= home.getResources().getDisplayMetrics().heightPixels);
		shadowOf(list).populateItems();
		assertEquals("Festival de jazz", text(row, R.id.titre));
		assertEquals("Rabat", text(row, R.id.ville));
		// Event 1's rating is the mean of its votes, (3 + 4) / 2 = 3.5, with a plural count. One
		// vote gives a singular count, and no vote leaves the count empty.
		assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.ratingBarList)).getRating(), 0);
		assertEquals("2 votes", text(row, R.id.totalVote));
		assertEquals("1 vote", text(list.getChildAt(1), R.id.totalVote));
		assertEquals("", text(list.getChildAt(2), R.id.totalVote));

		Intent detail = tapRow(home, list, 1);
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		// Home passes every field to Detail as string extras, with the vote as 5.0 and the count
		// already formatted.
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("Marathon international", detail.getStringExtra("titre"));
		assertEquals("2027-01-25 08:00", detail.getStringExtra("from"));
		assertEquals("Marathon", detail.getStringExtra("sctitre"));
		assertEquals("31.6295", detail.getStringExtra("lat"));
		assertEquals("5.0", detail.getStringExtra("vote"));
		assertEquals("1 vote", detail.getStringExtra("totalVote"));
	}

	@Test
	public void theScreensOpenOnADeviceWithoutMobileNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without mobile network info, Recherche and Detail must still open and load.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		RechercheTest.openRecherche();
		Detail detail = DetailTest.openFromHome("Festival de jazz", "phone-wifi");
		assertEquals("Festival de jazz", text(detail.getWindow().getDecorView(), R.id.titre));
	}

	@Test
	public void menuOpensHomeSearchAndAddOnEveryScreen() throws Exception {
		// Each screen must inflate the three items in order and start the matching screen for each
		// of them.
		Activity[] screens = { openHome(), Robolectric.buildActivity(Recherche.class).setup().get() };
		for (Activity screen : screens) {
			Menu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			String[] titles = { "Accueil", "Recherche", "Ajouter un événement" };
			Class<?>[] opened = { Home.class, Recherche.class, AjoutEvent.class };
			assertEquals(3, menu.size());
			for (int i = 0; i < titles.length; i++) {
				assertEquals(titles[i], menu.getItem(i).getTitle());
				// getNextStartedActivity takes the intent off the queue, so each step sees only
				// the screen started by its own item.
				screen.onOptionsItemSelected(menu.getItem(i));
				assertEquals(opened[i].getName(),
						shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}
}
