/*
 * Robolectric tests of the add-event form against the stub service. Helpers open the form and wait
 * for its lists, fill the text fields, send the form and take the answering dialog, and tap the
 * map dialog. The tests cover the spinners and pickers, the order of the checks, adding with and
 * without a position, and a failed send.
 */
package ma.via.marocagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AjoutEventTest {

	@ClassRule
	public static AgendaService service = new AgendaService();

	/**
	 * setup runs the activity through create, start and resume; settle then waits for the lists it
	 * loads from the service.
	 */
	static AjoutEvent openForm() throws Exception {
		AjoutEvent form = Robolectric.buildActivity(AjoutEvent.class).setup().get();
		AgendaService.settle();
		return form;
	}

	static void type(AjoutEvent form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	static void fill(AjoutEvent form, String titre) {
		type(form, R.id.txtTitre, titre);
		type(form, R.id.txtDescription, "Atelier de poterie");
		type(form, R.id.txtAdresse, "Rue de la Kasbah");
		type(form, R.id.txtDateDe, "2027-06-01");
		type(form, R.id.txtDateA, "2027-06-02");
		type(form, R.id.txtTimeDe, "09:00");
		type(form, R.id.txtTimeA, "17:30");
	}

	/** Sends the form, and takes the dialog that answers. */
	static AlertDialog send(AjoutEvent form) throws Exception {
		form.findViewById(R.id.btnAjout).performClick();
		AgendaService.settle();
		// settle has waited for the add request, so the latest alert dialog is the one that
		// answers it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the map dialog and taps its map at that offset from the map's centre. */
	static void tapMap(AjoutEvent form, float dx, float dy) throws Exception {
		form.findViewById(R.id.btnMap).performClick();
		AgendaService.settle();
		View map = form.getSupportFragmentManager().findFragmentByTag("map").getView();
		// The offsets are from the map view's centre. The assertion keeps the tap inside the view,
		// so a map laid out too small fails here instead of missing the tap.
		float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
		assertTrue(new Rect(0, 0, map.getWidth(), map.getHeight()).contains((int) x, (int) y));
		// A down followed by an up at the same point is the tap that the map listener receives.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		AgendaService.settle();
	}

	@Test
	public void fillsTheSpinnersAndThePickedTimes() throws Exception {
		AjoutEvent form = openForm();
		Spinner sousCat = (Spinner) form.findViewById(R.id.spinnerSousCat);
		assertEquals(3, ((Spinner) form.findViewById(R.id.spinnerVille)).getCount());
		// Choosing category 2 reloads the sub-categories from the service.
		RechercheTest.select((Spinner) form.findViewById(R.id.spinnerCategorie), 2);
		assertEquals("Atelier", sousCat.getItemAtPosition(1));

		// Month 11 is December, because picker months start at 0.
		RechercheTest.pickDate((TextView) form.findViewById(R.id.txtDateA), 2027, 11, 31);
		assertEquals("2027-12-31", ((TextView) form.findViewById(R.id.txtDateA)).getText().toString());
		form.findViewById(R.id.txtTimeDe).performClick();
		AgendaService.settle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("21:05", ((TextView) form.findViewById(R.id.txtTimeDe)).getText().toString());
	}

	@Test
	public void theFirstEmptyFieldOrChoiceIsReportedAndNothingIsSent() throws Exception {
		// the lists of categories and cities could not be loaded
		AjoutEvent form = AgendaService.offline(AjoutEventTest::openForm);
		int[] fields = { R.id.txtTitre, R.id.txtDescription, R.id.txtAdresse, R.id.txtDateDe, R.id.txtDateA,
				R.id.txtTimeDe, R.id.txtTimeA };
		// Each pass sends with only the earlier fields filled, so exactly the current field must
		// carry an error. This proves that the checks run in this order and stop at the first
		// empty field. The field is then filled with " x ", padded with spaces.
		for (int field : fields) {
			form.findViewById(R.id.btnAjout).performClick();
			for (int other : fields)
				assertEquals(other == field, ((TextView) form.findViewById(other)).getError() != null);
			type(form, field, " x ");
		}
		// Every field is filled but no sub-category or city can be chosen, so a toast answers
		// instead of a request.
		form.findViewById(R.id.btnAjout).performClick();
		assertEquals("Veuillez choisir la sous-catégorie et la ville.", ShadowToast.getTextOfLatestToast());
		AgendaService.settle();
		// The stub's list must not hold the " x " value, so nothing was sent.
		assertFalse(AgendaService.get("/agenda/AgendaList.php").toString().contains("\" x \""));
	}

	@Test
	public void addsTheEventAtThePositionPickedOnTheMap() throws Exception {
		AjoutEvent form = openForm();
		fill(form, "Poterie sur la carte");
		// The second tap replaces the first position; only the last one is stored.
		tapMap(form, -100, 100);
		tapMap(form, 100, -50);

		AlertDialog dialog = send(form);
		assertEquals(form.getString(R.string.dialog_message_ajout_success), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AgendaService.settle();
		assertEquals(Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		Detail detail = DetailTest.openFromHome("Poterie sur la carte", "phone-ajout");
		assertEquals("2027-06-01 09:00", HomeTest.text(detail.getWindow().getDecorView(), R.id.from));
		assertEquals(View.VISIBLE, DetailTest.map(detail).getView().getVisibility());
		LatLng marker = DetailTest.map(detail).getMap().getMarkers().get(0).getPosition();
		// north-east of the map's centre, twice as far east as north, as tapped
		assertEquals(true, marker.latitude > 0);
		// Only the second tap, 100 right and 50 up, fits. The first tap, 100 left and 100 down,
		// would have given a negative latitude.
		assertEquals(2 * marker.latitude, marker.longitude, 1e-9);
	}

	@Test
	public void withoutAPositionTheEventHasNoMap() throws Exception {
		AjoutEvent form = openForm();
		fill(form, "Poterie sans carte");
		send(form);

		JSONArray events = AgendaService.get("/agenda/AgendaList.php").getJSONArray("events");
		JSONObject added = events.getJSONObject(events.length() - 1);
		// Without a map tap the position stays at zero, which the stub stores as "0.0", and Detail
		// then hides its map.
		assertEquals("0.0", added.getString("lat"));
		assertEquals("0.0", added.getString("lng"));
		assertEquals(View.GONE, DetailTest.map(DetailTest.openFromHome("Poterie sans carte", "phone-ajout")).getView().getVisibility());
	}

	@Test
	public void whenTheServiceFailsTheDialogOnlyCloses() throws Exception {
		AjoutEvent form = openForm();
		fill(form, "Poterie perdue");
		// after an event added from the same form
		send(form);
		AlertDialog dialog = AgendaService.offline(() -> send(form));
		assertEquals(form.getString(R.string.dialog_message_ajout_echec), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AgendaService.settle();
		// On failure the button only closes the dialog, and no screen is started.
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
