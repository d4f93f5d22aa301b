/*
 * Lists tasks page by page in a swipe-refresh list and lets the user tap one to fetch and install
 * its APK. DropDownLoadListViewFiller runs the paging with the given request. The
 * CollectionFetcher takes each page's items out of the IntegralWall response. downloadApk looks
 * the item up in the session's DownloadManager. A finished download whose file has at least 1024
 * bytes returns its path so the click handler installs it. A missing entry is queued, and null
 * makes the handler report it as queued.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.download.DownloadManager;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.framework.download.Helper;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;
import com.lanravio.rose.adapter.TaskListAdapter;
import com.lanravio.rose.api.entity.IntegralItem;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.IntegralWall;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.SwipeRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;

public class TaskListActivity extends NetworkActivity{
	private TaskListAdapter  mAdapter;
	private DropDownLoadListViewFiller mFiller;
	private SwipeRefreshListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		setTitle("做任务领鲜花");
		mListView = (SwipeRefreshListView) findViewById(R.id.task_list);
		mAdapter = new TaskListAdapter(this);
		// The adapter starts with an empty list, so it has a list before the first page arrives.
		mAdapter.setList(new ArrayList<IntegralItem>());
		mListView.setAdapter(mAdapter);
		
		PageableRequest request = new PageableRequest(RequestHeader.create("jzy067"),//获取积分墙列表
				new PageableRequestBody());
		mFiller = new DropDownLoadListViewFiller(this, request, mListView);
		mFiller.setCollectionFetcher(new CollectionFetcher() {
			@Override
			public Collection<?> fetch(ApiResponse<?> response) {
				IntegralWall wall = (IntegralWall) response.getData();
				// A response without data yields a null collection instead of a cast failure on
				// null.
				return wall!=null?wall.getItems():null;
			}
		});
		// Started only after the fetcher is set, since each response is read through it.
		mFiller.startFillList();
		
		  mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {
	                // The position indexes the adapter's own list, which the filler fills.
	                String file = downloadApk(mAdapter.getList().get(positon));
					if (file != null) {
						// open downloaded apk and install
						Utils.installApk(TaskListActivity.this, new File(file));
					} else {
						// download has been queued
						ToastMaster.popToast(TaskListActivity.this, "成功添加到下载列表");
					}
	            }
	        });
	}
	
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(service, conn, flags);
	}


	public static String downloadApk(IntegralItem item) {
		// The object id is the key into the download map and also the title of any new download.
		String key = item.getObject_id();
		String apkUrl = item.getDownload_url();

		DownloadManager dm = Session.getInstance().getDownloadManager();
		HashMap<String, DownloadInfo> downloadingApks = dm.getDownloadingApks();

		String location = null;
		int destination = 0;
		String mimeType = "application/vnd.android.package-archive";
		int sourceType = 0;

		DownloadInfo downloadInfo = downloadingApks.get(key);
		// Only a finished entry is checked on disk. An entry that exists but has not succeeded
		// skips both branches, so nothing new is queued and null is returned.
		if (downloadInfo != null && DownloadProvider.DownloadTableMetaData.isStatusSuccess(downloadInfo.mStatus)) {
			try {
				location = Helper.generateSaveFile(key, mimeType, destination, 0L, sourceType);
				File file = new File(location);
				// A missing file or one under 1024 bytes counts as broken; its entry is removed so
				// the block below queues it again.
				if (!file.exists() || file.length() < 1024) {
					dm.remove(downloadInfo.mId);
					downloadInfo = null;
				} else {
					return location;
				}
			} catch (Helper.GenerateSaveFileError e) {
				e.printStackTrace();
				ToastMaster.shortToast("SD卡存储空间不足");
				return null;
			}
		}

		if (downloadInfo == null) {
			DownloadManager.DownloadRequest dr = new DownloadManager.DownloadRequest(Uri.parse(apkUrl));
			dr.setPackageName(apkUrl);
			dr.setTitle(key);
			dr.setShowRunningNotification(true);
			dr.setSourceType(sourceType);
			dr.setMimeType(mimeType);
			dr.setDestination(destination);
			dr.setDescription(item.getRose_number());
			dm.enqueue(dr);
		}
		return location;
	}
	
	
	/**
	 * Starts the list with no extras.
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context,TaskListActivity.class);
		context.startActivity(intent);
	}
}
