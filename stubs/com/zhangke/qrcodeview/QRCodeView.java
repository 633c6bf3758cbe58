/*
 * Stands in for QRCodeView of the com.zhangke.qrcodeview library (not available here), a camera
 * preview that recognises QR codes. This machine has no camera: getCamera() is null and the
 * preview calls do nothing. A recognised code reaches the app through the listener set with
 * setOnQRCodeListener, as it would from the camera.
 */
package com.zhangke.qrcodeview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class QRCodeView extends FrameLayout {
    private OnQRCodeRecognitionListener listener;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The camera in use: none here. */
    @SuppressWarnings("deprecation")
    public Camera getCamera() {
        return null;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void setOnQRCodeListener(OnQRCodeRecognitionListener listener) {
        this.listener = listener;
    }

    public interface OnQRCodeRecognitionListener {
        void onQRCodeRecognition(Result result);
    }
}
