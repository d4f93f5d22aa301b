package com.lanravio.rose.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.utils.Utils;

import java.io.File;

public class FinishDownloadReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("fans.rose.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
      String path = intent.getStringExtra("_data");
      String mimeType = intent.getStringExtra("mimetype");
      if (path != null && "application/vnd.android.package-archive".equals(mimeType)) {
        File file = new File(path);
        if (file.exists()) {
          Utils.installApk(RoseApplication.getInstance(), new File(path));
        }
      }
    }
  }
}
