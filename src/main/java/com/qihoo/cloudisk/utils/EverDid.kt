/*
 * Passes a completion signal for named UI actions through two shared companion sets: addPending
 * marks an action, the next EverDid built for that action promotes it to completed, and
 * runIfCompleted on any instance for that action then runs its callback.
 */
package com.qihoo.cloudisk.utils

import android.os.Handler
import android.os.Looper

class EverDid(private val action: EverAction) {

    enum class EverAction {
        EditFile, MoveFileInPreview, DeleteFileInPreview, RenameFileInPreview, FileToSafeBoxInPreview, FileFromSafeBoxInPreview
    }

    private val handler = Handler(Looper.getMainLooper())

    fun getAction() = action

    /**
     * Only pending actions are promoted; for any other action both sets stay unchanged.
     */
    init {
        if (action in pendingActions) {
            pendingActions.remove(action)
            completedActions.add(action)
        }
    }

    fun runIfCompleted(callback: () -> Unit) {
        if (action in completedActions) {
            callback()
            // Until this delayed removal runs on the main thread, further runIfCompleted calls for
            // the same action fire their callbacks again.
            handler.postDelayed({
                completedActions.remove(action)
            }, 500L)
        }
    }

    companion object {
        private val pendingActions: MutableSet<EverAction> = mutableSetOf()
        private val completedActions: MutableSet<EverAction> = mutableSetOf()

        fun addPending(action: EverAction) {
            pendingActions.add(action)
        }
    }
}
