/*
 * Empty marker type; TransferManager names it as AsyncProxy's type parameter and interface class.
 */
package transport.task;

public interface TransferTag {
}
