/*
 * Shows one product's detail page and lets the user add it to the shopping cart, mark it as a
 * favourite, pick a self-pickup point and check stock for a county. The product arrives either as
 * a serialized bean in the launching Intent or as a "productId" string that is fetched from the
 * server. Once the bean exists, initViews() fills the page. Favourite state and the cart count are
 * then requested, and the device is located. The located city is matched against the server's
 * province/city/county list to choose the county code that rqStatus() sends. Network results come
 * back through JsonRequestProxy listeners. Those listeners update the shared fields (bean,
 * collectedStat, dataId, zoneCode) and the views.
 */
package com.hk1949.jkhypat.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.basework.RequestCitiesNetWork;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.County;
import com.hk1949.jkhypat.bean.PickUpLocationBean;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.Province;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.pay.PayProduct;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.product.pickupbyself.PickUpLocationActivity;
import com.hk1949.jkhypat.pub.Drawable;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.widget.ChooseCityDialog2;
import com.hk1949.jkhypat.widget.IntegerAddSubTextView;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.ProductNumInputDialog;
import com.hk1949.jkhypat.widget.ScrollViewContainer;
import com.hk1949.jkhypat.widget.mall.ShoppingCart;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Numeric product id. It is sent in every request body and embedded in the detail URL. It is 0
     * until onCreate reads it from the bean or the Intent.
     */
    int productId;
    /**
     * Product shown on the page. When the Intent has no bean it stays null until the detail
     * response fills it, and initViews() and rqSaveToCart() both read it.
     */
    ProductBean bean;
    /**
     * Buy-button handler with three outcomes. In guide mode it prompts login. If the pickup panel
     * is open but still shows the placeholder address, it asks the user to choose a pickup point.
     * Otherwise it sends the add-to-cart request.
     */
    private View.OnClickListener saveToCart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppConfig.isGuideMode()) {
                final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                // Only the second dialog button is kept, so the user can only acknowledge and
                // proceed to login.
                dialog.getBtn_choice1().setVisibility(View.GONE);
                dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Registers the login broadcast receiver at most once, however often the
                        // button is tapped. onDestroy unregisters it only if it was created here.
                        if (loginSuccessReceiver == null) {
                            loginSuccessReceiver = new LoginReceiver();
                            loginReceiverFilter = new IntentFilter("action_login_success");
                            ProductDetailActivity.this.registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                        }

                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        startActivityForResult(intent1, REQ_CODE_LOGIN);
                    }
                });
            } else if (lay_ziti.getVisibility() == View.VISIBLE && tv_pickup_address.getText().equals("请选择自提地点")) {
                ToastFactory.showToast(getActivity(), "请选择自提地址！");
            } else {
                rqSaveToCart();
            }
        }
    };
    private IntegerAddSubTextView productNum;
    ShoppingCart shoppingCart;
    JsonRequestProxy rq_save_cart;
    JsonRequestProxy rqProductDetail;
    RequestCitiesNetWork mRequestCitiesNetWork;
    GetLocationAmap mGetLocationAmap;
    AMapLocation mLocatedAMapLocation;
    JsonRequestProxy rq_add;
    ProductCount productCount;
    JsonRequestProxy rq_status;
    private IntentFilter loginReceiverFilter;
    private BroadcastReceiver loginSuccessReceiver;

    JsonRequestProxy rq_collect;
    JsonRequestProxy rq_cancel_collect;
    JsonRequestProxy rq_is_collected;

    ViewPager viewpager;
    TextView tv_picIndicator;

    TextView tv_area;
    TextView tv_origin_price;
    TextView tv_now_price;
    WebView webview;
    CheckBox cb_collection;
    Button btn_buy;
    //0:未知，1：已收藏，2：未收藏
    int collectedStat = 0;
    /**
     * Favourite record id returned by the server, used in the cancel-favourite URL. It is -1 while
     * no record is known.
     */
    int dataId = -1;
    private ProductNumInputDialog productNumInputDialog;
    ChooseCityDialog2 dialog;
    /**
     * County code sent by rqStatus(). It keeps this default value when locating or matching fails,
     * and is replaced by the matched county's code.
     */
    private String zoneCode = "110101";
    ScrollView sv1;
    ScrollViewContainer mScrollViewContainer;
    TextView tv_status;
    TextView tvPull;
    /**
     * Self-pickup panel, toggled by iv_ziti. Its visibility decides whether add-to-cart requires
     * and sends a pickup address.
     */
    View lay_ziti;
    TextView tv_pickup_address;
    ImageView iv_ziti;
    /**
     * Pickup point chosen in PickUpLocationActivity. It is non-null only after a successful
     * request-2 result, and only then is isSelfCarry sent as true.
     */
    PickUpLocationBean mPickUpLocationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail2);

        // Built here while productId is still 0. This is so that the collect, cart and status
        // proxies exist before any branch below uses them.
        initRQs();

        bean = (ProductBean) getIntent().getSerializableExtra("bean");

        mGetLocationAmap = new GetLocationAmap(getActivity());
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {
            @Override
            public void onSuccess(AMapLocation amapLocation) {
                mLocatedAMapLocation = amapLocation;
                showProgressDialog();
                mRequestCitiesNetWork.sendDefaultRQ();
                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                rqStatus(zoneCode);
                tv_area.setText("北京市 北京市 东城区");
            }
        });

        // Cart-count helper whose result is pushed into the cart badge. The shoppingCart view is
        // assigned in initViews(), which runs before any sendDefaultRQ() call below.
        productCount = new ProductCount(getActivity());
        productCount.setProductCountListener(new ProductCount.IProductCount() {
            @Override
            public void getCount(int count) {
                shoppingCart.setCartCount(count);
            }
        });

        if (bean == null) {
            // The Intent must then carry "productId" as a decimal string. A missing or non-numeric
            // value makes Integer.valueOf throw NumberFormatException.
            productId = Integer.valueOf(getIntent().getStringExtra("productId"));
            // Rebuilt so that rqProductDetail's URL carries the id just read instead of the 0 used
            // at the first initRQs() call.
            initRQs();
            rqProductById();
        } else {
            // With a bean already supplied, the page is filled at once and the detail request is
            // never posted.
            productId = Integer.parseInt(bean.getProductIdNo());
            initViews();
            if (!AppConfig.isGuideMode()) {
                rqIsCollected();
                productCount.sendDefaultRQ();
            }
            // Location runs only after the location permissions are granted. On success the flow
            // continues in mGetLocationAmap's callbacks, which lead to the city list and then
            // rqStatus().
            checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
                @Override
                public void onSuccess() {
                    showProgressDialog("正在定位当前城市...", true);
                    mGetLocationAmap.startLocating();
                }

                @Override
                public void onFailed() {
                    hideProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppConfig.isGuideMode() && bean != null) {
            rqIsCollected();
            productCount.sendDefaultRQ();
        }
    }

    /**
     * 查询商品
     */
    private void rqProductById() {
        rqProductDetail.cancel();
        rqProductDetail.post();
        showProgressDialog();
    }

    /**
     * Builds the add-to-cart body from the quantity widget and the pickup panel. isSelfCarry is
     * true only when the panel is visible and a pickup bean has been chosen. In that case
     * selfGetPosition is the displayed address text.
     */
    private void rqSaveToCart() {
        rq_save_cart.cancel();
        try {
            JSONObject params = new JSONObject();
            params.put("buyNumber", productNum.getValue());
            params.put("isChosen", true);
            params.put("isGift", 0);
            params.put("isInOrder", false);
            if (lay_ziti.getVisibility() == View.VISIBLE) {
                if (mPickUpLocationBean != null) {
                    params.put("isSelfCarry", true);
                    params.put("selfGetPosition", tv_pickup_address.getText());
                } else {
                    params.put("isSelfCarry", false);
                }
            } else {
                params.put("isSelfCarry", false);
            }
            params.put("personIdNo", mUserManager.getPersonId());
            params.put("productIdNo", productId);
            // Reads bean directly, so this must not run before the bean is set. The login receiver
            // relies on the page having loaded it.
            params.put("stockIdNo", bean.getStockIdNo());
            sendRQ(rq_save_cart, params);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The collect and is-collected URLs embed the user token, so they are built here and rebuilt
     * whenever initRQs() runs again. The cancel proxy starts with an empty URL because
     * rqCancelCollect() sets its URL per call.
     */
    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Product), mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
        rq_is_collected = new JsonRequestProxy(URL.isCollected(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Product), mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    /**
     * Creates every request proxy with its response listener. Calling it again replaces all
     * proxies, which rebuilds URLs that contain productId or the token.
     */
    private void initRQs() {
        rqProductDetail = new JsonRequestProxy(URL.queryProductById(productId));
        rqProductDetail.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                // The detail response repeats onCreate's bean branch. It parses "data" into bean,
                // fills the views, loads favourite and cart state unless in guide mode, then asks
                // for location permission.
                if (res != null) {
                    try {
                        JSONObject data = res.getJSONObject("data");
                        Gson gson = new Gson();
                        bean = gson.fromJson(data.toString(), ProductBean.class);

                        initViews();
                        if (!AppConfig.isGuideMode()) {
                            rqIsCollected();
                            productCount.sendDefaultRQ();
                        }
                        checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
                            @Override
                            public void onSuccess() {
                                showProgressDialog("正在定位当前城市...", true);
                                mGetLocationAmap.startLocating();
                            }

                            @Override
                            public void onFailed() {
                                hideProgressDialog();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        initCollectRQs();

        mRequestCitiesNetWork = new RequestCitiesNetWork(getActivity());
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                hideProgressDialog();
                if (mLocatedAMapLocation != null) {
                    String cityName = mLocatedAMapLocation.getCity();
                    String countyName = mLocatedAMapLocation.getDistrict();
                    Logger.e("高德找到位置 " + cityName + " " + countyName);
                    boolean find = false;
                    Flag:
                    for (Province pBean : provinces) {
                        for (City city : pBean.getCitys()) {
                            // An empty located city name matches nothing, because every name
                            // contains the empty string.
                            if (!cityName.isEmpty() && (city.getCityName().contains(cityName) || cityName.contains(city.getCityName()))) {
                                for (County county : city.getCountys()) {
                                    if (county.getCountyName().contains(countyName) || countyName.contains(county.getCountyName())) {
                                        Logger.e("匹配精准的区域 " + city.getCityName() + " " + county.getCountyName());
                                        tv_area.setText(pBean.getProvinceName() + " " + city.getCityName() + " " + county.getCountyName());
                                        zoneCode = county.getCountyCode();
                                        rqStatus(zoneCode);
                                        find = true;
                                        break Flag;
                                    }
                                }
                                // The city matched but none of its counties did. In that case the
                                // city's first county is used. A matched city with no counties is
                                // skipped, and the search moves on to later cities.
                                if (!find) {
                                    if (!city.getCountys().isEmpty()) {
                                        County c = city.getCountys().get(0);
                                        tv_area.setText(pBean.getProvinceName() + " " + city.getCityName() + " " + c.getCountyName());
                                        Logger.e("未匹配精准的区域 " + city.getCityName() + " " + c.getCountyName());
                                        zoneCode = c.getCountyCode();
                                        rqStatus(zoneCode);
                                        find = true;
                                        break Flag;
                                    }
                                }
                            }
                        }
                    }
                    // No usable city was found, so the default label is shown and the current
                    // zoneCode is sent.
                    if (!find) {
                        tv_area.setText("北京市 北京市 东城区");
                        rqStatus(zoneCode);
                    }
                }
            }

            @Override
            public void onError() {
                // If the city list fails, the page falls back to the same default label and
                // zoneCode as a failed location.
                hideProgressDialog();
                rqStatus(zoneCode);
                tv_area.setText("北京市 北京市 东城区");
            }
        });
        rq_save_cart = new JsonRequestProxy(URL.addProductToCart(getToken()));
        rq_save_cart.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // On success only, the page confirms with a toast and refreshes the cart badge
                // count.
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "商品已加入购物车！");
                    productCount.sendDefaultRQ();
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
        rq_status = new JsonRequestProxy(URL.queryProductStatus());
        rq_status.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // The stock status is read from "data" as a string. "0" shows out of stock, "1"
                // shows in stock, and any other value leaves the label as it was.
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    try {
                        String data = res.getString("data");
                        if ("0".equals(data)) {
                            tv_status.setText("无货");
                        } else if ("1".equals(data)) {
                            tv_status.setText("有货");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
        // The order-creation response opens PayProduct with request code 1 and passes it the bean,
        // the quantity and the returned order id. A RESULT_OK from that screen closes this page in
        // onActivityResult.
        rq_add = new JsonRequestProxy(URL.addProductOder(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    try {
                        JSONObject data = res.getJSONObject("data");

                        Intent intent = new Intent(getActivity(), PayProduct.class);

                        intent.putExtra("bean", bean);
                        intent.putExtra("count", temp_amount);
                        intent.putExtra("orderIdNo", data.getString("orderIdNo"));
                        startActivityForResult(intent, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the payment screen, and a successful payment
        // closes this page. Request 2 is the pickup-location picker. Its result supplies the bean
        // and a place prefix shown before the street address.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            finish();
        } else if (requestCode == 2 && RESULT_OK == resultCode) {
            mPickUpLocationBean = (PickUpLocationBean) data.getSerializableExtra("bean");
            String place = data.getStringExtra("place");
            tv_pickup_address.setText(place + mPickUpLocationBean.getStreetAddress());
        }
    }

    /**
     * Quantity used by rqAdd() and passed to the payment screen. It is separate from the
     * productNum widget value used for the cart.
     */
    int temp_amount = 1;

    /**
     * Builds an order body. The charge is the deal price times temp_amount plus postage, computed
     * in BigDecimal so that decimal fractions are kept exactly. For example, with a deal price of
     * 12.5, temp_amount 2 and postage 6, the charge is 12.5 × 2 + 6 = 31.0. productsMoney carries
     * the unit price, not the product subtotal.
     */
    private void rqAdd() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("personIdNo", mUserManager.getPersonId());
        BigDecimal single_fee = new BigDecimal(ProductProcessor.getDealPrice(bean));
        BigDecimal total_fee = single_fee.multiply(BigDecimal.valueOf(temp_amount));
        total_fee = total_fee.add(new BigDecimal(bean.getPostage()));
        params.put("charge", total_fee.toPlainString());
        params.put("orderDateTime", System.currentTimeMillis());
        params.put("productsMoney", single_fee.toPlainString());
        params.put("freightCost", bean.getPostage());

        JSONArray productOrderDetailList = new JSONArray();
        JSONObject listitem = new JSONObject();
        listitem.put("personIdNo", mUserManager.getPersonId());
        listitem.put("productIdNo", productId);
        listitem.put("productCode", bean.getProductCode());
        listitem.put("productName", bean.getProductName());
        listitem.put("priceSell", ProductProcessor.getDealPrice(bean));
        listitem.put("priceOrigin", bean.getPriceOrigin());
        listitem.put("buyNum", temp_amount);
        listitem.put("charge", total_fee.toPlainString());
        productOrderDetailList.put(listitem);
        params.put("productOrderDetailList", productOrderDetailList);
        sendRQ(rq_add, params);
    }

    //商品状态
    private void rqStatus(String code) {
        try {
            JSONObject params = new JSONObject();
            params.put("productIdNo", productId);
            params.put("countyCode", code);
            rq_status.cancel();
            rq_status.post(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the page from bean. It must run only after bean is set, because nearly every line
     * below dereferences it.
     */
    private void initViews() {
        setTitle("详情");
        setLeftImageButtonListener(finishActivity);

        initProductPicsViewPager();
        initCountLay();
        initZiTi();

        sv1 = (ScrollView) findViewById(R.id.sv1);
        tvPull = (TextView) findViewById(R.id.tvPull);
        mScrollViewContainer = (ScrollViewContainer) findViewById(R.id.scrollViewContainer);

        shoppingCart = (ShoppingCart) findViewById(R.id.shoppingCart);
        shoppingCart.setOnClickListener(this);

        TextView tv_labels = (TextView) findViewById(R.id.tv_labels);
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setOnClickListener(this);
        TextView tv_post_fee = (TextView) findViewById(R.id.tv_post_fee);
        TextView tv_service_desc = (TextView) findViewById(R.id.tv_service_desc);
        tv_origin_price = (TextView) findViewById(R.id.tv_origin_price);
        tv_now_price = (TextView) findViewById(R.id.tv_now_price);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_status = (TextView) findViewById(R.id.tv_status);
        cb_collection = (CheckBox) findViewById(R.id.cb_collection);

        tv_name.setText(bean.getProductName());
        tv_post_fee.setText(bean.getPostageDesc());
        tv_service_desc.setText(bean.getServiceDesc());
        // The current price comes from ProductProcessor.getDealPrice, the same value used as
        // priceSell in rqAdd(). The original price is struck through beside it.
        tv_now_price.setText(NumberUtil.formatValue(ProductProcessor.getDealPrice(bean)));
        tv_origin_price.setText(NumberUtil.formatValue(bean.getPriceOrigin()));
        tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_origin_price.getPaint().setAntiAlias(true);

        tv_labels.setText(bean.getProductSpec());

        // The city dialog is created once and reused. Its name callback updates the label, and its
        // code callback triggers a stock query for the chosen county. That query does not update
        // the zoneCode field.
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new ChooseCityDialog2(getActivity(), R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {
                        @Override
                        public void onDataChanged(String province, String city, String zone) {
                            Logger.e(" " + province + " " + city + " " + zone);
                            tv_area.setText(province + " " + city + " " + zone);
                        }

                        @Override
                        public void onCodeChanged(String provinceCode, String cityCode, String zoneCode) {
                            Logger.e(" " + provinceCode + " " + cityCode + " " + zoneCode);
                            rqStatus(zoneCode);
                        }
                    });
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

        tv_hint.setText(bean.getPromptDesc());

        // The status label is cleared until rqStatus() answers for a county.
        tv_status.setText("");
        // The product description field is loaded as a URL into the WebView.
        webview.loadUrl(bean.getProductDesc());
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_buy.setBackgroundDrawable(Drawable.getRecButtonYellow(getActivity()));
        btn_buy.setOnClickListener(saveToCart);
        // tv_pickup_address is looked up last. saveToCart and rqSaveToCart read it only after a
        // click, by which time this has run.
        tv_pickup_address = (TextView) findViewById(R.id.tv_pickup_address);
    }

    /**
     * The pickup panel starts hidden. The checkbox image toggles it and swaps its icon to match,
     * and tapping the panel opens the pickup picker through onClick.
     */
    private void initZiTi() {
        iv_ziti = (ImageView) findViewById(R.id.iv_ziti);
        lay_ziti = findViewById(R.id.lay_ziti);
        lay_ziti.setVisibility(View.GONE);
        iv_ziti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lay_ziti.getVisibility() == View.VISIBLE) {
                    lay_ziti.setVisibility(View.GONE);
                    iv_ziti.setImageResource(R.drawable.gouxuan_ziti);
                } else {
                    lay_ziti.setVisibility(View.VISIBLE);
                    iv_ziti.setImageResource(R.drawable.gouxuan_ziti_on);
                }
            }
        });
        lay_ziti.setOnClickListener(this);
    }

    /**
     * Quantity is bounded below by 1 and effectively unbounded above. Tapping the number opens
     * ProductNumInputDialog, whose callback writes the typed value back into the widget.
     */
    private void initCountLay() {
        productNumInputDialog = new ProductNumInputDialog(this);
        productNumInputDialog.setOnProductNumChangedListener(new ProductNumInputDialog.OnProductNumChangedListener() {
            @Override
            public void onProductNumChanged(int num) {
                productNum.setValue(num);
            }
        });
        productNum = (IntegerAddSubTextView) findViewById(R.id.product_num);
        productNum.setMax(Integer.MAX_VALUE);
        productNum.setMin(1);
        productNum.setOnEventListener(new IntegerAddSubTextView.OnEventListener() {
            @Override
            public void onValueEditTextClick() {
                productNumInputDialog.show();
            }
        });
    }

    private void initProductPicsViewPager() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tv_picIndicator = (TextView) findViewById(R.id.tv_picIndicator);

        // The pager's height is set to one third of the screen height. For example, a
        // 1920-pixel-tall screen gives 640 pixels.
        FrameLayout.LayoutParams vpParams = (FrameLayout.LayoutParams) viewpager.getLayoutParams();
        int screenHeight = ScreenUtil.getScreenMetrics(getWindowManager()).heightPixels;
        vpParams.height = screenHeight / 3;
        viewpager.setLayoutParams(vpParams);

        // Only the thumbnail is shown, so the pager holds one page and the indicator starts at
        // "1/1".
        final ArrayList<String> pics = new ArrayList<>();
        pics.add(bean.getProductThumbPic());
        ProductPicAdapter adapter = new ProductPicAdapter(pics);
        viewpager.setAdapter(adapter);
        tv_picIndicator.setText("1/" + pics.size());
        tv_picIndicator.setVisibility(View.VISIBLE);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                tv_picIndicator.setText((pos) + "/" + pics.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void rqIsCollected() {
        // A progress dialog stays up until commonIsCollectedResponse hides it in onResult or
        // onResponseError.
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("productIdNo", productId);
            params.put("personIdNo", mUserManager.getPersonId());
            rq_is_collected.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * Applies collectedStat. 1 checks the box and arms a cancel-collection listener. 2 clears the
     * box and arms a collect listener. Any other value disables the box. The old listener is
     * cleared and setChecked() runs before the new listener is attached, so the programmatic
     * change sends no request.
     */
    private void updateCollected(int collectedStat) {
        if (collectedStat == 1) {
            cb_collection.setEnabled(true);
            cb_collection.setOnCheckedChangeListener(null);
            cb_collection.setChecked(true);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener removes itself before sending, so further taps during the
                    // request send nothing. The response then calls updateCollected() or
                    // rqIsCollected(), and that attaches a fresh listener.
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCancelCollect("" + dataId);
                }
            });
        } else if (collectedStat == 2) {
            cb_collection.setEnabled(true);
            cb_collection.setOnCheckedChangeListener(null);
            cb_collection.setChecked(false);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCollect();
                }
            });
        } else {
            cb_collection.setEnabled(false);
            ToastFactory.showToast(getActivity(), "未知错误");
        }
    }

    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("productIdNo", productId);
            params.put("modifyDateTime", System.currentTimeMillis());
            params.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * The favourite record id goes into the URL, which is rebuilt on each call. The request body
     * is empty.
     */
    private void rqCancelCollect(String id) {
        showProgressDialog();
        rq_cancel_collect.setURL(URL.cancelCollect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Product), id, mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject params = new JSONObject();
        rq_cancel_collect.post(params);
    }

    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        // The work is done in onResult. On success it stores the returned "favroriteIdNo" as
        // dataId and switches the box to collected. If the response or its parsing fails, it
        // re-queries the server so that the checkbox matches the real state.
        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                try {
                    JSONObject data = jsonObj.getJSONObject("data");
                    dataId = data.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseSuccess(String response) {

        }

        @Override
        public void onResponseLocal(String response) {

        }

        // After a network error the checkbox has already flipped locally, so asking the server
        // again restores the true state.
        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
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
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                try {
                    dataId = jsonObj.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }

        @Override
        public void onResponseSuccess(String response) {

        }

        @Override
        public void onResponseLocal(String response) {

        }

        // A network error sets the state to 0. That disables the favourite box until a later query
        // succeeds.
        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                mScrollViewContainer.scrollToSecondLay();
                break;
            case R.id.shoppingCart:
                // The cart page opens only when refuseGuide() returns false.
                if (!refuseGuide()) {
                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lay_ziti:
                Intent intentZiti = new Intent(getActivity(), PickUpLocationActivity.class);
                // Request code 2 is handled in onActivityResult, which stores the chosen pickup
                // bean and shows its address.
                startActivityForResult(intentZiti, 2);
                break;
        }
    }

    /**
     * Pages the product image URLs. It inflates one ImageView per URL up front and keeps it.
     * instantiateItem attaches the cached view for a position and loads the image into it, with a
     * default product picture as the placeholder. destroyItem detaches the same view, so each page
     * reuses its own ImageView.
     */
    private class ProductPicAdapter extends PagerAdapter {
        ArrayList<String> pics;
        ArrayList<ImageView> images;

        public ProductPicAdapter(ArrayList<String> pics) {
            this.pics = pics;
            images = new ArrayList<>();
            for (int i = 0; i < pics.size(); i++) {
                ImageView v = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
                images.add(v);
            }
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by identity, because instantiateItem returns the very view it
            // adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(images.get(position));
            ImageLoader.displayImage(pics.get(position), images.get(position), ImageLoader.getCommon(R.drawable.default_shangpin));
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView(images.get(position));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if the guide-mode login prompt was confirmed, so unregistering
        // is conditional.
        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
        }
    }

    /**
     * Resumes the purchase after a login done from the guide-mode prompt. On the login-success
     * action it rebuilds the proxies so that token-bearing URLs use the new login, then re-sends
     * the add-to-cart request.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                initRQs();
                rqSaveToCart();
            }
        }
    }
}
