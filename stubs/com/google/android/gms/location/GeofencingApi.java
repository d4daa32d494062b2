// Stand-in for Google Play services' GeofencingApi (not served by any registry): the device's geofencing
// service. Geofences added are kept by request id in `geofences`, with the PendingIntent that an event for
// them goes to in `pendingIntent`; removing drops them again. Nothing is watched: an event is sent by
// filling that PendingIntent with the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {
    public final Map<String, Geofence> geofences = new LinkedHashMap<>();
    public PendingIntent pendingIntent;

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
        }
        this.pendingIntent = pendingIntent;
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        geofences.keySet().removeAll(requestIds);
        return new PendingResult<>(new Status(0, null));
    }
}
