/*
 * Lists purchasable flower bundles with their count and price. A finished ripple on a row's buy
 * button is turned into the base class's item-click callback.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.utils.Utils;

public class FlowerListAdapter extends ListAdapter<RoseItem> {

	public FlowerListAdapter(Context context) { 
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(convertView == null){
			convertView = inflatView(R.layout.item_flowers);
		}
		RoseItem item = mList.get(position);
		TextView flowersCount = ViewHolder.get(convertView, R.id.flowers_count);
		TextView flowersPrice = ViewHolder.get(convertView, R.id.flowers_price);
		RippleButton buyFlowers = ViewHolder.get(convertView, R.id.buy);

		// The count gets a unit suffix, so 99 becomes "99朵".
		flowersCount.setText(item.getRose_number()+"朵");
		flowersPrice.setText(Utils.ifShowDecimalPointYuan(item.getPrice()));

		final View view = convertView;
		// Set again on every bind so that a recycled row reports its current position. Position is
		// passed as both position and id, parent is cast to AdapterView, and the callback fires
		// only if a listener was set.
		buyFlowers.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			@Override
			public void onComplete(View v) {
				if(listener != null){
					listener.onItemClick((AdapterView<?>) parent, view, position, position);
				}
			}
		});

		return convertView;
	}

}
