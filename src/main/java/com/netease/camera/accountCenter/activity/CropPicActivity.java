/*
 * Lets the user frame a picture inside CropPicView and cuts the framed area out of a snapshot of
 * the window. After the crop view's first layout, the source image is decoded on a worker thread
 * at a size taken from the view's measurements, then handed to the view on the UI thread. Confirm
 * stores the cut-out in the static croppedBitmap and sets RESULT_OK. Both buttons then recycle the
 * source bitmap and finish.
 */
package com.netease.camera.accountCenter.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.netease.camera.R;
import com.netease.camera.accountCenter.view.CropPicView;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * cropping picture activity
 *
 */
public class CropPicActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Static so the caller can read the crop after this activity has finished; it is written only
     * on confirm.
     */
    public static Bitmap croppedBitmap;

    private CropPicView cropView;

    private Button confirmButton;
    private Button cancelButton;

    /**
     * bitmap of source picture
     */
    private Bitmap sourceBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_croppic);
        mToolbar.setVisibility(View.GONE);

        initViews();
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.croppic_confirm_button);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.croppic_cancel_button);
        cancelButton.setOnClickListener(this);

        cropView = (CropPicView) findViewById(R.id.croppic_cropview);
        // Loading waits for layout because loadSourceBitmap sizes the decode from the crop view's
        // measurements, which are zero before the first layout pass.
        cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the image loads only once even if layout
                // runs again.
                cropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                showLoadingDialog();
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // Decoding runs off the UI thread, and the result comes back through
                        // runOnUiThread.
                        sourceBitmap = loadSourceBitmap();
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                dismissLoadingDialog();

                                // A failed load shows a toast and closes the activity.
                                if (sourceBitmap == null) {
                                    ToastUtil.showToast(CropPicActivity.this, R.string.personalcenter_cropview_imageiserror);
                                    finish();
                                }

                                cropView.setImage(sourceBitmap);
                            };
                        });
                    };
                }).start();
            }
        });
    }

    private Bitmap loadSourceBitmap(){
        Bitmap bm = null;
        String filePath = getIntent().getStringExtra("IMAGE_PATH");
        switch(getIntent().getIntExtra("FROM", 0)){
        case 103:
            // Target width is the blank area's width and target height the whole view's height;
            // for example, blank left 40 and right 680 ask for width 640.
            bm = decodeRotatedBitmap(filePath, 
                    cropView.getBlankViewRight()-cropView.getBlankViewLeft(), 
                    cropView.getHeight());
            break;
        case 104:
            if (new File(filePath).isFile()) {
                bm = decodeRotatedBitmap(filePath,
                        cropView.getBlankViewRight()-cropView.getBlankViewLeft(),
                        cropView.getHeight());
            }else{
                ContentResolver cr = getContentResolver();
                try{
                    bm = MediaStore.Images.Media.getBitmap(cr, Uri.parse("content://media"+filePath));
                }catch(IOException e){
                    e.printStackTrace();
                }catch(Throwable t){
                }
            }
            break;
        }
        return bm;
    }
    
    /**
     * Decodes a subsampled bitmap near the requested size, then rotates it by the rotation degree
     * ImageUtil reads from the file.
     */
    private Bitmap decodeRotatedBitmap(String filePath, int reqWidth, int reqHeight){
        Bitmap btm = ImageUtil.decodeSampledBitmapFromFile(filePath, reqWidth, reqHeight);
        int rotaion = ImageUtil.getPictureRotateDegree(filePath);
        return ImageUtil.rotateImageView(rotaion, btm);
    }

    /**
     * Takes the crop from the decor view's drawing cache, so it is the on-screen image, not the
     * source bitmap.
     */
    private Bitmap captureCrop() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Rect statusBarRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
        // The top of the visible frame is the status bar height, and it is added to y because the
        // cache covers the whole decor view.
        int statusBarHeight = statusBarRect.top;

        // The border is left out on every side. With blank left 40, top 200, right 680, bottom
        // 840, border 2 and status bar 50, this gives x 42, y 252, width 636 and height 636.
        Bitmap rs = Bitmap.createBitmap(view.getDrawingCache(),
                cropView.getBlankViewLeft()+cropView.getBorderWidth(),
                statusBarHeight+cropView.getBlankViewTop()+cropView.getBorderWidth(),
                cropView.getBlankViewRight()-cropView.getBlankViewLeft()-cropView.getBorderWidth()*2,
                cropView.getBlankViewBottom()-cropView.getBlankViewTop()-cropView.getBorderWidth()*2);

        view.destroyDrawingCache();
        return rs;
    }

    @Override
    public void onClick(View v) {
        // Only confirm captures and sets a result; cancel closes without calling setResult.
        if (v == confirmButton) {
            croppedBitmap = captureCrop();
            setResult(RESULT_OK);
        }

        // Both buttons free the source bitmap before closing.
        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        System.gc();

        finish();
    }
}
