/*
 * Builds a search form for events: category, subcategory and city spinners plus start and end
 * dates. On creation GetCategories fetches one JSON response, keeps it in json and fills
 * categoriesList and villesList. populateSpinner then turns those lists into the category and city
 * spinners. Choosing a category reads that category's sousCat titles from json into the
 * subcategory spinner. rechercheEvents checks that both dates and the two selections are present,
 * then starts RechercheRes with them as extras. Ads load only when mobile or Wi-Fi is connected.
 */
package ma.via.marocagenda;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ma.via.marocagenda.fragments.DatePickerFragment;
import ma.via.util.JSONParser;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recherche extends BaseWithoutListActivity {

	// Creating JSON Parser object
	JSONObject json;
	JSONParser jParser = new JSONParser();
	/**
	 * Category and city rows parsed from the response in response order, so spinner positions
	 * match indexes in the JSON arrays.
	 */
	private ArrayList<HashMap<String, String>> categoriesList;
	private ArrayList<HashMap<String, String>> villesList;
	private AdView mAdView;
	/**
	 * Backing list of the subcategory adapter; each category selection clears and refills it in
	 * place, so the same adapter shows the new labels.
	 */
	List<String> lablesSousCat = new ArrayList<String>();
	private Spinner spinnerCategorie;
	private Spinner spinnerSousCat;
	private Spinner spinnerVille;

	// Progress Dialog
	private ProgressDialog pDialog;

	private TextView txtDateFrom;
	private TextView txtDateTo;

	// categories JSONArray
	JSONArray categories = null;
	JSONArray villes = null;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CATEGORIES = "categories";
	private static final String TAG_VILLES = "villes";
	private static final String TAG_ID = "id";
	private static final String TAG_TITRE = "titre";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("Recherche");
		setContentView(R.layout.activity_racherche);

		// getting the three spinners by their id
		spinnerCategorie = (Spinner) findViewById(R.id.spinnerCategorie);
		spinnerSousCat = (Spinner) findViewById(R.id.spinnerSousCat);
		spinnerVille = (Spinner) findViewById(R.id.spinnerVille);
		categoriesList = new ArrayList<HashMap<String, String>>();
		villesList = new ArrayList<HashMap<String, String>>();

		txtDateFrom = (TextView) findViewById(R.id.txtDateDe);
		txtDateFrom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The length test holds for any text, so every change clears the error that
				// rechercheEvents may have set.
				if (txtDateFrom.getText().toString().length() >= 0)
					txtDateFrom.setError(null);

			}
		});
		
		
		txtDateTo = (TextView) findViewById(R.id.txtDateA);
		txtDateTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// As for the start date, any change clears the end date's error.
				if (txtDateTo.getText().toString().length() >= 0)
					txtDateTo.setError(null);
			}
		});

		// create adapter for the sous categories spinner
		// it will be populated when the first one is selected
		final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, lablesSousCat);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Starts loading; the category listener below reads json, which is set before
		// populateSpinner gives the category spinner its adapter and first selection.
		new GetCategories().execute();

		spinnerCategorie
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						// The selected position indexes the categories array directly; for
						// example, position 2 reads categories[2].sousCat and adds each entry's
						// titre. A JSON error stops the loop and keeps the labels added so far.
						lablesSousCat.clear();
						try {
							for (int i = 0; i < json
									.getJSONArray(TAG_CATEGORIES)
									.getJSONObject(
											parentView.getSelectedItemPosition())
									.getJSONArray("sousCat").length(); i++) {

								lablesSousCat
										.add(json
												.getJSONArray(TAG_CATEGORIES)
												.getJSONObject(
														parentView
																.getSelectedItemPosition())
												.getJSONArray("sousCat")
												.getJSONObject(i).get("titre")
												.toString());

							}
						} catch (JSONException e) {
									e.printStackTrace();
						}
						// Notifying and re-setting the adapter refresh the subcategory spinner
						// with the new labels.
						spinnerAdapter.notifyDataSetChanged();
						spinnerSousCat.setAdapter(spinnerAdapter);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});
		
		
		// Test Phone type connected
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				// Ads load only when a mobile or Wi-Fi network is connected.
				boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
				boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
				
				if (is3g || isWifi) {
					
					mAdView = (AdView) findViewById(R.id.adView);
					AdRequest.Builder adrequest = new AdRequest.Builder();
					mAdView.setAdListener(new ToastAdListener(this));
					mAdView.loadAd(adrequest.build());
				}
	}

	/**
	 * Fetches categories and cities in the background behind a spinner the user cannot cancel,
	 * then fills the spinners on the main thread.
	 */
	private class GetCategories extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(Recherche.this, R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All categories from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			json = jParser.makeHttpRequest("http://events.example/agenda/CategorieList.php",
					"GET", params);

			// Check your log cat for JSON reponse
			Log.d("Categories : ", json.toString());

			// A missing key or entry throws JSONException; cities are parsed first, so a failure
			// among cities leaves categoriesList empty.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// When success is not 1, both lists stay empty and the spinners show nothing.
				if (success == 1) {
					// categories found
					// Getting Array of categories
					categories = json.getJSONArray(TAG_CATEGORIES);
					villes = json.getJSONArray(TAG_VILLES);

					// looping through All villes
					for (int i = 0; i < villes.length(); i++) {
						JSONObject c = villes.getJSONObject(i);
						String titre = c.getString(TAG_TITRE);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_TITRE, titre);
						villesList.add(map);
						
						
					}

					// looping through All categories
					for (int i = 0; i < categories.length(); i++) {
						JSONObject c = categories.getJSONObject(i);
						String id = c.getString(TAG_ID);
						String titre = c.getString(TAG_TITRE);
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put(TAG_ID, id);
						map.put(TAG_TITRE, titre);
						// adding HashList to ArrayList
						categoriesList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * 
		 * @param file_url
		 **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all categories
			pDialog.dismiss();

			// Runs after doInBackground, so both lists are complete, or empty, when the spinners
			// read them.
			populateSpinner();

		}

	}

	// method to fill the spinners cat and ville
	private void populateSpinner() {
		 //init cat spinner

		List<String> labeles = new ArrayList<String>();
		// Labels are taken in list order, so a spinner position equals the index into the JSON
		// arrays.
		for (int i = 0; i < categoriesList.size(); i++) {
			labeles.add(categoriesList.get(i).get("titre"));
		}

		ArrayAdapter<String> spinnerAdapterCat = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, labeles);
		spinnerAdapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerCategorie.setAdapter(spinnerAdapterCat);

		// init ville spinner
		List<String> villes = new ArrayList<String>();
		for (int i = 0; i < villesList.size(); i++) {
			villes.add(villesList.get(i).get("titre"));
		}

		ArrayAdapter<String> spinnerAdapterVille = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, villes);
		spinnerAdapterVille.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerVille.setAdapter(spinnerAdapterVille);
	}

	public void showDatePickerDialog(View v) {
		DatePickerFragment newFragment = new DatePickerFragment();
		Bundle args = new Bundle();
		// v's id is passed to the picker under "btn", and the picker fills that TextView.
		args.putInt("btn", v.getId());
		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	// METHOD TO FIRE fetching the events according to the parametres selected
	public void rechercheEvents(View v) {
		
		// Checks run in order and stop at the first failure: a blank start date marks only that
		// field, then a blank end date, then a missing subcategory or city shows a toast. For
		// example, with both dates blank, only the start date gets an error.
		if (txtDateFrom.getText().toString() != null && !txtDateFrom.getText().toString().trim().equals("")) {
			if (txtDateTo.getText().toString() != null && !txtDateTo.getText().toString().trim().equals("")){
				if (spinnerSousCat.getSelectedItem() == null || spinnerVille.getSelectedItem() == null) {
					Toast.makeText(this, "Veuillez choisir la sous-cat\u00e9gorie et la ville.", Toast.LENGTH_LONG).show();
					return;
				}
				// create intent and envoye data (selected values)
				// to activity RchercheRes
				Intent intent = new Intent(this, RechercheRes.class);
				// The spinners are looked up again by id; the null check above ensures each has a
				// selection to turn into text.
				intent.putExtra("sousCategorie", ((Spinner) findViewById(R.id.spinnerSousCat)).getSelectedItem().toString());
				intent.putExtra("ville", ((Spinner) findViewById(R.id.spinnerVille)).getSelectedItem().toString());
				// Both dates were found non-blank above, so debut and fin are both added.
				if (((TextView) findViewById(R.id.txtDateDe)).getText() != null)
					intent.putExtra("debut", ((TextView) findViewById(R.id.txtDateDe)).getText().toString());
				if (((TextView) findViewById(R.id.txtDateA)).getText() != null)
					intent.putExtra("fin", ((TextView) findViewById(R.id.txtDateA)).getText().toString());

				startActivity(intent);
			}else{
				txtDateTo.setError("Veuillez saisir la date de fin.");
			}
		}else{
			txtDateFrom.setError("Veuillez saisir la date du d\u00e9but");
		}
		

	}

}
