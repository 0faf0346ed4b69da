/*
 * Checked exception whose message reports a parcel's current size in bytes against the transaction
 * limit.
 */
package com.qihoo.cloudisk.exceptions;

public class ParcelTooLargeException extends Exception {
    public ParcelTooLargeException(long currentBinderTransactionSize, long binderTransactionLimit) {
        super("Parcel size exceed limit " + binderTransactionLimit + ", current"
                + currentBinderTransactionSize + " bytes");
    }
}
