// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer), which no registry serves.
// Told the shown page (from 0) and the page count whenever the shown page changes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
