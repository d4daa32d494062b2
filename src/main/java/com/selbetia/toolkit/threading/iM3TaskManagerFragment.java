/*
 * Retained headless fragment that runs Runnables on its activity's UI thread and holds them back
 * while no activity is attached. One lock guards the ready flag and the pending queue. executeOnUi
 * posts a task at once when ready, or appends it to queuedTasks otherwise. onActivityCreated sets
 * the flag, replays every activityTasks entry and drains the queue, while onDetach runs
 * detachTasks and clears the flag.
 */
package com.selbetia.toolkit.threading;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

public class iM3TaskManagerFragment extends Fragment
{
    public static final String CLASS_NAME = iM3TaskManagerFragment.class.getName();
    private final Object lock = new Object();

    private Boolean activityReady = false;

    protected List<Runnable> queuedTasks = new LinkedList<>();
    protected List<Runnable> activityTasks = new LinkedList<>();
    protected List<Runnable> detachTasks = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the task lists and the pending queue across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        synchronized (lock)
        {
            for (Runnable task : detachTasks)
            {
                runOnUi(task);
            }
            activityReady = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        synchronized (lock)
        {
            activityReady = true;
            for (Runnable task : activityTasks)
            {
                runOnUi(task);
            }
            // activityTasks stay registered and rerun on every activity creation, while queued
            // tasks run once, oldest first, and are removed.
            int count = queuedTasks.size();
            while (count-- > 0)
            {
                runOnUi(queuedTasks.remove(0));
            }
        }
    }

    public boolean isActivityReady()
    {
        synchronized (lock)
        {
            return activityReady;
        }
    }

    protected void queueTask(Runnable task)
    {
        synchronized (lock)
        {
            queuedTasks.add(task);
        }
    }

    public void removeTasks(Runnable activityTask, Runnable detachTask)
    {
        activityTasks.remove(activityTask);
        detachTasks.remove(detachTask);
    }

    // Runs the task now if the activity is ready, otherwise queues it until onActivityCreated
    public void executeOnUi(Runnable task)
    {
        synchronized (lock)
        {
            if (activityReady)
            {
                runOnUi(task);
            }
            else
            {
                // Held until the next onActivityCreated drains it.
                queuedTasks.add(task);
            }
        }
    }

    protected void runOnUi(Runnable task)
    {
        getActivity().runOnUiThread(task);
    }
}
