// Stand-in for the code-scanner library's ErrorCallback (no camera here).
package com.budiyev.android.codescanner;

import android.support.annotation.NonNull;

public interface ErrorCallback {
    void onError(@NonNull Exception error);
}
