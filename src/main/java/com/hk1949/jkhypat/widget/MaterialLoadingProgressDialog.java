package com.hk1949.jkhypat.widget;

import android.content.Context;

import com.hk1949.jkhypat.R;

/**
 * Loading dialog with a horizontal bar, used while a file uploads; the message shows the progress.
 */
public class MaterialLoadingProgressDialog extends BaseLoadingProgressDialog {

    public MaterialLoadingProgressDialog(Context context) {
        this(context, R.style.loading_progressdialog);
    }

    public MaterialLoadingProgressDialog(Context context, int theme) {
        super(context, theme, R.layout.dialog_material_loading_progress);
    }
}
