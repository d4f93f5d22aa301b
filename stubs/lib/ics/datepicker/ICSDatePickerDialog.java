/*
 * Stand-in for the ICS backport date/number picker library (ics.datepicker), which no registry
 * serves. Written for this project from its callers (ProfileActivity), not from the library's code;
 * the picker is android.widget.DatePicker.
 */
package ics.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker with a confirm button; confirming reports the picked day (at midnight) to the
 * DatePickerListener and closes the dialog.
 */
public class ICSDatePickerDialog extends Dialog {
	private final DatePicker datePicker;
	private DatePickerListener datePickListener;

	public ICSDatePickerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		root.addView(datePicker);
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (datePickListener != null) {
					Calendar date = Calendar.getInstance();
					date.clear();
					date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					datePickListener.onPickDate(date);
				}
				dismiss();
			}
		});
		root.addView(confirm);
		setContentView(root);
	}

	public void setMaxDate(long maxDate) {
		datePicker.setMaxDate(maxDate);
	}

	public void updateDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setDatePickListener(DatePickerListener listener) {
		this.datePickListener = listener;
	}

	public interface DatePickerListener {
		void onPickDate(Calendar date);
	}
}
