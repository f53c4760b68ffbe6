/*
 * Shows download progress as a bar and a percentage label in a dialog the user cannot dismiss. Its
 * cancel button only notifies the listener. Views are bound in onCreate, so progress set before
 * the dialog is first shown is dropped.
 */
package com.hk1949.jkhypat.version;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

/**
 * Progress of the new version's download, with a cancel button that the owner handles.
 */
public class DownloadApkDialog extends Dialog {

    private ProgressBar pbDownload;
    private TextView tvProgress;
    private OnEventListener mOnEventListener;

    public interface OnEventListener {
        void onCancel();
    }

    public DownloadApkDialog(Context context) {
        super(context, R.style.dialog_warn);
        // The back key cannot close the dialog; the cancel button is the only way out, and it only
        // notifies the listener, which must dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_apk);
        pbDownload = (ProgressBar) findViewById(R.id.pb_download);
        tvProgress = (TextView) findViewById(R.id.tv_download_progress);
        findViewById(R.id.btn_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog itself; with no listener set, the button
                // does nothing.
                if (mOnEventListener != null) {
                    mOnEventListener.onCancel();
                }
            }
        });
        // Every creation starts the bar and label at 0%.
        setProgress(0);
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * percent from 0 to 100.
     */
    public void setProgress(int percent) {
        // Before onCreate the views are null, so the call is ignored rather than queued.
        if (pbDownload != null) {
            pbDownload.setProgress(percent);
            tvProgress.setText(percent + "%");
        }
    }
}
