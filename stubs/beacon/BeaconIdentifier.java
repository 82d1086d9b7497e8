// Stand-in for the beacon library's identifier, which no registry here serves: one part of a beacon's
// identity (a UUID or a number), compared and printed by its text.
package beacon;

import java.util.UUID;

public final class BeaconIdentifier {
    private final String value;

    private BeaconIdentifier(String value) {
        this.value = value;
    }

    public static BeaconIdentifier fromUuid(UUID uuid) {
        return new BeaconIdentifier(uuid.toString());
    }

    public static BeaconIdentifier fromInt(int value) {
        return new BeaconIdentifier(String.valueOf(value));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BeaconIdentifier && value.equalsIgnoreCase(((BeaconIdentifier) other).value);
    }

    @Override
    public int hashCode() {
        return value.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
