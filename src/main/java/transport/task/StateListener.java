/*
 * Receives the combined DualStats that TransferManager publishes through StateListenerHub.
 */
package transport.task;

public interface StateListener {
	public void onStart(DualStats stats);

	public void onStop(DualStats state);

	public void onUpdate(DualStats stats);
}
