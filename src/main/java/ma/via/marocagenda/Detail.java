/*
 * Shows one agenda event received as intent string extras, places it on a map when its coordinates
 * are non-zero, and lets the device rate it. onCreate and onNewIntent fill the same views and both
 * start CheckVote, which asks the server whether this device id already voted for the event id and
 * then switches between the input rating bar with its vote button and a read-only bar with the
 * vote count. The vote button starts AddNewVote, which sends the rating and, on success, shows the
 * returned average and total. Both tasks share the progress dialog field and read the event id
 * from the intent field, so that field must hold the current event before a task runs.
 */
package ma.via.marocagenda;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import ma.via.util.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends BaseWithoutListActivity {

		/**
		 * Taken from the layout's map fragment; when getMap gives null the whole marker block is
		 * skipped and the map view is left as the layout set it.
		 */
		private GoogleMap myMap;
		/**
		 * Sent as phoneId with both requests so the server can tell whether this device has
		 * already voted for the event.
		 */
		private String android_id;
		/**
		 * The current event; replaced in onNewIntent and read later by the share button and by
		 * both background tasks for the event id.
		 */
		private Intent intent;
		/**
		 * Last rating set on the input bar, as text: a rating of 3.5 becomes "3.5". Sent as the
		 * votes parameter.
		 */
		String vote;
		/**
		 * Average score from the intent extras, parsed as a float by CheckVote when the device has
		 * already voted.
		 */
		String voteRes;
		String lat;
		String lng;
		RatingBar ratingBar;
		/**
		 * Vote count text from the intent, shown verbatim by CheckVote; when it comes from a
		 * notification it already carries the " vote" or " votes" suffix.
		 */
		String TotalVote;

		// JSON Parser
		JSONParser jParser = new JSONParser();
		
		AsyncTask<Void, Void, Void> mRegisterTask;

		/**
		 * Spinner shown while a request runs; each task creates it in onPreExecute and dismisses
		 * it in onPostExecute.
		 */
		private ProgressDialog pDialog;

		// url to create new average vote
		private static final String url_create_vote = "http://events.example/agenda/AgendaAjoutVote.php";
		
		// url to check vote
		private static final String url_check_vote = "http://events.example/agenda/AgendaCheckVote.php";

		// JSON Node names
		private static final String TAG_SUCCESS = "success";
		/**
		 * Keys of the intent extras; id, vote and totalVote are also request parameter or response
		 * keys.
		 */
		private static final String TAG_ID = "id";
		private static final String TAG_VOTE = "vote";
		private static final String TAG_TOTAL_VOTE = "totalVote";
		private static final String TAG_TITRE = "titre";
		private static final String TAG_DESCRIPTION = "description";
		private static final String TAG_VILLE = "ville";
		private static final String TAG_FROM = "from";
		private static final String TAG_TO = "to";
	    private static final String TAG_SCTITRE = "sctitre";
		private static final String TAG_LAT = "lat";
		private static final String TAG_LNG = "lng";
		private static final String TAG_ADRESSE = "adresse";

		// Admob
		private AdView mAdView;

		/**
		 * Fills the views from the intent, sets up the map, starts CheckVote, then wires the
		 * rating bar, the vote and share buttons and the ad banner.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_detail);

			// getting intent data
			intent = getIntent();

			((TextView) findViewById(R.id.titre)).setText(intent.getStringExtra(TAG_TITRE));
			((TextView) findViewById(R.id.description)).setText(intent.getStringExtra(TAG_DESCRIPTION));
			((TextView) findViewById(R.id.ville)).setText(intent.getStringExtra(TAG_VILLE));
			((TextView) findViewById(R.id.sc)).setText(intent.getStringExtra(TAG_SCTITRE));
			((TextView) findViewById(R.id.from)).setText(intent.getStringExtra(TAG_FROM));
			((TextView) findViewById(R.id.to)).setText(intent.getStringExtra(TAG_TO));
			((TextView) findViewById(R.id.lat)).setText(intent.getStringExtra(TAG_LAT));
			((TextView) findViewById(R.id.lng)).setText(intent.getStringExtra(TAG_LNG));
			((TextView) findViewById(R.id.adresse)).setText(intent.getStringExtra(TAG_ADRESSE));
			// Kept in fields because CheckVote shows them later, on the UI thread, only if the
			// server says this device has voted.
			voteRes = intent.getStringExtra(TAG_VOTE);
			TotalVote = intent.getStringExtra(TAG_TOTAL_VOTE);
			
			// Getting lattuite and long from intent
			lat = intent.getStringExtra(TAG_LAT);
			lng = intent.getStringExtra(TAG_LNG);

			// Setting map
			FragmentManager fmanager = getSupportFragmentManager();
			// The map fragment is declared in the layout, so it can be found right after
			// setContentView.
			SupportMapFragment supportmapfragment = (SupportMapFragment) fmanager.findFragmentById(R.id.map);
			myMap = supportmapfragment.getMap();

			// Testing and setting lattuite and longattuite to map
			if (myMap != null) {
				// A value of 0.0 in either coordinate is taken as no location and hides the map:
				// lat "33.59" with lng "0" goes to the else branch.
				if ((Double.parseDouble(lat) != Double.parseDouble("0.0")) && (Double.parseDouble(lng) != Double.parseDouble("0.0"))) {
					try {
						double latitude = Double.parseDouble(lat);
						double langitude = Double.parseDouble(lng);
						myMap.setMyLocationEnabled(false);
						myMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						// The marker is placed at the event, and the camera below centres on it at
						// zoom level 18.
						myMap.addMarker(new MarkerOptions().position(new LatLng(latitude, langitude)));
						fmanager.findFragmentById(R.id.map).getView().setVisibility(View.VISIBLE);
						myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, langitude), 18));
					} catch (Exception e) {
						// Any failure while placing the marker hides the map instead of showing it
						// empty.
						fmanager.findFragmentById(R.id.map).getView().setVisibility(View.GONE);
					}
				} else {
					fmanager.findFragmentById(R.id.map).getView().setVisibility(View.GONE);
				}
			}

			// Getting device id
			android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID); 
			
			// running check vote
			new CheckVote().execute();
			
			// RatingBar
			ratingBar=(RatingBar)findViewById(R.id.ratingBar1);
				
			// Only records the rating; nothing is sent until the vote button is pressed.
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					vote = String.valueOf(rating);
				}
				
			});
			// END RatingBar
			
			// Vote
			TextView btnVote = (TextView)findViewById(R.id.vote);
			
			// Setting vote btn functionalization
			btnVote.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// A rating of 0 means nothing was picked, so a toast asks for a rating and no
					// request is sent.
					if (ratingBar.getRating() == 0) {
						Toast toast = Toast.makeText(Detail.this, "Veuillez choisir une note", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// The bar is disabled before the request so the sent value cannot change
						// while it is in flight. The failure paths of AddNewVote and a new event
						// enable it again.
						ratingBar.setEnabled(false);
						new AddNewVote().execute();
					}
				}					
			});
			// END Vote
			
			// Share
			TextView shareBtn = (TextView)findViewById(R.id.share);
			
			//Setting share btn functionalization
			shareBtn.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					String subject = intent.getStringExtra(TAG_TITRE);
					// Body lines are title, description, city, address, start and end date, then
					// the store link; each extra is read again from the current intent.
					String contenu = intent.getStringExtra(TAG_TITRE) + "\n"
							+ intent.getStringExtra(TAG_DESCRIPTION) + "\n"
							+ "A : " + intent.getStringExtra(TAG_VILLE) + "\n"
							+ "Adresse : " + intent.getStringExtra(TAG_ADRESSE) + "\n"
							+ "Du : " + intent.getStringExtra(TAG_FROM) + "\n"
							+ "Au : " + intent.getStringExtra(TAG_TO) + "\n"
							+ "\n" + "via : "
							+ "https://play.google.com/store/apps/details?id=ma.via.marocagenda";

					partage(subject, contenu);
				}

			});
			// END Share
			
			ConnectivityManager cm =
				    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				// The mobile network info may be null on devices without mobile data, so it is
				// checked before isConnectedOrConnecting.
				boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
				boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

				// The banner is only requested when a mobile or wifi connection is up or coming
				// up; otherwise the ad view is never loaded.
				if(is3g || isWifi) {
				// Admob banner at the bottom
				mAdView = (AdView)findViewById(R.id.adView);
				
				AdRequest.Builder adrequest = new AdRequest.Builder();
				
				mAdView.setAdListener(new ToastAdListener(this));
				 
				mAdView.loadAd(adrequest.build());
				
				}

		}

		/**
		 * Runs when a notification reopens this activity while it is on top, so the same views are
		 * refilled for the new event instead of a new activity being created.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);

			// setIntent makes later getIntent calls return the new event, and the field is updated
			// because the share button and both tasks read the event from it.
			setIntent(intent);

			this.intent = intent;
			
			((ScrollView) findViewById(R.id.mainscrollview)).fullScroll(ScrollView.FOCUS_UP);

			((TextView) findViewById(R.id.titre)).setText(intent.getStringExtra(TAG_TITRE));
			((TextView) findViewById(R.id.description)).setText(intent.getStringExtra(TAG_DESCRIPTION));
			((TextView) findViewById(R.id.ville)).setText(intent.getStringExtra(TAG_VILLE));
			((TextView) findViewById(R.id.sc)).setText(intent.getStringExtra(TAG_SCTITRE));
			((TextView) findViewById(R.id.from)).setText(intent.getStringExtra(TAG_FROM));
			((TextView) findViewById(R.id.to)).setText(intent.getStringExtra(TAG_TO));
			((TextView) findViewById(R.id.lat)).setText(intent.getStringExtra(TAG_LAT));
			((TextView) findViewById(R.id.lng)).setText(intent.getStringExtra(TAG_LNG));
			((TextView) findViewById(R.id.adresse)).setText(intent.getStringExtra(TAG_ADRESSE));
			voteRes = intent.getStringExtra(TAG_VOTE);
			TotalVote = intent.getStringExtra(TAG_TOTAL_VOTE);
			
			// Getting lattuite and long from intent
			lat = intent.getStringExtra(TAG_LAT);
			lng = intent.getStringExtra(TAG_LNG);

			// Setting map
			FragmentManager fmanager = getSupportFragmentManager();
			SupportMapFragment supportmapfragment = (SupportMapFragment) fmanager.findFragmentById(R.id.map);
			myMap = supportmapfragment.getMap();

			// Testing and setting lattuite and longattuite to map
			if (myMap != null) {
				if ((Double.parseDouble(lat) != Double.parseDouble("0.0")) && (Double.parseDouble(lng) != Double.parseDouble("0.0"))) {
					try {
						double latitude = Double.parseDouble(lat);
						double langitude = Double.parseDouble(lng);
						myMap.setMyLocationEnabled(false);
						myMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						// Removes the previous event's marker before the new one is added.
						myMap.clear();
						myMap.addMarker(new MarkerOptions().position(new LatLng(latitude, langitude)));
						fmanager.findFragmentById(R.id.map).getView().setVisibility(View.VISIBLE);
						myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, langitude), 18));
					} catch (Exception e) {
						fmanager.findFragmentById(R.id.map).getView().setVisibility(View.GONE);
					}
				} else {
					fmanager.findFragmentById(R.id.map).getView().setVisibility(View.GONE);
				}
			}
			
			this.intent.putExtra(TAG_ID, intent.getStringExtra(TAG_ID));
			// running check vote
			new CheckVote().execute();
			
			// RatingBar
			ratingBar=(RatingBar)findViewById(R.id.ratingBar1);
			// The new event starts unrated, and a bar disabled by a vote on the previous one is
			// enabled again.
			ratingBar.setRating(0);
			ratingBar.setEnabled(true);
				
			// Listener and vote button are set again in the same way as in onCreate.
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					vote = String.valueOf(rating);
				}
				
			});
			// END RatingBar
			
			// Vote
			TextView btnVote = (TextView)findViewById(R.id.vote);
			
			// Setting vote btn functionalization
			btnVote.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if (ratingBar.getRating() == 0) {
						Toast toast = Toast.makeText(Detail.this, "Veuillez choisir une note", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						ratingBar.setEnabled(false);
						new AddNewVote().execute();
					}
				}					
			});
			// END Vote
			
		}
		
		
	    /**
	     * Sends the subject and text as a text/plain ACTION_SEND and lets the user pick the target
	     * app from the system chooser.
	     */
	    private void partage(String subject, String contenu) {
	        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	        sharingIntent.setType("text/plain");
	        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, contenu);
	        startActivity(Intent.createChooser(sharingIntent, "Partager cet événement"));
	    }
	    
		/**
		 * Sends the chosen rating for the current event and, on success, replaces the input bar
		 * with the server's new average and count.
		 */
		class AddNewVote extends AsyncTask<String, String, String> {
		
			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Not cancelable, so the user cannot dismiss it while the request is running;
				// onPostExecute closes it.
				pDialog = new ProgressDialog(Detail.this, R.style.MyTheme);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();			
			}
		
			/**
			 * Sending the vote
			 * */
			protected String doInBackground(String... args) {
				
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Parameters are the event id from the intent, the rating text and the device id.
				params.add(new BasicNameValuePair(TAG_ID, intent.getStringExtra(TAG_ID)));
				params.add(new BasicNameValuePair("votes", vote));
				params.add(new BasicNameValuePair("phoneId", android_id));

				// Getting JSON Object
				JSONObject json = jParser.makeHttpRequest(url_create_vote,
						"GET", params);
						
				// Check for success tag
				Log.d("Create Response", json.toString());
				
				try {
					// vote and totalVote are read before success is tested, so the response must
					// carry both as integers even on failure. A missing key goes to the catch,
					// which reports the failure and enables the bar again.
					int success = json.getInt(TAG_SUCCESS);
					// Parsed as integers and turned back into strings held in final locals so the
					// UI runnable below can read them.
					final String score = Integer.toString(json.getInt(TAG_VOTE));
					final String totalVote = Integer.toString(json.getInt(TAG_TOTAL_VOTE));
					
					if (success == 1) {

						// Views may only be touched on the UI thread, so each outcome posts a
						// runnable from doInBackground.
						runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
							    // Leaves the same layout CheckVote shows for a device that has
							    // already voted: input bar and button hidden, read-only bar and
							    // count shown.
							    TextView txtVote = (TextView)findViewById(R.id.vote);
							    txtVote.setVisibility(View.GONE);
								ratingBar.setVisibility(View.GONE);
								RatingBar ratingBarList = (RatingBar)findViewById(R.id.ratingBarList);
								ratingBarList.setRating(Float.parseFloat(score));
								ratingBarList.setVisibility(View.VISIBLE);
								TextView txtTotalVote = (TextView)findViewById(R.id.totalVote);
								// A total of 1 gives "1 vote"; 4 gives "4 votes".
								if(Integer.parseInt(totalVote) == 1) {
								txtTotalVote.setText(totalVote + " vote");
								} else {
								txtTotalVote.setText(totalVote + " votes");
								}
							    txtTotalVote.setVisibility(View.VISIBLE);
								Toast toast = Toast.makeText(Detail.this, "Votre vote est envoyé avec succès", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
			                }
						});
					} else {
						runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
								Toast toast = Toast.makeText(Detail.this, "Votre vote n'est pas envoyé", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
				                // The request was answered but refused, so the bar is enabled
				                // again to allow another try.
				                ratingBar.setEnabled(true);
			                }
					    });
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
							Toast.makeText(Detail.this, "Votre vote n'est pas envoyé", Toast.LENGTH_LONG).show();
			                ratingBar.setEnabled(true);
		                }
				    });
				}

				return null;
			}
		
			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			protected void onPostExecute(String file_url) {
				// dismiss the dialog once done
				pDialog.dismiss();
			}
		
		}

	/**
	 * Asks the server whether this device has already voted for the current event and shows either
	 * the results or the input bar.
	 */
	class CheckVote extends AsyncTask<String, String, String> {
	
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Detail.this, R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();			
		}
	
		/**
		 * Checking whether this device has already voted
		 * */
		protected String doInBackground(String... args) {
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_ID, intent.getStringExtra(TAG_ID)));
			params.add(new BasicNameValuePair("phoneId", android_id));

			// Getting JSON Object
			JSONObject json = jParser.makeHttpRequest(url_check_vote,
					"GET", params);

			// Check for success tag
			Log.d("Create Response for check vote", json.toString());
			
			try {
				// Only success is read from the response; the score and count shown come from the
				// intent extras.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
						    TextView txtVote = (TextView)findViewById(R.id.vote);
						    txtVote.setVisibility(View.GONE);
							ratingBar.setVisibility(View.GONE);
							RatingBar ratingBarList = (RatingBar)findViewById(R.id.ratingBarList);
							// voteRes is parsed as a float: "4" shows 4.0 stars.
							ratingBarList.setRating(Float.parseFloat(voteRes));
							ratingBarList.setVisibility(View.VISIBLE);
							TextView totalVote = (TextView)findViewById(R.id.totalVote);
							totalVote.setText(TotalVote);
						    totalVote.setVisibility(View.VISIBLE);
		                }
					});
				} else {
					// Any other success value shows the input bar and vote button and hides the
					// results, undoing what a previous event may have left.
					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
						    TextView txtVote = (TextView)findViewById(R.id.vote);
						    txtVote.setVisibility(View.VISIBLE);
							ratingBar.setVisibility(View.VISIBLE);
							RatingBar ratingBarList = (RatingBar)findViewById(R.id.ratingBarList);
							ratingBarList.setVisibility(View.GONE);
							TextView totalVote = (TextView)findViewById(R.id.totalVote);
						    totalVote.setVisibility(View.GONE);
		                }
				    });
				}
			} catch (JSONException e) {
				// On a malformed response no runnable is posted, so the views keep their current
				// state.
				e.printStackTrace();
			}

			return null;
		}
	
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
		}
	
	}
	
}
