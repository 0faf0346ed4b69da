/*
 * Callback reporting an item together with its new checked state.
 */
package app.recent.ui;

public interface OnItemCheckedListener<T> {
  void onCheckedChanged(T item, boolean flag);
}
