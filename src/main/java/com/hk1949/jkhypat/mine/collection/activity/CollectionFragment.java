/*
 * Shows one tab of the user's saved favourites in a pull-to-refresh list, and lets the user open
 * an entry or remove it after a confirmation dialog. The tab name from the fragment arguments
 * picks a CollectionHelper.CollectEnum in mEnum. That value decides the query URL, how each JSON
 * row becomes a CollectionItem, the row layout, and the screen a tap opens. initRQs builds two
 * JsonRequestProxy objects: the list request fills the shared mDatas list page by page, and a
 * successful cancel request reloads the list from page one. MyAdapter holds the same mDatas
 * object, so each notifyDataSetChanged shows what the response listener has added or cleared.
 */
package com.hk1949.jkhypat.mine.collection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.CollectionItem;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.doctor.DoctorDetailInfoActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.info.VideoPlayerListActivity;
import com.hk1949.jkhypat.product.ProductDetailActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的内容
 * 包含：药品、疾病、检查项目、健康宣教、医院专家、药店商品、食谱、资讯
 */
public class CollectionFragment extends BaseFragment {

    /**
     * Created in initViews. The list response listener stops its refresh indicator and switches
     * its pull mode to allow or block loading more.
     */
    private PullToRefreshListView listview;
    private View layEmpty;

    /**
     * rq_collected_list keeps the URL it gets in initRQs. rq_cancel_collect gets a new URL on
     * every deletion.
     */
    private JsonRequestProxy rq_collected_list, rq_cancel_collect;

    /**
     * Rows on screen. This exact list object is handed to MyAdapter, so changes here appear after
     * notifyDataSetChanged. It is cleared only when a page-one response arrives, which lets later
     * pages append.
     */
    private ArrayList<CollectionItem> mDatas = new ArrayList<>();
    
    private BaseAdapter mAdapter;
    /**
     * Next page to request, counting from 1. Pull-down and a successful deletion reset it to 1.
     * The list listener advances it while more pages remain.
     */
    private int pageNo = 1;
    private String tabName;
    /**
     * Sent to the server as the page size and used to work out the total number of pages.
     */
    private static final int pageCount = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, which stores
        // the "tab" key read here.
        tabName = getArguments().getString("tab");
        // Fixed for the fragment's life. The parser, the adapter and the click handlers all switch
        // on it.
        mEnum = CollectionHelper.getCollectEnum(tabName);
    }

    @Override
    public void initRQs() {
        // The Doctor tab queries its own endpoint keyed on person id and token. This URL is built
        // on every call but used only for that tab.
        String s = URL.queryFavoriteDoctorInfo(mUserManager.getPersonId() + "", mUserManager.getToken());
        // Needs mUserManager, which onActivityCreated assigns just before calling initRQs.
        rq_collected_list = new JsonRequestProxy(!"Doctor".equals(tabName) ? URL.queryCollectedList(tabName, mUserManager.getToken()) : s);
        rq_collected_list.setJsonResponseListener(commonResponseListener);

        // Empty placeholder URL. rqCancelCollect sets the real one before each post.
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
    }

    private void rqCollectedList() {
        // Any pending list request is cancelled before a new page is posted.
        rq_collected_list.cancel();

        JSONObject params = new JSONObject();
        try {
            // The Doctor endpoint is posted an empty JSON body. Every other tab sends the page
            // size, the page number and the person id.
            if (!"Doctor".equals(tabName)) {
                params.put("pageCount", pageCount);
                params.put("pageNo", pageNo);
                params.put("personIdNo", mUserManager.getPersonId());
            }
            rq_collected_list.post(params);
        } catch (JSONException e) {
            // JSONObject.put only throws for invalid values such as non-finite numbers, so this
            // branch just reports the failure with a toast.
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    private JsonRequestProxy.JsonResponseListener commonResponseListener = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            // A null result means the response was not a success, and then nothing is parsed. The
            // refresh indicator is stopped in either case.
            JSONObject responseJSON = JsonUtil.getSuccess(getActivity(), response);
            listview.onRefreshComplete();
            if (responseJSON != null) {
                try {
                    JSONObject data = responseJSON.getJSONObject("data");
                    int totalRecord = data.getInt("totalRecord");
                    // Example: totalRecord 61 gives 61 / 30.0 = 2.03, which ceil turns into 3
                    // pages. totalRecord 0 gives 0 pages, so pull-up stays off and the list ends
                    // up empty.
                    int totalPage = (int) Math.ceil(totalRecord / (pageCount * 1.0));
                    if (pageNo == 1) {
                        // 如果是第1页，先清空mDatas
                        mDatas.clear();
                    }

                    // 还有下一页时允许上拉加载
                    if (pageNo < totalPage) {
                        // pageNo is advanced before this page's rows are parsed, so it already
                        // names the page the next pull-up will fetch. With 3 pages, a page-1
                        // response sets it to 2 and enables BOTH modes.
                        pageNo++;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        // On the last page only pull-down is allowed, so pageNo stays where it is
                        // until a refresh resets it.
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    Gson gson = new Gson();
                    JSONArray objectList = data.getJSONArray("objectList");
                    for (int i = 0; i < objectList.length(); i++) {
                        JSONObject obj = objectList.getJSONObject(i);
                        CollectionItem item = new CollectionItem();
                        // Each case reads a different response shape into the same four
                        // CollectionItem fields: id, title, favourite id, and for some tabs
                        // content and image.
                        switch (mEnum) {
                            case Drug:
                                // Drug, Disease and Item read flat fields with getInt and
                                // getString. A missing field throws JSONException, and that ends
                                // parsing of the rest of the page.
                                int drugIdNo = obj.getInt("drugIdNo");
                                String drugName = obj.getString("drugName");

                                item.idNo = drugIdNo;
                                item.title = drugName;
                                item.favoriteIdNo = obj.getInt("favoriteIdNo");
                                break;
                            case Disease:
                                int diseaseIdNo = obj.getInt("diseaseIdNo");
                                String diseaseName = obj.getString("diseaseName");

                                item.idNo = diseaseIdNo;
                                item.title = diseaseName;
                                item.favoriteIdNo = obj.getInt("favoriteIdNo");
                                break;
                            case Item:
                                int itemIdNo = obj.getInt("itemIdNo");
                                String itemName = obj.getString("itemName");

                                item.idNo = itemIdNo;
                                item.title = itemName;
                                item.favoriteIdNo = obj.getInt("favoriteIdNo");
                                break;
                            case Lesson:
                                // Lesson rows nest their content under lessonContent. The image
                                // field holds a path that getView passes through URL.getHealthPic.
                                JSONObject lessonContent = obj.getJSONObject("lessonContent");
                                item.idNo = lessonContent.getInt("contentIdNo");
                                item.title = lessonContent.getString("title");

                                item.content = lessonContent.getString("contentOverview");
                                item.imgURL = lessonContent.getString("titlePic");
                                // Lesson, Doctor, Product and Food read the favourite id under the
                                // key favroriteIdNo, while the other tabs read favoriteIdNo.
                                item.favoriteIdNo = obj.getInt("favroriteIdNo");

                                break;
                            case Doctor:
                                int doctorIdNo = obj.getInt("doctorIdNo");
                                // Gson maps doctorInfo into a DoctorBean. The bean is kept as the
                                // item's tag and later passed to DoctorDetailInfoActivity.
                                DoctorBean bean = gson.fromJson(obj.getJSONObject("doctorInfo").toString(), DoctorBean.class);
                                String personName = bean.getPersonName();
                                String selfIntroduction = bean.getSelfIntroduction();
                                String picPath = bean.getPicPath();

                                item.setTag(bean);
                                item.idNo = doctorIdNo;
                                item.title = personName;
                                item.content = selfIntroduction;
                                item.imgURL = picPath;
                                item.favoriteIdNo = obj.getInt("favroriteIdNo");

                                break;
                            case Product:
                                // The whole ProductBean is stored as the tag for
                                // ProductDetailActivity. Integer.parseInt needs the product id
                                // string to be numeric.
                                ProductBean productBean = gson.fromJson(obj.getJSONObject("productInfo").toString(), ProductBean.class);

                                item.setTag(productBean);
                                item.idNo = Integer.parseInt(productBean.getProductIdNo());
                                item.title = productBean.getProductName();
                                item.content = "";
                                item.imgURL = productBean.getProductThumbPic();
                                item.favoriteIdNo = obj.getInt("favroriteIdNo");
                                break;
                            case Food:
                                // Food uses opt methods with -1 defaults, so a missing field gives
                                // a row that the filter below drops instead of an exception. If
                                // recipeInfo is absent, no title is set.
                                item.idNo = obj.optInt("recipeIdNo",-1);
                                JSONObject objsub = obj.optJSONObject("recipeInfo");
                                if(objsub!=null){
                                    item.title = objsub.optString("foodName");
                                    item.imgURL = objsub.optString("foodPicPath");
                                    item.content = objsub.optString("nutritionFunc");
                                }
                                item.favoriteIdNo = obj.optInt("favroriteIdNo",-1);
                                break;
                            case Info:
                                // Info rows carry their fields at the top level. The title picture
                                // goes through URL.getHealthPic in getView.
                                item.idNo = obj.getInt("infoIdNo");
                                item.title = obj.getString("title");
                                item.content = "";
                                item.imgURL = obj.getString("titlePic");
                                item.favoriteIdNo = obj.getInt("favoriteIdNo");
                                break;
                        }
                        // Logs each parsed row's id, favourite id and title before the filter
                        // decides whether to keep it.
                        Logger.e("item id " + item.idNo + " fId " + item.favoriteIdNo+" item title "+item.title);
                        // 只有三个参数都有的item才添加
                        if (item.idNo != -1
                                && !StringUtil.isNull(item.getTitle())
                                && item.getFavoriteIdNo() != -1
                                ) {
                            mDatas.add(item);
                        }
                    }
                    // The adapter is notified once, after the whole page has been parsed.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A JSONException on any row ends the loop. Rows added before it stay in
                    // mDatas, and the adapter is notified of them here.
                    mAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                    ToastFactory.showToast(getActivity(), "数据解析错误");
                }
            }
        }

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }

        @Override
        public void onResponseError(String erroMessage) {
            // On a network error pageNo is left unchanged, so the next pull-up asks for the same
            // page again.
            listview.onRefreshComplete();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    private CollectionHelper.CollectEnum mEnum;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user manager must exist before initRQs, because both request URLs embed the person
        // id and the token.
        mUserManager = UserManager.getInstance(getActivity());
        initRQs();

        // Loads the first page. pageNo starts at 1.
        rqCollectedList();
    }

    /**
     * Factory that stores the tab name in the arguments Bundle, where onCreate reads it back under
     * "tab".
     */
    public static CollectionFragment newInstance(String tab) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 删除之前的提示框
     */
    private void showDeleteDialog(final String favoriteId) {
        // Only the confirm button calls rqCancelCollect with the id string. Both buttons dismiss
        // the dialog first.
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认删除收藏？");
        dialog.setChoiceTwoListener("确定",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        rqCancelCollect(favoriteId);
                    }
                });
        dialog.setChoiceOneButton("取消", // 取消按钮的显示文字
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
    /**
     * The progress dialog shown here is hidden by whichever callback of
     * commonCancelCollectResponse runs. The Doctor tab builds its URL from person id, id and
     * token; every other tab builds it from tab name, id and token.
     */
    private void rqCancelCollect(String dataId) {
        showProgressDialog();
        String cancelCollectDoctor = URL.cancelCollectDoctor(mUserManager.getPersonId() + "", dataId, mUserManager.getToken());
        String s = "Doctor".equals(tabName) ? cancelCollectDoctor : URL.cancelCollect(tabName, dataId, mUserManager.getToken());
        // The new URL is set on the shared proxy, and any cancel request still pending is
        // cancelled before posting.
        rq_cancel_collect.setURL(s);
        rq_cancel_collect.cancel();

        JSONObject params = new JSONObject();

        // The body is empty, because the id to remove travels in the URL.
        rq_cancel_collect.post(params);
    }

    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            // Hidden before the success check, so a failed response also clears the progress
            // dialog.
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                ToastFactory.showToast(getActivity(), "已取消收藏");
                // 取消收藏成功之后，重新查询收藏列表
                pageNo = 1;
                rqCollectedList();
            }
        }

        @Override
        public void onResponseSuccess(String response) {

        }

        @Override
        public void onResponseLocal(String response) {
        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_healthclass);

        listview = (PullToRefreshListView) findViewById(R.id.ptrlv_lessons);

        // The adapter receives the fragment's own list, not a copy.
        mAdapter = new MyAdapter(getActivity(),mDatas);
        listview.setAdapter(mAdapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1. Pull-up uses the pageNo already advanced by the
                // last response.
                pageNo = 1;
                rqCollectedList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is only possible in BOTH mode, which the listener sets only while pageNo
                // is below the total page count.
                rqCollectedList();
            }
        });

        layEmpty = findViewById(R.id.layEmpty);
        final TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        final TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);

        final ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);

        ivShowImg.setImageResource(R.drawable.p_no_collect);
        tvShowInfo1.setText("暂无收藏");
        // The empty-state texts are the same on every tab.
        tvShowInfo2.setText("找个医生做朋友，把Ta收藏起来吧");

        // The list shows layEmpty whenever the adapter has no rows.
        listview.setEmptyView(layEmpty);
    }
    /**
     * Builds rows for the tab's enum. Every row gets an open handler on the whole view and a
     * delete handler on its iv_img view.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * The initial list is replaced in the constructor by the fragment's list, so both refer to
         * one object.
         */
        public ArrayList<CollectionItem> mDatas = new ArrayList<>();
        public Context context;
        public LayoutInflater mInflater;

        public MyAdapter(Activity context, ArrayList<CollectionItem> mDatas) {
            this.mDatas = mDatas;
            this.context = context;
            mInflater = context.getLayoutInflater();

        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public CollectionItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift when rows are removed or the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CollectionItem item = getItem(position);
            // mEnum is the same for every row, so a recycled convertView always comes from the
            // same layout as the new row.
            switch (mEnum) {
                case Drug:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_single_text, null);
                    }
                    ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
                    // Listeners are attached again on every bind so that a recycled view acts on
                    // the item now shown, not on the one it held before.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Drug));
                            intent.putExtra("id", item.idNo);
                            intent.putExtra("title", item.title);
                            // The Drug URL is built by appending the id as an "id" query
                            // parameter. Disease and Item get their URLs from helper methods
                            // taking the id.
                            intent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + item.idNo);
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The favourite id, not the drug id, is what rqCancelCollect puts into
                            // the cancel URL.
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Disease:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_single_text, null);
                    }
                    ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Disease));
                            intent.putExtra("id", item.idNo);
                            intent.putExtra("title", item.title);
                            intent.putExtra("URL", URL.getDiseaseDetailURL(item.idNo));
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Item:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_single_text, null);
                    }
                    ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Item));
                            intent.putExtra("id", item.idNo);
                            intent.putExtra("title", item.title);
                            intent.putExtra("URL", URL.getItemDetailURL(item.idNo));
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Lesson:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_with_img, null);

                    }
                    // Lesson stores a relative picture path, expanded by URL.getHealthPic. The
                    // same default drawable is passed for all three image states.
                    ImageLoader.displayImage(URL.getHealthPic(item.imgURL)
                            , (ImageView) convertView.findViewById(R.id.iv_pic)
                            , ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
                                    R.drawable.default_liebiao_fuwu,
                                    R.drawable.default_liebiao_fuwu
                            ));
                    ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.tv_child_content)).setText(item.content);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Lessons open a video list screen keyed by the content id instead of
                            // the shared web viewer.
                            Intent intent = new Intent(getActivity(), VideoPlayerListActivity.class);
                            intent.putExtra("ContentIdNo", item.idNo);
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Doctor:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_with_img, null);

                    }
                    // Doctor pictures are loaded from the stored URL as is. getCommon also gets
                    // 5dp converted to pixels.
                    ImageLoader.displayImage(item.imgURL
                            , (ImageView) convertView.findViewById(R.id.iv_pic)
                            , ImageLoader.getCommon(R.drawable.default_wode_touxiang,
                                    R.drawable.default_wode_touxiang,
                                    R.drawable.default_wode_touxiang,
                                    (int) DensityUtil.fromDpToPx(5)
                            ));
                    ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.tv_child_content)).setText(item.content);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DoctorDetailInfoActivity.class);
                            // The tag set during parsing is a DoctorBean, so this cast matches
                            // what the Doctor case stored.
                            intent.putExtra("bean", (DoctorBean) item.getTag());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The Doctor tab passes the doctor id, which rqCancelCollect sends,
                            // together with the person id, to the doctor cancel URL.
                            showDeleteDialog(item.getIdNo() + "");
                        }
                    });
                    break;
                case Product:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_with_img, null);
                    }
                    ImageLoader.displayImage(item.imgURL
                            , (ImageView) convertView.findViewById(R.id.iv_pic)
                            , ImageLoader.getCommon(R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg
                            ));
                    ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.tv_child_content)).setText(item.content);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                            // The ProductBean parsed from productInfo is handed over whole to the
                            // detail screen.
                            intent.putExtra("bean", (ProductBean) item.getTag());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Food:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_with_img, null);
                    }
                    ImageLoader.displayImage(item.imgURL
                            , (ImageView) convertView.findViewById(R.id.iv_pic)
                            , ImageLoader.getCommon(R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg
                            ));
                    ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.tv_child_content)).setText(item.content);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            intent.putExtra("title",item.title);
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
                            intent.putExtra("id", item.getIdNo());
                            // The recipe detail URL is built from the recipe id. A row with a -1
                            // id never reaches here, because the filter drops it.
                            intent.putExtra("URL", URL.queryRecipeDetail(item.getIdNo()));
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo()+ "");
                        }
                    });
                    break;
                case Info:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.collection_item_with_img, null);
                    }
                    // Info pictures go through URL.getHealthPic, as Lesson pictures do.
                    ImageLoader.displayImage(URL.getHealthPic(item.imgURL)
                            , (ImageView) convertView.findViewById(R.id.iv_pic)
                            , ImageLoader.getCommon(R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg
                            ));
                    ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.tv_child_content)).setText(item.content);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            // Info passes the literal "Info" as type, while the other web-viewer
                            // tabs pass CollectionHelper.getEnumValue of their enum.
                            intent.putExtra("type", "Info");
                            intent.putExtra("id", item.getIdNo());
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("URL", URL.getInfoDetailURL(item.getIdNo()));
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });
                    convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo()+ "");
                        }
                    });
                    break;
            }

            return convertView;
        }

        /**
         * Holds a row's name text and delete image; initView looks both up by id in the given
         * view.
         */
        public class ViewHolder {
            public TextView tvName;
            public ImageView ivImg;

            public void initView(View v) {
                tvName = (TextView) v.findViewById(R.id.tv_name);
                ivImg = (ImageView) v.findViewById(R.id.iv_img);
            }
        }
    }

}
