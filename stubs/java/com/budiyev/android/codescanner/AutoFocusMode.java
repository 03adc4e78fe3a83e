// Stand-in for the code-scanner library's AutoFocusMode (no camera here).
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
