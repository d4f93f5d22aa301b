/*
 * Binds transaction rows, each showing a signed, colored amount, a formatted time and the remark
 * text. Type 0 shows the amount with a minus sign in green; any other type shows it with a plus
 * sign in pink.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.TradingDetailItem;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;

public class TradingAdapter extends ListAdapter<TradingDetailItem> {

    public TradingAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradingDetailItem item = mList.get(position);
        if (null == convertView) {
            convertView = inflatView(R.layout.item_trading);
        }
        TextView dealAmountTv = (TextView) ViewHolder.get(convertView, R.id.deal_amount);
        TextView dealTimeTv = (TextView) ViewHolder.get(convertView, R.id.deal_detail_time);
        TextView dealTypeTv = (TextView) ViewHolder.get(convertView, R.id.deal_type);
        // If formatMoney returns "12.00", type 0 shows "-12.00" and type 1 shows "+12.00".
        if(item.getT_type() == 0){
            dealAmountTv.setTextColor(mContext.getResources().getColor(R.color.green_47d3c2));
            dealAmountTv.setText("-"+ Utils.formatMoney(item.getMoney()));
        }else {
            dealAmountTv.setTextColor(mContext.getResources().getColor(R.color.pink_f72a93));
            dealAmountTv.setText("+"+ Utils.formatMoney(item.getMoney()));
        }

        // The add time is formatted by DateUtil for the detail list.
        dealTimeTv.setText(DateUtil.getDealDetailTime(item.getAdd_time()));
        dealTypeTv.setText(item.getRemark());
        return convertView;
    }
}
