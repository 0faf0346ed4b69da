/*
 * Guesses the character encoding of a stream with the Mozilla chardet nsDetector. It reads the
 * stream in 1 KB chunks and skips detection while everything seen so far is ASCII. Once a
 * non-ASCII byte appears, it feeds the detector until the detector reports it is done. The result
 * is a one-element array for pure ASCII or a single reported charset, and otherwise the detector's
 * list of probable charsets. The input stream is closed before returning.
 */
package app.text.io;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncodingDetector {

    public int state;
    public String charset;
    public boolean ascii = false;

    /**
     * Empty input hits end of stream on the first read and yields the single entry ASCII.
     */
    public String[] detect(InputStream in) throws IOException {
        state = 0;
        return detectEncoding(in);
    }

    public String[] detectEncoding(InputStream inputStream) throws IOException {
        state = 2;
        ascii = false;
        final nsDetector detector = new nsDetector(2);
        detector.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String charset) {
                // Charsets whose names start with windows-12 are ignored, so in that case the
                // result falls back to the probable list.
                if (!charset.startsWith("windows-12")) {
                    ascii = true;
                    EncodingDetector.this.charset = charset;
                }
            }
        });
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        byte[] buf = new byte[1024];
        boolean isAscii = true;
        int len;
        // while the data is plain ASCII keep checking, else feed the detector until it is done
        do {
            len = bis.read(buf, 0, buf.length);
            if (len == -1) {
                break;
            }
            if (isAscii) {
                isAscii = detector.isAscii(buf, len);
            }
        } while (isAscii || !detector.DoIt(buf, len, false));
        bis.close();
        inputStream.close();
        // DataEnd lets the detector finish and may still call Notify before the result is chosen.
        detector.DataEnd();
        String[] results;
        if (isAscii) {
            ascii = true;
            results = new String[1];
            results[0] = "ASCII";
        } else if (ascii) {
            results = new String[1];
            results[0] = charset;
        } else {
            results = detector.getProbableCharsets();//可能冲突的结果
        }
        return results;
    }

}
