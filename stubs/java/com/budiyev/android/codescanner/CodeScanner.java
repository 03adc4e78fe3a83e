// Stand-in for the code-scanner library's CodeScanner: no camera, the host hands it decoded texts.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CodeScanner {

    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    private static CodeScanner last;

    private final DecodeCallback decodeCallback;
    private boolean previewActive;

    private CodeScanner(Builder builder) {
        this.decodeCallback = builder.decodeCallback;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    /**
     * Host hook: the scanner created last, or null.
     */
    public static CodeScanner last() {
        return last;
    }

    /**
     * Host hook: hands the scanner a decoded text, as the camera would. While the preview runs,
     * the preview stops (one scan per preview) and the DecodeCallback gets the text as a QR code
     * Result. Returns false, passing nothing on, when the preview is not running.
     */
    public boolean decode(String text) {
        if (!previewActive) {
            return false;
        }
        previewActive = false;
        if (decodeCallback != null) {
            decodeCallback.onDecoded(new Result(text, text.getBytes(StandardCharsets.UTF_8), new ResultPoint[0], BarcodeFormat.QR_CODE));
        }
        return true;
    }

    /**
     * Camera settings and camera errors mean nothing without a camera: the builder takes them and
     * keeps only the decode callback.
     */
    public static final class Builder {
        private DecodeCallback decodeCallback;

        private Builder() {
        }

        @NonNull
        public Builder formats(@NonNull List<BarcodeFormat> formats) {
            return this;
        }

        @NonNull
        public Builder autoFocus(boolean autoFocus) {
            return this;
        }

        @NonNull
        public Builder autoFocusMode(@NonNull AutoFocusMode autoFocusMode) {
            return this;
        }

        @NonNull
        public Builder autoFocusInterval(long autoFocusInterval) {
            return this;
        }

        @NonNull
        public Builder flash(boolean flash) {
            return this;
        }

        @NonNull
        public Builder onDecoded(DecodeCallback callback) {
            this.decodeCallback = callback;
            return this;
        }

        @NonNull
        public Builder onError(ErrorCallback callback) {
            return this;
        }

        @NonNull
        public CodeScanner build(@NonNull Context context, @NonNull CodeScannerView view) {
            CodeScanner scanner = new CodeScanner(this);
            last = scanner;
            return scanner;
        }
    }
}
