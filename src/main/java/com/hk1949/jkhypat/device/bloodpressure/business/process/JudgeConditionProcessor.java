/*
 * Sorts a systolic/diastolic pair (sbp/dbp) into one of four levels, LOW, NORMAL, HIGH or
 * SUPER_HIGH, with judgeCondition. The image and text setters map that level to a drawable or a
 * Chinese label. Because judgeCondition only returns these four constants, each switch covers
 * every result without a default case.
 */
package com.hk1949.jkhypat.device.bloodpressure.business.process;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

public class JudgeConditionProcessor {
    public static final int LOW = 0;
    public static final int NORMAL = 1;
    public static final int HIGH = 2;
    public static final int SUPER_HIGH = 3;

    /**
     * 根据血压判断病情,同时分别显示相应图标
     * @param bp
     * @param ivCondition
     */
    public static void setBPImageView(@NonNull BloodPressure bp, ImageView ivCondition) {
        setBPImageView(bp.getSbp(), bp.getDbp(), ivCondition);
    }

    public static void setBPTextView(@NonNull BloodPressure bp, TextView textView) {
        setBPText(bp.getSbp(), bp.getDbp(), textView);
    }

    public static void setBPImageView(int sbp, int dbp, ImageView ivCondition) {
        int type = judgeCondition(sbp, dbp);
        switch (type) {
            case LOW:
                //过低
                ivCondition.setImageResource(R.drawable.bp_low);
                break;

            case NORMAL:
                // 正常
                ivCondition.setImageResource(R.drawable.bp_normal);
                break;

            case HIGH:
                // 偏高
                ivCondition.setImageResource(R.drawable.bp_alittlehigh);
                break;

            case SUPER_HIGH:
                // 超高
                ivCondition.setImageResource(R.drawable.bp_high);
                break;
        }
    }

    public static void setBPText(int sbp, int dbp, TextView tvCondition) {
        int type = judgeCondition(sbp, dbp);
        switch (type) {
            case LOW:
                //过低
                tvCondition.setText("血压过低");
                break;

            case NORMAL:
                // 正常
                tvCondition.setText("血压正常");
                break;

            case HIGH:
                // 偏高
                tvCondition.setText("血压偏高");
                break;

            case SUPER_HIGH:
                // 超高
                tvCondition.setText("血压超高");
                break;
        }
    }

    /**
     * The LOW test comes first, so one low value wins. For example, 85/110 is LOW even though the
     * diastolic value is high. NORMAL needs sbp ≤ 140 and dbp ≤ 90, such as 120/80. HIGH covers
     * the rest up to 160/100, such as 150/85. Anything above 160 systolic or 100 diastolic is
     * SUPER_HIGH, such as 165/80.
     */
    public static int judgeCondition(int sbp, int dbp) {
        if (sbp < 90 || dbp < 60) {    //过低
            return LOW;
        } else if (sbp <= 160 && dbp <= 100) {   //正常或偏高
            if (sbp <= 140 && dbp <= 90) {
                return NORMAL;
            } else {
                return HIGH;
            }
        } else {    //超高
            return SUPER_HIGH;
        }
    }

    public static int judgeCondition(@NonNull BloodPressure bp) {
        return judgeCondition(bp.getSbp(), bp.getDbp());
    }
}
