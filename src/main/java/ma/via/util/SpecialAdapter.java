/*
 * A SimpleAdapter that binds each row's string values, taken by the keys in from, to the view ids
 * in to; it adds no behaviour of its own.
 */
package ma.via.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter of the event lists.
 */
public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource,
			String[] from, int[] to) {
		super(context, items, resource, from, to);
	}
}
