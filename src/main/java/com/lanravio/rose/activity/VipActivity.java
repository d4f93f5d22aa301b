/*
 * Shows the user's avatar and VIP status, and sends the user to the purchase screen. Members see
 * their formatted end time and a renew label. Others get the due-time view hidden and an open
 * label.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.utils.Utils;

public class VipActivity extends NetworkActivity implements OnRippleCompleteListener{
	
	/**
	 * Request code passed to BuyVipActivity.launchForResult.
	 */
	private static final int REQUEST_FOR_BUY_VIP = 0x0201;
	
	private RemoteImageView avatar;
	private TextView dueTimeView;

	private RippleButton openVip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("VIP");
		setContentView(R.layout.activity_vip);
		avatar = (RemoteImageView) findViewById(R.id.user_avatar);
		openVip = (RippleButton) findViewById(R.id.open_vip);
		openVip.setOnRippleCompleteListener(this);

		avatar.setBitmapTransformation(new RoundImageProcessor(this));
		avatar.setDefaultImageResource(User.get().getMyDefaultAvatar());
		avatar.setImageUri(User.get().getAvatar());
		
		dueTimeView = (TextView) findViewById(R.id.due_time);
		
		if (User.get().isVip()) {
			dueTimeView.setText((Utils.formatDueTime(User.get().getEndTime())));
			openVip.setText("立即续费");
		} else {
			dueTimeView.setVisibility(View.GONE);
			openVip.setText("立即开通VIP");
		}
	}
	
	@Override
	public void onComplete(View v) {
		if(v.getId() == R.id.open_vip) {
			BuyVipActivity.launchForResult(this, REQUEST_FOR_BUY_VIP);
			// Finishes right after starting the purchase screen, so leaving that screen does not
			// come back here.
			finish();
		}
	}
	
	public static void launch(Context context) {
		Intent intent = new Intent(context, VipActivity.class);
		context.startActivity(intent);
	}
}
