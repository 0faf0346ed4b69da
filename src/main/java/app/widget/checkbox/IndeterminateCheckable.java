/*
 * Marker adding no methods to Checkable; TintHelper.tintIcon accepts only views that implement it.
 */
package app.widget.checkbox;

import android.widget.Checkable;

public interface IndeterminateCheckable extends Checkable {
}
