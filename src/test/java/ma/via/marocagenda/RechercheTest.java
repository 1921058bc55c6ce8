package ma.via.marocagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechercheTest {

	@ClassRule
	public static AgendaService service = new AgendaService();

	static Recherche openRecherche() throws Exception {
		Recherche recherche = Robolectric.buildActivity(Recherche.class).setup().get();
		AgendaService.settle();
		return recherche;
	}

	/** Picks a spinner's item as a user would, and lets the selection be handled. */
	static void select(Spinner spinner, int position) throws Exception {
		spinner.setSelection(position);
		AgendaService.settle();
	}

	/** Taps a date field and sets that date in the picker that opens. */
	static void pickDate(TextView field, int year, int month, int day) throws Exception {
		field.performClick();
		AgendaService.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AgendaService.settle();
	}

	@Test
	public void fillsTheSpinnersFromTheService() throws Exception {
		Recherche recherche = openRecherche();
		Spinner categories = (Spinner) recherche.findViewById(R.id.spinnerCategorie);
		Spinner sousCat = (Spinner) recherche.findViewById(R.id.spinnerSousCat);

		assertEquals(3, categories.getCount());
		assertEquals("Marrakech", ((Spinner) recherche.findViewById(R.id.spinnerVille)).getItemAtPosition(2));
		assertEquals("Concert", sousCat.getSelectedItem());
		select(categories, 1);
		assertEquals(2, sousCat.getCount());
		assertEquals("Marathon", sousCat.getItemAtPosition(1));
	}

	@Test
	public void datePickerFillsTheTappedField() throws Exception {
		Recherche recherche = openRecherche();
		TextView debut = (TextView) recherche.findViewById(R.id.txtDateDe);

		pickDate(debut, 2027, 2, 5);
		assertEquals("2027-03-05", debut.getText().toString());
		assertEquals("", ((TextView) recherche.findViewById(R.id.txtDateA)).getText().toString());
	}

	@Test
	public void aMissingDateOrChoiceIsReported() throws Exception {
		// the lists of categories and cities could not be loaded
		Recherche recherche = AgendaService.offline(RechercheTest::openRecherche);
		TextView debut = (TextView) recherche.findViewById(R.id.txtDateDe);
		TextView fin = (TextView) recherche.findViewById(R.id.txtDateA);

		recherche.rechercheEvents(null);
		assertEquals("Veuillez saisir la date du début", debut.getError().toString());
		assertNull(fin.getError());
		debut.setText("2027-01-01");
		recherche.rechercheEvents(null);
		assertNull(debut.getError());
		assertEquals("Veuillez saisir la date de fin.", fin.getError().toString());
		fin.setText("2027-01-31");
		recherche.rechercheEvents(null);
		assertEquals("Veuillez choisir la sous-catégorie et la ville.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recherche).getNextStartedActivity());
	}

	@Test
	public void listsTheMatchingEventsAndOpensDetail() throws Exception {
		Recherche recherche = openRecherche();
		select((Spinner) recherche.findViewById(R.id.spinnerCategorie), 1);
		select((Spinner) recherche.findViewById(R.id.spinnerSousCat), 1);
		select((Spinner) recherche.findViewById(R.id.spinnerVille), 2);
		pickDate((TextView) recherche.findViewById(R.id.txtDateDe), 2027, 0, 20);
		pickDate((TextView) recherche.findViewById(R.id.txtDateA), 2027, 0, 31);
		recherche.rechercheEvents(null);
		Intent search = shadowOf(recherche).getNextStartedActivity();
		assertEquals("Marathon", search.getStringExtra("sousCategorie"));
		assertEquals("Marrakech", search.getStringExtra("ville"));

		RechercheRes res = Robolectric.buildActivity(RechercheRes.class, search).setup().get();
		AgendaService.settle();
		shadowOf(res.getListView()).populateItems();
		assertEquals(1, res.getListAdapter().getCount());
		Intent detail = HomeTest.tapRow(res, res.getListView(), 0);
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("Marathon international", detail.getStringExtra("titre"));
		assertEquals("Place Jemaa el-Fna", detail.getStringExtra("adresse"));
		assertEquals("-7.9811", detail.getStringExtra("lng"));
	}

	@Test
	public void noMatchShowsTheDialogWhoseOkGoesBackToTheSearch() throws Exception {
		Recherche recherche = openRecherche();
		((TextView) recherche.findViewById(R.id.txtDateDe)).setText("2027-04-01");
		((TextView) recherche.findViewById(R.id.txtDateA)).setText("2027-04-30");
		recherche.rechercheEvents(null);
		Intent search = shadowOf(recherche).getNextStartedActivity();
		RechercheRes res = Robolectric.buildActivity(RechercheRes.class, search).setup().get();
		AgendaService.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(res.getString(R.string.dialog_message_empty), shadowOf(dialog).getMessage());
		assertEquals(res.getString(R.string.dialog_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AgendaService.settle();
		assertEquals(Recherche.class.getName(), shadowOf(res).getNextStartedActivity().getComponent().getClassName());
	}
}
