/*
 * Shows one stored ECG record. onCreate first decides which copy of the record to use. A local
 * database copy replaces the passed record when its sync flag is 0 or it needs no inflation.
 * Otherwise, if the passed record still needs inflation, EcgLocalInflater fetches it behind a
 * progress dialog, and on success the record is read back from the database. show runs once on
 * every path: after download success, after download failure, or directly. It fills the text
 * fields, draws the two-channel trace in pieces, and builds the R-R and variability scatter points
 * from the R-R intervals. onDestroy detaches the inflate listener so a late result cannot call
 * into a destroyed screen.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.graphics.PointF;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.jkhypat.device.electrocardio.business.process.EcgLocalInflater;
import com.hk1949.jkhypat.device.electrocardio.data.BitmapCache;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGConst;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGHeartRateView;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGHorizontalItemView;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGRRView;
import com.hk1949.jkhypat.factory.ToastFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One measurement (extra HistoryActivity.KEY_ECGDATA): its values, conditions, trace, heart-rate
 * variability and R-R scatter plots. A record without its pieces or raw bytes is taken from the
 * phone (EcgDBStorage), else fetched and downloaded by EcgLocalInflater.
 */
public class ECGDataDetailActivity extends BaseActivity {

    /** Samples per drawn piece of the trace (5 s). */
    private static final int PIECE = ECGConst.SAMPLE_RATE * 5;
    /**
     * Indexed by the record's measure mode; show prints an empty text for any index outside this
     * array.
     */
    private static final String[] MODES = {"模拟胸导联", "模拟肢体导联", "肢体导联", "简易肢体导联"};

    /**
     * Starts as the intent's record and may be replaced by the local copy or the copy read after
     * inflation.
     */
    private EcgMeasureRecord record;
    private EcgLocalInflater inflater;
    /**
     * One cache shared by every trace piece view that showTrace creates.
     */
    private final BitmapCache bitmapCache = new BitmapCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_data_detail);
        setTitle("心电详情");
        setLeftImageButtonListener(finishActivity);

        record = (EcgMeasureRecord) getIntent().getSerializableExtra(HistoryActivity.KEY_ECGDATA);
        // null when the phone has no record with this ecgId.
        EcgMeasureRecord local = EcgDBStorage.queryMeasureRecord(this, record.getEcgId());
        if (local != null && (local.getSync() == 0 || !EcgLocalInflater.needInflate(local))) {
            record = local;
        }
        // local == record holds only when the local copy was taken above. That copy is shown
        // directly, even if it would need inflating.
        if (local == record || !EcgLocalInflater.needInflate(record)) {
            show();
        } else {
            showProgressDialog("加载中...");
            inflater = new EcgLocalInflater(this, mUserManager.getToken(this), record);
            inflater.tryInflate(new EcgLocalInflater.InflateListener() {
                @Override
                public void onSuccess() {
                    hideProgressDialog();
                    // If no row is found after inflation, the record passed in is shown instead.
                    EcgMeasureRecord inflated = EcgDBStorage.queryMeasureRecord(getActivity(), record.getEcgId());
                    if (inflated != null) {
                        record = inflated;
                    }
                    show();
                }

                @Override
                public void onFail() {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "心电数据下载失败");
                    // The record is shown even after a failure; a record without raw bytes then
                    // simply draws no trace pieces.
                    show();
                }
            });
        }
    }

    private void show() {
        ((TextView) findViewById(R.id.tvMeasureTime)).setText("测量时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMeasureDatetime())));
        int mode = record.getMeasureMode();
        ((TextView) findViewById(R.id.tvMode)).setText("测量模式：" + (mode >= 0 && mode < MODES.length ? MODES[mode] : ""));
        ((TextView) findViewById(R.id.tvHeartRate)).setText("心率：" + record.getHeartRate() + " 次/分");
        ((TextView) findViewById(R.id.tvPr)).setText("PR间期：" + record.getPrInterval() + " ms");
        ((TextView) findViewById(R.id.tvQrs)).setText("QRS宽度：" + record.getQrsWidth() + " ms");
        ((TextView) findViewById(R.id.tvQt)).setText("QT间期：" + record.getQtInterval() + " ms");
        ((TextView) findViewById(R.id.tvSt)).setText("ST段：" + record.getStHeight() + " mV");
        // An empty situation text is shown as "未见异常".
        String situation = EcgDataProcessor.getSituation(record.getInfo());
        ((TextView) findViewById(R.id.tvSituation)).setText(situation.length() == 0 ? "未见异常" : situation);

        showTrace(record.getRawData());

        // The loops need at least two intervals for an R-R point and three for a variability
        // point. For example, rr [800, 820, 790] gives R-R points (800,820) and (820,790), and one
        // variability point (20,-30). With n intervals there are n-1 R-R points and n-2
        // variability points.
        List<Integer> rr = EcgDataProcessor.getRR(record);
        ArrayList<PointF> rrPoints = new ArrayList<>();
        ArrayList<PointF> hrvPoints = new ArrayList<>();
        for (int i = 0; i + 1 < rr.size(); i++) {
            rrPoints.add(new PointF(rr.get(i), rr.get(i + 1)));
            if (i + 2 < rr.size()) {
                hrvPoints.add(new PointF(rr.get(i + 1) - rr.get(i), rr.get(i + 2) - rr.get(i + 1)));
            }
        }
        // Both plots get the same duration text.
        String duration = String.valueOf(record.getMeasureDuration());
        ECGRRView rrView = (ECGRRView) findViewById(R.id.rrView);
        rrView.setPoints(rrPoints);
        rrView.setDuration(duration);
        // Each view is redrawn after its points change.
        rrView.invalidate();
        ECGHeartRateView hrvView = (ECGHeartRateView) findViewById(R.id.hrvView);
        hrvView.setPoints(hrvPoints);
        hrvView.setDuration(duration);
        hrvView.invalidate();
    }

    /**
     * The raw bytes hold two channels, 4 bytes a sample; the trace shows the second (the analysed
     * one) in pieces of PIECE samples, each joined to the last sample of the one before.
     */
    private void showTrace(byte[] raw) {
        LinearLayout llEcg = (LinearLayout) findViewById(R.id.llEcg);
        // Removes every child except the first, so calling showTrace again does not stack a second
        // copy of the trace.
        while (llEcg.getChildCount() > 1) {
            llEcg.removeViewAt(1);
        }
        // Any 1 to 3 trailing bytes that do not make a full sample are ignored. A null array gives
        // 0 samples and no pieces.
        int samples = raw == null ? 0 : raw.length / 4;
        short[] last = null;
        for (int start = 0, pos = 0; start < samples; start += PIECE, pos++) {
            // Only the final piece can be shorter. For example, 2.5 * PIECE samples give two full
            // pieces and one piece of half the length.
            int n = Math.min(PIECE, samples - start);
            short[][] datas = new short[2][n];
            byte[] piece = new byte[n * 4];
            // Each sample is 4 bytes, so piece k starts at byte start * 4 and holds n * 4 bytes.
            System.arraycopy(raw, start * 4, piece, 0, piece.length);
            short[] values = new short[n * 2];
            DataConvertUtil.bytesToShorts(piece, values);
            for (int i = 0; i < n; i++) {
                // The decoded shorts alternate between channels: even indexes are channel 0 and
                // odd indexes are channel 1.
                datas[0][i] = values[2 * i];
                datas[1][i] = values[2 * i + 1];
            }
            ECGHorizontalItemView itemView = new ECGHorizontalItemView(this);
            itemView.setDrawType(2);
            itemView.setCache(bitmapCache);
            itemView.setCurrentPos(pos);
            // null for the first piece; after that, the last sample of each channel from the piece
            // before.
            itemView.setLastValue(last);
            itemView.setDatas(datas);
            llEcg.addView(itemView);
            // n is at least 1, because the loop runs only while start < samples, so index n - 1 is
            // valid.
            last = new short[]{datas[0][n - 1], datas[1][n - 1]};
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only on the download path; clearing its listener stops onSuccess or onFail from
        // running after the screen is gone.
        if (inflater != null) {
            inflater.setInflateListener(null);
        }
    }
}
