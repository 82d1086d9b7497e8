// Stand-in for the beacon library's region, which no registry here serves: the beacons with one UUID, major
// and minor. Two regions with the same three identifiers are equal, and the text leaves out the unique id,
// so a region made again later still matches one stored before.
package beacon;

import java.util.Objects;

public final class BeaconRegion {
    private final String uniqueId;
    private final BeaconIdentifier uuid;
    private final BeaconIdentifier major;
    private final BeaconIdentifier minor;

    public BeaconRegion(String uniqueId, BeaconIdentifier uuid, BeaconIdentifier major, BeaconIdentifier minor) {
        this.uniqueId = uniqueId;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public BeaconIdentifier getUuid() {
        return uuid;
    }

    public BeaconIdentifier getMajor() {
        return major;
    }

    public BeaconIdentifier getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BeaconRegion)) return false;
        BeaconRegion region = (BeaconRegion) other;
        return uuid.equals(region.uuid) && major.equals(region.major) && minor.equals(region.minor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, major, minor);
    }

    @Override
    public String toString() {
        return "id1: " + uuid + " id2: " + major + " id3: " + minor;
    }
}
