/*
 * Single-method callback through which a check step reports whether it passed.
 */
package action;

public interface BooleanCallback {
	void onResult(boolean result);
}
