// Stand-in for the barcodescanner ZBar module's ZBarScannerView: a black view in place of the
// camera preview. decode() stands for the camera reading a code: while the camera is started, a
// code of one of the set formats goes to the result handler once; further codes are dropped until
// resumeCameraPreview gives a handler again.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.List;

public class ZBarScannerView extends View {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats = BarcodeFormat.ALL_FORMATS;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
    }

    public void decode(String contents, BarcodeFormat format) {
        ResultHandler handler = resultHandler;
        if (!cameraStarted || handler == null || !formats.contains(format)) return;
        resultHandler = null;
        handler.handleResult(new Result(contents, format));
    }
}
