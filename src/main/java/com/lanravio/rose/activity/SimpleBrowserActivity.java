/*
 * Shows one web page in a WebView, taking its address and title from the intent extras "url" and
 * "title", with a loading prompt, a progress bar and a retry button. onCreate calls handleIntent
 * before initUI because initUI sets the title and starts the load from those fields. The
 * WebViewClient and the ripple listener share isLoadError and isLoading. An error switches the
 * animator to child 1 and shows the retry button. A finished ripple reloads the page only while
 * isLoading is false. The back key walks the WebView history before leaving the activity.
 */
package com.lanravio.rose.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.umeng.analytics.MobclickAgent;

public class SimpleBrowserActivity extends ActionBarActivity {
	protected WebView mWebview;
	protected String title;
	private String url;

	/**
	 * Set by onReceivedError and cleared by the retry listener; onPageFinished reads it to decide
	 * which animator child stays visible.
	 */
	private boolean isLoadError = false;
	/**
	 * Set when a load starts and cleared only by onReceivedError; it keeps the retry listener from
	 * starting a second reload while one is pending.
	 */
	protected boolean isLoading = false;
	private ProgressBar mProgressBar;
	private RippleButton mRefreshButton;
	private TextView mPromptView;
	private ViewAnimator mViewAnimator;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		// Order matters: initUI uses title, and loadingUrl uses url, both filled here.
		handleIntent();
		initUI();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initUI() {
		setTitle(this.title);
		setLeftActionItem(R.drawable.appback);
		this.mViewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		this.mPromptView = (TextView) findViewById(R.id.net_prompt_view);
		this.mPromptView.setText(R.string.loading);
		this.mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		this.mRefreshButton = (RippleButton) findViewById(R.id.circularButton);
		this.mRefreshButton.setOnRippleCompleteListener(this.onCirclButton);

		this.mWebview = (WebView) findViewById(R.id.webview);
		WebSettings setting = this.mWebview.getSettings();
		setting.setJavaScriptEnabled(true);
		// The client is installed before loadingUrl runs so that an error on the first load
		// already reaches onReceivedError.
		this.mWebview.setWebViewClient(this.mWebViewClient);
		loadingUrl();
	}

	protected void handleIntent() {
		this.url = getIntent().getStringExtra("url");
		this.title = getIntent().getStringExtra("title");
	}

	protected void loadingUrl() {
		String url = this.url;
		// getTitle() holds the title extra that initUI set. For that one fixed title a parameter
		// is appended with "&", so url must already carry a query, e.g. "...?id=5" becomes
		// "...?id=5&open_type=1".
		if ("知识详情".equals(getTitle())) {
			url += "&open_type=1";
		}
		this.mWebview.loadUrl(url);
		this.isLoading = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWebview stays null if the activity is destroyed before initUI assigned it.
		if (this.mWebview != null) {
			this.mWebview.destroy();
		}
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Child 1 is the one onReceivedError also shows; child 0 is used when no error was
			// flagged during this load.
			if (SimpleBrowserActivity.this.isLoadError) {
				SimpleBrowserActivity.this.mViewAnimator.setDisplayedChild(1);
			} else {
				SimpleBrowserActivity.this.mViewAnimator.setDisplayedChild(0);
			}
			SimpleBrowserActivity.this.mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SimpleBrowserActivity.this.isLoadError = true;
			SimpleBrowserActivity.this.isLoading = false;
			SimpleBrowserActivity.this.mViewAnimator.setDisplayedChild(1);
			SimpleBrowserActivity.this.mProgressBar.setVisibility(View.GONE);
			SimpleBrowserActivity.this.mRefreshButton.setVisibility(View.VISIBLE);
			SimpleBrowserActivity.this.mPromptView.setText(R.string.net_un_link);
		}

	};

	private OnRippleCompleteListener onCirclButton = new OnRippleCompleteListener() {

		@Override
		public void onComplete(View v) {
			// reload() repeats the WebView's current URL, so it does not go through loadingUrl
			// again.
			if (!SimpleBrowserActivity.this.isLoading) {
				SimpleBrowserActivity.this.isLoadError = false;
				SimpleBrowserActivity.this.isLoading = true;
				SimpleBrowserActivity.this.mPromptView.setText(R.string.loading);
				SimpleBrowserActivity.this.mWebview.reload();
				SimpleBrowserActivity.this.mProgressBar.setVisibility(View.VISIBLE);
				SimpleBrowserActivity.this.mRefreshButton.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; only with no history left does the default
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.mWebview.canGoBack()) {
			this.mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Puts in exactly the two extras that handleIntent reads.
	 */
	public static void launch(Context context, String url, String title) {
		Intent intent = new Intent(context, SimpleBrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
