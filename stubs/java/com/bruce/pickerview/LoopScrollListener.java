// Stand-in for the pickerview library's wheel listener: told which row the wheel settled on.
package com.bruce.pickerview;

public interface LoopScrollListener {
    void onItemSelect(int item);
}
