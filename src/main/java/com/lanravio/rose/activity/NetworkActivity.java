/*
 * Base activity that sends HTTP requests through the shared HttpTaskExecutor and receives their
 * outcomes as its TaskResultPicker. Subclasses override doStuffWithResult and onRequestFailed,
 * which do nothing here. The executor is obtained in onCreate, so asynRequest works only after
 * super.onCreate has run.
 */
package com.lanravio.rose.activity;

import android.os.Bundle;

import com.android.volley.HttpError;
import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class NetworkActivity extends ActionBarActivity implements HttpTaskExecutor.TaskResultPicker {
    private HttpTaskExecutor executor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = HttpTaskExecutor.getInstance();
    }
    public void asynRequest(boolean showDialog, String tag, ApiRequest request) {
        // When showDialog is true, the activity is passed as the dialog's context; otherwise null
        // is passed.
        executor.execute(showDialog ? this : null, showDialog, request, tag, this);
    }
    public void asynRequest(boolean showDialog, ApiRequest request) {
        executor.execute(showDialog ? this : null, showDialog, request, null, this);
    }
    /**
     * The one-argument form always shows the progress dialog, with no tag.
     */
    public void asynRequest(ApiRequest request) {
        asynRequest(true, request);
    }
    public void onPrepareData() {
    }

    @Override
    public void doStuffWithResult(final ApiRequest request, ApiResponse<?> result) {
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
    }

    /**
     * Read from the application instance, whereas MyWalletActivity reads the user through
     * User.get().
     */
    public User getCurrentUser() {
        return RoseApplication.getInstance().getCurrentUser();
    }
}
