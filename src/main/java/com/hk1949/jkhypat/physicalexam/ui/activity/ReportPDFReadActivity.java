/*
 * Shows a PDF from a local file path passed in the launching intent's extras under "pdfPath", and
 * keeps the top title updated with the current page. onCreate wires the views and the back button,
 * checks that the file exists, then hands the file to the PDFView. The activity registers itself
 * as the viewer's page-change and load-complete listener, so page turns come back into
 * onPageChanged, which rewrites the title.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

import java.io.File;

public class ReportPDFReadActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private PDFView pdfView;
    private TextView title;
    private LinearLayout back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pdf_read);
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        title = (TextView) findViewById(R.id.tx_top_title);
        back = (LinearLayout) findViewById(R.id.iv_top_left_layout);
        title.setText("体检报告");
        Bundle b = getIntent().getExtras();
        String pdf_Path = b.getString("pdfPath");
        Log.e("WR pdfPath",pdf_Path);
        File file = new File(pdf_Path);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing file shows a toast and closes the screen before the viewer is touched, so
        // displayFromFile is only reached with an existing file.
        if (!file.exists()) {
            Toast.makeText(this,"文件不存在",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        displayFromFile(file);

    }

    private void displayFromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(0)
                .onPageChange(this)
                .onLoad(this)
                .enableSwipe(true)
                .enableAntialiasing(true)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.e("WR loadComplete","nbPages:" + nbPages);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.e("WR onPageChanged","page:" + page + " pageCount:" + pageCount);
        int nowPage = page+1;
        // The viewer starts at page 0 (set in displayFromFile), and adding 1 makes the title count
        // from 1, so page 0 of 5 reads (1/5).
        title.setText("体检报告(" + nowPage + "/" + pageCount + ")");
    }
}
