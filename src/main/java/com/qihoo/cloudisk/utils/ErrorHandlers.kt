/*
 * Holds one shared error callback that prints a throwable's stack trace.
 */
package com.qihoo.cloudisk.utils

class ErrorHandlers {
    companion object {
        private val defaultHandler: (Throwable) -> Unit = {
            it.printStackTrace()
        }

        fun getDefaultHandler() = defaultHandler
    }
}
