/*
 * Screen for creating an event. On creation it downloads categories and cities, fills the category
 * and city spinners, and refills the sub-category spinner whenever a category is picked. The Ajout
 * button checks the text fields and both spinners, then a background task sends every value plus
 * the stored coordinates as GET parameters and shows a success or failure dialog. The downloaded
 * response kept in json is shared with the category listener, so sub-categories can only be read
 * after that download has set it.
 */
package ma.via.marocagenda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ma.via.marocagenda.fragments.DatePickerFragment;
import ma.via.marocagenda.fragments.MapFragmentDialog;
import ma.via.marocagenda.fragments.TimePickerFragment;
import ma.via.util.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the event form; its two AsyncTask inner classes read and write the fields
 * below, and their onPostExecute runs back on the UI thread.
 */
public class AjoutEvent extends BaseWithoutListActivity{
	
	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	/**
	 * Whole response of the category download, set in GetCategories and read again by the category
	 * spinner listener to find each category's sub-categories.
	 */
	JSONObject json;
	/**
	 * Result flag of the last add request: 1 selects the success dialog, and any other value,
	 * including 0 after a parse error, selects the failure dialog.
	 */
	int successRes=0;

	private Spinner spinnerCategorie;
	private Spinner spinnerSousCat;
	private Spinner spinnerVille;
	private Button btnAjout;
	private TextView btnMap;
	private EditText txtTitre;
	private EditText txtDescription;
	private TextView txtDateDe;
	private TextView txtTimeDe;
	private TextView txtDateA;
	private TextView txtTimeA;
	private TextView txtAdresse;
	
	/**
	 * Backing list of the sub-category adapter; it is cleared and refilled in place, so the
	 * adapter sees new items only after notifyDataSetChanged.
	 */
	List<String> lablesSousCat  = new ArrayList<String>();
	
	/**
	 * Coordinates stored by savePosition; until that is called both stay 0.0 and are sent as the
	 * string "0.0".
	 */
	private double lat;
	private double lng;
	
	/**
	 * Raw arrays from the download; their index order is the same as the lists below and the
	 * spinner positions built from them.
	 */
	JSONArray categories = null;
	JSONArray villes = null;

    // Cat JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_CATEGORIES = "categories";
    private static final String TAG_TITRE= "titre";
    private static final String TAG_ID = "id";
    private static final String TAG_VILLES = "villes";
    
    /**
     * One map per category with keys id and titre, in server order; populateSpinner reads only
     * titre.
     */
    private ArrayList<HashMap<String, String>> categoriesList;
    /**
     * One map per city holding only titre.
     */
    private ArrayList<HashMap<String, String>> villesList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajout_event);
	    
	    txtTitre = (EditText) findViewById(R.id.txtTitre);
	    txtTitre.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A length is never below zero, so this clears the error set by the Ajout check as
				// soon as the text changes at all.
				if(txtTitre.getText().toString().length()>=0){ 
					txtTitre.setError(null); }
			} });
	    txtDescription= (EditText) findViewById(R.id.txtDescription);
	    txtDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(txtDescription.getText().toString().length()>=0){ 
					txtDescription.setError(null); }
			} });
	    // The date and time fields are TextViews, so their watchers only react when their text is
	    // set by code.
	    txtDateDe= (TextView) findViewById(R.id.txtDateDe);
	    txtDateDe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(txtDateDe.getText().toString().length()>=0){ 
					txtDateDe.setError(null); }
			} });
	    txtTimeDe= (TextView) findViewById(R.id.txtTimeDe);
	    txtTimeDe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(txtTimeDe.getText().toString().length()>=0){ 
					txtTimeDe.setError(null); }
			} });
	    txtDateA= (TextView) findViewById(R.id.txtDateA);
	    txtDateA.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(txtDateA.getText().toString().length()>=0){ 
					txtDateA.setError(null); }
			} });
	    txtTimeA= (TextView) findViewById(R.id.txtTimeA);
	    txtTimeA.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(txtTimeA.getText().toString().length()>=0){ 
					txtTimeA.setError(null); }
			} });
	    txtAdresse= (TextView) findViewById(R.id.txtAdresse);
	    txtAdresse.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(txtAdresse.getText().toString().length()>=0){ 
					txtAdresse.setError(null); }
			} });
	    spinnerCategorie = (Spinner) findViewById(R.id.spinnerCategorie);
	    spinnerSousCat = (Spinner) findViewById(R.id.spinnerSousCat);
	    spinnerVille = (Spinner) findViewById(R.id.spinnerVille);
	    btnAjout = (Button) findViewById(R.id.btnAjout);
	    btnMap = (TextView) findViewById(R.id.btnMap);
	    // hashmap for categories
	    categoriesList = new ArrayList<HashMap<String, String>>();
	    villesList = new ArrayList<HashMap<String, String>>();
	     
	    // Spinner Drop down elements
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, lablesSousCat);
        // This adapter is attached to spinnerSousCat only inside the category listener, so that
        // spinner stays empty until a category is selected.
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        
	    //Geting all categories
		new GetCategories().execute();
	    btnAjout.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
            	// Checks run in a fixed order and only the first empty field gets an error, so a
            	// form with several gaps needs one click per gap. Trimming makes text of only
            	// spaces count as empty.
            	if(txtTitre.getText()==null || txtTitre.getText().toString().trim().equals("")){
            		txtTitre.setError("Veuillez saisir le titre.");
            	}
            	else if(txtDescription.getText()==null || txtDescription.getText().toString().trim().equals("")){
            		txtDescription.setError("Veuillez saisir la description.");
            	}
            	else if(txtAdresse.getText()==null || txtAdresse.getText().toString().trim().equals("")){
            		txtAdresse.setError("Veuillez saisir l'adresse.");
            	}
            	else if(txtDateDe.getText()==null || txtDateDe.getText().toString().trim().equals("")){
            		txtDateDe.setError("Veuillez saisir la date début.");
            	}
            	else if(txtDateA.getText()==null || txtDateA.getText().toString().trim().equals("")){
            		txtDateA.setError("Veuillez saisir la date fin.");
            	}
            	else if(txtTimeDe.getText()==null || txtTimeDe.getText().toString().trim().equals("")){
            		txtTimeDe.setError("Veuillez saisir l'heure début.");
            	}
            	else if(txtTimeA.getText()==null || txtTimeA.getText().toString().trim().equals("")){
            		txtTimeA.setError("Veuillez saisir l'heure fin.");
            	}
            	else if(spinnerSousCat.getSelectedItem()==null || spinnerVille.getSelectedItem()==null){
            		Toast.makeText(AjoutEvent.this, "Veuillez choisir la sous-catégorie et la ville.", Toast.LENGTH_LONG).show();
            	}
            	else{
	                new AjoutNouveauEvent().execute();
            	}
            }
        });

	    btnMap.setOnClickListener(new View.OnClickListener() { 
        	// Taken once when the listener is built, inside onCreate, and reused on every click.
        	FragmentManager fmanager = getSupportFragmentManager();
    	    
            @Override
            public void onClick(View v) {
            	FragmentTransaction ft = fmanager.beginTransaction();
    	        // Removes any dialog still attached under the tag "dialog" so that two map dialogs
    	        // never stack, and the back-stack entry lets Back undo the transaction.
    	        Fragment prev = fmanager.findFragmentByTag("dialog");
    	        if (prev != null) {
    	            ft.remove(prev);
    	        }
    	        ft.addToBackStack(null);
    	        
    	        // Create and show the dialog.
    	        MapFragmentDialog newFragment = MapFragmentDialog.newInstance();
    	        newFragment.show(ft, "dialog");
            } 
        });
	    
	    spinnerCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
            	// Example: picking position 2 clears the list and adds the titre of each object in
            	// categories[2].sousCat, which works because the spinner positions follow the same
            	// order as the JSON array.
            	lablesSousCat.clear();
                try {
		            // Reads json filled by GetCategories; a missing sousCat key throws
		            // JSONException, which leaves the list empty.
		            for (int i = 0; i < json.getJSONArray("categories").getJSONObject(parent.getSelectedItemPosition()).getJSONArray("sousCat").length(); i++) {
		            	lablesSousCat.add(json.getJSONArray("categories").getJSONObject(parent.getSelectedItemPosition()).getJSONArray("sousCat").getJSONObject(i).get("titre").toString());
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        spinnerAdapter.notifyDataSetChanged();
		        // Re-setting the adapter also resets the sub-category selection to the first item
		        // of the new list.
		        spinnerSousCat.setAdapter(spinnerAdapter);
            }
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
        });
	}	
	/**
	 * Builds title lists in the same index order as categoriesList and villesList and attaches new
	 * adapters to the category and city spinners. When the download did not report success both
	 * lists are empty and so are the spinners.
	 */
	private void populateSpinner() {
        List<String> labeles = new ArrayList<String>();

        for (int i = 0; i < categoriesList.size(); i++) {
            labeles.add(categoriesList.get(i).get(TAG_TITRE));
        }
        ArrayAdapter<String> spinnerAdapterCat = new ArrayAdapter<String>(this, R.layout.spinner_item, labeles);
        spinnerAdapterCat.setDropDownViewResource(R.layout.spinner_item);
        spinnerCategorie.setAdapter(spinnerAdapterCat);
        
        List<String> villes = new ArrayList<String>();

        for (int i = 0; i < villesList.size(); i++) {
            villes.add(villesList.get(i).get(TAG_TITRE));
        }
        ArrayAdapter<String> spinnerAdapterVille = new ArrayAdapter<String>(this, R.layout.spinner_item, villes);
        spinnerAdapterVille.setDropDownViewResource(R.layout.spinner_item);
        spinnerVille.setAdapter(spinnerAdapterVille);
	}
    /**
     * Passes the id of the clicked view under the key "btn" so the picker fragment receives which
     * view opened it.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("btn", v.getId());
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    public void showTimePickerDialog(View v) {
        TimePickerFragment newFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("btn", v.getId());
        newFragment.setArguments(args);
        // Uses the same tag as the date picker, so the fragment manager sees both dialogs under
        // "datePicker".
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * Public entry point that overwrites the coordinates sent by the next add request; nothing in
     * this class calls it.
     */
    public void savePosition(double latitude, double longitude) {
    	this.lat=latitude;
    	this.lng=longitude;
    }

	/**
	 * Background Async Task to add a new event
	 * */
	private class AjoutNouveauEvent extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shares pDialog with GetCategories; each task replaces the field and dismisses
			// whatever it holds in onPostExecute.
			pDialog = new ProgressDialog(AjoutEvent.this, R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the form is blocked until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Sending the new event
		 * */
		protected String doInBackground(String... args) {
			// All values are read again from the widgets here, so they are the ones present when
			// the task starts, not when the form was checked.
			String titre = txtTitre.getText().toString();
			String description = txtDescription.getText().toString();
			String ville = spinnerVille.getSelectedItem().toString();
			String sousCategorie = spinnerSousCat.getSelectedItem().toString();
			// Start and end are sent as the date text and the time text joined by one space; for
			// example "a" and "b" give "a b".
			String debut = txtDateDe.getText().toString() +" "+ txtTimeDe.getText().toString();
			String fin = txtDateA.getText().toString() +" "+ txtTimeA.getText().toString();
			String adresse = txtAdresse.getText().toString();
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("titre", titre));
			Log.d("titre", titre);
			params.add(new BasicNameValuePair("description", description));
			Log.d("description", description);
			params.add(new BasicNameValuePair("ville", ville));
			Log.d("ville", ville);
			params.add(new BasicNameValuePair("sousCategorie", sousCategorie));
			Log.d("sousCategorie", sousCategorie);
			params.add(new BasicNameValuePair("debut", debut));
			Log.d("debut", debut);
			params.add(new BasicNameValuePair("fin", fin));
			Log.d("fin", fin);
			// Coordinates go out as decimal strings, for example 33.5 becomes "33.5".
			params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			Log.d("lat", String.valueOf(lat));
			params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
			Log.d("lng", String.valueOf(lng));
			params.add(new BasicNameValuePair("adresse", adresse));
			Log.d("adresse", adresse);

			// getting JSON Object
			JSONObject json = jParser.makeHttpRequest("http://events.example/agenda/AgendaAjout.php",
					"GET", params);

			// check log cat for response
			Log.d("Create Response", json.toString());

			// check for success tag 
			try {
				// A response without an integer success key falls into the catch and counts as
				// failure.
				successRes = json.getInt(TAG_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
				successRes = 0;
			}
			return null; 
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			
		    // Only on success does OK open Home; on failure the user stays on the filled form and
		    // can resend.
		    if (successRes == 1) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						AjoutEvent.this);
				builder.setMessage(R.string.dialog_message_ajout_success)
				       .setTitle(R.string.dialog_ajout_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   // User clicked OK button
		            	   Intent intent = new Intent(AjoutEvent.this,
		       					Home.class);
		            	   startActivity(intent);
		               }
		           });
				AlertDialog dialog = builder.create();

				dialog.show();
			}else{

				AlertDialog.Builder builder = new AlertDialog.Builder(
						AjoutEvent.this);
				builder.setMessage(R.string.dialog_message_ajout_echec)
				       .setTitle(R.string.dialog_ajout_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   // User clicked OK button
		            	    dialog.dismiss();
		               }
		           });
				AlertDialog dialog = builder.create();

				dialog.show();
			}
		}
	}

    /**
     * Background Async Task to Get categories
     * */
    private class GetCategories extends AsyncTask<String, String, String> {
    	
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created before the download starts and dismissed only in onPostExecute, which also
			// fills the spinners.
			pDialog = new ProgressDialog(AjoutEvent.this, R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Runs off the UI thread and only fills the shared lists; the spinners are built from them
		 * later in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // getting JSON string from URL
            json = jParser.makeHttpRequest("http://events.example/agenda/CategorieList.php", "GET", params);

            // Check your log cat for JSON reponse
            Log.d("Categories : ", json.toString());

            try {  
                // Checking for success TAG
                int success = json.getInt(TAG_SUCCESS);

                // Any success value other than 1 leaves both lists empty without an error.
                if (success == 1) {   
                    // Getting category and city arrays from json object
                    categories = json.getJSONArray(TAG_CATEGORIES);
                    // Cities are parsed before categories, so a JSONException in the category loop
                    // still leaves the city list filled.
                    villes = json.getJSONArray(TAG_VILLES);

                    // looping through villes
                    for (int i = 0; i < villes.length(); i++) {
                        // Each object must have a titre string, otherwise the loop stops there
                        // with the items parsed so far.
                        JSONObject v = villes.getJSONObject(i);

                        String titre = v.getString(TAG_TITRE);

                        // creating new HashMap
                        HashMap<String, String> ville = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        ville.put(TAG_TITRE, titre);
                        // adding ville to villes list
                        villesList.add(ville);
                    }
                    // looping through categories
                    for (int i = 0; i < categories.length(); i++) {
                        // Each category needs both id and titre; a missing key ends parsing at
                        // that index.
                        JSONObject c = categories.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString(TAG_ID);
                        String titre = c.getString(TAG_TITRE);

                        // creating new HashMap
                        HashMap<String, String> categorie = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        categorie.put(TAG_ID, id);
                        categorie.put(TAG_TITRE, titre);
                        // adding category to category list
                        categoriesList.add(categorie);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
		}
	    /**
	     * Runs on the UI thread after doInBackground, which makes the lists filled above safe to
	     * hand to the adapters here.
	     */
	    protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			populateSpinner();
	    }

    }
}
