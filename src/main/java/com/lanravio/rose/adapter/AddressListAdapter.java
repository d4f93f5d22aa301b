/*
 * Binds address entries to rows of item_add_list, showing the contact name, the phone number and
 * the area joined directly to the street address. getView inflates a row only when no recycled one
 * is given and then hands off to render. updateItem reuses render to redraw one visible row in
 * place without refreshing the whole list.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.rose.R;
import com.lanravio.rose.api.response.AddressItem;

public class AddressListAdapter extends ListAdapter<AddressItem> {

	protected int defCxPosition;
	public AddressListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AddressItem item = getList().get(position);
		if (convertView == null) {

			convertView = inflatView(R.layout.item_add_list);
		} 
		render(convertView,item,position);
		return convertView;
	}
	
	/**
	 * Looks up the three text views on every call. A null item leaves whatever a recycled row last
	 * showed.
	 */
	private void render(View convertView,final AddressItem item,final int position){
		TextView consignerNameTv = ViewHolder.get(convertView, R.id.nickname_tv);
		TextView consignerPhoneTv = ViewHolder.get(convertView, R.id.phone_tv);
		TextView detailAddressTv = ViewHolder.get(convertView, R.id.address_detail_tv);
		if(item != null){
			consignerNameTv.setText(item.getLinkman());
			consignerPhoneTv.setText(item.getPhone_number());
			detailAddressTv.setText(item.getArea()+item.getAddress());
		}
	}
	
	 /**
     * 获得默认的收货地址的位置
     */
	public int getDefCxPosition(){
		return defCxPosition;
	}

	public void updateItem(AddressItem item,int position){
		try {
			// The child index is relative to the first visible row, so position 7 with row 4 first
			// visible means child 3. Any exception while finding or drawing that row is caught and
			// printed.
			int firstPos = mListView.getFirstVisiblePosition();
			View view = mListView.getChildAt(position-firstPos);
			render(view, item, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
