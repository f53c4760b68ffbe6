/*
 * Shows a full-screen popup list of sort types. Tapping one marks it as the only checked entry,
 * reports it to a listener and closes the popup. The constructor configures the window, inflates
 * the list layout and binds an adapter to an initially empty list. setOrderByTypes later refills
 * that same list in place and tells the adapter to refresh.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;
import com.hk1949.jkhypat.physicalexam.ui.adapter.SortTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseSortTypeWindow extends PopupWindow {

    private Context context;
    private List<SortType> sortTypes;

    private ListView orderListView;

    private SortTypeAdapter sortTypeAdapter;

    private OnOrderTypeListener onOrderTypeListener;

    public ChooseSortTypeWindow(Context context) {
        // Both dimensions match the parent, so the translucent background covers the whole area
        // behind the list.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        this.sortTypes = new ArrayList<>();
        initDisplay();
        View contentView = LayoutInflater.from(context).inflate(R.layout.choose_phy_exam_type_listview, null);
        setContentView(contentView);
        initView(contentView);
        initValue();
        initEvent();
    }

    private void initDisplay() {
        setAnimationStyle(R.style.popwin_anim_style);
        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.translucent));
        setBackgroundDrawable(cd);
        setOutsideTouchable(false);
        setFocusable(false);
    }

    private void initView(View contentView) {
        this.orderListView = (ListView) contentView.findViewById(R.id.typeListView);
    }

    private void initValue() {
        this.sortTypeAdapter = new SortTypeAdapter(context, sortTypes);
        this.orderListView.setAdapter(sortTypeAdapter);
    }

    private void initEvent() {
        this.orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every check first leaves exactly one sort type checked after the tap.
                uncheckOrders();
                sortTypes.get(position).setCheck(true);
                sortTypeAdapter.notifyDataSetChanged();
                if (onOrderTypeListener != null) {
                    // The listener is called before dismiss, with the SortType object that is now
                    // marked checked.
                    onOrderTypeListener.onChooseOrderType(sortTypes.get(position));
                }
                dismiss();
            }
        });
    }

    public void setOnOrderTypeListener(OnOrderTypeListener onOrderTypeListener) {
        this.onOrderTypeListener = onOrderTypeListener;
    }

    public interface OnOrderTypeListener {
        public void onChooseOrderType(SortType sortType);
    }

    /**
     * The list is refilled in place because the adapter was built around this list object. The
     * entries are the caller's own SortType objects, so their check flags change when the user
     * taps.
     */
    public void setOrderByTypes(List<SortType> orderByTypes) {
        this.sortTypes.clear();
        this.sortTypes.addAll(orderByTypes);
        this.sortTypeAdapter.notifyDataSetChanged();
    }

    private void uncheckOrders() {
        for (int i = 0; i < sortTypes.size(); i++) {
            sortTypes.get(i).setCheck(false);
        }
    }

}
