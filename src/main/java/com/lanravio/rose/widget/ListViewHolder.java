/*
 * Supplies this holder's state views from the list_view_holder layout: onCreateView inflates that
 * layout into this view and assigns the inherited retry-button, no-data text, error-prompt and
 * progress-bar fields.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;

public class ListViewHolder extends ContentViewHolder {

	public ListViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onCreateView() {
		View v = inflate(getContext(), R.layout.list_view_holder, this);
		retry = (RippleButton) v.findViewById(R.id.list_retry_btn);
		noData = (TextView) v.findViewById(R.id.list_no_data);
		errorPromptView = (TextView) findViewById(R.id.list_error_prompt_view);
		progressBar = (ProgressBar) v.findViewById(R.id.list_progressbar);
	}

}
