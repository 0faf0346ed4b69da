/*
 * Hosts a PDF preview. onCreate reads the node and space type, places a PdfPreviewFragment over
 * the content area, and wires it to a PdfPreviewModelImpl through a PdfPreviewPresenterImpl. Any
 * failure, including a missing node or space type caught by the Preconditions checks, is printed
 * and the activity finishes. Back presses go to the fragment first. The MuPdfPage cache is cleared
 * on destroy and on low memory.
 */
package com.qihoo.cloudisk.function.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.preview.pdf.PdfPreviewFragment;
import app.preview.pdf.PdfPreviewPresenterImpl;
import app.pdf.render.MuPdfPage;
import app.pdf.preview.PdfPreviewModelImpl;
import app.preview.pdf.PdfPreviewModel;
import app.common.util.Preconditions;

public class PreviewPDFActivity extends BaseActivity {

    public PdfPreviewFragment pdfFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pdf);
        try {
            NodeModel node = (NodeModel) getIntent().getSerializableExtra("node_model");
            // Reads the extra.SPACE_TYPE key written by start below. A missing value yields
            // MIN_VALUE, which checkState rejects.
            int spaceType = getIntent().getIntExtra("extra.SPACE_TYPE", Integer.MIN_VALUE);

            Preconditions.checkNotNull(node, "node model must not be null");
            Preconditions.checkState(spaceType != Integer.MIN_VALUE, "space type must be set");

            pdfFragment = new PdfPreviewFragment();
            Bundle args = new Bundle();
            // The fragment receives the space type again through its arguments, under the same
            // key.
            args.putInt("extra.SPACE_TYPE", spaceType);
            pdfFragment.setArguments(args);

            PdfPreviewModel pdfFileDetail = new PdfPreviewModelImpl(this, node, spaceType);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, pdfFragment);
            fragmentTransaction.commit();

            // The presenter is built after the commit and is not kept in a field of this activity.
            new PdfPreviewPresenterImpl(pdfFragment, pdfFileDetail);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // pdfFragment stays null if onCreate threw before creating it. In that case default back
        // handling applies.
        if (pdfFragment == null) {
            super.onBackPressed();
            return;
        }
        // Only a back press the fragment does not consume closes the activity.
        boolean consumed = pdfFragment.consumeBackPress();
        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MuPdfPage.clearCache();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MuPdfPage.clearCache();
    }

    public static void start(Context context, NodeModel node, int spaceType) {
        Intent intent = new Intent(context, PreviewPDFActivity.class);
        intent.putExtra("node_model", node);
        intent.putExtra("extra.SPACE_TYPE", spaceType);
        context.startActivity(intent);
    }
}
