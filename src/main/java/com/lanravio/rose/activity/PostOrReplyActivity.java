/*
 * Shows a paged list of one user's posts, either those they published or those they replied to.
 * The user id, name and type come from launch extras, and the title uses the own-post wording only
 * when the id matches the current user. initData sends a jzy061 pageable request through
 * LazyLoadListViewFiller, which uses this activity's fetch to pull each page's items. Tapping an
 * item opens that post's topic detail.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.PostOrReplyAdapter;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PostListRequest;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.Post;
import com.lanravio.rose.api.response.PostList;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collection;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class PostOrReplyActivity extends NetworkActivity implements LazyLoadListViewFiller.OnFilledListenr, CollectionFetcher{
	/**
	 * Passed as the request's query type; any other extra falls back to POST there.
	 */
	public static final int POST = 1;
	public static final int REPLY = 2;
	
	private int type;
	private PostOrReplyAdapter mAdatper;
	private String userId;
	private String userName;
	private LazyloadListView postOrReplyList;
	private LazyLoadListViewFiller filler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_or_reply);
		
		Intent data = getIntent();
		if(data != null){
			// A missing type extra becomes -1.
			type = data.getIntExtra("type", -1);
			userId = data.getStringExtra("user_id");
			userName = data.getStringExtra("user_name");
		}
		
		// userId must be non-null here, since equals is called on it.
		if(userId.equals(User.get().getId())){
			// A type of -1 gives the generic title; otherwise 1 and any other value pick the two
			// wordings.
			setTitle(type != -1 ? (type == POST ? "我发表的帖子" : "我回复的帖子" ) : "详情");
		}else{
			setTitle(userName+"的发表"); 
		}
		
		initView();
		initData();
	}
	
	private void initView() {
		postOrReplyList =(LazyloadListView) findViewById(R.id.post_or_reply_list);
		mAdatper = new PostOrReplyAdapter(this);
		mAdatper.setList(new ArrayList<Post>());
		mAdatper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's own list to find the post id.
				TopicDetailActivity.launch(PostOrReplyActivity.this,mAdatper.getList().get(position).getPost_id());
			}
		});
		postOrReplyList.setAdapter(mAdatper);
	}
	
	private void initData() {
		PostListRequest requestBody = new PostListRequest();
 		requestBody.setUser_id(userId);
 		// A missing type (-1) queries POST.
 		requestBody.setQuery_type(type != -1 ? type: POST);
		PageableRequest request = new PageableRequest(
				RequestHeader.create("jzy061"), requestBody);
		filler = new LazyLoadListViewFiller(this,
				request, postOrReplyList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.startFillList();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		PageableResponse<PostList> resp = (PageableResponse<PostList>) response;
		PostList result = resp.getData();
		return result != null ? result.getItems() : null;
	}
	
	@Override
	public void onFilled(int requestedPage, boolean hasNext,
			org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> response) {
		
	}
	
	public static void launch(Context context,String userId,String nickName,int type) {
		Intent intent = new Intent(context, PostOrReplyActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_name", nickName);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
  
}
