// Stand-in for Radius Networks' iBeacon library (not served by any registry): the device's beacon service.
// Binding calls the consumer back on the main thread; monitored regions are kept by unique id
// (getMonitoredRegions) and region events go to the notifier (getMonitoringNotifier). Nothing scans here.
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IBeaconManager {
    private static IBeaconManager instance;

    private final Set<IBeaconConsumer> consumers = new HashSet<>();
    private final Map<String, Region> monitoredRegions = new LinkedHashMap<>();
    private MonitorNotifier monitorNotifier;

    private IBeaconManager() {
    }

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new IBeaconManager();
        }
        return instance;
    }

    public synchronized void bind(final IBeaconConsumer consumer) {
        if (consumers.add(consumer)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    consumer.onIBeaconServiceConnect();
                }
            });
        }
    }

    public synchronized void unBind(IBeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public synchronized boolean isBound(IBeaconConsumer consumer) {
        return consumer != null && consumers.contains(consumer);
    }

    /** Background mode only slows scanning down, and nothing scans here. */
    public void setBackgroundMode(IBeaconConsumer consumer, boolean backgroundMode) {
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public MonitorNotifier getMonitoringNotifier() {
        return monitorNotifier;
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region.getUniqueId(), region);
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region.getUniqueId());
    }

    public synchronized Collection<Region> getMonitoredRegions() {
        return new ArrayList<>(monitoredRegions.values());
    }
}
