/*
 * Lists recommended exam items passed in through the fragment arguments and reports each selection
 * change to an optional price monitor. onCreate reads and checks the arguments and builds the
 * adapter only when the list is present. onCreateView then attaches that adapter to the ListView.
 * The monitor is stored in a field that the adapter callback reads each time it fires, so it can
 * be set before or after the adapter exists.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.physicalexam.ui.adapter.RecommendExamAdapter;

import java.util.List;

/**
 * 推荐体检项目Fragment
 */
public class RecommendItemFragment extends NewBaseFragment {

    private ListView lvRecommendItem;
    private RecommendExamAdapter itemAdapter;

    public static final String KEY_RECOMMEND_ITEMS = "key_recommend_items";
    /**
     * Filled only from the arguments in getAndVerifyLaunchParams. It stays null when they are
     * missing.
     */
    private List<PhysicalItem> recommendItems;
    /**
     * Optional. Each select or unselect callback checks it for null first.
     */
    private PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created only when the argument list exists. With missing arguments, only
        // a toast appears and itemAdapter stays unassigned.
        boolean isValid = getAndVerifyLaunchParams();
        if (isValid) {
            createAdapter();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
        }
    }

    private void createAdapter() {
        itemAdapter = new RecommendExamAdapter(getActivity(), recommendItems);
        itemAdapter.setCallBack(new RecommendExamAdapter.CallBack() {
            @Override
            public void select(int pos, PhysicalItem bean) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }

            @Override
            public void unSelect(int pos, PhysicalItem bean) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable
                             ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the notice fragment, the view is always built here, whether or not the arguments
        // passed the check in onCreate.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_recommend_item, container, false);
        initView(rootView);
        initValue();
        initEvent();
        initRequest();
        return rootView;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        boolean isValid = false;
        Bundle params = getArguments();
        if (params != null) {
            // The stored value is cast to a list without any check on its element types. A wrong
            // value under this key leads to a ClassCastException.
            recommendItems = (List<PhysicalItem>) params.get(KEY_RECOMMEND_ITEMS);
            if (recommendItems != null) {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected void initView(View rootView) {
        lvRecommendItem = (ListView) rootView.findViewById(R.id.lv_items);
    }

    @Override
    protected void initValue() {
        // Attaches the adapter created in onCreate. Views are set up after arguments are read
        // because onCreate runs before onCreateView.
        lvRecommendItem.setAdapter(itemAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Nullable
    @Override
    public String getTitle() {
        // Always returns null, unlike the notice fragment, which returns its title.
        return null;
    }

    /**
     * Can be called at any time, because the adapter callback reads this field only when a
     * selection changes.
     */
    public void setOnPriceChangedMonitor(PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor) {
        this.onPriceChangedMonitor = onPriceChangedMonitor;
    }
}
