/*
 * Adds a 64 KB read buffer to RandomAccessFile and reads byte-based text lines from it. The
 * superclass file pointer is kept at the start of the buffered block, and bufferPos is the offset
 * inside it. getFilePointer, read and seek all work on that logical position, and readTextLine
 * builds lines on top of read and seek.
 */
package app.text.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LineReader extends RandomAccessFile {

    /**
     * The buffer is sized when the object is built; changing bufferSize later does not resize it.
     */
    public int bufferSize = 65536;
    public byte[] buffer = new byte[bufferSize];
    /**
     * Number of valid bytes in buffer, or -1 once a refill hit end of file. It starts at 0 so the
     * first read fills the buffer.
     */
    public int bufferLength = 0;
    public int bufferPos = 0;
    public StringBuilder lineBuilder = new StringBuilder("0");

    public LineReader(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    /**
     * Reads one line ending in LF, CR or CR LF, cut after 1024 chars.
     *
     * @return the line, or null at end of file
     * @throws IOException
     */
    public String readTextLine() throws IOException {
        // Each byte becomes one char, so non-ASCII bytes map to code points 0 to 255 rather than
        // being decoded. Example: for ab CR LF cd, the first call returns ab and leaves the
        // pointer after LF, the second returns cd at end of file, and the third returns null. An
        // empty line returns an empty string, not null.
        boolean finished = false;
        int currentByte = -1;
        lineBuilder.delete(0, lineBuilder.length());
        while (!finished) {
            currentByte = read();
            if (currentByte == -1 || currentByte == '\n') {
                finished = true;
            } else {
                if (currentByte == '\r') {
                    // in some encode rules, EOL == CR + LF whereas others CR.
                    long pos = getFilePointer();
                    int nextByte = read();
                    // A lone CR is a line end too: the byte after it is put back by seeking to the
                    // position just after the CR.
                    if (nextByte != '\n') seek(pos);
                    finished = true;
                } else {
                    if (lineBuilder.length() < 1024) {
                        lineBuilder.append((char) currentByte);
                    } else {
                        // At 1024 chars, the byte just read is pushed back so that it starts the
                        // next line.
                        seek(getFilePointer() - 1);
                        finished = true;
                    }
                }
            }
        }
        if (currentByte == -1 && lineBuilder.length() == 0) return null;
        return lineBuilder.toString();
    }

    /**
     * fill buffer of {@link LineReader}
     *
     * @return length of bytes buffered
     * @throws IOException
     */
    public final int fillBuffer() throws IOException {
        // Moves the superclass pointer to the logical position, reads the next block, then seeks
        // back so that pointer again marks the block start. Returns the count read, or -1 at end
        // of file.
        long oldPos = super.getFilePointer();
        long curPos = oldPos + bufferPos;
        super.seek(curPos);
        int length = super.read(buffer);
        super.seek(curPos);
        bufferPos = 0;
        return length;
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException
     */
    @Override
    public long getFilePointer() throws IOException {
        return super.getFilePointer() + bufferPos;
    }

    @Override
    public int read() throws IOException {
        // Refills once the block is used up. The mask keeps data bytes in 0 to 255 so they never
        // equal -1; for example, byte -28 becomes 228.
        if (bufferPos >= bufferLength) {
            bufferLength = fillBuffer();
            if (bufferLength == -1) return -1;
        }
        //strip out 24 useless bits
        return ((int) buffer[bufferPos++] & 0x000000FF);
    }

    @Override
    public void seek(long pos) throws IOException {
        // A target strictly inside the current block only moves bufferPos; any other target,
        // including the block start itself, reseeks the file and refills. Example: for a block
        // starting at 1000 and holding 500 bytes, seek(1200) sets bufferPos to 200, while
        // seek(1000) or seek(1500) refills.
        if (bufferLength == -1 || !(pos < bufferLength + super.getFilePointer() && pos > super.getFilePointer())) {
            bufferPos = 0;
            super.seek(pos);
            bufferLength = fillBuffer();
        } else {
            Long newPos = pos - super.getFilePointer();
            if (newPos >= 2147483647)
                throw new IOException("something wrong w/ seek");
            bufferPos = newPos.intValue();
        }
    }
}
