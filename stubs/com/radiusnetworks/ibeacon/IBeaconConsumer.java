// Stand-in for Radius Networks' iBeacon library (not served by any registry): what binds to the beacon service.
package com.radiusnetworks.ibeacon;

public interface IBeaconConsumer {
    void onIBeaconServiceConnect();
}
