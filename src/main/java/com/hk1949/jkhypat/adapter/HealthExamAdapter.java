/*
 * Lists Person entries by name, using a ViewHolder cached in each row view's tag. A tap on a row
 * redraws the list and passes that row's position and Person to the CallBack, if one has been set.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.Person;

import java.util.List;

public class HealthExamAdapter extends BaseAdapter {

    private CallBack callBack;
    private List<Person> personLists;
    LayoutInflater mLayoutInflater;

    public HealthExamAdapter(List<Person> personLists, Activity mActivity) {
        this.personLists = personLists;
        this.mLayoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return personLists.size();
    }

    @Override
    public Person getItem(int position) {
        return personLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.body_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is reset on each bind so it refers to the current position. getItem runs at
        // tap time, so it reads the list as it is then.
        mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, getItem(position));
                }
            }
        });
        mViewHolder.tvName.setText(getItem(position).getPersonName());
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;
        public View layRoot;

        public void initViews(View rootView) {
            layRoot = rootView.findViewById(R.id.lay_itemroot);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }

    /**
     * select receives the tapped position and its Person.
     */
    public interface CallBack {
        public void select(int position, Person person);
    }

    public void setCallBack(CallBack cb) {
        callBack = cb;
    }
}
