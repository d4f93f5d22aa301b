/*
 * Fills item_evaluation rows with a review: the reviewer's nickname after a fixed prefix, the
 * formatted add time, the goods icon and remark, the review text and a colored review-type label.
 * A row is inflated only when ListView gives no recycled view. A null item leaves the recycled
 * contents unchanged.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.EvaluationItem;
import com.lanravio.rose.utils.DateUtil;

public class EvaluationAdapter extends ListAdapter<EvaluationItem> {

	public EvaluationAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluationItem item = mList.get(position);
		if(convertView == null){
			convertView = inflatView(R.layout.item_evaluation);
		}
		
		TextView userNicknameTv  = ViewHolder.get(convertView, R.id.user_nickname_tv);
		TextView addTimeTv = ViewHolder.get(convertView, R.id.add_time_tv);
		RemoteImageView goodsImgIv = ViewHolder.get(convertView, R.id.goods_img_iv);
		TextView goodsDescribTv = ViewHolder.get(convertView, R.id.goods_describ_tv);
		TextView evaluationTypeTv = ViewHolder.get(convertView, R.id.evaluation_type_tv);
		TextView evaluationContentTv = ViewHolder.get(convertView, R.id.evaluation_content_tv);
		
		if(item != null){
			goodsImgIv.setImageUri(R.drawable.img_empty_list_mini,item.getItems_icon());
			userNicknameTv.setText("来自  "+ item.getNick_name());
			addTimeTv.setText(DateUtil.getPostTimeFormat(item.getAdd_time()));
			goodsDescribTv.setText(item.getRemark());
			evaluationContentTv.setText(item.getReview_content());
			// Review type 0 gets the first color and any other value gets the second; the label
			// text itself comes from getReviewTypeString.
			evaluationTypeTv.setTextColor(Color.parseColor(item.getReview_type() == 0 ? "#F72A93" : "#47D3C2"));
			evaluationTypeTv.setText(item.getReviewTypeString());
		}
		return convertView;
	}

}
