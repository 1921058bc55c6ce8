/*
 * Robolectric tests of GCM push handling. deliver replays a GCM intent the way the device would,
 * and message builds a push that carries an event's fields. The tests cover registering from the
 * launcher, keeping the registration in step with the stub service, and notifications that open
 * Detail.
 */
package ma.via.marocagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@ClassRule
	public static AgendaService service = new AgendaService();

	/** Delivers a GCM intent as Android does: the broadcast to the receiver, then its service. */
	static void deliver(Intent gcm) {
		Application app = RuntimeEnvironment.getApplication();
		// Adds the app's package as the category before broadcasting. idle then runs the receiver,
		// which must start GCMIntentService, and that service then handles the intent
		// synchronously.
		app.sendBroadcast(gcm.addCategory("ma.via.marocagenda"));
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	static Intent message(String titre, String totalVote) {
		// Carries the fields Detail needs as extras; totalVote may be null, for a message without
		// a count.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Nouvel événement : " + titre)
				.putExtra("id", "1").putExtra("titre", titre).putExtra("description", "Trois soirées de jazz.")
				.putExtra("ville", "Rabat").putExtra("fromDate", "2027-03-10 20:00").putExtra("to", "2027-03-12 23:00")
				.putExtra("sctitre", "Concert").putExtra("lat", "34.0209").putExtra("lng", "-6.8416")
				.putExtra("adresse", "Chellah").putExtra("vote", "3.5").putExtra("totalVote", totalVote);
	}

	static Notification notification0() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Messages are always shown as notification 0, so a newer one replaces the older one.
		return shadowOf(manager).getNotification(0);
	}

	/** Taps notification 0, and gives the activity intent that it starts. */
	static Intent tapNotification() throws Exception {
		notification0().contentIntent.send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theLauncherRegistersOnlyADeviceWithoutRegistration() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first launch, with no stored registration, must ask GCM to register with the
		// configured sender.
		Robolectric.buildActivity(Home.class).setup();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_SENDER_ID", register.getStringExtra("sender"));

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-1"));
		assertEquals("device-1", GCMRegistrar.getRegistrationId(app));
		// With an id stored, a second launch starts no registration service.
		Robolectric.buildActivity(Home.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registrationReachesTheServiceAndUnregistrationDropsIt() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-2"));
		// The stub's register.php lists the registration ids it has received.
		assertTrue(AgendaService.get("/gmc/register.php").getJSONArray("regIds").toString().contains("\"device-2\""));

		// The unregistered extra makes the service drop the id on the stub and clear it locally,
		// leaving an empty string.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "ma.via.marocagenda"));
		assertFalse(AgendaService.get("/gmc/register.php").getJSONArray("regIds").toString().contains("\"device-2\""));
		assertEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aMessageIsNotifiedAndOpensItsEventInDetail() throws Exception {
		// one without its count of votes is notified too, then replaced before it is tapped
		deliver(message("Marathon", null));
		assertEquals("Nouvel événement : Marathon", shadowOf(notification0()).getContentText());
		deliver(message("Festival de jazz", "3"));
		Notification notification = notification0();
		assertEquals("Agenda", shadowOf(notification).getContentTitle());
		assertEquals("Nouvel événement : Festival de jazz", shadowOf(notification).getContentText());

		// Detail sends the device id to the service, so the id is set before Detail opens.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "phone-push");
		Intent open = tapNotification();
		assertEquals(Detail.class.getName(), open.getComponent().getClassName());
		assertEquals("2027-03-10 20:00", open.getStringExtra("from"));
		// The count of 3 is formatted as "3 votes" before it reaches Detail.
		assertEquals("3 votes", open.getStringExtra("totalVote"));
		ActivityController<Detail> detail = Robolectric.buildActivity(Detail.class, open).setup();
		AgendaService.settle();
		assertEquals("Festival de jazz", HomeTest.text(detail.get().getWindow().getDecorView(), R.id.titre));

		// a second message while Detail is on top refreshes it
		deliver(message("Marathon", "1"));
		Intent openAgain = tapNotification();
		assertEquals("1 vote", openAgain.getStringExtra("totalVote"));
		// Detail is already on top, so the new intent goes to onNewIntent of the same instance,
		// which must show the new event.
		detail.newIntent(openAgain);
		AgendaService.settle();
		assertEquals("Marathon", HomeTest.text(detail.get().getWindow().getDecorView(), R.id.titre));
	}
}
