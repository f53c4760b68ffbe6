/*
 * ListView adapter over a caller-owned list of Person; it keeps the list reference, so the
 * caller's changes appear after notifyDataSetChanged. getView fills one recycled row per position
 * and binds fresh listeners that report the row through the single ItemListener, which handles
 * both taps and long presses. The tick comes from Person.isSelect, so the caller updates selection
 * in the list and then refreshes.
 */
package com.hk1949.jkhypat.familymember.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.utils.AgeUtil;

import java.util.List;

/**
 * Rows of the member switch list: name, sex, age and a tick on the selected member. A tap
 * chooses the row (jumpPage), a long press asks to delete it (deleteMemeber).
 */
public class FamilyMemberAdapter extends BaseAdapter {

    public interface ItemListener {
        void deleteMemeber(Person person, int position);

        void jumpPage(int position);
    }

    private final BaseActivity activity;
    private final List<Person> persons;
    /**
     * Optional; without it taps and long presses do nothing, though long presses are still
     * consumed.
     */
    private ItemListener deleteItemListener;

    public FamilyMemberAdapter(BaseActivity activity, List<Person> persons) {
        this.activity = activity;
        this.persons = persons;
    }

    public void setDeleteItemListener(ItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Person getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are, so every view below is set on each call to
            // leave no values from another member.
            convertView = LayoutInflater.from(activity).inflate(R.layout.family_detail_info, parent, false);
        }
        final Person person = persons.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(person.getPersonName());
        ((TextView) convertView.findViewById(R.id.tv_sex)).setText("性别：" + (person.getSex() == null ? "" : person.getSex()));
        ((TextView) convertView.findViewById(R.id.tv_age)).setText(person.getDateOfBirth() == null ? ""
                : "年龄：" + AgeUtil.getAge(person.getDateOfBirth()));
        ((ImageView) convertView.findViewById(R.id.iv_choose)).setImageResource(person.isSelect()
                ? R.drawable.choose_fukuan_danxuan01 : R.drawable.choose_moren_no);
        // Listeners are replaced on each bind, so a recycled row reports its current position and
        // person, both captured as final.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteItemListener != null) {
                    deleteItemListener.jumpPage(position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (deleteItemListener != null) {
                    deleteItemListener.deleteMemeber(person, position);
                }
                // Returning true consumes the long press, so a normal click does not also fire
                // after it.
                return true;
            }
        });
        return convertView;
    }
}
