package com.qihoo.cloudisk.utils.log;

/**
 * Only two levels: FULL shows every message, NONE shows none.
 */
public enum LogLevel {
    /**
     * Display all log messages
     */
    FULL,
    /**
     * Display no log messages
     */
    NONE
}
