/*
 * Lists the exam items of one project class passed in the launch intent. onCreate reads the class,
 * then sets up the list, creates the requester and queries items by the class code; the answer
 * replaces the list contents. When the extra is missing, none of these steps run. onDestroy
 * cancels the requester's open requests.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalItemRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetItemListListener;
import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectChild;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalItemSeriesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检项目列表
 */
public class PhysicalItemListActivity extends BaseActivity {

    public static final String KEY_PHYSICAL_ITEM_CHILD = "key_physical_item_child";

    private ExamProjectChild projectChild;
    private ListView listView;
    private PhysicalItemSeriesListAdapter adapter;
    private PhysicalItemRequester physicalItemRequester;
    /**
     * Rows for the adapter, handed to it in initView; requestItemList refills this same list
     * object.
     */
    private ArrayList<CatesExamCode> codeLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_lists);

        if (getAndVerifyLaunchParams()) {
            initView();
            initRequest();
            requestItemList();
        }
    }

    private void initView() {
        // projectChild must already be set by getAndVerifyLaunchParams, since its class name
        // becomes the title.
        setTitle(projectChild.getClassName());
        setLeftImageButtonListener(finishActivity);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new PhysicalItemSeriesListAdapter(codeLists, getActivity());
        listView.setAdapter(adapter);
    }

    private boolean getAndVerifyLaunchParams() {
        projectChild = (ExamProjectChild) getIntent().getSerializableExtra(KEY_PHYSICAL_ITEM_CHILD);
        return projectChild != null ? true : false;
    }

    private void initRequest() {
        physicalItemRequester = new PhysicalItemRequester();
    }

    private void requestItemList() {
        physicalItemRequester.queryItemList(projectChild.getClassCode(), new OnGetItemListListener() {
            @Override
            public void onGetItemListSuccess(List<CatesExamCode> cates) {
                // The list is emptied and refilled in place rather than replaced, then the adapter
                // is told to redraw.
                codeLists.clear();
                codeLists.addAll(cates);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetItemListFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The requester is null when the launch params failed, because initRequest never ran; the
        // check keeps onDestroy from failing in that case.
        if (physicalItemRequester != null) {
            physicalItemRequester.cancelAllRequest();
        }
    }
}
