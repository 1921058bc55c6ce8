/*
 * Gives the list screens their options menu. The menu is inflated from R.menu.main, and
 * openMenuItem maps a chosen item to the Home, Recherche or AjoutEvent screen and starts it.
 */
package ma.via.marocagenda;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the list screens; carries the app's options menu, which BaseWithoutListActivity shares.
 */
public class BaseActivity extends ListActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The || means the framework's handler runs only for items that openMenuItem does not
		// know.
		return openMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	// Opens the screen of the chosen menu item
	static boolean openMenuItem(Activity activity, MenuItem item) {
		Class<?> screen;
		switch (item.getItemId()) {
		case R.id.menu_accueil:
			screen = Home.class;
			break;
		case R.id.menu_recherche:
			screen = Recherche.class;
			break;
		case R.id.menu_ajout:
			screen = AjoutEvent.class;
			break;
		default:
			// An unknown id starts nothing and returns false, so the caller can fall back to the
			// framework.
			return false;
		}
		activity.startActivity(new Intent(activity, screen));
		return true;
	}
}
