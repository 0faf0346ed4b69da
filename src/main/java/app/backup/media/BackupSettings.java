/*
 * Mutable holder for backup on/off, Wi-Fi-only and path-list settings.
 */
package app.backup.media;

import java.util.List;

public class BackupSettings
{
    public boolean enabled;
    public boolean wifiOnly;
    public List<String> paths;
}
