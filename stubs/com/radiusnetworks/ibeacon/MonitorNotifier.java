// Stand-in for Radius Networks' iBeacon library (not served by any registry): called when a monitored
// region is entered or left; state 1 is inside, 0 outside.
package com.radiusnetworks.ibeacon;

public interface MonitorNotifier {
    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
