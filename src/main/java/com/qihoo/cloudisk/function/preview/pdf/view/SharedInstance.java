/*
 * Holds one eagerly created SharedInstance in the public INSTANCE constant.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

/**
 * @Doc 单例
 */
public class SharedInstance {
    public final static SharedInstance INSTANCE = new SharedInstance();
}
