/*
 * Lists Symptom rows by name and reports a tapped row through the optional CallBack. Unlike
 * DiagnosisAdapter it draws no selection state: a tap records the position and item in choice and
 * sysptom but does not redraw the list.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.Symptom;

import java.util.ArrayList;

public class DiagnosisSubAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Symptom> sysptomLists;
    private Symptom sysptom;
    private LayoutInflater inflater;
    /**
     * Starts at 0 and changes only on tap; getView never reads it.
     */
    private int choice = 0;

    public DiagnosisSubAdapter(Activity context,
                               ArrayList<Symptom> sysptomLists, Symptom sysptom) {
        this.inflater = LayoutInflater.from(context);
        this.sysptom = sysptom;
        this.sysptomLists = sysptomLists;
    }

    @Override
    public int getCount() {
        return sysptomLists.size();
    }

    @Override
    public Symptom getItem(int position) {
        return sysptomLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sysptom_item, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(getItem(position).symptomName);
        // Rebound on each getView so a recycled view reports the position of the row it currently
        // shows.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = position;
                sysptom = getItem(position);
                if (callBack != null) {
                    callBack.select(position, sysptom);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tvTitle;
        private View layoutRoot;

        private void initView(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_name);
            layoutRoot = v.findViewById(R.id.lay_itemroot);
        }
    }

    private CallBack callBack;

    /**
     * Gets the tapped position and the matching Symptom.
     */
    public interface CallBack {
        public void select(int position, Symptom s);
    }

    public void setCallBack(CallBack cb) {
        callBack = cb;
    }
}
