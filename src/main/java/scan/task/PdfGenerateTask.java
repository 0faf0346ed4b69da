package scan.task;

import app.scan.geometry.ScanGeometry;

import com.cybezo.cv.model.ScanInfo;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import d.e.util.FileUtils2;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the scanned pages into one PDF, one A4 page each: every picture is cut out along its
 * corners and straightened (with the enhance filter when the page has it on), turned by the page's
 * rotation and fitted, centred, onto the page. Calls back with the PDF's path when done.
 */
public class PdfGenerateTask extends StoppableTask {
    private final List<ScanInfo> scanInfos;
    private final String outputPath;
    private final PdfCallback callback;

    public interface PdfCallback {
        void onFinish(String path);
    }

    public PdfGenerateTask(List<ScanInfo> scanInfos, String outputPath, PdfCallback callback) {
        this.scanInfos = new ArrayList<>(scanInfos);
        this.outputPath = outputPath;
        this.callback = callback;
    }

    @Override
    public void doWork() {
        Document document = new Document(PageSize.A4);
        try {
            FileUtils2.createFile(outputPath);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputPath));
            document.open();
            Rectangle pageSize = PageSize.A4;
            for (ScanInfo scanInfo : scanInfos) {
                checkStopped();
                Mat source = Imgcodecs.imread(scanInfo.getPath(), Imgcodecs.IMREAD_COLOR);
                if (source.empty()) {
                    continue;
                }
                Mat page = ScanGeometry.transform(source, scanInfo, scanInfo.getRotation().getDegrees(), 0);
                MatOfByte jpeg = new MatOfByte();
                Imgcodecs.imencode(".jpg", page, jpeg);
                page.release();
                Image image = Image.getInstance(jpeg.toArray());
                jpeg.release();
                image.setAlignment(Image.MIDDLE);
                image.setRotationDegrees(-scanInfo.getRotation().getDegrees());
                image.scaleToFit(pageSize.getWidth(), pageSize.getHeight());
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                        (pageSize.getHeight() - image.getScaledHeight()) / 2);
                document.newPage();
                document.add(image);
            }
            document.close();
            writer.close();
        } catch (StoppedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            if (document.isOpen()) {
                document.close();
            }
        }
        checkStopped();
        if (callback != null) {
            callback.onFinish(outputPath);
        }
    }
}
