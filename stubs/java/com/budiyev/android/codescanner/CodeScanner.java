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
    private final ErrorCallback errorCallback;
    private boolean previewActive;

    private CodeScanner(Builder builder) {
        this.decodeCallback = builder.decodeCallback;
        this.errorCallback = builder.errorCallback;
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
     * Host hook: whether the preview runs (started and not yet stopped by a scan or a release).
     */
    public boolean isPreviewActive() {
        return previewActive;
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
     * Host hook: reports a camera failure to the ErrorCallback.
     */
    public void error(Exception error) {
        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }

    public static final class Builder {
        private List<BarcodeFormat> formats = ALL_FORMATS;
        private boolean autoFocus = true;
        private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
        private long autoFocusInterval = 2000L;
        private boolean flash;
        private DecodeCallback decodeCallback;
        private ErrorCallback errorCallback;

        private Builder() {
        }

        @NonNull
        public Builder formats(@NonNull List<BarcodeFormat> formats) {
            this.formats = formats;
            return this;
        }

        @NonNull
        public Builder autoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        @NonNull
        public Builder autoFocusMode(@NonNull AutoFocusMode autoFocusMode) {
            this.autoFocusMode = autoFocusMode;
            return this;
        }

        @NonNull
        public Builder autoFocusInterval(long autoFocusInterval) {
            this.autoFocusInterval = autoFocusInterval;
            return this;
        }

        @NonNull
        public Builder flash(boolean flash) {
            this.flash = flash;
            return this;
        }

        @NonNull
        public Builder onDecoded(DecodeCallback callback) {
            this.decodeCallback = callback;
            return this;
        }

        @NonNull
        public Builder onError(ErrorCallback callback) {
            this.errorCallback = callback;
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
