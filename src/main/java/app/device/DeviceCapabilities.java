/*
 * Holds a fixed snapshot of five hardware capability flags plus one derived flag, with value
 * equality, hashing and a readable string form. The derived flag is computed once in the
 * constructor from the Bluetooth and USB host flags. Because of that, equals and hashCode compare
 * only the five supplied flags, and equal inputs always give equal derived values.
 */
package app.device;


public final class DeviceCapabilities {
    public final boolean hasWifi;
    public final boolean hasBluetooth;
    public final boolean hasUsbHost;
    public final boolean hasNfc;
    public final boolean hasCameraScanner;
    /**
     * True when either Bluetooth or USB host is present; it is not compared in equals or hashCode.
     */
    public final boolean hasBluetoothOrUsbHost;

    public DeviceCapabilities(boolean hasWifi, boolean hasBluetooth, boolean hasUsbHost, boolean hasNfc, boolean hasCameraScanner) {
        this.hasWifi = hasWifi;
        this.hasBluetooth = hasBluetooth;
        this.hasUsbHost = hasUsbHost;
        this.hasNfc = hasNfc;
        this.hasCameraScanner = hasCameraScanner;
        hasBluetoothOrUsbHost = hasBluetooth || hasUsbHost;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceCapabilities)) {
            return false;
        }
        DeviceCapabilities other = (DeviceCapabilities) o;
        if (hasWifi != other.hasWifi) {
            return false;
        }
        if (hasBluetooth != other.hasBluetooth) {
            return false;
        }
        if (hasUsbHost != other.hasUsbHost) {
            return false;
        }
        if (hasNfc != other.hasNfc) {
            return false;
        }
        return hasCameraScanner == other.hasCameraScanner;
    }

    @Override
    public final int hashCode() {
        // Chains the first four flags in declared order, each step adding a flag's hash and
        // multiplying by 31; hasCameraScanner is added last, outside the chain.
        int result = (((Boolean.hashCode(hasWifi) * 31 + Boolean.hashCode(hasBluetooth)) * 31 + Boolean.hashCode(hasUsbHost)) * 31 + Boolean.hashCode(hasNfc)) * 31;
        return Boolean.hashCode(hasCameraScanner) + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("DeviceCapabilities(hasWifi=")
                .append(hasWifi).append(", hasBluetooth=").append(hasBluetooth).append(", hasUsbHost=").append(hasUsbHost).append(", hasNfc=")
                .append(hasNfc).append(", hasCameraScanner=").append(hasCameraScanner).append(")").toString();
    }
}
