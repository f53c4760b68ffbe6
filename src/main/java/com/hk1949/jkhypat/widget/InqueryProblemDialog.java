package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

/**
 * Dialog showing one note of a self-diagnosis (a warning or a tip): a coloured bar, the title and
 * the note's text (which may hold HTML markup), closed by its button.
 */
public class InqueryProblemDialog extends Dialog {

    private final View vColor;
    private final TextView tvTitle;
    private final TextView tvContent;

    public InqueryProblemDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_inquery_problem);
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vColor = findViewById(R.id.v_color);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    /** colorRes: the colour resource of the bar. */
    public void setViewColor(int colorRes) {
        vColor.setBackgroundResource(colorRes);
    }

    public void loadView(String content) {
        tvContent.setText(content == null ? "" : Html.fromHtml(content));
    }
}
