/*
 * Dialog fragment that is its own date listener. The hosting activity must hold the TextView named
 * by the "btn" argument, or the lookup in onDateSet fails.
 */
package ma.via.marocagenda.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker, today by default. The chosen date goes as yyyy-MM-dd into the TextView whose id is
 * the argument "btn".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		TextView field = (TextView) getActivity().findViewById(getArguments().getInt("btn"));
		// DatePicker months start at 0, hence month + 1, so 2027, 11, 31 is written as 2027-12-31.
		// Locale.US keeps the digits ASCII whatever the device locale.
		field.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
	}
}
