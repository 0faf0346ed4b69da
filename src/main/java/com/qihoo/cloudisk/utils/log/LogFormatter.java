/*
 * Formats each record as a single line: the current time as month-day hour:minute:second, then the
 * process id, the id of the thread running format, and the record's message.
 */
package com.qihoo.cloudisk.utils.log;

import android.os.Process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

    @Override
    public String format(LogRecord rec) {
        StringBuilder sb = new StringBuilder();

        final int pid = Process.myPid();
        final long tid = Thread.currentThread().getId();
        // getMessage is the raw text, so {0}-style parameters are not filled in.
        sb.append(String.format(Locale.CHINA, "%s %d %d %s\n",
                df.format(new Date()), pid, tid, rec.getMessage()));

        return sb.toString();
    }
}
