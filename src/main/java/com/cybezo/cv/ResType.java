/*
 * Keys for the strings the scan screens show; ScanManager.getResId maps each key to a provider id
 * or a bundled string.
 */
package com.cybezo.cv;

/**
 * 资源标识符，如果没有为ResProvider提供ID则返回默认值
 */
public enum ResType {
    string_cancel,
    string_identifying,
    string_scanning,
    string_max_page_tip,
    string_crop,
    string_optimize,
    string_restore,
    string_rotate,
    string_delete,
    string_complete,
    string_edit_over,
    string_generating,
    string_pdf_name,
    string_auto_scan,
    //当前为自动扫描模式
    string_mode_auto,
    //当前为手动扫描模式
    string_mode_manual,
}
