/*
 * Declares the callback that reports diagnosis output and completion.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic;

public interface DiagnoseLogic{

    interface DiagnoseListener{
        void onOutput(String text);
        void onFinished();
    }
}
