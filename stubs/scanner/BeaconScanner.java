// Stand-in for the beacon scanner, which needs a Bluetooth radio that is not here: the beacons in range are
// set with setBeaconsInRange (by a test or the start, as the radio would report them), and each scanner
// tells its listener, on the main thread, of every monitored region that the device enters or leaves.
package scanner;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import beacon.BeaconRegion;
import monitor.BeaconMonitorListener;

public class BeaconScanner {
    private static final Set<BeaconRegion> IN_RANGE = new HashSet<>();
    private static final List<BeaconScanner> SCANNERS = new CopyOnWriteArrayList<>();

    private final BeaconMonitorListener listener;
    private List<BeaconRegion> monitored = new ArrayList<>();
    private final Set<BeaconRegion> inside = new HashSet<>();

    public BeaconScanner(BeaconMonitorListener listener) {
        this.listener = listener;
        SCANNERS.add(this);
    }

    /** Replaces the monitored regions; the ones in range are reported as entered. */
    public synchronized void startMonitoring(List<BeaconRegion> regions) {
        monitored = new ArrayList<>(regions);
        inside.retainAll(monitored);
        new Handler(Looper.getMainLooper()).post(this::report);
    }

    /** The beacons that the radio now hears; every scanner reports the changes. */
    public static void setBeaconsInRange(BeaconRegion... beacons) {
        synchronized (IN_RANGE) {
            IN_RANGE.clear();
            IN_RANGE.addAll(Arrays.asList(beacons));
        }
        for (BeaconScanner scanner : SCANNERS) {
            new Handler(Looper.getMainLooper()).post(scanner::report);
        }
    }

    private void report() {
        List<BeaconRegion> entered = new ArrayList<>(), exited = new ArrayList<>();
        synchronized (this) {
            for (BeaconRegion region : monitored) {
                boolean inRange;
                synchronized (IN_RANGE) {
                    inRange = IN_RANGE.contains(region);
                }
                if (inRange && inside.add(region)) entered.add(region);
                if (!inRange && inside.remove(region)) exited.add(region);
            }
        }
        for (BeaconRegion region : entered) {
            listener.onRegionEntered(region);
            listener.onRegionStateChanged(1, region);
        }
        for (BeaconRegion region : exited) {
            listener.onRegionExited(region);
            listener.onRegionStateChanged(0, region);
        }
    }
}
