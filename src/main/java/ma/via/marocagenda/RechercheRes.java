/*
 * Shows the events that match a search. onCreate reads four criteria from the launching intent and
 * hands them to LoadEvents, which queries the search endpoint off the UI thread while a spinner
 * blocks the screen. The background step parses the reply into eventList, one map of display
 * strings per event, and sets success. onPostExecute reads both fields and either shows a
 * no-results dialog that leads back to the search screen or binds the list through SpecialAdapter.
 * MyBinder fills each row's rating bar, and tapping a row copies that row's displayed values into
 * an intent for Detail.
 */
package ma.via.marocagenda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ma.via.util.AgendaIConstantes;
import ma.via.util.JSONParser;
import ma.via.util.SpecialAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List des résultats de recherche
 */

public class RechercheRes extends BaseActivity {

	private ProgressDialog pDialog;

	JSONParser jParser = new JSONParser();

	/**
	 * Rebuilt on every background run. Because it is static, all instances of this activity share
	 * it, and the adapter reads it after the task ends.
	 */
	static ArrayList<HashMap<String, String>> eventList;

	JSONArray events = null;

	/**
	 * Hold the vote strings of the last parsed event; each loop pass overwrites them before they
	 * are copied into that event's map.
	 */
	private static String vote;
	private static String totalVote;

	// Erreur
	int success = 0;  

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Keys of the JSON reply. The same strings also serve as keys in each row map and as the
	 * adapter's from-list, so the three must stay in step.
	 */
	private static final String TAG_EVENTS = "events";
	private static final String TAG_ID = "id";
	private static final String TAG_TITRE = "titre";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_VILLE = "ville";
	private static final String TAG_FROM = "from";
	private static final String TAG_TO = "to";
	private static final String TAG_SCTITRE = "sctitre";
	private static final String TAG_ADRESSE = "adresse";
	private static final String TAG_LAT = "lat";
	private static final String TAG_LNG = "lng";
	private static final String TAG_VOTE = "vote";
	private static final String TAG_TOTAL_VOTE = "totalVote";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Resultat");
		setContentView(R.layout.activity_recherche_res);	

		// All four extras must be present, because a missing one makes get return null and
		// toString throw. They go to execute in the same order that doInBackground reads them as
		// args[0] to args[3].
		String sousCategorie = getIntent().getExtras().get("sousCategorie").toString();
		String ville = getIntent().getExtras().get("ville").toString();
		String debut = getIntent().getExtras().get("debut").toString();
		String fin = getIntent().getExtras().get("fin").toString();

		// Loading events in Background Thread
		new LoadEvents().execute(sousCategorie, ville, debut, fin);
	}

	class LoadEvents extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechercheRes.this, R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All events from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sent as query parameters of the GET request to the search URL.
			params.add(new BasicNameValuePair("sousCategorie", args[0]));
			params.add(new BasicNameValuePair("ville", args[1]));
			params.add(new BasicNameValuePair("debut", args[2]));
			params.add(new BasicNameValuePair("fin", args[3]));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(AgendaIConstantes.URL_RECHERCHE, "GET", params);

			// Replaced before parsing, so a failed or empty reply leaves an empty list rather than
			// the rows of an earlier search.
			eventList = new ArrayList<HashMap<String, String>>();

			// Check your log cat for JSON reponse
			Log.d("Events : ", json.toString());

			try {
				// events JSONArray
				success = json.getInt(TAG_SUCCESS);  	
				// Any success value other than 1 skips parsing and leaves eventList empty.
				if (success == 1) {
					events = json.getJSONArray(TAG_EVENTS);

					// looping through All events
					for (int i = 0; i < events.length(); i++) {
						JSONObject c = events.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString(TAG_ID);
						String titre = c.getString(TAG_TITRE);
						String description = c.getString(TAG_DESCRIPTION);
						String ville = c.getString(TAG_VILLE);
						String from = c.getString(TAG_FROM);				
						String to = c.getString(TAG_TO);
						String categorie = c.getString(TAG_SCTITRE);
						String adresse = c.getString(TAG_ADRESSE);
						String lat = c.getString(TAG_LAT);
						String lng = c.getString(TAG_LNG);
						
						vote = c.getString(TAG_VOTE);
						totalVote=c.getString(TAG_TOTAL_VOTE);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_ID, id);
						map.put(TAG_TITRE, titre);
						map.put(TAG_DESCRIPTION, description);
						map.put(TAG_VILLE, ville);
						map.put(TAG_FROM, from);
						map.put(TAG_TO, to);
						map.put(TAG_SCTITRE, categorie);
						map.put(TAG_ADRESSE, adresse);
						map.put(TAG_LAT, lat);
						map.put(TAG_LNG, lng);
						map.put(TAG_VOTE, vote);

						// Turns the count into a label: "0" gives an empty string, "1" gives "1
						// vote" and "4" gives "4 votes". The test compares text, so only the exact
						// string "0" counts as zero.
						if(!totalVote.equals(String.valueOf(0))){
							if(Integer.valueOf(totalVote)>1){
								map.put(TAG_TOTAL_VOTE, totalVote +" votes");
							}
							else{
								map.put(TAG_TOTAL_VOTE, totalVote +" vote");
							}						
						}
						else{
							map.put(TAG_TOTAL_VOTE, "");
						}		

						// adding HashList to ArrayList
						eventList.add(map);
					}
				} 
			} catch (JSONException e) {
				// A missing key stops the loop. Rows already added stay in eventList, and success
				// keeps the value already read, so a partial list can still be shown.
				e.printStackTrace();
			}

			// The result is not read; onPostExecute works from the success and eventList fields
			// instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all events
			pDialog.dismiss();

			// On vérifie le succès de la requète
			if(success == 0){   	   

				// Only success 0 reaches this dialog. Any other value, even one that produced no
				// rows, takes the list branch.
				AlertDialog.Builder builder = new AlertDialog.Builder(RechercheRes.this);
				// Set the dialog title and message
				builder.setMessage(R.string.dialog_message_empty).setTitle(R.string.dialog_title);

				// On suggère de faire une nouvelle recherche
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// On renvoie vers la page de recherche
						Intent intent = new Intent(RechercheRes.this, Recherche.class);
						// Opens the search screen so the user can try other criteria.
						startActivity(intent);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else{
				// updating UI on the UI thread
				runOnUiThread(new Runnable() {
					// onPostExecute already runs on the UI thread, so this Runnable runs at once.
					// The key array and the view-id array pair up by position: TAG_VOTE feeds the
					// rating bar and TAG_TOTAL_VOTE feeds its label.
					public void run() {				
						// updating parsed JSON data into ListView
						SpecialAdapter adapter = new SpecialAdapter(
								RechercheRes.this, eventList,
								R.layout.list_item, 
								new String[] { TAG_ID, TAG_TITRE, TAG_DESCRIPTION,
										TAG_VILLE, TAG_FROM, TAG_TO, TAG_SCTITRE, TAG_ADRESSE, TAG_LAT, TAG_LNG, TAG_VOTE, TAG_TOTAL_VOTE}, 
										new int[] { R.id.id, R.id.titre, R.id.description, R.id.ville,R.id.from, R.id.to, R.id.sc, R.id.adresse, R.id.lat, R.id.lng, R.id.ratingBarList, R.id.totalVote });

						//RatingBar
						adapter.setViewBinder(new MyBinder());
						//RatingBar
						setListAdapter(adapter);

						// Si on clique sur un résultat
						getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
								// On lance une nouvelle intention sur la page "Detail"


								Intent intent = new Intent(v.getContext(), Detail.class);
								// On transmet les paramètres de l'activité sur laquelle on a cliqué
								intent.putExtra("id", ((TextView) v.findViewById(R.id.id)).getText().toString());
								// Values are read back from the row's views, so Detail receives
								// the displayed text, such as the formatted "4 votes" label rather
								// than the raw count.
								intent.putExtra("titre", ((TextView) v.findViewById(R.id.titre)).getText().toString());
								intent.putExtra("description", ((TextView) v.findViewById(R.id.description)).getText().toString());
								intent.putExtra("ville", ((TextView) v.findViewById(R.id.ville)).getText().toString());
								intent.putExtra("from", ((TextView) v.findViewById(R.id.from)).getText().toString());
								intent.putExtra("to", ((TextView) v.findViewById(R.id.to)).getText().toString());
								intent.putExtra("sctitre", ((TextView) v.findViewById(R.id.sc)).getText().toString());
								intent.putExtra("lat", ((TextView) v.findViewById(R.id.lat)).getText().toString());
								intent.putExtra("lng", ((TextView) v.findViewById(R.id.lng)).getText().toString());
								intent.putExtra("adresse", ((TextView) v.findViewById(R.id.adresse)).getText().toString());
								// The vote is re-read as the rating bar's float, so a vote of "3"
								// arrives as "3.0".
								intent.putExtra("vote", Float.toString(((RatingBar) v.findViewById(R.id.ratingBarList)).getRating()));
								intent.putExtra("totalVote", ((TextView) v.findViewById(R.id.totalVote)).getText().toString());

								
								// On démarre la nouvelle activité
								startActivity(intent);					
							}
						});

					}
				});

			}
		}

	}
	//RatingBar
	class MyBinder implements SimpleAdapter.ViewBinder{

		/**
		 * Returns true only for the rating bar, so the adapter skips its own binding there. For
		 * every other view it returns false, and the adapter sets the text itself.
		 */
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean isBind = false;

			if(view.getId() == R.id.ratingBarList){

				String stringval = (String) data;

				// The vote must be a numeric string: "3.5" sets the rating to 3.5, and text that
				// is not a number throws NumberFormatException.
				float ratingValue = Float.parseFloat(stringval);

				RatingBar ratingBar = (RatingBar)view;
				ratingBar.setRating(ratingValue);
				isBind = true;

			}

			return isBind;
		}

	}
}
