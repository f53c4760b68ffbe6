// Stand-in for the zbar QR scanner screen (com.kang.zbar.CameraTestActivity), which no registry
// serves; the camera is a device and is not rebuilt. The text a run gives it as the system
// property "zbar.scan.text" is the scanned code: the screen returns it at once as the result
// (RESULT_OK, extra "Code"). Without the property nothing was scanned and the screen returns
// RESULT_CANCELED.
package com.kang.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraTestActivity extends Activity {

    /** The system property that holds the text a scan reads. */
    public static final String SCAN_TEXT_PROPERTY = "zbar.scan.text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty(SCAN_TEXT_PROPERTY);
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra("Code", code));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
