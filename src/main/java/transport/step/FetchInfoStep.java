/*
 * Looks the job up in the repository and, when it is found, refreshes the job's block list and
 * posts message 2000. A missing job makes execute return false, which TransferStep.run turns into
 * onError and message 2100.
 */
package transport.step;

import app.cloud.transfer.TransferContext;
import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;

import java.util.List;

public class FetchInfoStep extends TransferStep {

    public FetchInfoStep(DownloadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() {

        DownloadJobInfo task_ = manager.getRepository().findTask(task);

        if (task_ != null) {

            // Only jobs with a positive fileSize reload blocks; the whole list is replaced under
            // the lock on task.blocks, so readers holding that lock never see it half-filled.
            if (task.fileSize > 0) {
                List<DownloadBlock> blocks = manager.getRepository().listBlocks(task);
                synchronized (task.blocks) {
                    task.blocks.clear();
                    task.blocks.addAll(blocks);
                }
            }

            postMessage(2000, task);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onError(Throwable error) {
        postMessage(2100, task, error);
    }
}
