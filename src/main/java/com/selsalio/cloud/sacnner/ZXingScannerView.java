/*
 * Shows the camera preview in a SurfaceView child and decodes frames with zxing until one contains
 * a code. startCamera and surfaceCreated can happen in either order; each starts the preview only
 * if the other has already happened, which camera and surfaceReady track. On a hit, onPreviewFrame
 * removes the preview callback and posts the Result to the main looper. Scanning again therefore
 * needs stopCamera followed by startCamera, because startCamera returns early while a camera is
 * open.
 */
package com.selsalio.cloud.sacnner;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Barcode scanner view: shows the back camera's preview and decodes each preview frame (the
 * camera's default NV21 format) with zxing, QR codes and barcodes alike, until one frame holds a
 * code; that Result goes to the ResultHandler on the UI thread, once.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "ZXingScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView preview;
    /**
     * One reader is reused for every frame. decodeWithState keeps the hints from its first call,
     * and reset runs after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Delivers the result on the UI thread, whichever thread delivers the frames.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private ResultHandler resultHandler;
    /**
     * The preview size is read once when the camera opens, and every frame is assumed to be this
     * size.
     */
    private int previewWidth, previewHeight;
    private boolean surfaceReady;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens the back camera and starts its preview; frames then arrive at onPreviewFrame. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null if
            // there is none. A camera in use throws RuntimeException, which is logged and treated
            // the same as no camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "startCamera: " + e);
        }
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only the displayed preview is rotated. Frames still arrive in sensor orientation, which
        // is why decode also tries a rotated copy.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        // The callback is removed before release, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, and a later surfaceCreated restarts the preview on the new
        // surface.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** One preview frame of the open camera, previewWidth x previewHeight in NV21. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames are ignored until a result handler is set.
        if (camera == null || resultHandler == null) {
            return;
        }
        final Result result = decode(data, previewWidth, previewHeight);
        if (result == null) {
            return;
        }
        // Removing the callback makes this the only result delivered. The handler is copied so the
        // posted runnable uses the one set at this moment.
        camera.setPreviewCallback(null);
        final ResultHandler handler = resultHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        // The first width*height bytes of an NV21 frame are the Y plane, which
        // PlanarYUVLuminanceSource reads as luminance; the colour bytes after it are ignored.
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // a barcode held upright before a portrait screen lies across the frame's rows: try
            // the frame turned a quarter clockwise
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height-1-y of an image that is height
                    // pixels wide. Example: with width 4 and height 3, pixel (0,0) goes to index
                    // 0*3+3-1-0 = 2, the right end of the first row.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // The rotated image is height pixels wide and width pixels tall, so the two dimensions
            // are swapped here.
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Not found, checksum and format failures, all ReaderException, end as null, meaning
            // no code in this frame.
            return null;
        } finally {
            reader.reset();
        }
    }
}
