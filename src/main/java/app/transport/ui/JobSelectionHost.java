/*
 * Lets list item code ask about edit mode and check or uncheck one task.
 */
package app.transport.ui;

import app.cloud.transfer.TaskInfo;

public interface JobSelectionHost {
    boolean isEditMode();

    boolean isJobChecked(TaskInfo job);

    void checkJob(TaskInfo job);

    void unckeckJob(TaskInfo job);
}
