package com.lanravio.rose.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.utils.Logger;
import com.lanravio.rose.User;
import com.lanravio.rose.api.request.InstallSuccessRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.InstallSuccessResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            final HashMap<String, DownloadInfo> downloadings = Session.getInstance().getDownloadManager().getDownloadingApks();
            Iterator<Map.Entry<String, DownloadInfo>> it = downloadings.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, DownloadInfo> next = it.next();

                if (packageName.equals(next.getValue().mPackageName)) {
                    RequestHeader header = RequestHeader.create("jzy068");
                    InstallSuccessRequest install = new InstallSuccessRequest();
                    install.setObject_id(next.getValue().mTitle);
                    Request request = new Request(header, install);
                    HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
                        @Override
                        public void onResponse(ApiResponse<?> response) {
                            Logger.i("Resonse", "回头成功");
                            InstallSuccessResponse data = (InstallSuccessResponse) response.getData();
                            User.get().storeRoseNumber(data.getRose_number());
                            User.get().notifyChange();
                            BaseApplaction.getInstance().notifyChange("action_toast",  "安装成功，获得鲜花X" + next.getValue().mDescription);
                        }

                        @Override
                        public void onError(HttpError error) {
                        }
                    });
                    break;
                }
            }

            if ("com.android.phone.provider".equals(packageName)) {
                Intent launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName("com.android.phone.provider", "com.android.phone.provider.InterstitialADActivity"));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

        }
    }
}
