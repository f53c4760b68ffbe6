/*
 * Shows the physical exam item groups fetched from the server, lets the user filter them by name,
 * and opens a detail screen for the tapped group. onCreate reads the visit id and browse mode from
 * the intent and starts the group query. When a visit id is given, it also loads the items already
 * entered for that visit into PhysicalDataHolder. mDatasOrigin keeps the full server list while
 * mDatas is the filtered copy bound to the adapter, so every search filters from the full list.
 * Back and the title-bar button both open a confirm dialog, and onDestroy cancels any pending
 * requests.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.business.request.ReportPaperRequester;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetItemDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportPaperListListener;
import com.hk1949.jkhypat.physicalexam.data.PhysicalDataHolder;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalGroupAdapter;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WriteReportActivity extends BaseActivity implements View.OnClickListener {
    ImageButton btnSearch;
    EditText etSearch;
    private ReportPaperRequester reportPaperRequester;
    private ReportRequester reportRequester;
    private ListView listView;
    /**
     * Filtered list shown by the adapter; the adapter holds this same instance, so it is cleared
     * and refilled in place rather than reassigned.
     */
    private List<DictPhysicalGroup> mDatas = new ArrayList<>();
    /**
     * Full group list from the last successful query; it stays empty until that query returns, so
     * searching earlier yields nothing.
     */
    private List<DictPhysicalGroup> mDatasOrigin = new ArrayList<>();

    private PhysicalGroupAdapter mGroupAdapter;
    private CommonTipDialog mExitTipDialog;

    //录入模式、浏览模式
    private boolean isBrowseMode;//true:浏览模式
    /**
     * Visit id from the intent; -1 means there is no existing record, which skips loading entered
     * items.
     */
    private int visitIdNo = -1;
    /**
     * Items already saved for this visit, refilled on each successful detail load and also copied
     * into PhysicalDataHolder.
     */
    private List<DictPhysicalItem> alreadyinputedItems = new ArrayList<DictPhysicalItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        visitIdNo = intent.getIntExtra("visitIdNo", -1);
        isBrowseMode = intent.getBooleanExtra("browseMode", false);

        setContentView(R.layout.activity_write_report);
        setTitle("录入纸质报告");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitTipDialog();
            }
        });
        // Both requesters must exist before requestPhysicalGroup and getItemDetailList use them.
        initRequest();
        requestPhysicalGroup();
        mExitTipDialog = new CommonTipDialog(this);
        mExitTipDialog.setTitle("确认放弃录入？");
        mExitTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Confirming discards the entries held in PhysicalDataHolder before closing the
                // screen.
                PhysicalDataHolder.clear();
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        etSearch = findEditText(R.id.etSearch);
        btnSearch = (ImageButton) findImageView(R.id.btnSearch);

        // The adapter wraps mDatas directly, so later list changes need only notifyDataSetChanged.
        mGroupAdapter = new PhysicalGroupAdapter(getActivity(), mDatas);
        listView.setAdapter(mGroupAdapter);
        btnSearch.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped group goes to the detail screen as a Serializable extra, together
                // with the visit id and browse mode set to true; this screen then finishes so the
                // detail screen replaces it.
                Intent intent = makeNewIntent(WriteReportDetailActivity.class);
                intent.putExtra("key_group", (Serializable) mDatas.get(position));
                intent.putExtra("visitIdNo", visitIdNo);
                intent.putExtra("browseMode", true);
                startActivity(intent);
                finish();
            }
        });

        //已有体检记录时加载已录入的项目
        if (visitIdNo != -1) {
            getItemDetailList();
        }
        highlightGroup();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Searches on the keyboard search action or a hardware search key; any other
                // action returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    doSearch();
                    KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1 and RESULT_OK closes this screen as well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Only redraws the list; it is called after the entered items load so the rows reflect the new
     * data.
     */
    private void highlightGroup() {
        mGroupAdapter.notifyDataSetChanged();
    }

    private void initRequest() {
        reportPaperRequester = new ReportPaperRequester();
        reportRequester = new ReportRequester();
    }

    private void requestPhysicalGroup() {
        showProgressDialog();
        reportPaperRequester.queryPhysicalGroups(mUserManager.getToken(), new OnGetReportPaperListListener() {
            @Override
            public void onGetReportPaperListSuccess(List<DictPhysicalGroup> result) {
                hideProgressDialog();
                // Both lists are cleared before refilling so a repeated query replaces rather than
                // appends. Any active search filter is reset to the full result.
                mDatas.clear();
                mDatasOrigin.clear();

                mDatas.addAll(result);
                mDatasOrigin.addAll(mDatas);
                mGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetReportPaperListFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getItemDetailList() {
        reportRequester.getItemDetailLists(visitIdNo, mUserManager.getToken(), new OnGetItemDetailListener() {
            @Override
            public void onGetItemDetailSuccess(List<DictPhysicalItem> allitems) {
                alreadyinputedItems.clear();
                alreadyinputedItems.addAll(allitems);
                // Puts the saved items into the shared holder, which the confirm-exit path clears.
                PhysicalDataHolder.addAll(alreadyinputedItems);
                highlightGroup();
            }

            @Override
            public void onGetItemDetailFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            doSearch();
        }
    }

    private void doSearch() {
        // Empty text restores the full list. Otherwise only groups whose name contains the keyword
        // are kept, using a case-sensitive substring test, e.g. keyword "Blood" keeps "Blood
        // Routine" but not "blood lipids".
        if (StringUtil.isEmpty(etSearch.getText().toString())) {
            mDatas.clear();
            mDatas.addAll(mDatasOrigin);
            mGroupAdapter.notifyDataSetChanged();
        } else {
            String keyword = etSearch.getText().toString();
            mDatas.clear();
            for (DictPhysicalGroup group : mDatasOrigin) {
                if (group.getItemGroupName().contains(keyword)) {
                    mDatas.add(group);
                }
            }
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        showExitTipDialog();
    }

    private void showExitTipDialog() {
        mExitTipDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requesters are checked for null before their pending requests are cancelled as the
        // screen is destroyed.
        if (reportPaperRequester != null) {
            reportPaperRequester.cancelAllRequest();
        }
        if (reportRequester != null) {
            reportRequester.cancelAllRequest();
        }
    }
}
