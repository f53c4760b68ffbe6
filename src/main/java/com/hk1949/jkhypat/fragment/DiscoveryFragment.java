/*
 * Builds a discovery screen from three independent server requests: an ad banner, a grid of up to
 * four food columns, and a featured health article followed by a short list of further articles.
 * onCreateView finds the views, attaches adapters and click handlers, creates the request proxies,
 * and then fires the three requests. Each response rewrites a list field that an adapter or click
 * handler reads directly, then refreshes the matching view. onDestroy cancels whatever requests
 * are still pending.
 */
package com.hk1949.jkhypat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.bean.AdvertisementBean;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.food.activity.FoodCureActivity;
import com.hk1949.jkhypat.food.activity.FoodGroupActivity;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.home.business.process.AdvertisementProcessor;
import com.hk1949.jkhypat.home.business.request.AdvertisementRequester;
import com.hk1949.jkhypat.home.business.response.OnGetAdvertisementListener;
import com.hk1949.jkhypat.info.InfoAndHealthLessonActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalItemActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.ProjectInterpreteActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.ViewUtil;
import com.hk1949.jkhypat.widget.Banner;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends NewBaseFragment {

    private Banner banner;
    private View physicalItemInterpretButton;
    private View physicalExceptionInterpretButton;
    private View moreFoodButton;
    private GridView foodTypes;
    private View moreInfoButton;
    private ListView infosListView;

    /**
     * Kept in the same order as the image URLs handed to the banner, so a banner click position
     * indexes the matching bean here.
     */
    private List<AdvertisementBean> advertisements = new ArrayList<>();
    /**
     * Shared with FoodTypeAdapter and the grid click handler; the column response caps it at four
     * entries.
     */
    private List<FoodCureActivity.ColumnItem> foods = new ArrayList<>();
    /**
     * The same list instance is handed to InfoAdapter, so clearing and refilling it here changes
     * what the adapter shows once it is notified. It never holds the first article, which goes to
     * firstInfo instead.
     */
    private List<HealthInfoBean> infoLists = new ArrayList<>();

    private AdvertisementRequester advertisementRequester;
    private FoodTypeAdapter foodTypeAdapter;
    private InfoAdapter infoAdapter;
    private JsonRequestProxy requestColumns;
    private JsonRequestProxy rq_info;
    private ViewGroup firstInfoLayout;
    private ImageView firstInfoImage;
    private TextView firstInfoTitle;
    /**
     * Set by the info response and read by the featured-article click handler and showFirstInfo.
     */
    private HealthInfoBean firstInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);

        // The order matters: initValue attaches adapters to views found by initView, and the rq*
        // calls below use the requesters that initRequest creates.
        initView(rootView);
        initValue();
        initEvent();
        initRequest();

        rqAds();
        rqNutritionFoods();
        rqInfo();

        return rootView;
    }

    @Override
    protected void initView(View rootView) {

        banner = (Banner) rootView.findViewById(R.id.banner);
        ViewUtil.setViewSize(banner, ScreenUtil.getScreenWidth(getActivity()), 1, (float) 1 / 3);
        banner.autoPlay(5000);
        physicalItemInterpretButton = rootView.findViewById(R.id.physical_item_interpret);
        physicalExceptionInterpretButton = rootView.findViewById(R.id.physical_exception_interpret);
        moreFoodButton = rootView.findViewById(R.id.more_food);
        foodTypes = (GridView) rootView.findViewById(R.id.food_types);

        moreInfoButton = rootView.findViewById(R.id.more_info);
        infosListView = (ListView) rootView.findViewById(R.id.health_infos);

        firstInfoLayout = (ViewGroup) rootView.findViewById(R.id.first_info_layout);
        firstInfoImage = (ImageView) rootView.findViewById(R.id.first_info_image);
        firstInfoTitle = (TextView) rootView.findViewById(R.id.first_info_title);
    }

    @Override
    protected void initValue() {
        foodTypeAdapter = new FoodTypeAdapter();
        foodTypes.setAdapter(foodTypeAdapter);

        infoAdapter = new InfoAdapter(getActivity(), infoLists);
        infosListView.setAdapter(infoAdapter);
    }

    @Override
    protected void initEvent() {

        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // The position is used as an index into advertisements, which rqAds fills in the
                // same order as the banner images.
                AdvertisementProcessor.jumpFromAdvertisement(
                        getActivity(),
                        advertisements.get(position));
            }
        });

        physicalExceptionInterpretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProjectInterpreteActivity.class);
                // The exception-interpret button opens ProjectInterpreteActivity with page 2,
                // while the item button below opens a different activity with page 1; the
                // receiving activities decide what these values mean.
                intent.putExtra("defaultPage", 2);
                startActivity(intent);
            }
        });

        physicalItemInterpretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhysicalItemActivity.class);
                intent.putExtra("defaultPage", 1);
                startActivity(intent);
            }
        });

        moreFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FoodCureActivity.class);
                startActivity(intent);
            }
        });

        foodTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FoodGroupActivity.class);
                // The cast requires ColumnItem to implement Serializable at runtime; otherwise the
                // click throws ClassCastException before any activity starts.
                intent.putExtra("item", (Serializable) foods.get(position));
                startActivity(intent);
            }
        });

        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoAndHealthLessonActivity.class);
                intent.putExtra("defaultPage", 1);
                startActivity(intent);
            }
        });

        firstInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same set of extras as the InfoAdapter row click, so the featured
                // article and the list rows open the viewer the same way.
                Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                intent.putExtra("type", "Info");
                Logger.e("get content id ", "bean.contentIdNo value" + firstInfo.contentIdNo);
                intent.putExtra("id", firstInfo.contentIdNo);
                intent.putExtra("title", firstInfo.getTitle());
                intent.putExtra("URL", URL.getInfoDetailURL(firstInfo.contentIdNo));
                intent.putExtra("image", firstInfo.getTitlePic());
                intent.putExtra("func", firstInfo.getSummary());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        advertisementRequester = new AdvertisementRequester();

        requestColumns = new JsonRequestProxy(URL.queryFoodColumns());
        requestColumns.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // The anonymous GenericTypeWrapper subclass captures the full nested generic type,
                // so the parser can build a list of ColumnItem rather than raw maps.
                GenericBusinessResponse<List<FoodCureActivity.ColumnItem>> d = DataParserFactory.
                        getDataParser().
                        parseObject(response, new GenericTypeWrapper<GenericBusinessResponse<List<FoodCureActivity.ColumnItem>>>() {
                        }.getType());
                // A null or empty result leaves both foods and the grid as they were.
                if (d != null && d.getData() != null && !d.getData().isEmpty()) {
                    foods.clear();
                    // Caps the grid at four columns. For example, 7 returned columns keep indices
                    // 0 to 3, and 2 returned columns keep both.
                    for (int i = 0; i < Math.min(4, d.getData().size()); i++) {
                        foods.add(d.getData().get(i));
                    }
                    foodTypeAdapter.notifyDataSetChanged();
                }
            }

            // Only onResponseSuccess acts in this listener, so errors and local responses leave
            // the grid unchanged without any message.
            @Override
            public void onResult(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {

            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {

            }

            @Override
            public void onResult(String response) {
                // Unlike the column listener, this listener handles the data in onResult and
                // ignores onResponseSuccess.
                infoResponse(response);
            }

            private void infoResponse(String response) {
                GenericBusinessResponse<Pager<HealthInfoBean>> d = DataParserFactory.
                        getDataParser().
                        parseObject(response,
                                new GenericTypeWrapper<GenericBusinessResponse<Pager<HealthInfoBean>>>() {
                                }.getType());
                // Splits the page into one featured article and at most three list rows. For
                // example, 4 returned items put item 0 in firstInfo and items 1 to 3 in infoLists;
                // a single item fills only the featured layout and leaves the list empty.
                if (d != null && d.getData() != null && !d.getData().getObjectList().isEmpty()) {
                    firstInfo = d.getData().getObjectList().get(0);
                    infoLists.clear();
                    // Runs after firstInfo is assigned, because showFirstInfo reads it.
                    showFirstInfo();
                    for (int i = 1; i < Math.min(4, d.getData().getObjectList().size()); i++) {
                        infoLists.add(d.getData().getObjectList().get(i));
                    }
                    infoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showFirstInfo() {
        firstInfoLayout.setVisibility(View.VISIBLE);
        // Sized with the same screen-width call and 1/3 factor as the banner.
        ViewUtil.setViewSize(firstInfoLayout, ScreenUtil.getScreenWidth(getActivity()), 1, (float) 1 / 3);
        ImageLoader.displayImage(URL.getHealthPic(firstInfo.getTitlePic()),
                firstInfoImage, R.drawable.default_liebiao_fuwu);
        firstInfoTitle.setText(firstInfo.getTitle());
    }

    @Nullable
    @Override
    public String getTitle() {
        // This fragment supplies no title to NewBaseFragment.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before initRequest has created the
        // requesters.
        if (advertisementRequester != null) {
            advertisementRequester.cancelAllRequest();
        }
        if (requestColumns != null) {
            requestColumns.cancel();
        }
        if (rq_info != null) {
            rq_info.cancel();
        }
    }

    private void rqAds() {
        // Each successful result replaces the whole advertisements list, keeping it aligned with
        // the URL list built below.
        advertisementRequester.queryHomeAdvertisement(new OnGetAdvertisementListener() {
            @Override
            public void onGetAdvertisementSuccess(List<AdvertisementBean> advertisementBeen) {

                advertisements.clear();
                advertisements.addAll(advertisementBeen);

                List<String> imageUrls = new ArrayList<>();
                // Builds the URL list index by index from the same list, so banner position i
                // matches advertisements.get(i).
                for (int i = 0; i < advertisementBeen.size(); i++) {
                    imageUrls.add(advertisementBeen.get(i).getAdPathPic());
                }

                banner.setImageUrls(imageUrls);
            }

            @Override
            public void onGetAdvertisementFail(Exception exception) {
                // Failures only show the exception message as a toast, and the banner keeps
                // whatever images it had.
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void rqInfo() {
        // Cancels any pending request on this proxy before posting, so at most one info request is
        // in flight.
        rq_info.cancel();

        HashMap<String, String> maps = new HashMap<>();
        // Asks for page 1 with 4 items, matching the response handling: one featured article plus
        // up to three list rows.
        maps.put("pageCount", "4");
        maps.put("pageNo", "1");
        rq_info.post(maps);
    }


    private void rqNutritionFoods() {
        requestColumns.cancel();

        JSONObject params = new JSONObject();
        // If building the params throws, the request is never posted and the grid stays empty.
        try {
            params.put("needChildren", false);
            params.put("codeLevel", 1);
            requestColumns.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the fragment's foods list directly instead of holding its own copy.
     */
    private class FoodTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return foods.size();
        }

        @Override
        public FoodCureActivity.ColumnItem getItem(int position) {
            return foods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh item view without reusing convertView, then sizes the
            // image from half the screen width with a 19/30 factor.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_wrap_imageview, null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.ivPic);
            ViewUtil.setViewSize(imageView,
                    ScreenUtil.getScreenWidth(getContext()) * 1 / 2,
                    1,
                    (float) 19 / 30);

            ImageLoader.displayImage(
                    getItem(position).getClassImgPath(),
                    imageView,
                    R.drawable.default_shangpin);
            return view;
        }
    }


    /**
     * The constructor replaces the initialised dataLists with the caller's list, here the
     * fragment's infoLists, so changes to that list show after notifyDataSetChanged.
     */
    public class InfoAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<HealthInfoBean> dataLists = new ArrayList<>();

        public InfoAdapter(Context context, List<HealthInfoBean> dataLists) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.dataLists = dataLists;
        }

        @Override
        public int getCount() {
            return dataLists.size();
        }

        @Override
        public HealthInfoBean getItem(int position) {
            return dataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Holder pattern: the child views are looked up once per inflated row and kept in the
            // tag, so recycled rows skip findViewById.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_health_info, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HealthInfoBean bean = dataLists.get(position);

            ImageLoader.displayImage(
                    URL.getHealthPic(bean.getTitlePic()),
                    viewHolder.image, R.drawable.default_liebiao_fuwu);
            viewHolder.title.setText(bean.getTitle());
            // Shows a fixed fallback label when the source is null; otherwise it prefixes the
            // source with fixed text.
            viewHolder.source.setText(bean.getInfoSource() == null ? "未知来源" : "来自" + bean.getInfoSource());
            viewHolder.date.setText(
                    bean.getPublishDate() == null ? "" : DateUtil.getFormatDate(bean.getPublishDate(), "yyyy-MM-dd"));
            viewHolder.tvSummary.setText(bean.getSummary());


            // A new listener is set on every bind so that a recycled row opens the bean it
            // currently shows, not the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type", "Info");
                    intent.putExtra("id", bean.contentIdNo);
                    intent.putExtra("title", bean.getTitle());
                    intent.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
                    intent.putExtra("image", bean.getTitlePic());
                    intent.putExtra("func", bean.getSummary());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView title;
            private TextView source;
            private TextView date;
            private TextView tvSummary;

            public ViewHolder(View rootView) {
                image = (ImageView) rootView.findViewById(R.id.image);
                title = (TextView) rootView.findViewById(R.id.title);
                source = (TextView) rootView.findViewById(R.id.source);
                date = (TextView) rootView.findViewById(R.id.date);
                tvSummary = (TextView) rootView.findViewById(R.id.tv_summary);
            }
        }
    }
}
