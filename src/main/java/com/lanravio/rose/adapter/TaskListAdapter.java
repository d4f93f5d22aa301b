/*
 * Binds task rows, each showing a title, remarks, an optional condition line, an earnings label
 * and an icon loaded from a URL. The row's root view is the ripple container. Its ripple-complete
 * callback forwards to the adapter's item click listener, with the position passed as both
 * position and id.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.IntegralItem;

public class TaskListAdapter extends ListAdapter<IntegralItem> {

    public TaskListAdapter(Context context) {
        super(context);
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (null == convertView) {
            convertView = inflatView(R.layout.item_task_list);
        }
        // The layout's root must be a LinearRippleView, or this cast throws.
        final LinearRippleView rippleView = (LinearRippleView) convertView;
        // A new listener is set on each bind, so a recycled row reports the position it now shows,
        // not the one it was inflated for.
        rippleView.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View v) {
                if(listener != null)
                    listener.onItemClick((AdapterView)parent,rippleView,position,position);
            }
        });
        RemoteImageView iconRiv = (RemoteImageView) convertView.findViewById(R.id.icon);
        TextView titleTv = (TextView) convertView.findViewById(R.id.title);
        TextView despTv = (TextView) convertView.findViewById(R.id.desp);
        TextView conditionTv = (TextView) convertView.findViewById(R.id.condition);
        TextView earningTv = (TextView) convertView.findViewById(R.id.earning);
        IntegralItem item = mList.get(position);
        titleTv.setText(item.getObject_name());
        despTv.setText(item.getRemarks());
        // Null or empty conditions hide the line, so a recycled row never shows the previous
        // task's condition.
        if (!TextUtils.isEmpty(item.getConditions())) {
            conditionTv.setVisibility(View.VISIBLE);
            conditionTv.setText(item.getConditions());
        } else {
            conditionTv.setVisibility(View.GONE);
        }
        // A rose number of 5 shows as "X5".
        earningTv.setText("X"+item.getRose_number());
        iconRiv.setImageUri(R.drawable.img_empty_list_mini, item.getObject_icon());
        return convertView;
    }
}
