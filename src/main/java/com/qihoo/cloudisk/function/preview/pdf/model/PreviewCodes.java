/*
 * Classifies download status codes: the six listed values count as recoverable errors.
 */
package com.qihoo.cloudisk.function.preview.pdf.model;

public class PreviewCodes {

    public static boolean isRecoverableError(int errorCode) {
        return errorCode == -1 || errorCode == 4444 || errorCode == -2 || errorCode == 1000 || errorCode == 1010 || errorCode == 1020;
    }


}
