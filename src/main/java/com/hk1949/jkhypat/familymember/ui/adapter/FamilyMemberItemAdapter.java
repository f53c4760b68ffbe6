/*
 * A list adapter that draws one row per Person (picture, name and relation) and forwards taps on
 * the picture, the edit control and the delete control to an optional ItemListener. The listener
 * gets the row's index in the shared members list. The adapter keeps a reference to the caller's
 * list, so the caller changes that list and then calls notifyDataSetChanged.
 */
package com.hk1949.jkhypat.familymember.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

/**
 * Rows of the family member list: avatar, name and relation, with edit and delete controls. The
 * listener gets the row's position.
 */
public class FamilyMemberItemAdapter extends BaseAdapter {

    /**
     * Every callback gets the row index the view was last bound to, which is an index into the
     * adapter's members list.
     */
    public interface ItemListener {
        void deleteMemeber(int position);

        void alterIcon(int pos);

        void editMember(int position);
    }

    private final Context context;
    private final List<Person> members;
    private ItemListener itemListener;

    /**
     * The list is kept by reference, not copied, so getCount and getView always read the caller's
     * current contents.
     */
    public FamilyMemberItemAdapter(Context context, List<Person> members) {
        this.context = context;
        this.members = members;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Person getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled, so a non-null convertView already holds a row whose fields and
        // listeners are all overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_family_member, parent, false);
        }
        Person member = members.get(position);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        // ImageLoader.getCommon is given the default avatar drawable; a null or failed picture
        // path is left to ImageLoader to handle.
        ImageLoader.displayImage(member.getPicPath(), ivIcon, ImageLoader.getCommon(R.drawable.default_wode_touxiang));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(member.getPersonName());
        ((TextView) convertView.findViewById(R.id.tv_relation)).setText(member.getRelation() == null ? "" : member.getRelation());
        // The listeners are rebuilt on every bind, so a recycled row reports its new position and
        // not the one it was first inflated for.
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The taps do nothing until setItemListener has been called with a non-null
                // listener.
                if (itemListener != null) {
                    itemListener.alterIcon(position);
                }
            }
        });
        convertView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.editMember(position);
                }
            }
        });
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.deleteMemeber(position);
                }
            }
        });
        return convertView;
    }
}
