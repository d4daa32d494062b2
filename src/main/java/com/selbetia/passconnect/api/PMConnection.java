/*
 * Runs one HTTP call off the main thread and reports its outcome to a PMConnectionListener, with
 * optional retries that race the original call. start either answers at once with preWebCall's
 * result or launches the AsyncTask, whose doWebCall and convertHttpResponse come from a subclass,
 * and onPostExecute funnels into onConnectionCompleted. Each retry is a listener-less child that
 * reuses the parent's doWebCall and convertHttpResponse and forwards its finished result to the
 * parent. onConnectionCompleted decides which result wins: timeouts, conflicts and processing
 * replies are held back while other attempts still run, and the result let through finishes the
 * connection, notifies the listener and cancels the remaining attempts.
 */
package com.selbetia.passconnect.api;

import android.os.AsyncTask;

import com.selbetia.toolkit.network.iM3HttpResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class PMConnection<Response> {

    /**
     * Pairs the raw HTTP reply with its converted body; the body is null when the status was
     * neither OK nor CREATED.
     */
    private class Result {
        private iM3HttpResponse mHttpResponse;
        private Response        mResponse;

        public Result(final iM3HttpResponse httpResponse, final Response response) {
            mHttpResponse = httpResponse;
            mResponse = response;
        }

        public iM3HttpResponse getHttpResponse() {
            return mHttpResponse;
        }


        public Response getResponse() {
            return mResponse;
        }
    }

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Null for connections built by the public constructor; set only on retries, which report
     * their result to this parent instead of to a listener.
     */
    final PMConnection<Response>              mParent;
    /**
     * Returning null after cancellation does not reach onPostExecute, because a cancelled
     * AsyncTask calls onCancelled instead.
     */
    private AsyncTask<Void, Void, Result>   mAsyncTask  = new AsyncTask<Void, Void, Result>() {
        @Override
        protected Result doInBackground(final Void... params) {
            final iM3HttpResponse httpResponse = doWebCall();
            if (isCancelled()) return null;

            // Only OK and CREATED bodies are converted; any other reply is kept raw so the
            // completion logic can still read its status and connection error.
            final boolean isOk = (httpResponse.getStatusCode() == iM3HttpResponse.iM3HttpStatus.OK);
            final boolean isCreated = (httpResponse.getStatusCode() == iM3HttpResponse.iM3HttpStatus.CREATED);
            if(!isCreated && !isOk) {
                return new Result(httpResponse, null);
            }
            final Response response = convertHttpResponse(httpResponse);
            return new Result(httpResponse, response);
        }

        @Override
        protected void onPostExecute(final Result result) {
            onConnectionCompleted(PMConnection.this, result);
        }
    };
    /**
     * Tracks this connection's own lifecycle, separate from the AsyncTask status; both cancel and
     * completion set it to FINISHED.
     */
    private Status                          mStatus     = Status.PENDING;
    /**
     * Retries created by retry(); entries are never removed, so later checks look at each child's
     * status rather than at the list size.
     */
    private List<PMConnection>              mChildren   = new ArrayList<PMConnection>();
    private final PMConnectionListener<Response> mListener;

    /**
     * Used only by retry: a child has no listener, so its outcome reaches the app only through the
     * parent.
     */
    private PMConnection(final PMConnection<Response> parent) {
        mParent = parent;
        mListener = null;
    }

    public PMConnection(final PMConnectionListener<Response> listener) {
        mParent = null;
        mListener = listener;
    }

    protected abstract iM3HttpResponse doWebCall();

    public Status getStatus() {
        return mStatus;
    }

    protected abstract Response convertHttpResponse(iM3HttpResponse httpResponse);

    /**
     * Cancels this task and every running retry, then notifies the listener even if nothing was
     * running; children have no listener, so only the top-level connection reports onCanceled.
     */
    public void cancel() {
        mStatus = Status.FINISHED;
        if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }

        for (PMConnection connection : mChildren) {
            if (connection.getStatus() == Status.RUNNING) {
                connection.cancel();
            }
        }

        if (mListener != null) {
            mListener.onCanceled();
        }
    }

    @SuppressWarnings("unchecked")
    public void start() {
        if (mParent == null) {
            final Response preWebCallResult = preWebCall();
            if (preWebCallResult != null) {
                mStatus = Status.RUNNING;
                if (mListener != null) {
                    mListener.onStarted(this);
                }

                mStatus = Status.FINISHED;
                mAsyncTask.cancel(true);
                if (mListener != null) {
                    mListener.onCompleted(preWebCallResult);
                }
                return;
            }
        }
        // RUNNING is set before the task is queued, so a started retry is counted by the parent's
        // running-child check right away.
        mStatus = Status.RUNNING;
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // onStarted is called after the task is queued, so the web call may already be in progress
        // when the listener hears of it.
        if (mListener != null) {
            mListener.onStarted(this);
        }
    }

    /**
     * The child is only registered here; the caller must start it, and each call adds another
     * child that races this connection.
     */
    public PMConnection retry() {
        // A child connection that repeats this connection's web call and reports back to it
        final PMConnection retry = new PMConnection<Response>(this) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return PMConnection.this.doWebCall();
            }

            @Override
            protected Response convertHttpResponse(iM3HttpResponse httpResponse) {
                return PMConnection.this.convertHttpResponse(httpResponse);
            }
        };
        mChildren.add(retry);
        return retry;
    }

    /**
     * Subclass hook to answer without a network call; the default null means go to the network,
     * and retries never consult it.
     */
    protected Response preWebCall() {
        return null;
    }

    /**
     * requester is this connection for its own task's result, or a child retry forwarding its
     * result. Example: the parent times out while one retry is RUNNING, so it returns early; the
     * retry then gets OK, finishes itself and forwards the result, the parent is still RUNNING, no
     * filter applies, so the parent finishes, the listener gets the body, and the parent's own
     * task is cancelled if still running.
     */
    final void onConnectionCompleted(final PMConnection requester, final Result result) {
        final iM3HttpResponse httpResponse = result.getHttpResponse();
        // Only a connection-level timeout is treated as retryable; the check reads the connection
        // error, not the HTTP status.
        final boolean retriesAllowed = httpResponse.getConnectionError() == iM3HttpResponse.ConnectionError.TIMEOUT;
        final int runningChildrenCount = getRunningChildrenCount();

        // A timeout is ignored while any retry or this connection's own call is still running,
        // since that attempt may yet succeed.
        final boolean ownCallRunning = (requester != this && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING);
        if (retriesAllowed && (runningChildrenCount > 0 || ownCallRunning)) {
            return;
        }

        // A CONFLICT from this connection's own call is held back while a retry still runs, since
        // the retry may produce a usable answer.
        final boolean currentRequestInConflict = httpResponse.getStatusCode() == iM3HttpResponse.iM3HttpStatus.CONFLICT;


        if (currentRequestInConflict && requester == this && runningChildrenCount > 0) {
            return;
        }

        // True when a retry reported back while this parent has not finished yet; a CONFLICT or
        // PROCESSING reply from such a retry is dropped.
        final boolean completedSibling = (requester != this && mStatus == Status.RUNNING);
        if (currentRequestInConflict && completedSibling) {
            return;
        }

        // PROCESSING means the server has not finished, so it is held back while another attempt
        // is still able to report.
        final boolean notFinishedProcessing = httpResponse.getStatusCode() == iM3HttpResponse.iM3HttpStatus.PROCESSING;
        if (notFinishedProcessing && (runningChildrenCount > 0 || completedSibling)) {
            return;
        }

        // Past the filters this result wins; FINISHED is set before forwarding, so the parent's
        // running-child count no longer includes this retry.
        mStatus = Status.FINISHED;
        if (mParent != null) {
            mParent.onConnectionCompleted(this, result);
        }

        // The listener sees the winning reply: the converted body for OK or CREATED, otherwise a
        // PMError built from the raw reply.
        if (mListener != null) {
            final boolean isOk = (httpResponse.getStatusCode() == iM3HttpResponse.iM3HttpStatus.OK);
            final boolean isCreated = (httpResponse.getStatusCode() == iM3HttpResponse.iM3HttpStatus.CREATED);
            if(isCreated || isOk) {
                mListener.onCompleted(result.getResponse());
            } else {
                mListener.onFailed(new PMError(httpResponse));
            }
        }

        // Losing retries are cancelled so their later results cannot finish this connection again.
        for (PMConnection connection : mChildren) {
            if (connection.getStatus() == Status.RUNNING) {
                connection.cancel();
            }
        }

        // When a retry won, this connection's own call is still in flight and is cancelled; when
        // its own call won, the task has already finished.
        if (requester != this && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * Counts children in RUNNING state only; retries not yet started (PENDING) and finished ones
     * are excluded.
     */
    private int getRunningChildrenCount() {
        int count = 0;
        for (PMConnection connection : mChildren) {
            count = (connection.getStatus() == Status.RUNNING) ? (count + 1) : count;
        }
        return count;
    }
}
