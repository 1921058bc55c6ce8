/*
 * Loads the event list from the server and shows it as a clickable list. On creation it registers
 * the device for push if it has no registration id, then checks the network. If connected,
 * LoadEvents fetches the JSON in the background and flattens each event into a string map in
 * eventList, including a formatted vote count label. When the fetch ends, a SpecialAdapter with
 * MyBinder shows those maps, and a click opens Detail with the row's values. Without a network, a
 * dialog closes the activity. Ads load on their own check of mobile or Wi-Fi.
 */
package ma.via.marocagenda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ma.via.marocagenda.push.CommonUtilities;
import ma.via.util.JSONParser;
import ma.via.util.SpecialAdapter;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends BaseActivity {
	private AdView mAdView;
	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * Rows for the list, one map per event keyed by the TAG_ names; doInBackground fills it and
	 * the adapter built in onPostExecute holds this same list.
	 */
	ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * These keys are read from the server's JSON and reused as map keys for each row, so each one
	 * must match both the response and the adapter's key array.
	 */
	private static final String TAG_EVENTS = "events";
	private static final String TAG_ID = "id";
	private static final String TAG_TITRE = "titre";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_VILLE = "ville";
	private static final String TAG_FROM = "from";
	private static final String TAG_TO = "to";
	private static final String TAG_SCTITRE = "sctitre";
	private static final String TAG_LAT = "lat";
	private static final String TAG_LNG = "lng";
	private static final String TAG_ADRESSE = "adresse";
	private static final String TAG_VOTE = "vote";
	private static final String TAG_TOTAL_VOTE = "totalVote";

	// events JSONArray
	JSONArray events = null;

	// Vote variables
	private static String vote;
	/**
	 * Per-event temporaries overwritten on each loop pass; after the loop they hold the last
	 * event's values.
	 */
	private static String totalVote;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("Accueil");
		setContentView(R.layout.activity_home);
		
		// Push: registers this device when it has no registration id yet
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}

		// Test Internet connexion
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means no connection at all, so it is tested before
		// isConnectedOrConnecting is called.
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		if (isConnected) {
			// if connected
			// Loading events in Background Thread
			new LoadEvents().execute();
		} else {
			// Without a network no load starts, and the only choice offered is OK, which finishes
			// the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("pas de connexion internet").setTitle("info")
					.setIcon(R.drawable.ic_action_about);

			// Add the buttons
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User clicked OK button
							Home.this.finish();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		// Ads are requested only when a mobile or Wi-Fi network is up, separately from the
		// connectivity check above.
		boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		
		if (is3g || isWifi) {
			
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest.Builder adrequest = new AdRequest.Builder();
			mAdView.setAdListener(new ToastAdListener(this));

			mAdView.loadAd(adrequest.build());
		}
		

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs the fetch off the main thread: onPreExecute shows a spinner the user cannot cancel,
	 * doInBackground fills eventList, and onPostExecute dismisses the spinner and binds the list.
	 */
	class LoadEvents extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(Home.this, R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All events from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest("http://events.example/agenda/AgendaList.php", "GET",
					params);

			// Check your log cat for JSON reponse
			Log.d("Events : ", json.toString());

			// A missing field or a non-object entry throws JSONException, which ends the loop;
			// events added before that stay in eventList and are still shown.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 leaves eventList empty, so the list shows no
				// rows.
				if (success == 1) {
					// events found
					// Getting Array of events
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
						String lat = c.getString(TAG_LAT);
						String lng = c.getString(TAG_LNG);
						String adresse = c.getString(TAG_ADRESSE);
						
						vote = c.getString(TAG_VOTE);
						totalVote = c.getString(TAG_TOTAL_VOTE);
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
						map.put(TAG_LAT, lat);
						map.put(TAG_LNG, lng);
						map.put(TAG_ADRESSE, adresse);
						map.put(TAG_VOTE, vote);
						// Builds the vote count label: "0" gives an empty string, "1" gives "1
						// vote", and "5" gives "5 votes".
						if(!totalVote.equals(String.valueOf(0))){
							if(Integer.valueOf(totalVote)>1){
								map.put(TAG_TOTAL_VOTE, totalVote+" votes");
							}else
							{
								map.put(TAG_TOTAL_VOTE, totalVote+" vote");
							}
						}else{
							map.put(TAG_TOTAL_VOTE, "");	
						}
						
						// adding HashList to ArrayList
						eventList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is unused; onPostExecute receives null.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * 
		 * @param file_url
		 **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all events
			pDialog.dismiss();
			// updating UI
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 */
					ListAdapter adapterRes = getListAdapter();

					// if no adapter exists set one
					if (adapterRes == null) {
						// Only the first run installs the adapter and click listener; later runs
						// keep the existing ones. The key array and the id array pair up by
						// position, so TAG_VOTE goes to the rating bar and TAG_TOTAL_VOTE to the
						// totalVote text, and reordering one array without the other mixes fields.
						SpecialAdapter adapter = new SpecialAdapter(Home.this,
								eventList,
								R.layout.list_item, new String[] { TAG_ID,
										TAG_TITRE, TAG_DESCRIPTION, TAG_VILLE,
										TAG_FROM, TAG_TO, TAG_SCTITRE, TAG_LAT,
										TAG_LNG, TAG_ADRESSE, TAG_VOTE,TAG_TOTAL_VOTE }, new int[] {
										R.id.id, R.id.titre, R.id.description,
										R.id.ville, R.id.from, R.id.to,
										R.id.sc, R.id.lat, R.id.lng,
										R.id.adresse, R.id.ratingBarList,R.id.totalVote });
						// SimpleAdapter binds only text, image and checkable views by default, so
						// the rating bar needs MyBinder.
						adapter.setViewBinder(new MyBinder());
						setListAdapter(adapter);
						

						

						// selecting single ListView item
						ListView lv = getListView();

						// Launching new activity on selecting single List Item
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								// getting values from selected ListItem

								// Starting new intent

								Intent intent = new Intent(v.getContext(),
										Detail.class);
								// Each extra is read back from the clicked row's views rather than
								// from eventList, so Detail receives what the row displays,
								// including the formatted vote label.
								intent.putExtra(
										"id",
										((TextView) v.findViewById(R.id.id))
												.getText().toString());
								intent.putExtra(
										"titre",
										((TextView) v.findViewById(R.id.titre))
												.getText().toString());
								intent.putExtra(
										"description",
										((TextView) v
												.findViewById(R.id.description))
												.getText().toString());
								intent.putExtra(
										"ville",
										((TextView) v.findViewById(R.id.ville))
												.getText().toString());
								intent.putExtra(
										"from",
										((TextView) v.findViewById(R.id.from))
												.getText().toString());
								intent.putExtra(
										"to",
										((TextView) v.findViewById(R.id.to))
												.getText().toString());
								intent.putExtra(
										"sctitre",
										((TextView) v.findViewById(R.id.sc))
												.getText().toString());
								intent.putExtra(
										"lat",
										((TextView) v.findViewById(R.id.lat))
												.getText().toString());
								intent.putExtra(
										"lng",
										((TextView) v.findViewById(R.id.lng))
												.getText().toString());
								intent.putExtra(
										"adresse",
										((TextView) v
												.findViewById(R.id.adresse))
												.getText().toString());
								// The rating comes from the RatingBar as a float string; for
								// example, a vote of "4" arrives as "4.0".
								intent.putExtra(
										"vote",
										Float.toString(((RatingBar) v.findViewById(R.id.ratingBarList)).getRating()));
								intent.putExtra(
										"totalVote",
										((TextView) v
												.findViewById(R.id.totalVote))
												.getText().toString());
								
								// starting new activity
								startActivity(intent);

							}
						});

					}

				}
			});

		}

	}
	
	/**
	 * Binds the vote string to the rating bar as a float, so "3.5" gives three and a half stars.
	 * Returning true stops SimpleAdapter's own binding for that view, and returning false leaves
	 * every other view to it.
	 */
	class MyBinder implements SimpleAdapter.ViewBinder {
	    public boolean setViewValue(View view, Object data,
	                                String textRepresentation) {
	        boolean isBound = false;
	        if(view.getId() == R.id.ratingBarList){
	        	String stringval = (String)data;
	            float ratingValue = Float.parseFloat(stringval);
	            RatingBar ratingBar = (RatingBar) view;
	            ratingBar.setRating(ratingValue);
	            isBound = true;
	        }
	        return isBound;
	    }
	}
	

}
