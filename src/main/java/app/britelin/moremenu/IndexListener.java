/*
 * Callback handed a new index as an int.
 */
package app.britelin.moremenu;

public interface IndexListener {
  void onIndexChanged(int newIndex);
}
