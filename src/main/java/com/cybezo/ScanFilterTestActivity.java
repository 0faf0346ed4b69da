/*
 * Lets a user tune an image filter on screen. Four buttons step the block size or the constant
 * shown in two text views up or down by one. Each click runs ContourUtils.filter again on the
 * image file and shows the result. The text views are the only store of both values, so their
 * layout text must parse as integers. At start the unfiltered image is shown with orientation 90.
 */
package com.cybezo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.cv.util.BitmapUtils;
import com.cybezo.cv.view.imgdecoder.ImageSource;
import com.cybezo.cv.view.imgdecoder.SubsamplingScaleImageView;
import com.cybezo.opencv.ContourUtils;
import com.cybezo.opencv.NativeLoader;
import com.cybezo.res.R;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class ScanFilterTestActivity extends FragmentActivity {

    /**
     * Holds the block size as text. It is parsed again by each click handler and by applyFilter.
     */
    private TextView blockSizeText;
    private TextView constantText;
    private SubsamplingScaleImageView imageView;
    /**
     * The file is decoded again on every filter pass, so it must stay readable while the screen is
     * in use.
     */
    String imagePath = "/sdcard/IMG_1618558169814.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, before any click can lead filterImage to build a Mat.
        NativeLoader.loadLibrary();
        setContentView(R.layout.activity_sacn_filter_test);
        blockSizeText = (TextView) findViewById(R.id.tvBlockSize);
        constantText = (TextView) findViewById(R.id.tvConstant);
        Button decreaseBlockSize = (Button) findViewById(R.id.blockSizeDecrease);
        Button increaseBlockSize = (Button) findViewById(R.id.blockSizeIncrease);
        Button decreaseConstant = (Button) findViewById(R.id.constantDecrease);
        Button increaseConstant = (Button) findViewById(R.id.constantIncrease);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.image);
        // Each handler parses its text, writes it back changed by one, then calls applyFilter,
        // which parses it again. For example, 15 becomes 14 and the filter runs with 14. The value
        // is not clamped here, so it can reach zero or go negative.
        decreaseBlockSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int blockSize = Integer.parseInt(blockSizeText.getText().toString());
                blockSizeText.setText(String.valueOf(blockSize - 1));
                applyFilter();
            }
        });

        increaseBlockSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int blockSize = Integer.parseInt(blockSizeText.getText().toString());
                blockSizeText.setText(String.valueOf(blockSize + 1));
                applyFilter();
            }
        });
        decreaseConstant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int constant = Integer.parseInt(constantText.getText().toString());
                constantText.setText(String.valueOf(constant - 1));
                applyFilter();
            }
        });

        increaseConstant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int constant = Integer.parseInt(constantText.getText().toString());
                constantText.setText(String.valueOf(constant + 1));
                applyFilter();
            }
        });
        imageView.setOrientation(90);
        imageView.setImage(ImageSource.fromBitmap(BitmapFactory.decodeFile(imagePath)));
    }

    private void applyFilter() {
        // Reading from the text views keeps the filter in step with the numbers on screen.
        final int blockSize = Integer.parseInt(blockSizeText.getText().toString());
        final int constant = Integer.parseInt(constantText.getText().toString());
        // Runs on the main thread from the click handlers. Each call replaces the shown image with
        // a new bitmap.
        imageView.setImage(ImageSource.fromBitmap(filterImage(imagePath, blockSize, constant)));
    }

    Bitmap filterImage(String path, int blockSize, int constant) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 is used both to decode the file and to create the output bitmap.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        // Passes null as the second argument and forwards blockSize and constant unchanged.
        Mat filteredMat = ContourUtils.filter(mat, null, blockSize, constant);
        // Width comes from filteredMat.m() and height from filteredMat.l(), in the order
        // createBitmap takes them.
        Bitmap filterImage = Bitmap.createBitmap(filteredMat.m(), filteredMat.l(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(filteredMat, filterImage);
        // After the copy into filterImage, g() is called on both Mats and the decoded source goes
        // to BitmapUtils.recycle. Only filterImage is returned.
        filteredMat.g();
        mat.g();
        BitmapUtils.recycle(bitmap);
        return filterImage;
    }


}
