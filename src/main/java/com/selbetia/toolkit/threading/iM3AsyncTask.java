/*
 * Base for background tasks whose UI callbacks survive activity recreation by going through an
 * iM3TaskManagerFragment. An inner AsyncTask subclass does the work. Its doInBackground calls
 * doInBackground2 directly on the worker thread. The pre-execute, progress, post-execute and
 * cancel callbacks are wrapped in Runnables and handed to the task manager, which runs them at
 * once when an activity is attached or queues them until one is. On completion or cancellation,
 * the stored pre/post runnables are removed from the manager first.
 */
package com.selbetia.toolkit.threading;

import android.os.AsyncTask;

public abstract class iM3AsyncTask<Params, Progress, Result>
{
    protected class InternalAsyncTask extends AsyncTask<Params, Progress, Result>
    {
        iM3AsyncTask owner;

        @Override protected void onPreExecute()
        {
            owner.taskManager.executeOnUi(new Runnable()
            {
                @Override
                public void run()
                {
                    owner.onPreExecute2();
                }
            });
        }

        @Override protected Result doInBackground(final Params... params)
        {
            // The cast is unchecked because owner is a raw iM3AsyncTask, so doInBackground2
            // returns Object here.
            return (Result) owner.doInBackground2(params);
        }

        @Override protected void onProgressUpdate(final Progress... values)
        {
            owner.taskManager.executeOnUi(new Runnable()
            {
                @Override
                public void run()
                {
                    owner.onProgressUpdate2(values);
                }
            });
        }

        @Override protected void onPostExecute(final Result result)
        {
            // Remove pre/post runnables as they are no longer needed
            owner.taskManager.removeTasks(owner.preRunnable, owner.postRunnable);
            owner.taskManager.executeOnUi(new Runnable()
            {
                @Override
                public void run()
                {
                    owner.onPostExecute2(result);
                }
            });
        }

        @Override protected void onCancelled()
        {
            // Remove pre/post runnables as they are no longer needed
            owner.taskManager.removeTasks(owner.preRunnable, owner.postRunnable);
            owner.taskManager.executeOnUi(new Runnable()
            {
                @Override
                public void run()
                {
                    owner.onCancelled2();
                }
            });
        }
    }

    private Runnable preRunnable;
    private Runnable postRunnable;
    /**
     * Shared manager that decides whether each UI callback runs now or waits for the next
     * activity.
     */
    private iM3TaskManagerFragment taskManager;

    protected void onPreExecute2() {}

    protected abstract Result doInBackground2(Params... params);

    /**
     * Called by OnStartRunnable; empty by default.
     */
    protected void onStart() {}

    protected void onResume() {}

    protected void onProgressUpdate2(Progress... values) {}

    protected void onPostExecute2(Result result) {}

    protected void onCancelled2() {}

    public iM3AsyncTask(iM3TaskManagerFragment taskManager)
    {
        this.taskManager = taskManager;
    }
}
