package app.shared.common.player;

import java.io.Serializable;

/**
 * One video for the player: where it plays from (a stream url or a local copy), its title, the id
 * its resume position is kept under (the cloud path) and, once known, its duration.
 */
public class VideoInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String localPath;
    public String title;
    public String videoId;
    public String ownerQid;
    public int duration;
}
