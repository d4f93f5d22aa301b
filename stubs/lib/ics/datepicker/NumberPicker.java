/*
 * Stand-in for the ICS backport date/number picker library (ics.datepicker), which no registry
 * serves. Written for this project from its callers (PagePickerDialog), not from the library's code;
 * the wheel is android.widget.NumberPicker.
 */
package ics.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Number wheel with the listener types PagePickerDialog uses.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Colour of the selected (middle) value.
	 */
	public void setSelectedColor(int color) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setTextColor(color);
			}
		}
	}

	/**
	 * The platform wheel always shows three values (the selected one and one on each side), so a
	 * different count cannot be honoured; the call is accepted and changes nothing.
	 */
	public void setSelectorWheelItemCount(int count) {
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
				listener.onScrollStateChange(NumberPicker.this, scrollState);
			}
		});
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public interface OnScrollListener {
		/** Scroll state 0 means the wheel is at rest. */
		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}
}
