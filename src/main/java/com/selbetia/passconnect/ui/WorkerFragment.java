/*
 * Keeps a PMConnection reference alive while the host activity is recreated. onCreate marks the
 * fragment as retained, so the same instance and its field survive the restart.
 */
package com.selbetia.passconnect.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.selbetia.passconnect.api.PMConnection;

/**
 * A fragment that survives orientation/activity restarts.
 * It holds a PMConnection.
 */
public class WorkerFragment extends Fragment {

    /**
     * Null until setConnection is called. It then stays set across activity restarts while the
     * fragment is retained.
     */
    private PMConnection connection;

    public static WorkerFragment newInstance() {
        return new WorkerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setConnection(PMConnection connection) {
        this.connection = connection;
    }

    public PMConnection getConnection() {
        return connection;
    }
}
