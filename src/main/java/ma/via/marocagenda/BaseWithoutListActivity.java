/*
 * Gives the screens built on support fragments the same options menu as the list screens: it
 * inflates the same menu resource and hands item selection to BaseActivity.openMenuItem.
 */
package ma.via.marocagenda;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the screens without a list; they use the support fragments. Same options menu as
 * BaseActivity.
 */
public class BaseWithoutListActivity extends FragmentActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return BaseActivity.openMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
}
