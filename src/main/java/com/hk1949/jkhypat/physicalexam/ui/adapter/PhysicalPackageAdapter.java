/*
 * Shows physical exam packages as list rows with a thumbnail, name, suitable crowd, hospital
 * details, and the original price struck through next to the promotional price. getView reuses
 * rows through a ViewHolder built in its constructor and passes the bind to initValue, which reads
 * mDatas inherited from BaseListAdapter. The thumbnail loads asynchronously: the ImageView is
 * tagged with the URL before the load starts, and the callback draws only while that tag is still
 * in place. A row recycled for another package mid-load therefore does not receive the earlier
 * package's picture.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhysicalPackageAdapter extends BaseListAdapter<PhysicalExamService> {

    public PhysicalPackageAdapter(Context context, List<PhysicalExamService> datas) {
        super(context, datas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row; the ListView attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_package, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        PhysicalExamService physicalExamService = mDatas.get(position);

        // Resetting to the default image first keeps a recycled row from showing the previous
        // package's thumbnail until the new load finishes.
        holder.pic.setImageResource(R.drawable.default_liebiao_fuwu);
        final ImageView imageview = holder.pic;
        final String picUrl = physicalExamService.getPackagePic();
        // This tag is what the load callback checks to tell whether the row still belongs to this
        // package.
        imageview.setTag(picUrl);

        // loadImage, rather than displayImage, hands back the bitmap so that it can be cropped
        // before display; the other callbacks are empty, so on failure or cancel the default image
        // stays.
        ImageLoader.loadImage(physicalExamService.getPackagePic(), ImageLoader.getCommon(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The == compares references, so it matches only while the tag still holds
                        // the String object this bind stored; a later bind for a different package
                        // replaces the tag, and this callback then draws nothing.
                        if (bitmap != null && imageview.getTag() == picUrl) {
                            // Passes a 50 dp by 50 dp size, converted to pixels, to
                            // PictureHelper.getHalfImageFromRight and displays the returned
                            // bitmap.
                            Bitmap bm = PictureHelper.getHalfImageFromRight(bitmap, (int) DensityUtil.fromDpToPx(50), (int) DensityUtil.fromDpToPx(50));
                            imageview.setImageBitmap(bm);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

        holder.target.setText("适宜人群：" + physicalExamService.getAppropriateCrowdLabel());
        holder.name.setText(physicalExamService.getPackageName());

        // Both branches set all three hospital views, so a recycled row never keeps the previous
        // package's hospital name or labels.
        if (physicalExamService.getHospitalBasicInfo() != null) {
            holder.hospital.setText(physicalExamService.getHospitalBasicInfo().getHospitalName());
            holder.hospitalLevel.setVisibility(View.VISIBLE);
            holder.hospitalType.setVisibility(View.VISIBLE);

            holder.hospitalLevel.setText(physicalExamService.getHospitalBasicInfo().getHospitalLevelLabel());
            holder.hospitalType.setText(physicalExamService.getHospitalBasicInfo().getHospitalTypeLabel());

        }else{
            holder.hospital.setText("");
            holder.hospitalLevel.setVisibility(View.GONE);
            holder.hospitalType.setVisibility(View.GONE);
        }

        // Formats the original price for the struck-through label.
        String sPriceSale = NumberUtil.formatValue(physicalExamService.getPriceOrigin());
        holder.originPrice.setText("¥" + sPriceSale);
        // setFlags replaces every paint flag, clearing anti-aliasing, so the next line turns
        // anti-aliasing back on.
        holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originPrice.getPaint().setAntiAlias(true);

        // Calls doubleValue on the promotional price, so that price must not be null.
        String sPricePromote = NumberUtil.formatValue(physicalExamService.getPricePromote().doubleValue());
        holder.actualPrice.setText("¥" + sPricePromote);
    }

    private class ViewHolder {
        ImageView pic;
        TextView name;
        TextView target;

        TextView hospitalLevel;
        TextView hospitalType;
        TextView hospital;
        TextView originPrice;
        TextView actualPrice;

        public ViewHolder(View rootView) {
            pic = (ImageView) rootView.findViewById(R.id.imageView);
            name = (TextView) rootView.findViewById(R.id.tvExamName);
            hospitalLevel = (TextView) rootView.findViewById(R.id.hospital_level);
            hospitalType = (TextView) rootView.findViewById(R.id.hospital_type);
            hospital = (TextView) rootView.findViewById(R.id.tvHosName);
            target = (TextView) rootView.findViewById(R.id.tvMemRange);
            originPrice = (TextView) rootView.findViewById(R.id.tvOrginPrice);
            actualPrice = (TextView) rootView.findViewById(R.id.tvActualPrice);
        }
    }
}
