/*
 * Base fragment that sends ApiRequests through the shared HttpTaskExecutor and routes their
 * outcomes through an inner picker that checks isAdded first. Results that arrive after the
 * fragment is detached go to doStuffWithResultAtFragmentRemoved, and failures in that state are
 * only logged. While attached, outcomes go to doStuffWithResult or onRequestFailed, which
 * subclasses override. The executor is fetched in onCreate, so asynRequest must not run before it.
 */
package com.lanravio.rose.fragment;

import android.os.Bundle;

import com.android.volley.HttpError;
import com.lanravio.framework.fragment.ActionBarFragment;
import com.lanravio.framework.utils.Logger;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public abstract class NetworkFragment extends ActionBarFragment implements HttpTaskExecutor.TaskResultPicker {
    public static interface RequestState {
        public static final int NONE = -1;
        public static final int REQUEST_PREPARED = 0x0;
        public static final int REQUEST_SUCCESSED = 0x1;
        public static final int REQUEST_FAILED = 0x2;
    }

    private HttpTaskExecutor executor;
    /**
     * Passed to the executor in place of this fragment, so each callback is checked against
     * isAdded before it reaches subclass code.
     */
    private HttpTaskExecutor.TaskResultPicker filter = new HttpTaskExecutor.TaskResultPicker() {
        @Override
        public void onRequestFailed(ApiRequest request, HttpError httpError) {
            if(!isAdded()) {
                Logger.e("not attatched to activity");
            } else {
                NetworkFragment.this.onRequestFailed(request, httpError);
            }
        }

        @Override
        public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
            if(!isAdded()) {
                Logger.e("not attatched to activity");
                NetworkFragment.this.doStuffWithResultAtFragmentRemoved(request, result);
            } else {
                NetworkFragment.this.doStuffWithResult(request, result);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = HttpTaskExecutor.getInstance();
    }

    @Override
    public void onPrepareData() {}

    public void asynRequest(boolean showDialog, ApiRequest request) {
        asynRequest(showDialog, null, request);
    }

    public void asynRequest(boolean showDialog, String key, ApiRequest request) {
        // An activity is passed only when a dialog is wanted; key is forwarded unchanged and is
        // null from the shorter overloads.
        executor.execute(showDialog ? getActivity() : null, showDialog, request, key, filter);
    }

    public void asynRequest(ApiRequest request) {
        // The single-argument form shows the dialog by default.
        asynRequest(true, request);
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
    }

    protected boolean cancleRequestWhenDestroy() {
        return true;
    }

    protected void doStuffWithResultAtFragmentRemoved(ApiRequest request, ApiResponse<?> result) {

    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
    }
}
