package app.cloud.client.video;

import com.qihoo.cloudisk.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Player texts and files: play times and where screenshots go. */
public class PlayerUtils {

    /** Milliseconds as m:ss, or h:mm:ss from an hour on; 75000 gives "1:15". */
    public static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** A new file name for a screenshot in the app's pictures folder. */
    public static String getScreenshotPath() {
        File dir = new File(App.getInstance().getExternalFilesDir(null), "screenshots");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "video_" + stamp + ".png").getAbsolutePath();
    }
}
