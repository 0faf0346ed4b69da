/*
 * Shows the privacy agreement and returns the user's choice. The bundled privacy.pdf asset is
 * copied into the app's external files folder and loaded into a PDF viewer. Disagreeing sets
 * RESULT_CANCELED; agreeing records the agreement and sets RESULT_OK; both then finish the screen.
 */
package com.qihoo.cloudisk.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.preview.pdf.view.VerticalScrollPdfViewer;

import app.backup.SharedPrefs;
import app.common.util.PrivacyProtocolHelper;
import app.common.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrivacyProtocolActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protocol);
        VerticalScrollPdfViewer pdfViewer = findViewById(R.id.pdf_viewer);
        // If the copy fails, the error is only logged and the viewer stays empty, but both buttons
        // still work.
        try {
            InputStream is = getAssets().open("privacy.pdf");
            File outputDir = new File(getExternalFilesDir(null), "privacy.pdf");
            StreamUtils.copyStream(is, new FileOutputStream(outputDir));
            pdfViewer.loadPdf(outputDir.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            SharedPrefs.putBoolean(PrivacyProtocolHelper.agreedKey, true);
            // The helper's markAgreed runs only when the caller passed fromMain as true; the
            // shared flag is stored either way.
            if (getIntent().getBooleanExtra("fromMain", false)) {
                PrivacyProtocolHelper.markAgreed(getApplicationContext());
            }
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Left empty so the back key cannot close the screen; the user must pick a button.
     */
    @Override
    public void onBackPressed() {

    }

    static {
        // Runs once when the class is first initialized, before any instance and its PDF viewer
        // exist.
        System.loadLibrary("mupdf_java");
    }
}
