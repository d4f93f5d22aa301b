/*
 * Loads a paged request one page at a time and appends each page's items to the list view's
 * adapter, reporting progress to the view and to an optional listener. fill sends the request
 * through HttpTaskExecutor and stamps it with a serial number; a reply or failure is handled only
 * if no newer fill or reset has happened since. onPageLoaded appends the items, decides whether
 * another page exists, and advances the page number through the proxy. The view's footer requests
 * reach onRefresh, which starts a fill only when none is in flight and more pages remain.
 */
package org.fans.http.frame.toolbox;

import android.content.Context;

import com.android.volley.HttpError;

import java.util.Collection;
import java.util.List;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.PageableRequest;
import org.fans.http.frame.packet.PageableRequestProxy;
import org.fans.http.frame.packet.PageableResponse;

/**
 * 按页请求分页接口, 把每页的数据追加到列表控件的适配器里.
 * 请求上的页码就是下一次要加载的页: 一页取到数据后页码加一; 是否还有下一页由回复的总条数和每页条数决定.
 * 同一时间只有一个请求在途; reFillList和reset会作废在途的请求.
 */
public class LazyLoadListViewFiller implements LazyLoadListView.OnFooterRefreshListener {
	private final Context mContext;
	private final PageableRequest mRequest;
	private final PageableRequestProxy mRequestProxy;
	protected final LazyLoadListView mListView;
	private CollectionFetcher mCollectionFetcher;
	private OnFilledListenr mOnFilledListenr;
	private boolean mDisplayLoadingDialog;
	/**
	 * Set from the moment fill sends a request until its reply or failure is handled, or until
	 * reset; while it is set, startFillList and onRefresh do nothing.
	 */
	private boolean mLoading;
	/**
	 * Cleared after an empty page or the last page, after which onRefresh stops asking for more
	 * until reFillList or reset sets it again.
	 */
	private boolean mHasNextPage = true;
	/** 每发一个请求加一, 回复只在序号仍是最新时才处理 */
	private int mSerial;

	public LazyLoadListViewFiller(Context context, PageableRequest request, LazyLoadListView listView) {
		mContext = context;
		mRequest = request;
		mRequestProxy = new PageableRequestProxy(request);
		mListView = listView;
		// Registers this filler so that the view's footer requests arrive in onRefresh.
		listView.setOnFooterRefreshListener(this);
	}

	public void setCollectionFetcher(CollectionFetcher fetcher) {
		mCollectionFetcher = fetcher;
	}

	public void setOnFilledListenr(OnFilledListenr listener) {
		mOnFilledListenr = listener;
	}

	/**
	 * 请求时是否显示等待框, 默认不显示
	 */
	public void setDisplayLoadingDialog(boolean display) {
		mDisplayLoadingDialog = display;
	}

	public PageableRequest getRequest() {
		return mRequest;
	}

	public PageableRequestProxy getRequestProxy() {
		return mRequestProxy;
	}

	/**
	 * 加载请求上当前页码的那一页; 已有请求在途时不做什么
	 */
	public void startFillList() {
		if (!mLoading) {
			fill(false);
		}
	}

	/**
	 * 从第一页重新加载, 回复到达后替换列表里原有的数据
	 */
	public void reFillList() {
		mRequestProxy.setCurrentPage(0);
		mHasNextPage = true;
		mListView.reset();
		// fill increments the serial, so a reply to a request still in flight is dropped and only
		// this request's reply replaces the list.
		fill(true);
	}

	/**
	 * 作废在途的请求, 清空列表, 页码回到第一页
	 */
	public void reset() {
		// Raising the serial without sending anything makes both callbacks of any in-flight
		// request ignore what they receive.
		mSerial++;
		mLoading = false;
		mHasNextPage = true;
		mRequestProxy.setCurrentPage(0);
		ListAdapter<?> adapter = mListView.getListAdapter();
		if (adapter != null) {
			adapter.getList().clear();
			adapter.notifyDataSetChanged();
		}
		mListView.reset();
	}

	@Override
	public void onRefresh(LazyLoadListView view) {
		if (!mLoading && mHasNextPage) {
			fill(false);
		}
	}

	private void fill(final boolean refill) {
		// The serial and the page are captured now, so the callbacks act only for the latest
		// request and report the page that was asked for, even if the page number moves meanwhile.
		final int serial = ++mSerial;
		final int page = mRequest.getCurrentPage();
		mLoading = true;
		mListView.onLoadingStart();
		HttpTaskExecutor.getInstance().execute(mContext, mDisplayLoadingDialog, mRequest, null,
				new HttpTaskExecutor.TaskResultPicker() {

					@Override
					public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
						if (serial == mSerial) {
							mLoading = false;
							onPageLoaded(page, refill, result);
						}
					}

					@Override
					public void onRequestFailed(ApiRequest request, HttpError error) {
						if (serial == mSerial) {
							mLoading = false;
							// On failure the page number and mHasNextPage stay as they were, so
							// the next request asks for the same page again.
							mListView.onLoadingFailed(page);
							onFillFinished();
						}
					}
				});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void onPageLoaded(int page, boolean refill, ApiResponse<?> response) {
		// fetch在页码前进之前调用, 这时getRequestProxy()给出的是这一页的序号
		Collection<?> items = mCollectionFetcher == null ? null : mCollectionFetcher.fetch(response);
		// Without a fetcher every page counts as empty: nothing is added, the page does not
		// advance and mHasNextPage becomes false.
		int count = items == null ? 0 : items.size();
		ListAdapter<?> adapter = mListView.getListAdapter();
		List list = adapter.getList();
		// On a refill the old items are cleared only now, so the list keeps showing them until the
		// first page arrives, and keeps them if that request fails.
		if (refill) {
			list.clear();
		}
		if (count > 0) {
			list.addAll(items);
		}
		adapter.notifyDataSetChanged();

		// This must run before the page number advances, because hasMorePages counts loaded items
		// from the current page index.
		mHasNextPage = count > 0 && hasMorePages(response, count);
		// 空页不前进, 下次仍请求这一页
		if (count > 0) {
			mRequestProxy.setCurrentPage(mRequestProxy.getCurrentPage() + 1);
		}
		if (mHasNextPage) {
			mListView.onFooterRefreshComplete();
		} else {
			mListView.onAllFooterRefreshComplete();
		}
		onFillFinished();
		if (mOnFilledListenr != null) {
			mOnFilledListenr.onFilled(page, mHasNextPage, mRequest, response);
		}
	}

	/**
	 * 到这一页为止已加载的条数少于总条数时还有下一页; 回复不带总条数时, 满页就认为还有下一页
	 */
	private boolean hasMorePages(ApiResponse<?> response, int count) {
		int pageSize = mRequest.getPageSize();
		if (response instanceof PageableResponse && response.getData() != null) {
			// For example, with page index 1 just loaded, a page size of 20 and a total of 45: 2 *
			// 20 = 40 < 45, so there is a next page; after index 2, 60 >= 45 ends the list.
			int loaded = (mRequestProxy.getCurrentPage() + 1) * pageSize;
			return loaded < ((PageableResponse<?>) response).getTotalCount();
		}
		// Without a total, only a full page leads to another request: 20 items of 20 means try the
		// next page, 19 means stop.
		return count >= pageSize;
	}

	/**
	 * 一次请求结束(成功或失败)后调用
	 */
	protected void onFillFinished() {
	}

	public interface OnFilledListenr {
		/**
		 * @param currentPage 刚加载的页码(请求上的页码)
		 */
		void onFilled(int currentPage, boolean hasNextPage, PageableRequest currentRequest, ApiResponse<?> response);
	}
}
