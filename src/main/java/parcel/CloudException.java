/*
 * Checked exception reporting a parcel size above its limit, with both values.
 */
package parcel;

public class CloudException extends Exception {

    public CloudException(long currentSize, long exceedCloudSizeLimit) {
        super("Parcel size exceed limit " + exceedCloudSizeLimit + ", current" + currentSize + " bytes");
    }
}
