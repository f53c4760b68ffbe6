/*
 * Lists the symptom inquiries for one group and opens the detail screen for the one tapped.
 * onCreate requires a group extra, sends the first query and then sets up the title, home button,
 * search box and grid. Every text change posts the query again with the group's type id and the
 * current search text. The result callback replaces the shared list that the grid's adapter reads.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.InqueryListAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.disease.data.model.GroupType;
import com.hk1949.jkhypat.disease.data.model.IntelligentInquiry;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功        能： 智能问诊界面的科目分类
 */
public class InqueryListActivity extends BaseActivity {

    public static final String KEY_INQUERY_TYPE = "key_inquery_type";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_GROUP = "key_group";


    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;
    @BindView(R.id.gridview)
    GridView gridview;

    private EditText etSearch;
    private InqueryListAdapter mInqueryListAdapter;
    private String sDetailTitle = "";
    private GroupType group;
    private ArrayList<IntelligentInquiry> inquiryDatas = new ArrayList<>();


    private JsonRequestProxy rq_query_inquiry;
    private String searchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquery_list);
        ButterKnife.bind(this);
        group = (GroupType) getIntent().getSerializableExtra(KEY_GROUP);
        doJudgeNull();
        // doJudgeNull only calls finish, which does not end onCreate, so this return keeps the
        // setup below from reading the missing group.
        if (group == null) {
            return;
        }
        // The first query is sent while searchName is still null; org.json drops a key put with a
        // null value, so symptomName is left out of that request.
        rqQueryInquiry();
        initViews();
    }

    private void doJudgeNull() {
        if (group == null) {
            ToastFactory.showToast(getActivity(), "传递的参数不正确");
            finish();
        }
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle(group.getTypeName());
        // The home icon opens the intelligent inquiry entry screen and closes this one.
        setRightIcon(R.drawable.top_home, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = startNewIntent(IntelligentInqueryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        searchContent();
        initListView();
    }

    /**
     * 搜索框的监听器
     */
    private void searchContent() {
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setHint("请输入搜索的症状名称");
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches query again. An empty box sets an empty name, so clearing the
                // search sends an empty symptomName instead of keeping the old text.
                if (s.length() > 0) {
                    searchName = etSearch.getText().toString();
                    rqQueryInquiry();
                } else {
                    searchName = "";
                    rqQueryInquiry();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard opens as soon as the screen is set up, so the user can type into the search
        // box right away.
        KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
    }


    /**
     * 初始化查询列表，跳转到问诊详情页面的界面
     */
    private void initListView() {
        // The title derived from the type id is stored on the group, and the detail screen uses it
        // as its title.
        sDetailTitle = getNameByType(group.getTypeId());
        group.setDetailName(sDetailTitle);
        // The adapter wraps the same list that queryInquiry clears and refills, so
        // notifyDataSetChanged is enough to refresh the grid.
        mInqueryListAdapter = new InqueryListAdapter(getActivity(), inquiryDatas);
        mInqueryListAdapter.setCallBack(new InqueryListAdapter.CallBack() {
            @Override
            public void click(int pos, IntelligentInquiry bean) {
                Intent intent = startNewIntent(InqueryDetailInfoActivity.class);
                intent.putExtra(InqueryDetailInfoActivity.KEY_INQUERY, bean);
                intent.putExtra(InqueryDetailInfoActivity.KEY_GROUP, group);
                startActivity(intent);
            }
        });
        gridview.setAdapter(mInqueryListAdapter);
    }

    private void initRQs() {
        rq_query_inquiry = new JsonRequestProxy(URL.queryInquiryList());
        rq_query_inquiry.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), StringUtil.isNull(errorMsg) ? "网络不好，请重试！" : errorMsg);
            }

            @Override
            public void onResponseLocal(String error) {

            }

            @Override
            public void onResult(String json) {
                queryInquiry(json);
            }

            private void queryInquiry(String json) {
                hideProgressDialog();
                // Only a result of "success" updates the list; any other reply just hides the
                // dialog and leaves the previous rows in place.
                String resultCode = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(resultCode)) {
                    String arrStr = mDataParser.getValue(json, "data", String.class);
                    inquiryDatas.clear();
                    inquiryDatas.addAll(mDataParser.parseList(arrStr, IntelligentInquiry.class));
                    mInqueryListAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 查询问诊数据
     */
    private void rqQueryInquiry() {
        showProgressDialog();
        // Each keystroke starts a query, so any pending one is cancelled before the new post.
        if (rq_query_inquiry == null) {
            initRQs();
        } else
            rq_query_inquiry.cancel();
        JSONObject object = new JSONObject();
        try {
            object.put("suitablePeople", group.getTypeId());
            object.put("symptomName", searchName);
            rq_query_inquiry.post(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取问诊分类的标题
     */
    public String getNameByType(int inqueryType) {
        // Example: type id 2 gives the adult female title, and any id other than 1, 2 or 4 gives
        // an empty string. The result is also kept in sDetailTitle.
        switch (inqueryType) {
            case 1:
                sDetailTitle = "成人男性问诊";
                break;
            case 2:
                sDetailTitle = "成人女性问诊";
                break;
            case 4:
                sDetailTitle = "儿童问诊";
                break;
            default:
                sDetailTitle = "";
                break;
        }
        return sDetailTitle;
    }

}
