package backup.listener;

/**
 * Figures of the latest backup run as ListenerBroadcaster reports them: how many files it
 * handled (group) and how many bytes (size).
 */
public class BackupStats {
    public int group;
    public long size;

    public void setGroup(int group) {
        this.group = group;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void reset() {
        group = 0;
        size = 0;
    }
}
