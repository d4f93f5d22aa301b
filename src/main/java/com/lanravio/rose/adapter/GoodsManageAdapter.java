/*
 * Binds each GoodsOrOrderItem into an item_goods_manage row with icon, price, remark, type label,
 * add time and edit and delete icons. Taps on edit, delete and the row ripple go to one
 * OnGoodsManageClickListener, identified by position. items_type decides what shows: 0 and 1 show
 * the type label and both icons, 3 hides all three, and any other value hides the label but keeps
 * the icons. Each click reads the listener field when it fires, so the listener can be set after
 * the rows are bound.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;
import com.lanravio.rose.utils.DateUtil;

public class GoodsManageAdapter extends ListAdapter<GoodsOrOrderItem> {

    public GoodsManageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsOrOrderItem item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_goods_manage);
        }
        RemoteImageView goodsImgIv = ViewHolder.get(convertView, R.id.goods_img_iv);
        TextView goodsPriceTv = ViewHolder.get(convertView, R.id.goods_price_tv);
        TextView goodsDescribeTv = ViewHolder.get(convertView, R.id.goods_describe_tv);
        TextView goodsTypeTv = ViewHolder.get(convertView, R.id.goods_type_tv);
        TextView addTimeTv = ViewHolder.get(convertView, R.id.add_time_tv);
        ImageView editGoodsIv = ViewHolder.get(convertView, R.id.edit_goods_iv);
        ImageView deleteGoodsIv = ViewHolder.get(convertView, R.id.delete_goods_iv);
        RippleView itemTopLay = ViewHolder.get(convertView, R.id.item_top_lay);
        FrameLayout goodsTypeLay = ViewHolder.get(convertView, R.id.goods_type_lay);

        // A null item skips all binding, and the view is returned as inflated or recycled.
        if (item != null) {
            goodsImgIv.setImageUri(R.drawable.img_empty_list_mini, item.getItems_icon());
            // The R.string.rmb format string is filled with items_price.
            goodsPriceTv.setText(String
                    .format(mContext.getResources().getString(R.string.rmb), item.getItems_price()));
            goodsDescribeTv.setText(item.getRemark());
            // Types 0 and 1 take the same visible path and both show getItemsTypeString().
            if (item.getItems_type() == 0) {
                goodsTypeLay.setVisibility(View.VISIBLE);
                deleteGoodsIv.setVisibility(View.VISIBLE);
                editGoodsIv.setVisibility(View.VISIBLE);
                goodsTypeTv.setText(item.getItemsTypeString());
            } else if (item.getItems_type() == 1) {
                goodsTypeLay.setVisibility(View.VISIBLE);
                deleteGoodsIv.setVisibility(View.VISIBLE);
                editGoodsIv.setVisibility(View.VISIBLE);
                goodsTypeTv.setText(item.getItemsTypeString());
            } else if (item.getItems_type() == 3) {
                // Type 3 hides the type label and both action icons, so that row only opens on a
                // row tap.
                goodsTypeLay.setVisibility(View.GONE);
                deleteGoodsIv.setVisibility(View.GONE);
                editGoodsIv.setVisibility(View.GONE);
            } else {
                // Example: type 2 lands here, hiding the label but keeping edit and delete.
                goodsTypeLay.setVisibility(View.GONE);
                deleteGoodsIv.setVisibility(View.VISIBLE);
                editGoodsIv.setVisibility(View.VISIBLE);
            }
            addTimeTv.setText(DateUtil.getTimeEndWithDayFormat(item.getAdd_time()));
            //编辑图标被点击
            editGoodsIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a listener set after binding still receives the
                    // tap.
                    if (onGoodsManageClickListener != null) {
                        onGoodsManageClickListener.onEditGoodsClick(position);
                    }
                }
            });
            //删除图标被点击
            deleteGoodsIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGoodsManageClickListener != null) {
                        onGoodsManageClickListener.onDeleteGoodsClick(position);
                    }
                }
            });

            //该条商品被点击
            itemTopLay.setOnRippleCompleteListener(new OnRippleCompleteListener() {

                @Override
                public void onComplete(View v) {
                    // Fires when the ripple animation completes, reporting the position captured
                    // at bind time.
                    if (onGoodsManageClickListener != null) {
                        onGoodsManageClickListener.onItemClick(position);
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * Null until setOnGoodsManageClickListener is called. Each tap checks for null before
     * forwarding.
     */
    private OnGoodsManageClickListener onGoodsManageClickListener;

    public void setOnGoodsManageClickListener(
            OnGoodsManageClickListener onGoodsManageClickListener) {
        this.onGoodsManageClickListener = onGoodsManageClickListener;
    }

    /**
     * Callbacks for the three tap targets of a row. Each receives the adapter position the row was
     * last bound to.
     */
    public interface OnGoodsManageClickListener {

        void onEditGoodsClick(int position);

        void onDeleteGoodsClick(int position);

        void onItemClick(int position);
    }

}
