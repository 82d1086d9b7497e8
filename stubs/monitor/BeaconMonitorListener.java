// Stand-in for the beacon library's monitor callback, which no registry here serves: told when the device
// enters or leaves a monitored region (state 1 inside, 0 outside).
package monitor;

import android.content.Context;

import beacon.BeaconRegion;

public interface BeaconMonitorListener {
    Context getContext();

    void onRegionEntered(BeaconRegion region);

    void onRegionExited(BeaconRegion region);

    void onRegionStateChanged(int state, BeaconRegion region);
}
