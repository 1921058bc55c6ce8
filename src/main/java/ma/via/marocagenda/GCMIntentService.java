/*
 * Handles GCM push callbacks: registration and unregistration are forwarded to ServerUtilities,
 * and each pushed message becomes a status-bar notification that opens Detail for the pushed
 * event. onMessage reads the event fields from the message extras and passes them to
 * generateNotification, which copies them into the extras Detail reads. Every callback also
 * reports a line through displayMessage.
 */
package ma.via.marocagenda;

import static ma.via.marocagenda.push.CommonUtilities.displayMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import ma.via.marocagenda.push.ServerUtilities;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Keys written into the Detail intent; TAG_FROM holds the payload key, while the start date is
	 * written under "from".
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_TITRE = "titre";
	private static final String TAG_TOTAL_VOTE = "totalVote";
	private static final String TAG_VOTE = "vote";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_VILLE = "ville";
	private static final String TAG_FROM = "fromDate";
	private static final String TAG_TO = "to";
	private static final String TAG_SCTITRE = "sctitre";
	private static final String TAG_LAT = "lat";
	private static final String TAG_LNG = "lng";
	private static final String TAG_ADRESSE = "adresse";

    @SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        displayMessage(context, getString(R.string.gcm_registered, registrationId));
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Reports the unregistration, then passes the old id to ServerUtilities.unregister.
        Log.i(TAG, "Device unregistered");
        displayMessage(context, getString(R.string.gcm_unregistered));
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message. Extras: " + intent.getExtras());
        
        // Each field is read from the push extras by its payload key; a missing key yields null,
        // which is passed on unchanged.
        String message = intent.getExtras().getString("msg");
        String VAL_TAG_ID = intent.getExtras().getString("id");
        String VAL_TAG_TITRE = intent.getExtras().getString("titre");
        String VAL_TAG_DESCRIPTION = intent.getExtras().getString("description");
        String VAL_TAG_VILLE = intent.getExtras().getString("ville");
        String VAL_TAG_FROM = intent.getExtras().getString("fromDate");
        String VAL_TAG_TO = intent.getExtras().getString("to");
        String VAL_TAG_SCTITRE = intent.getExtras().getString("sctitre");
        String VAL_TAG_LAT = intent.getExtras().getString("lat");
        String VAL_TAG_LNG = intent.getExtras().getString("lng");
        String VAL_TAG_ADRESSE = intent.getExtras().getString("adresse");
        String VAL_TAG_VOTE = intent.getExtras().getString("vote");
        String VAL_TAG_TOTAL_VOTE = intent.getExtras().getString("totalVote");
        // The message text is both shown in the app through displayMessage and used as the
        // notification's ticker and body.
        displayMessage(context, message);
        // notifies user
        generateNotification(context, message, VAL_TAG_ID, VAL_TAG_TITRE, VAL_TAG_DESCRIPTION, VAL_TAG_VILLE, VAL_TAG_FROM, VAL_TAG_TO, VAL_TAG_SCTITRE, VAL_TAG_LAT, VAL_TAG_LNG, VAL_TAG_ADRESSE, VAL_TAG_VOTE, VAL_TAG_TOTAL_VOTE);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // total is formatted into the gcm_deleted string resource.
        String message = getString(R.string.gcm_deleted, total);
        displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        displayMessage(context, getString(R.string.gcm_recoverable_error,
                errorId));
        // The base class decides whether a retry should follow.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String message, String VAL_TAG_ID, String VAL_TAG_TITRE, String VAL_TAG_DESCRIPTION, String VAL_TAG_VILLE, String VAL_TAG_FROM, String VAL_TAG_TO, String VAL_TAG_SCTITRE, String VAL_TAG_LAT, String VAL_TAG_LNG, String VAL_TAG_ADRESSE, String VAL_TAG_VOTE, String VAL_TAG_TOTAL_VOTE) {
		int icon = R.drawable.ic_launcher_splash;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Legacy constructor with icon, ticker text and the current time as the event time.
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, Detail.class);
        notificationIntent.putExtra(TAG_ID, VAL_TAG_ID);
		notificationIntent.putExtra(TAG_TITRE, VAL_TAG_TITRE);
		notificationIntent.putExtra(TAG_DESCRIPTION, VAL_TAG_DESCRIPTION);
		notificationIntent.putExtra(TAG_VILLE, VAL_TAG_VILLE);
		// Detail reads the start date under "from"
		notificationIntent.putExtra("from", VAL_TAG_FROM);
		notificationIntent.putExtra(TAG_TO, VAL_TAG_TO);
		notificationIntent.putExtra(TAG_SCTITRE, VAL_TAG_SCTITRE);
		notificationIntent.putExtra(TAG_LAT, VAL_TAG_LAT);
		notificationIntent.putExtra(TAG_LNG, VAL_TAG_LNG);
		notificationIntent.putExtra(TAG_ADRESSE, VAL_TAG_ADRESSE);
		notificationIntent.putExtra(TAG_VOTE, VAL_TAG_VOTE);
        // A missing or non-integer totalVote is passed on unchanged. Otherwise the suffix is added
        // here because Detail shows the value verbatim, so "3" becomes "3 votes".
        try {
        // A null count also throws NumberFormatException in parseInt, so it takes the catch as
        // well.
        if(Integer.parseInt(VAL_TAG_TOTAL_VOTE) == 1) {
        notificationIntent.putExtra(TAG_TOTAL_VOTE, VAL_TAG_TOTAL_VOTE + " vote");
        } else {
        notificationIntent.putExtra(TAG_TOTAL_VOTE, VAL_TAG_TOTAL_VOTE + " votes");
        }
        } catch (NumberFormatException e) {
        notificationIntent.putExtra(TAG_TOTAL_VOTE, VAL_TAG_TOTAL_VOTE);
        }

        // Adds the system's default sound, vibration and light pattern.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        
        // reuse the existing Detail activity if it is already on top
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and request code 0 is shared by
        // every message, so FLAG_UPDATE_CURRENT gives one not yet fired this message's extras.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Sets title, text and the pending intent fired on tap.
        notification.setLatestEventInfo(context, title, message, intent);
        // The notification is removed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Fixed id 0: each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notification);       
    }

}
