// Stand-in for the MuPDF native renderer (not available): opens a PDF file, counts its pages from the file's own page objects (else 1) and gives blank pages of the MediaBox size.
package com.artifex.mupdf.fitz;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES_COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    /** US Letter in points, when the file names no MediaBox. */
    private static final Rect DEFAULT_BOUNDS = new Rect(0, 0, 612, 792);

    private final int pageCount;
    private final Rect pageBounds;
    private boolean destroyed;

    private Document(int pageCount, Rect pageBounds) {
        this.pageCount = pageCount;
        this.pageBounds = pageBounds;
    }

    /** Opens the PDF at path; a missing file or one that is no PDF throws, as a failed open does. */
    public static Document openDocument(String path) {
        byte[] data;
        try {
            data = readAll(new File(path));
        } catch (IOException e) {
            throw new RuntimeException("cannot open document: " + path, e);
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new RuntimeException("cannot recognize document: " + path);
        }
        int pages = 0;
        Matcher m = PAGE_OBJECT.matcher(text);
        while (m.find()) {
            pages++;
        }
        if (pages == 0) {
            // Page objects inside compressed object streams are not visible; the page tree's
            // count is used then.
            Matcher c = PAGES_COUNT.matcher(text);
            while (c.find()) {
                pages = Math.max(pages, Integer.parseInt(c.group(1)));
            }
        }
        Rect bounds = DEFAULT_BOUNDS;
        Matcher b = MEDIA_BOX.matcher(text);
        if (b.find()) {
            float x0 = Float.parseFloat(b.group(1));
            float y0 = Float.parseFloat(b.group(2));
            float x1 = Float.parseFloat(b.group(3));
            float y1 = Float.parseFloat(b.group(4));
            bounds = new Rect(0, 0, Math.abs(x1 - x0), Math.abs(y1 - y0));
        }
        return new Document(Math.max(pages, 1), bounds);
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        }
    }

    public boolean needsPassword() {
        return false;
    }

    public boolean authenticatePassword(String password) {
        return true;
    }

    public int countPages() {
        return pageCount;
    }

    public Page loadPage(int number) {
        if (destroyed) {
            throw new IllegalStateException("document destroyed");
        }
        if (number < 0 || number >= pageCount) {
            throw new IllegalArgumentException("page number out of range: " + number);
        }
        return new Page(pageBounds);
    }

    public void destroy() {
        destroyed = true;
    }
}
