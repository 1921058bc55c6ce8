/*
 * Dialog fragment that is its own time listener. It writes the picked time into the host
 * activity's TextView named by the "btn" argument, which must exist there.
 */
package ma.via.marocagenda.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 24-hour time picker, now by default. The chosen time goes as HH:mm into the TextView whose id is
 * the argument "btn".
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), true);
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		TextView field = (TextView) getActivity().findViewById(getArguments().getInt("btn"));
		// Both parts are zero-padded to two digits, so 21 and 5 become 21:05. Locale.US keeps the
		// digits ASCII.
		field.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
	}
}
