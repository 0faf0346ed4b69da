/*
 * Contract for a reader popup with progress, show, dismiss and an animation hook.
 */
package app.reader;

public interface Popup {


    void setProgress2(int progress);

    boolean isShowing();

    void dismiss2();

    void show();

    void setAnimation(ReaderView animation);
}
