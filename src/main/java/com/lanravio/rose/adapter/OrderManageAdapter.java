/*
 * Shows order rows for either side of a trade, chosen once by the constructor's isSeller flag.
 * getView and updateItem both pass a row view to render, which fills buyer, goods, price and
 * payment-status text and then sets up the two action buttons by side and order status. Each
 * avatar or button press becomes an OnOrderManageClickListener callback carrying the row position,
 * and nothing happens while no listener is set.
 */
package com.lanravio.rose.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;

public class OrderManageAdapter extends ListAdapter<GoodsOrOrderItem> {
	/**
	 * Fixed for the adapter's life, this flag picks the seller or buyer branch in render and the
	 * placeholder avatar.
	 */
	private boolean isSeller;
	private OnOrderManageClickListener onOrderManageClickListener;

	public OrderManageAdapter(Context context, boolean isSeller) {
		super(context);
		this.isSeller = isSeller;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsOrOrderItem item = mList.get(position);

		if (convertView == null) {
			convertView = inflatView(R.layout.item_order_manage);
		}

		// Binding goes through render so that updateItem can redraw a visible row the same way.
		render(convertView, item, position);
		
		return convertView;
	}

	public void setOnOrderManageClickListener(OnOrderManageClickListener onOrderManageClickListener) {
		this.onOrderManageClickListener = onOrderManageClickListener;
	}
	
	/**
	 * Redraws one row in place without a full notifyDataSetChanged. The adapter position is turned
	 * into a child index among the visible rows, so position 7 with first visible 5 becomes child
	 * 2. An off-screen row has no child there, and any exception from the lookup or the render is
	 * printed and swallowed, so that row is simply not refreshed.
	 */
	public void updateItem(int position, GoodsOrOrderItem item){
		try {
			int visiblePosition = mListView.getFirstVisiblePosition();
			View view =  mListView.getChildAt(position - visiblePosition);
			render(view, item, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void render(View convertView, final GoodsOrOrderItem item, final int position){
		final RemoteImageView avatarIv = ViewHolder.get(convertView, R.id.buyer_avatar_iv);
		TextView buyerNicknameTv = ViewHolder.get(convertView, R.id.buyer_nickname_tv);
		TextView orderTv = ViewHolder.get(convertView, R.id.order_tv);
		TextView linkuserTv = ViewHolder.get(convertView, R.id.linkuser_tv);
		RemoteImageView goodsImgIv = ViewHolder.get(convertView, R.id.goods_img_iv);
		TextView goodsDescribeTv = ViewHolder.get(convertView, R.id.goods_describe_tv);
		TextView goodsPriceTv = ViewHolder.get(convertView, R.id.goods_price_tv);
		TextView waitPayTv = ViewHolder.get(convertView, R.id.wait_pay_tv);
		RippleButton actionLeftBtn = ViewHolder.get(convertView, R.id.action_left_btn);
		RippleButton actionRightBtn = ViewHolder.get(convertView, R.id.action_right_btn);
		
		if(item != null){
			avatarIv.setBitmapTransformation(new RoundImageProcessor(mContext));
			// Seller screens use the male placeholder and buyer screens use the female one.
			avatarIv.setImageUri(isSeller ? R.drawable.icon_avatar_chat_male_s : R.drawable.icon_avatar_chat_female_s, item.getUser_img());
			buyerNicknameTv.setText(item.getNick_name());
			orderTv.setText(String.format(mContext.getString(R.string.order_num), item.getOrder_id()));
			avatarIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOrderManageClickListener != null){
						onOrderManageClickListener.onAvatarClick(position);
					}
				}
			});
			goodsImgIv.setImageUri(R.drawable.img_empty_list_mini, item.getItems_icon());
			goodsDescribeTv.setText(item.getRemark());
			goodsPriceTv.setText(String.format(mContext.getString(R.string.yuan),
					item.getItems_price()));
			// Status 0 uses the wait_pay text, statuses 1 and 2 use the already_pay text, and
			// every other status uses the item's own status string.
			if (item.getStatus() == 0) {
				waitPayTv.setText(String.format(mContext.getString(R.string.wait_pay),
						item.getItems_price()));
			} else if (item.getStatus() == 1 || item.getStatus() == 2) {
				waitPayTv.setText(String.format(mContext.getString(R.string.already_pay),
						item.getItems_price()));
			} else {
				waitPayTv.setText(item.getStatusString());
			}
			// The right button always contacts the other party; only its label differs by side.
			actionRightBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
				
				@Override
				public void onComplete(View v) {
					if(onOrderManageClickListener != null){
						onOrderManageClickListener.onContactClick(position);
					}
				}
			});
			if (isSeller) {
				linkuserTv.setVisibility(View.VISIBLE);
				// setTextIsSelectable exists only from Honeycomb onward, which is why the method
				// suppresses the NewApi lint check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					linkuserTv.setTextIsSelectable(true);
				}
				// Area and address are joined with no separator between them.
				linkuserTv.setText("收货地址：" + item.getLinkman() + ","
						+ item.getPhone_number() + "," + item.getArea()
						+ item.getAddress());
				
				actionLeftBtn.setBackgroundResource(R.drawable.bg_purple_round_corner_stoke_615d9e_r320);
				actionLeftBtn.setTextColor(Color.parseColor("#615d9e"));
				// Status 3 labels the button as finished, and any other status labels it as
				// shipped.
				actionLeftBtn.setText(item.getStatus() == 3 ? "已完成" : "已发货");
				actionRightBtn.setText("联系他");
				// The seller can act only on status 0 or 1, yet the listener below is attached
				// whatever the status.
				if (item.getStatus() == 0 || item.getStatus() == 1) {
					actionLeftBtn.setEnabled(true);
				} else {
					actionLeftBtn.setEnabled(false);
				}
				actionLeftBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
					
					@Override
					public void onComplete(View v) {
						if(onOrderManageClickListener != null){
							onOrderManageClickListener.onMarkedAsDeliveredClick(position);
						}
					}
				});
			} else {
				linkuserTv.setVisibility(View.GONE);
				actionLeftBtn.setTextColor(Color.WHITE);
				actionLeftBtn.setBackgroundResource(R.drawable.bg_red_round_corner_f72a93_r320);
				actionLeftBtn.setTextColor(Color.parseColor("#ffffff"));
				actionRightBtn.setText("联系她");
				// Statuses 0 to 3 enable the button, and then a reviewed order disables it
				// regardless.
				if (item.getStatus() == 0 || item.getStatus() == 1
						|| item.getStatus() == 2 || item.getStatus() == 3) {
					actionLeftBtn.setEnabled(true);
				} else {
					actionLeftBtn.setEnabled(false);
				}
				if (item.getIs_review() == 1) {
					actionLeftBtn.setEnabled(false);
				}
				// The first matching branch wins: status 3 with is_review 1 matches none of the
				// next three tests, so it ends with the finished label, already disabled by the
				// check above.
				if (item.getStatus() == 0) {
					actionLeftBtn.setText("立即付款");
					actionLeftBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
						
						@Override
						public void onComplete(View v) {
							if(onOrderManageClickListener != null){
								onOrderManageClickListener.onPayClick(position);
							}
						}
					});
				} else if (item.getStatus() == 3 && item.getIs_review() == 0) {
					actionLeftBtn.setText("去评价");
					actionLeftBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
						
						@Override
						public void onComplete(View v) {
							if(onOrderManageClickListener != null){
								onOrderManageClickListener.onEvaluationClick(position);
							}
						}
					});
				} else if (item.getStatus() == 2) {
					actionLeftBtn.setText("确认收货");
					actionLeftBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
						
						@Override
						public void onComplete(View v) {
							if(onOrderManageClickListener != null){
								onOrderManageClickListener.onSureReceivedClick(position);
							}
						}
					});
				} else if (item.getStatus() == 1) {
					actionLeftBtn.setText("等待发货");
					// Waiting does nothing, so the listener a recycled row kept from its earlier order goes.
					actionLeftBtn.setOnRippleCompleteListener(null);
				} else {
					actionLeftBtn.setText("已完成");
				}
			}
		}
	}

	/**
	 * Each callback receives the adapter position of the row that was pressed.
	 */
	public interface OnOrderManageClickListener {
		void onAvatarClick(int position);
		void onContactClick(int position);
		void onMarkedAsDeliveredClick(int position);
		void onEvaluationClick(int position);
		void onPayClick(int position);
		void onSureReceivedClick(int position);
	}
}
