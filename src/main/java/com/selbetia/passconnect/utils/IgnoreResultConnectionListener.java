package com.selbetia.passconnect.utils;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;

/**
 * This is a ConnectionListener that only runs on completion, failure or cancellation. The result of the connection is ignored.
 */
public abstract class IgnoreResultConnectionListener<Model> implements PMConnectionListener<Model>
{
    /**
     * Called once for cancel, failure or completion alike; onStarted is deliberately a no-op and
     * all callbacks are final.
     */
    protected abstract void onFinished();
    
    @Override
    public final void onStarted(final PMConnection<Model> connection)
    {
    }
    
    @Override
    public final void onCanceled()
    {
        onFinished();
    }

    @Override
    public final void onFailed(final PMError error)
    {
        onFinished();
    }
    
    @Override
    public final void onCompleted(final Model result)
    {
    	onFinished();
    }
}
