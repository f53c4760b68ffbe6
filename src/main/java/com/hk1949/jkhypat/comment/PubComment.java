/*
 * Drives a rating-and-comment form that already sits in the given activity's layout. The star bar
 * updates a text label, and the submit button checks the input before it passes the text and score
 * to a Comment callback. The callback is set later through setComment; until then, a valid submit
 * does nothing.
 */
package com.hk1949.jkhypat.comment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.ToastFactory;

public class PubComment {
    Activity mActivity;
    RatingBar ratingBar;
    TextView tv_rating;
    EditText et_comment_content;
    Button btn_comment;
    Comment mComment;

    /**
     * The activity must already have its content view set, because the constructor looks up the
     * views right away.
     */
    public PubComment(Activity activity) {
        mActivity = activity;
        initViews();
    }

    private void initViews() {
        ratingBar = (RatingBar) mActivity.findViewById(R.id.doctor_ratingBar);
        tv_rating = (TextView) mActivity.findViewById(R.id.tv_rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is cut to a whole number before matching, so 3.5 shows the 3-point
                // label and anything below 1 shows the prompt to rate.
                switch ((int) rating) {
                    case 1:
                        tv_rating.setText("1分 很差");
                        break;
                    case 2:
                        tv_rating.setText("2分 差");
                        break;
                    case 3:
                        tv_rating.setText("3分 一般");
                        break;
                    case 4:
                        tv_rating.setText("4分 满意");
                        break;
                    case 5:
                        tv_rating.setText("5分 非常满意");
                        break;
                    default:
                        tv_rating.setText("请评价");
                        break;
                }
            }
        });
        // Starting at 0 keeps submit blocked until the user picks a rating.
        ratingBar.setRating(0);
        // 评价内容文本
        et_comment_content = (EditText)mActivity.findViewById(R.id.et_comment_content);
        btn_comment = (Button) mActivity.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(mActivity, "请评价订单", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_comment_content.getText().toString().trim())) {
                    ToastFactory.showToast(mActivity, "评价内容不能为空");
                } else {
                    if (mComment != null) {
                        // Only text that is blank after trimming is refused, but the untrimmed
                        // text is what goes to the callback, so leading and trailing spaces reach
                        // it.
                        mComment.comment(et_comment_content.getText().toString(), ratingBar.getRating());
                    }
                }
            }
        });
    }

    public void setComment(Comment comment) {
        this.mComment = comment;
    }

    public interface Comment {
        public void comment(String content, float score);
    }
}
