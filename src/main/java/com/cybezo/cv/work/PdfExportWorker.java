package com.cybezo.cv.work;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.util.FileUtils2;
import com.cybezo.cv.util.Logger2;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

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

        try {
            document = new Document();
            //Create File
            FileUtils2.createFile(outputPath);
            writer = PdfWriter.getInstance(document, new FileOutputStream(outputPath));

            document.a();
            checkStopped();
            final Rectangle pageSize = PageSize.k;
            for (int position = 0; position < scanInfos.size(); position++) {
                ScanInfo scanInfo = scanInfos.get(position);
                String path = scanInfo.getProcessedPath();
                try {
                    // Wait for the image file to be ready
                    do {
                        checkStopped();
                    } while (!FileUtils2.exists(path));

                    logger.start(String.format("", position));
                    Image image = Image.getInstance(path);
                    logger.end(String.format("", position));

                    logger.start(String.format("", position));

                    image.a(1);
                    image.d(-scanInfo.getRotation().getValue());
                    image.d(pageSize.S(), pageSize.V());
                    image.a((pageSize.S() - image.m()) / 2, (pageSize.V() - image.n()) / 2);
                    document.c();
                    document.add(image);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (document != null) {
                document.b();
            }

            if (writer != null) {
                writer.b();
            }
        }
        checkStopped();
        if (callback != null) {
            callback.onComplete(outputPath);
        }
    }

    public interface Callback {
        void onComplete(String path);
    }
}
