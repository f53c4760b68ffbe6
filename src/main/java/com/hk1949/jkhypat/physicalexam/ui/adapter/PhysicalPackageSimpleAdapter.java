/*
 * Feeds a ListView with exam packages grouped by type, mixing type header rows and package rows in
 * one list. The constructor and notifyDataSetChanged hand the raw package list to
 * PhysicalExamProcessor, which returns a grouped list and the positions in it that are headers.
 * getItemViewType checks a position against those header positions, and getView builds either a
 * header row showing the type label or a package row with picture, name, suitable group and two
 * prices. Both row kinds read their item from the grouped list at the same position, so the two
 * derived lists are always rebuilt together. Clicks on package rows go out through
 * OnPackagesListener.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhysicalPackageSimpleAdapter extends BaseAdapter{
	
	/**
	 * 体检套餐类型标签下标位置视图类型
	 */
	private final static int VIEW_TYPE_PACKAGES_TYPE = 1;
	/**
	 * 体检套餐视图类型
	 */
	private final static int VIEW_TYPE_PACKAGES = 0;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 无形式分类套餐集合
	 */
	private List<PhysicalExamService> unclassifyPackages;
	/**
	 * 有形式分类套餐集合
	 */
	private List<PhysicalExamService> classifyPackages;
	/**
	 * class标签下标数据集
	 * 标签下表位置的视图类型是VIEW_TYPE_PACKAGES_TYPE
	 */
	private List<Integer> typeLabelIndices;
	/**
	 * 套餐项事件监听
	 */
	private OnPackagesListener onPackagesListener;

	/**
	 * Keeps the caller's list reference itself, so later edits to that list are picked up when
	 * notifyDataSetChanged regroups it. With a null list, neither derived list is built and
	 * getCount reports zero rows.
	 */
	public PhysicalPackageSimpleAdapter(Context context, List<PhysicalExamService> packages){
		this.context = context;
		unclassifyPackages = packages;
		
		if(unclassifyPackages != null){
			//将无形式分类的套餐按类型标签排序
			classifyPackages = PhysicalExamProcessor.getClassifyPackages(packages);
			//获取按类型标签分类后的class标签位置的数据集
			typeLabelIndices = PhysicalExamProcessor.getClassifyPhysicalPackagesLabelIndex(unclassifyPackages);
		}
		
	}
	
	@Override
	public int getCount() {
		// Header positions are positions in this same grouped list, since header rows also read
		// their label from it, so the count covers headers and packages alike.
		return classifyPackages == null ? 0 : classifyPackages.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns entries from the grouped list, header positions included.
		return classifyPackages.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	
	/**
	 * Regroups from the held raw list before the base class tells the list view to redraw, so the
	 * new count and header positions are in place when rows are requested.
	 */
	@Override
	public void notifyDataSetChanged() {
		//重新分类
		if(unclassifyPackages != null){
			// The previous grouped list object is emptied before the new one replaces it, so a
			// list obtained earlier from getClassifyPackages is left empty rather than stale.
			classifyPackages.clear();
			classifyPackages = PhysicalExamProcessor.getClassifyPackages(unclassifyPackages);
			typeLabelIndices.clear();
			typeLabelIndices = PhysicalExamProcessor.getClassifyPhysicalPackagesLabelIndex(unclassifyPackages);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header positions get the label layout; every other position gets a package row.
		return VIEW_TYPE_PACKAGES_TYPE == getItemViewType(position)?
				getPackagesTypeView(position, convertView, parent):getPackagesView(position, convertView, parent);
	}
	
	/**
	 * 返回套餐项视图
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPackagesView(final int position, View convertView, ViewGroup parent){
		PackageViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_physical_package_simple, parent, false);
			holder = new PackageViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (PackageViewHolder) convertView.getTag();
		}
		
		initPackagesValue(holder, position);
		
		// Values are bound before the click listener is attached, and both use the current
		// position, so a recycled row never reports the item it showed before.
		initPackagesEvent(holder, position);
		
		return convertView;

	}
	
	/**
	 * Replaces the root view's click listener on each bind; the listener looks the package up from
	 * the grouped list by the captured position when the click happens, so it reports whatever
	 * sits at that position at that time.
	 */
	private void initPackagesEvent(PackageViewHolder holder, final int position){
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onPackagesListener != null){
					onPackagesListener.onPackagesClick(classifyPackages.get(position));
				}
			}
		});
	}
	
	/**
	 * 获取套餐类型标签视图
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPackagesTypeView(int position, View convertView, ViewGroup parent){
		TypeViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_physical_package_type_simple, parent, false);
			holder = new TypeViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (TypeViewHolder) convertView.getTag();
		}
		
		initTypesValue(holder, position);
		
		return convertView;
	}
	

	@Override
	public int getViewTypeCount() {
		// Must stay 2, with the type values 0 and 1 below it, because ListView keeps a recycling
		// pool per type index and expects each type to lie in the range zero to count minus one.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Runs a linear contains on the header index list for every row; for example, with header
		// indices [0, 3], position 3 is a header while positions 1, 2 and 4 are package rows.
		return typeLabelIndices.contains(position)?VIEW_TYPE_PACKAGES_TYPE: VIEW_TYPE_PACKAGES;
	}
	
	private class TypeViewHolder{
		TextView typeName;
		
		public TypeViewHolder(View rootView) {
			typeName = (TextView) rootView.findViewById(R.id.type_name);
		}
	}
	
	private class PackageViewHolder{
		View rootView;
		ImageView pic;
		TextView name;
		TextView target;
		TextView originPrice;
		TextView actualPrice;
		
		public PackageViewHolder(View rootView) {
			this.rootView = rootView;
			pic = (ImageView) rootView.findViewById(R.id.imageView);
			name = (TextView) rootView.findViewById(R.id.tvExamName);
			target = (TextView) rootView.findViewById(R.id.tvMemRange);
			originPrice = (TextView) rootView.findViewById(R.id.tvOrginPrice);
			actualPrice = (TextView) rootView.findViewById(R.id.tvActualPrice);
		}
	}
	
	private void initTypesValue(TypeViewHolder holder, int position){
		// At a header position, the grouped list's entry supplies the type label that is shown.
		PhysicalExamService type = classifyPackages.get(position);
		holder.typeName.setText(type.getPhysicalTypeLabel());
	}
	
	private void initPackagesValue(PackageViewHolder holder, int position){
		final PhysicalExamService physicalExamService = classifyPackages.get(position);
		// Resets to the placeholder first so a recycled row does not keep showing the previous
		// package's picture while the new one loads.
		holder.pic.setImageResource(R.drawable.default_liebiao_fuwu);
		final ImageView imageview = holder.pic;
		// Tags the image view with this package; the load callback compares that tag by identity,
		// so a load that finishes after the view was reused for another row is dropped.
		imageview.setTag(physicalExamService);
		ImageLoader.loadImage(physicalExamService.getPackagePic(), ImageLoader.getCommon(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage != null && imageview.getTag() == physicalExamService){
					// The loader is given no view, so the result is set by hand only here, after
					// passing the bitmap to PictureHelper.getHalfImageFromRight with width and
					// height both 50dp converted to pixels.
					final Bitmap bm = PictureHelper.getHalfImageFromRight(loadedImage, (int)DensityUtil.fromDpToPx(50), (int)DensityUtil.fromDpToPx(50));
					imageview.setImageBitmap(bm);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		holder.target.setText("适宜人群：" + physicalExamService.getAppropriateCrowdLabel());
		holder.name.setText(physicalExamService.getPackageName());
		// Both prices are shown as the yuan sign followed by NumberUtil's formatting of the value.
		String sPriceSale = NumberUtil.formatValue(physicalExamService.getPriceOrigin());
		holder.originPrice.setText("\u00a5"+sPriceSale);
		// setFlags replaces every paint flag with strike-through alone, which drops anti-aliasing,
		// so the next line turns it back on.
		holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.originPrice.getPaint().setAntiAlias(true);
		String sPricePromote = NumberUtil.formatValue(physicalExamService.getPricePromote().doubleValue());
		holder.actualPrice.setText("\u00a5"+sPricePromote);
	}
	
	/**
	 * 套餐项事件监听接口
	 *
	 */
	public interface OnPackagesListener{
		/**
		 * 套餐项点击事件
		 * @param service
		 */
		public void onPackagesClick(PhysicalExamService service);
	}
	
	/**
	 * Only one listener is kept; setting another replaces it, and with null, package row clicks do
	 * nothing.
	 */
	public void setOnPackagesListener(OnPackagesListener onPackagesListener) {
		this.onPackagesListener = onPackagesListener;
	}
	
	/**
	 * 获取分类后的套餐集合数据源
	 * @return
	 */
	public List<PhysicalExamService> getClassifyPackages() {
		// Returns the live grouped list, which notifyDataSetChanged empties and replaces, so
		// indices into it match list positions only until the next refresh.
		return classifyPackages;
	}
	
}
