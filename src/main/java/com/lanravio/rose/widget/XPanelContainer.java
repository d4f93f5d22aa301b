/*
 * A vertical layout that adds a lazily created panel area below its own children. It shows at most
 * one panel there, or the soft keyboard, at a time. currentPanel holds the shown id, and every
 * switch goes through changePanel, which reports the old and new ids to PanelCallback only when
 * they differ. Panels other than the keyboard are created by the callback, cached by id and moved
 * into the panel area when shown. bindInputer makes a tap on the text field switch to the
 * keyboard.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 输入区的容器: 在自己的子视图下面放一块面板区, 一次显示一个面板.
 * 面板号: 0 都不显示, 1 软键盘, 其它号的面板第一次显示时由PanelCallback.onCreatePanel创建.
 */
public class XPanelContainer extends LinearLayout {
	private PanelCallback panelCallback;
	private EditText inputer;
	private FrameLayout panelArea;
	private final SparseArray<View> panels = new SparseArray<View>();
	/**
	 * 0 means nothing is shown, 1 means the soft keyboard, and any other value is a panel id.
	 */
	private int currentPanel;

	public XPanelContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnPanelChangeListener(PanelCallback panelCallback) {
		this.panelCallback = panelCallback;
	}

	/**
	 * 点输入框时切到软键盘
	 */
	public void bindInputer(EditText editText) {
		inputer = editText;
		inputer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switches only on finger up, and not when the keyboard is already current.
				// Returning false lets the EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP && currentPanel != 1) {
					showExternalPanel(1);
				}
				return false;
			}
		});
	}

	public int getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * @return 大于0表示有面板或软键盘正在显示
	 */
	public int getPanelState() {
		return currentPanel;
	}

	public void showExternalPanel(int panelId) {
		if (panelId == 1) {
			// The panel area is hidden, not removed, so the keyboard takes its place.
			setPanelAreaVisible(false);
			showSoftInput();
		} else {
			hideSoftInput();
			// If the callback returned null for this id, the null is cached. get returns null
			// either way, so the callback is asked again the next time this id is shown.
			View panel = panels.get(panelId);
			if (panel == null && panelCallback != null) {
				panel = panelCallback.onCreatePanel(panelId);
				panels.put(panelId, panel);
			}
			ensurePanelArea();
			// Clears the previous panel before adding the new one, so at most one panel is
			// attached.
			panelArea.removeAllViews();
			if (panel != null) {
				panelArea.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// When there is no view for the id, the area is hidden, but currentPanel still becomes
			// that id.
			setPanelAreaVisible(panel != null);
		}
		changePanel(panelId);
	}

	public void hideAllPanel() {
		setPanelAreaVisible(false);
		hideSoftInput();
		changePanel(0);
	}

	private void changePanel(int panelId) {
		int last = currentPanel;
		currentPanel = panelId;
		if (last != panelId && panelCallback != null) {
			panelCallback.onPanelChanged(last, panelId);
		}
	}

	private void ensurePanelArea() {
		if (panelArea == null) {
			// A fixed height of 230dp; at density 3 that is 690px.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics());
			panelArea = new FrameLayout(getContext());
			// Added after the existing children, so it sits at the bottom of this vertical layout.
			addView(panelArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	private void setPanelAreaVisible(boolean visible) {
		if (panelArea != null) {
			panelArea.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void showSoftInput() {
		if (inputer != null) {
			inputer.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputer, 0);
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so it works even when no input field has been bound.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public interface PanelCallback {
		void onPanelChanged(int lastPanel, int panel);

		View onCreatePanel(int panelId);
	}
}
