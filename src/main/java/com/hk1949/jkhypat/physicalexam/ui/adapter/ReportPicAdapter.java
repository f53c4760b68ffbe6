/*
 * Binds a LinkedList of FileInfo entries to picture tiles. Entries marked as add become an add
 * tile whose click calls CallBack.run. Every other entry shows an image loaded from a local path
 * or a URL, opens it in PictureViewer when tapped, and offers a delete button that reports the
 * entry to CallBack.delete. setBrowseMode hides the delete buttons from the next bind onward.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.ui.activity.PictureViewer;
import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.LinkedList;

public class ReportPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's list reference in the constructor, so the caller's later additions
	 * and removals show after a refresh.
	 */
	private LinkedList<FileInfo> picLists = new LinkedList<FileInfo>();
	private CallBack callBack;
	private boolean browseMode;
	private Activity mContext;

	public ReportPicAdapter(Activity context, LinkedList<FileInfo> picLists) {
		this.mContext = context;
		this.picLists = picLists;
		inflater = LayoutInflater.from(context);
	}

	public void setBrowseMode(boolean browseMode) {
		this.browseMode = browseMode;
	}

	@Override
	public int getCount() {
		return picLists.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return picLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileInfo file = getItem(position);
		// Add tiles are inflated fresh on every bind and never tagged, so they are not reused.
		if (file.isAdd()) {
			convertView = inflater.inflate(R.layout.item_add_pic, null);

			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (callBack != null)
						callBack.run();
				}
			});
		} else {
			ViewHolder holder;
			// A recycled view without a tag is an add tile, so a new picture tile is inflated
			// instead.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.upload_file_item, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String urlPath;
			// Local files load through their prefixed path, others through their URL. The same
			// string is given to PictureViewer.
			if (file.isLocal()) {
				urlPath = file.getFilePathWithPrefix();
			} else {
				urlPath = file.getFileURL();
			}
			ImageLoader.displayImage(urlPath, holder.ivPic,
					ImageLoader.getCommon(R.drawable.default_baogao_tupian));
			final String s = urlPath;
			holder.ivPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext,
							PictureViewer.class);
					intent.putExtra("url", s);
					mContext.startActivity(intent);
				}
			});

			// browseMode is read at bind time, so a change through setBrowseMode shows only after
			// a refresh.
			if (browseMode) {
				holder.ivDelete.setVisibility(View.GONE);
			} else {
				holder.ivDelete.setVisibility(View.VISIBLE);
			}

			holder.ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// delete gets the index at bind time along with the entry itself.
					if (callBack != null)
						callBack.delete(position, file);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView ivPic;
		private ImageView ivDelete;

		public void initView(View v) {
			ivPic = (ImageView) v.findViewById(R.id.iv_pic);
			ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
		}
	}

	public interface CallBack {
		public void delete(int id, FileInfo file);

		public void run();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
