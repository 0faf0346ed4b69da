/*
 * Builds one PDF at outputPath with one page per ScanInfo, in list order. For each entry it waits
 * until the processed image passes FileUtils2.isWritableFile, then loads it. Each image is rotated
 * by the negative of the scan's rotation, scaled to fit an A4 page and centred. The document and
 * writer are closed on every exit. The callback then gets outputPath, or null if any step failed,
 * unless the worker was stopped.
 */
package com.cybezo.cv.work;

import com.cybezo.cv.model.ScanInfo;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import d.e.util.FileUtils2;
import d.e.util.Logger2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PdfExportWorker extends Worker {
    private Logger2 logger = new Logger2(PdfExportWorker.class.getSimpleName());
    private List<ScanInfo> scanInfos;
    private String outputPath;
    private Callback callback;

    public PdfExportWorker(List<ScanInfo> scanInfos, String outputPath, Callback callback) {
        this.outputPath = outputPath;
        this.scanInfos = scanInfos;
        this.callback = callback;
    }

    @Override
    public void doWork() {
        Document document = null;
        PdfWriter writer = null;
        String pdfPath = outputPath;

        try {
            document = new Document();
            //Create File
            FileUtils2.createFile(outputPath);
            // The writer is attached before document.open so that everything added afterwards is
            // streamed into the file.
            writer = PdfWriter.getInstance(document, new FileOutputStream(outputPath));

            document.open();
            checkStopped();
            final Rectangle pageSize = PageSize.A4;
            for (int position = 0; position < scanInfos.size(); position++) {
                ScanInfo scanInfo = scanInfos.get(position);
                String path = scanInfo.getProcessedPath();
                try {
                    // Wait for the image file to be ready
                    do {
                        checkStopped();
                    } while (!FileUtils2.isWritableFile(path));

                    logger.startTimer(String.format("", position));
                    Image image = Image.getInstance(path);
                    logger.printCost(String.format("", position));

                    logger.startTimer(String.format("", position));

                    image.setAlignment(Image.MIDDLE);
                    image.setRotationDegrees(-scanInfo.getRotation().getValue());
                    image.scaleToFit(pageSize.getWidth(), pageSize.getHeight());
                    // For an unrotated 1000 x 2000 image on A4 (595 x 842 points), scaleToFit
                    // gives about 421 x 842. That places it at x = (595 - 421) / 2 = 87 and y = 0.
                    image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2, (pageSize.getHeight() - image.getScaledHeight()) / 2);
                    document.newPage();
                    document.add(image);

                } catch (IOException e) {
                    e.printStackTrace();
                    pdfPath = null;
                }
            }

        } catch (DocumentException e) {
            e.printStackTrace();
            pdfPath = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            pdfPath = null;
        } finally {
            // A document that got no page cannot be closed as a PDF: both closes throw then.
            try {
                if (document != null) {
                    document.close();
                }

                if (writer != null) {
                    writer.close();
                }
            } catch (ExceptionConverter e) {
                e.printStackTrace();
                pdfPath = null;
            }
        }
        // A stop inside the loop leaves through the finally block without reaching here. A stop
        // requested after the loop still suppresses the callback.
        checkStopped();
        if (callback != null) {
            callback.onComplete(pdfPath);
        }
    }

    public interface Callback {
        /**
         * path is null when the PDF could not be made.
         */
        void onComplete(String path);
    }
}
