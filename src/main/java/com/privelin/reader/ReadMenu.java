/*
 * Contract for the reader menu: visibility, show/hide, position, callback listener.
 */
package com.privelin.reader;

public interface ReadMenu {

    boolean isShowing();


    void setListener(ReaderCallback iChapterController);

    void hide2();

    void show();

    void setPosition(int i);

}
