/*
 * A dialog for choosing a page from 1 to pageCount, using a number wheel plus two ripple buttons
 * that move one page up or down. Each way of changing the page reports the result through
 * OnPagePickedListener: the wheel coming to rest, a value change while the wheel is idle, or a
 * button's ripple finishing. The scrollState field holds the wheel's previous scroll state, so
 * values passed during a fling are reported only once it stops. setDropEnable disables the up
 * button at page 1 and the down button at the last page. show places the window from the
 * bottom-left corner before showing it.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.rose.R;

import ics.datepicker.NumberPicker;

/**
 * 翻页
 */
public class PagePickerDialog extends ValidDialog implements OnRippleCompleteListener {
    private LinearRippleView dropDown;
    private LinearRippleView dropUp;
    private Context mContext;
    protected int selectedColor;
    protected int unSelectedColor;
    /**
     * Top of the picker's range and the limit for the down button.
     */
    private int pageCount;
    private NumberPicker pagePicker;
    // 0 = idle scroll state
    private int scrollState = 0;

    public interface OnPagePickedListener {
        public void onPagePicked(int page);
    }

    private OnPagePickedListener onPagePickedListener;

    /**
     * The whole view is built here, so the picker and buttons exist as soon as the dialog is
     * constructed.
     */
    public PagePickerDialog(Context context, int pageCount, int currentPage) {
        super(context, R.style.page_select_dialog);
        this.mContext = context;
        this.pageCount = pageCount;
        unSelectedColor = Color.parseColor("#615d9e");
        selectedColor = Color.parseColor("#a8a8a8");
        initPop(currentPage);
    }

    private void initPop(int currentPage) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_win_reply_pages, null);

        // Must come before findViewById, because the dialog looks views up in its content view.
        setContentView(popView);

        dropUp = (LinearRippleView) findViewById(R.id.drop_up);
        dropDown = (LinearRippleView) findViewById(R.id.drop_down);
        dropDown.setOnRippleCompleteListener(this);
        dropUp.setOnRippleCompleteListener(this);
        pagePicker = (NumberPicker) popView.findViewById(R.id.pageVerticalScrollPager);
        pagePicker.setSelectedColor(Color.WHITE);
        pagePicker.setMaxValue(pageCount);
        pagePicker.setMinValue(1);
        pagePicker.setValue(currentPage);
        pagePicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // report the page once scrolling comes to rest
                if (scrollState == 0 && PagePickerDialog.this.scrollState != 0 && onPagePickedListener != null) {
                    onPagePickedListener.onPagePicked(pagePicker.getValue());
                }

                PagePickerDialog.this.scrollState = scrollState;

            }
        });

        // Runs before the value listener is set, so the starting page sets the buttons without a
        // report.
        setDropEnable();

        pagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setDropEnable();

                // Changes while the wheel is idle are reported at once; those during a scroll wait
                // for the idle callback above.
                if (scrollState == 0 && onPagePickedListener != null) {
                    onPagePickedListener.onPagePicked(newVal);
                }
            }
        });
        pagePicker.setSelectorWheelItemCount(5);
        // Without wrapping, scrolling past the last page does not jump back to page 1.
        pagePicker.setWrapSelectorWheel(false);

    }

    /**
     * Both buttons and their first child are enabled first, then the one at a range end is
     * disabled; with pageCount 1 both end up disabled.
     */
    private void setDropEnable() {
        dropDown.setEnabled(true);
        dropDown.getChildAt(0).setEnabled(true);
        dropUp.setEnabled(true);
        dropUp.getChildAt(0).setEnabled(true);
        if (pagePicker.getValue() == 1) {
            dropUp.getChildAt(0).setEnabled(false);
            dropUp.setEnabled(false);
        }
        if (pagePicker.getValue() == pageCount) {
            dropDown.getChildAt(0).setEnabled(false);
            dropDown.setEnabled(false);
        }
    }

    /**
     * x and y are offsets from the bottom-left corner; if the dialog is already showing, only its
     * position changes.
     */
    public void show(int x, int y) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        setCanceledOnTouchOutside(true);
        lp.y = y; // 新位置Y坐标
        lp.x = x;
        dialogWindow.setAttributes(lp);
        if (!isShowing()) super.show();
    }

    public void setOnPagePickedListener(OnPagePickedListener onPagePickedListener) {
        this.onPagePickedListener = onPagePickedListener;
    }

    /**
     * The step is clamped to 1..pageCount, so down on page 5 of 5 stays at 5; the value is
     * reported even when it does not change.
     */
    @Override
    public void onComplete(View v) {
        if (v.getId() == R.id.drop_down) {
            pagePicker.setValue(Math.min(pagePicker.getValue() + 1, pageCount));
        } else if (v.getId() == R.id.drop_up) {
            pagePicker.setValue(Math.max(pagePicker.getValue() - 1, 1));
        }
        setDropEnable();
        if (onPagePickedListener != null) {
            onPagePickedListener.onPagePicked(pagePicker.getValue());
        }
    }


}
