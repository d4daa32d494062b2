/*
 * Runnable that forwards run() to its owner task's onStart hook.
 */
package com.selbetia.toolkit.threading;

class OnStartRunnable implements Runnable
{
    iM3AsyncTask owner;

    @Override
    public void run()
    {
        owner.onStart();
    }
}
