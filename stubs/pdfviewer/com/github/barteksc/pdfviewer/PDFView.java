// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer), which no registry
// serves. Shows one page of a PDF file at a time: Android's PdfRenderer opens and draws the pages;
// where it cannot (no native renderer, e.g. under Robolectric) the pages are counted from the
// file's page objects and each page shows as a blank sheet with its number. A horizontal swipe
// turns the page when swiping is enabled. The listeners hear the page count and each page change.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages come from Android's PdfRenderer and are shown one at a time, whereas the library's PDFView
 * renders through its own Pdfium binding and lays all pages out in one strip that is scrolled.
 */
public class PDFView extends View {

    private PdfRenderer mRenderer;
    private int mPageCount;
    private int mPage;
    private Bitmap mPageBitmap;
    private int mBitmapPage = -1;
    private boolean mSwipeEnabled = true;
    private OnPageChangeListener mPageChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A swipe here is only a fling that is more horizontal than vertical, and it turns
                // exactly one page; the library instead moves through its page strip as the finger
                // drags it.
                if (!mSwipeEnabled || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                jumpTo(mPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the given page (from 0) if the document has it, and reports the change. */
    private void jumpTo(int page) {
        if (page < 0 || page >= mPageCount || page == mPage) {
            return;
        }
        mPage = page;
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChanged(mPage, mPageCount);
        }
        invalidate();
    }

    private void open(File file) throws IOException {
        recycle();
        try {
            mRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            mPageCount = mRenderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            mRenderer = null;
            mPageCount = 0;
        }
        if (mPageCount <= 0) {
            mRenderer = null;
            mPageCount = countPages(file);
        }
    }

    /** The page count read from the file: its /Type /Page objects, else the largest /Count. */
    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        String text = new String(bytes, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF file: " + file);
        }
        int pages = 0;
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return pages;
    }

    private void recycle() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        mPageBitmap = null;
        mBitmapPage = -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0 || getWidth() == 0) {
            return;
        }
        if (mRenderer != null && mBitmapPage != mPage) {
            PdfRenderer.Page page = mRenderer.openPage(mPage);
            int width = getWidth();
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            mPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mPageBitmap.eraseColor(Color.WHITE);
            page.render(mPageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            mBitmapPage = mPage;
        }
        if (mPageBitmap != null) {
            int top = Math.max(0, (getHeight() - mPageBitmap.getHeight()) / 2);
            canvas.drawBitmap(mPageBitmap, null, new Rect(0, top, getWidth(), top + mPageBitmap.getHeight()), mPaint);
            return;
        }
        mPaint.setColor(Color.WHITE);
        float margin = getWidth() / 20f;
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDisplayMetrics().density * 16);
        canvas.drawText((mPage + 1) + " / " + mPageCount, getWidth() / 2f, getHeight() / 2f, mPaint);
    }

    /** The settings of one load, applied by load(). */
    public class Configurator {

        private final File mFile;
        private int mDefaultPage;
        private OnPageChangeListener mOnPageChange;
        private OnLoadCompleteListener mOnLoad;
        private boolean mSwipe = true;
        private boolean mAntialiasing = true;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mOnPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enabled) {
            mSwipe = enabled;
            return this;
        }

        public Configurator enableAntialiasing(boolean enabled) {
            mAntialiasing = enabled;
            return this;
        }

        /** Opens the file, reports the page count, then shows the default page. */
        public void load() {
            // The stub opens the file, calls the load listener and picks the first page
            // synchronously, before load() returns; the library decodes the document in a
            // background task and reports completion later.
            try {
                open(mFile);
            } catch (IOException e) {
                // An unreadable file or one that is no PDF opens with no pages.
                mPageCount = 0;
            }
            mSwipeEnabled = mSwipe;
            mPaint.setAntiAlias(mAntialiasing);
            mPaint.setFilterBitmap(mAntialiasing);
            mPageChangeListener = mOnPageChange;
            if (mOnLoad != null) {
                mOnLoad.loadComplete(mPageCount);
            }
            mPage = -1;
            jumpTo(Math.max(0, Math.min(mPageCount - 1, mDefaultPage)));
            invalidate();
        }
    }
}
