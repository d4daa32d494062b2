/*
 * Runnable that forwards run() to its owner task's onResume hook.
 */
package com.selbetia.toolkit.threading;

class OnResumeRunnable implements Runnable
{
    iM3AsyncTask owner;

    @Override
    public void run()
    {
        owner.onResume();
    }
}
