/*
 * Shows exam-item categories as a pull-to-refresh list and sends typed search text to a separate
 * search screen. When the activity is created, the fragment makes a requester and asks it for the
 * category list. The success callback refills the one category list that was also handed to the
 * adapter, updates the search hint, switches between the list and an empty-state layout, and tells
 * the adapter to redraw. Pulling either way repeats the same full request, and destroying the
 * fragment cancels any requests still pending.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalItemProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalItemRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetClassesListener;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.jkhypat.physicalexam.ui.activity.ExamSearchActivity;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalItemRecycleAdapter;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检项目Fragment
 */
public class PhysicalItemFragment extends BaseFragment {

    private PullToRefreshRecyclerView swipeRefreshLayout;
    private PullToRefreshListView pullListView;
    private ClearEditText searchClearEdit;
    /**
     * Created once and never replaced: the adapter receives this same instance, so every refresh
     * clears and refills it in place.
     */
    private ArrayList<ExamProjectCategory> categoryLists = new ArrayList<>();
    private PhysicalItemRecycleAdapter adapter;
    /**
     * Only holds the text last submitted from the search box; the list itself is never filtered by
     * it.
     */
    private String searchName;
    private PhysicalItemRequester physicalItemRequester;
    private View layEmpty;

    /**
     * The request starts here, so the success callback uses swipeRefreshLayout, searchClearEdit
     * and adapter, and initViews must have assigned them before any response arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchName = "";
        initRequest();
        requestItemClasses();
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.pull_cates_exam_items));
        ButterKnife.bind(this, rootView);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_listView);
        searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, (int)DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware search key. Some
                // keyboards pass a null event, so the key-code check is guarded.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    Intent intent = new Intent(getActivity(), ExamSearchActivity.class);
                    intent.putExtra("searchName", searchName);
                    startActivity(intent);
                    // Returning true marks the action as handled; any other action returns false
                    // and keeps its default behaviour.
                    return true;
                }
                return false;
            }
        });
        initRecyclerView();


    }

    /**
     * Looks up and refills the empty-state texts and image on every call, then shows either that
     * layout or the list, never both. For example, an empty response hides the list and shows the
     * no-project message.
     */
    private void setEmptyView(ArrayList<ExamProjectCategory> categoryLists) {
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_project);
        tvShowInfo.setText("暂无项目解读");
        tvShowInfo2.setText("暂时没有可供查看的项目解读");

        if (categoryLists.isEmpty()) {
            layEmpty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initRQs() {

    }

    private void initRequest() {
        physicalItemRequester = new PhysicalItemRequester();
    }

    private void requestItemClasses() {
        physicalItemRequester.queryItemClasses(new OnGetClassesListener() {
            @Override
            public void onGetClassesSuccess(List<ExamProjectCategory> categorys) {
                // Clearing before adding replaces the old contents instead of appending to them,
                // so repeated pulls do not duplicate categories.
                categoryLists.clear();
                swipeRefreshLayout.setRefreshing(false);
                categoryLists.addAll(categorys);
                // The hint reads the first category's first child, so it is skipped when no
                // categories came back.
                if (!categoryLists.isEmpty()) {
                    setSearchHintName(categoryLists);
                }
                PhysicalItemProcessor.getClassName(categoryLists);
                setEmptyView(categoryLists);
                // Runs after the list has been mutated, because the adapter shares that list and
                // must redraw from its new contents.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetClassesFail(Exception exception) {
                // The spinner is stopped on failure as well, so a failed pull does not leave it
                // spinning. The old list stays on screen.
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    private void initRecyclerView() {
        swipeRefreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.swipeRefreshLayout);
        adapter = new PhysicalItemRecycleAdapter(getActivity(), categoryLists);
        swipeRefreshLayout.getRecyclerView().setAdapter(adapter);
        // The four colours are used in turn by the refresh progress indicator.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Moves the spinner's end position to 24 dp below the top, converted to pixels for the
        // screen. At a density of 2.0 that is 48 px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                // Only a pull-up turns the spinner on explicitly before requesting. Both
                // directions reload the whole category list, with no paging.
                swipeRefreshLayout.setRefreshing(true);
                requestItemClasses();
            }

            @Override
            public void onPullDown() {
                requestItemClasses();
            }

        });
    }

    /**
     * Requires a non-empty list whose first category has at least one child.
     */
    private void setSearchHintName(List<ExamProjectCategory> categoryLists) {
        searchClearEdit.setHint("请输入体检项目名称:如" + categoryLists.get(0).getChildList().get(0).getClassName());
    }

    /**
     * Each time the screen returns, the search box is emptied, so text from the last search does
     * not linger. The hint is restored only once data exists, which avoids indexing an empty list.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchClearEdit.getText().clear();
        if (categoryLists.size() != 0) {
            setSearchHintName(categoryLists);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers destruction before onActivityCreated has created the requester.
        if (physicalItemRequester != null) {
            physicalItemRequester.cancelAllRequest();
        }
    }

}
