/*
 * Drives a three-level province, city and county picker bound to three tappable rows. The first
 * tap on a row fetches the whole region tree, parses it into Province, City and County objects,
 * preselects the first entry at each level and reports the codes. Later taps open a popup list for
 * that level, built from the children of the current selection. A pick resets the levels below it
 * to their first child, refreshes the texts and reports the codes again. The shared state is the
 * tree, the three selected fields and rqType, which remembers the tapped row until a fetch
 * completes.
 */
package com.hk1949.jkhypat.product.pickupbyself;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseController;
import com.hk1949.jkhypat.factory.PopupWindowFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationController extends BaseController implements
    View.OnClickListener {
  /**
   * Told the codes after every successful load and every pick; while it is null, doCallBack does
   * nothing.
   */
  OnLocationChangeListener mOnLocationChangeListener;
  /**
   * Current selection per level. The lower ones are taken from the children of the one above, and
   * initPopViews casts the province and city fields to Province and City.
   */
  private ILocation selectedProvinceBean;
  private ILocation selectedCityBean;
  private ILocation selectedCountyBean;
  TextView tv_province;// 省
  TextView tv_city;// 市
  TextView tv_county;// 县
  /**
   * Its list stays null until a response parses, and chooseLocation uses that null to choose
   * between fetching and showing the popup.
   */
  private Provinces provinces = new Provinces();
  private JsonRequestProxy rqlocation;
  /**
   * Level of the last tapped row: 1 province, 2 city, 3 county. It stays -1 until a tap, so a load
   * started without a tap opens no popup.
   */
  int rqType = -1;

  public LocationController(BaseActivity activity, View view) {
    super(activity, view);
  }

  /**
   * Called lazily from rqLocations, so the proxy and its listener are created once and reused for
   * every later fetch.
   */
  private void initRQs() {
    rqlocation = new JsonRequestProxy(getActivity(), URL.queryAllProvince());
    rqlocation.setCache(true);
    // 缓存一周
    rqlocation.setCacheTime(604800000L);
    rqlocation.setCacheName("cache_all_locations");
    rqlocation.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
      public void onResponseSuccess(String response) {
      }

      public void onResponseLocal(String response) {
      }

      // Parsing happens only in this callback, and the progress dialog from rqLocations is hidden
      // here or in onResponseError before anything else runs.
      public void onResult(String response) {
        getActivity().hideProgressDialog();
        onResponse(response);
      }

      public void onResponseError(String erroMessage) {
        getActivity().hideProgressDialog();
        ToastFactory.showToast(getActivity(), erroMessage);
      }
    });
  }

  /**
   * Builds the tree in fresh lists and hands it to provinces in one call at the end. A
   * JSONException partway through therefore leaves the earlier tree, or null, in place, and the
   * next tap fetches again.
   */
  private void onResponse(String response) {
    JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
    if (jo != null) {
      try {
        JSONArray data = jo.getJSONArray("data");
        ArrayList<ILocation> pros = new ArrayList<ILocation>();
        for (int i = 0; i < data.length(); i++) {
          JSONObject location = data.getJSONObject(i);
          String provinceCode = location.getString("provinceCode");
          String provinceName = location.getString("provinceName");
          Province province = new Province();
          province.setCode(provinceCode);
          province.setName(provinceName);

          // Every province needs a "citys" array and every city a "countys" array. A missing key
          // makes getJSONArray throw, and the whole load ends in the parse-error toast.
          JSONArray jsoncity = location.getJSONArray("citys");
          ArrayList<ILocation> cities = new ArrayList<ILocation>();
          for (int j = 0; j < jsoncity.length(); j++) {
            JSONObject joCities = jsoncity.getJSONObject(j);
            String cityCode = joCities.getString("cityCode");
            String cityName = joCities.getString("cityName");
            City city = new City();
            city.setCode(cityCode);
            city.setName(cityName);

            JSONArray countys = joCities.getJSONArray("countys");
            ArrayList<ILocation> counties = new ArrayList<ILocation>();
            for (int q = 0; q < countys.length(); q++) {
              JSONObject countyBean = countys.getJSONObject(q);
              County county = new County();
              county.setName(countyBean.getString("countyName"));
              county.setCode(countyBean.getString("countyCode"));
              counties.add(county);
            }

            city.setCountyList(counties);
            cities.add(city);
          }
          province.setCityList(cities);
          pros.add(province);
        }
        provinces.setProvinces(pros);
        // Preselects the first province, its first city and that city's first county, so all three
        // rows show a default and the city and county checks in showPopWindow can pass.
        if (!provinces.getProvinces().isEmpty()) {
          selectedProvinceBean = provinces.getProvinces().get(0);
          if (selectedProvinceBean != null) {
            setProvince(selectedProvinceBean.getName());

            if (selectedProvinceBean.getChilds() != null
                && !selectedProvinceBean.getChilds().isEmpty()) {
              selectedCityBean = selectedProvinceBean.getChilds().get(0);
              if (selectedCityBean != null) {
                setCity(selectedCityBean.getName());

                if (selectedCityBean.getChilds() != null
                    && !selectedCityBean.getChilds().isEmpty()) {
                  selectedCountyBean = selectedCityBean.getChilds().get(0);
                  if (selectedCountyBean != null) {
                    setCounty(selectedCountyBean.getName());
                  }
                }
              }
            }
          }
        }
        // The listener hears the defaults first, then the popup for the tapped level opens; with
        // rqType still -1, showPopWindow returns without showing anything.
        doCallBack();
        showPopWindow(rqType);
      } catch (JSONException e) {
        ToastFactory.showToast(getActivity(), "解析错误");
        e.printStackTrace();
      }

    }
  }

  /**
   * Shows a progress dialog, creates the proxy on first use, calls cancel on it and then posts an
   * empty parameter map; the response comes back through onResult or onResponseError.
   */
  public void rqLocations() {
    getActivity().showProgressDialog("请稍等...", true);
    if (rqlocation == null) {
      initRQs();
    }
    rqlocation.cancel();
    HashMap<String, String> maps = new HashMap<String, String>();
    rqlocation.post(maps);
  }

  @Override
  public void initViews() {
    tv_province = (TextView) findViewById(R.id.tv_province);
    tv_city = (TextView) findViewById(R.id.tv_city);
    tv_county = (TextView) findViewById(R.id.tv_county);
  }

  @Override
  public void setListeners() {
    findViewById(R.id.lay_province).setOnClickListener(this);
    findViewById(R.id.lay_city).setOnClickListener(this);
    findViewById(R.id.lay_county).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Maps each row to its level number, which chooseLocation keeps in rqType and initPopViews
    // uses to choose the list.
    switch (v.getId()) {
      case R.id.lay_province:
        chooseLocation(v, 1);
        break;
      case R.id.lay_city:
        chooseLocation(v, 2);
        break;
      case R.id.lay_county:
        chooseLocation(v, 3);
        break;

      default:
        break;
    }
  }

  public void setProvince(String txt) {
    tv_province.setText(txt);
  }

  /**
   * A level with no selection is sent as an empty string rather than null, so the listener always
   * gets three non-null codes.
   */
  private void doCallBack() {
    Logger.e("doCallBack ");
    if (mOnLocationChangeListener != null) {
      String provinceCode = "";
      String cityCode = "";
      String countyCode = "";
      if (selectedProvinceBean != null) {
        provinceCode = selectedProvinceBean.getCode();
      }
      if (selectedCityBean != null) {
        cityCode = selectedCityBean.getCode();
      }
      if (selectedCountyBean != null) {
        countyCode = selectedCountyBean.getCode();
      }
      Logger.e("doCallBack onChanged ");
      mOnLocationChangeListener.onChanged(provinceCode, cityCode, countyCode);
    }
  }

  /**
   * Reads the shown text, not the selection object, so it returns whatever setProvince last wrote,
   * including "".
   */
  public String getProvince() {
    return tv_province.getText().toString();
  }

  public void setCity(String txt) {
    tv_city.setText(txt);
  }

  public String getCity() {
    return tv_city.getText().toString();
  }

  public void setCounty(String txt) {
    tv_county.setText(txt);
  }

  public String getCounty() {
    return tv_county.getText().toString();
  }

  /**
   * Inflated without a parent; the layout must contain a ListView with id listview, because
   * initPopViews looks it up.
   */
  private View getPopupWindowView() {
    // 获取弹窗列表布局的视图
    View content = getActivity().getLayoutInflater().inflate(
        R.layout.lay_single_listview, null);
    return content;
  }

  /**
   * The level is stored before any fetch so that onResponse can open the right popup once data
   * arrives; with a tree already loaded, the popup opens at once.
   */
  private void chooseLocation(View v, int type) {
    rqType = type;
    if (provinces.getProvinces() == null) {
      rqLocations();
    } else {
      showPopWindow(type);
    }
  }

  private void showPopWindow(int type) {
    // Nonpositive types, such as the initial -1, show nothing. A city list needs a selected city
    // and a county list a selected county, not only their parents.
    if (type <= 0) {
      return;
    }
    if (type == 2) {
      if (selectedCityBean == null) {
        return;
      }
    }
    if (type == 3) {
      if (selectedCountyBean == null) {
        return;
      }
    }
    View popViews = getPopupWindowView();
    final PopupWindow windows = new PopupWindowFactory().getNewInstance(
        getActivity(), popViews, layView);
    initPopViews(windows, popViews, type);
  }

  /**
   * Wraps the list shown for one level. getItemId is always 0, so the click handler looks items up
   * by position through getItem.
   */
  private class LocationListViewAdapter extends BaseAdapter {
    ArrayList<ILocation> mDatas;

    LocationListViewAdapter(ArrayList<ILocation> datas) {
      mDatas = datas;
    }

    @Override
    public int getCount() {
      return mDatas.size();
    }

    @Override
    public ILocation getItem(int position) {
      return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder mHolder;
      // Reuses recycled rows through the ViewHolder kept in the tag, inflating single_textview
      // only when no row is passed in.
      if (convertView == null) {
        convertView = getActivity().getLayoutInflater().inflate(
            R.layout.single_textview, null);
        mHolder = new ViewHolder();
        mHolder.initViews(convertView);
        convertView.setTag(mHolder);
      } else {
        mHolder = (ViewHolder) convertView.getTag();
      }
      ILocation location = getItem(position);
      mHolder.tvContent.setText(location.getName());
      return convertView;
    }

    class ViewHolder {
      TextView tvContent;

      public void initViews(View v) {
        tvContent = (TextView) v.findViewById(R.id.tv_name);
      }
    }
  }

  /**
   * Chooses the list by level: 1 gives all provinces, 2 the cities of the selected province, and
   * any other value the counties of the selected city.
   */
  private void initPopViews(final PopupWindow windows, View v, final int type) {
    ListView listview = (ListView) v.findViewById(R.id.listview);
    ArrayList<ILocation> locations = null;
    if (type == 1) {
      locations = provinces.getProvinces();
    } else if (type == 2) {
      if (selectedProvinceBean != null
          && ((Province) selectedProvinceBean).getCityList() != null) {
        locations = ((Province) selectedProvinceBean).getCityList();
      }
    } else {
      if (selectedCityBean != null
          && ((City) selectedCityBean).getCountyList() != null) {
        locations = ((City) selectedCityBean).getCountyList();
      }
    }
    // Without a list there is nothing to bind, so neither the adapter nor the click handler is
    // set.
    if (locations == null || locations.isEmpty()) {
      return;
    }
    final BaseAdapter mAdapter = new LocationListViewAdapter(locations);
    listview.setAdapter(mAdapter);
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        ILocation location = (ILocation) mAdapter.getItem(position);
        // The class of the clicked item, not the type argument, decides which level changes. A
        // province cascades to its first city and that city's first county, a city to its first
        // county, and a county changes only itself.
        if (location instanceof Province) {
          selectedProvinceBean = location;
          setProvince(selectedProvinceBean.getName());

          // An empty city list clears both the city and, further down, the county, so no child of
          // the previous province stays selected or shown.
          if (!((Province) selectedProvinceBean).getCityList().isEmpty()) {
            selectedCityBean = ((Province) selectedProvinceBean).getCityList()
                .get(0);
            if (selectedCityBean == null) {
              setCity("");
            } else {
              setCity(selectedCityBean.getName());
            }
          } else {
            selectedCityBean = null;
            setCity("");
          }

          if (selectedCityBean != null
              && !((City) selectedCityBean).getCountyList().isEmpty()) {
            selectedCountyBean = ((City) selectedCityBean).getCountyList()
                .get(0);
            if (selectedCountyBean != null) {
              setCounty(selectedCountyBean.getName());
            } else {
              setCounty("");
            }
          } else {
            selectedCountyBean = null;
            setCounty("");
          }
        } else if (location instanceof City) {
          selectedCityBean = location;
          if (selectedCityBean == null) {
            setCity("");
          } else {
            setCity(selectedCityBean.getName());
          }

          if (selectedCityBean != null
              && !((City) selectedCityBean).getCountyList().isEmpty()) {
            selectedCountyBean = ((City) selectedCityBean).getCountyList()
                .get(0);
            if (selectedCountyBean != null) {
              setCounty(selectedCountyBean.getName());
            } else {
              setCounty("");
            }
          } else {
            selectedCountyBean = null;
            setCounty("");
          }
        } else {
          selectedCountyBean = location;
          if (selectedCountyBean != null) {
            setCounty(selectedCountyBean.getName());
          } else {
            setCounty("");
          }
        }
        // The listener gets the new codes before the popup closes, and it is called on every pick,
        // even when the same item is chosen again.
        doCallBack();
        windows.dismiss();
      }
    });
  }

  public void setOnLocationChangeListener(OnLocationChangeListener l) {
    mOnLocationChangeListener = l;
  }

  public interface OnLocationChangeListener {
    /**
     * Codes arrive top-down; the third argument carries the county code from doCallBack.
     */
    public void onChanged(String provinceCode, String cityCode,
        String countryCode);
  }

  public static class Provinces implements Serializable {
    private ArrayList<ILocation> provinces;

    /**
     * Returns the stored list itself; null means no response has parsed yet.
     */
    public ArrayList<ILocation> getProvinces() {
      return provinces;
    }

    public void setProvinces(ArrayList<ILocation> provinces) {
      this.provinces = provinces;
    }
  }

  /**
   * 省份对象
   */
  public static class Province implements Serializable, ILocation {
    private String code;
    private String name;
    private ArrayList<ILocation> cityList;// 所有的市信息

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public ArrayList<ILocation> getCityList() {
      return cityList;
    }

    public void setCityList(ArrayList<ILocation> cityList) {
      this.cityList = cityList;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    /**
     * Exposes the cities through ILocation, so onResponse can walk from province to city without
     * casting.
     */
    @Override
    public ArrayList<ILocation> getChilds() {
      return getCityList();
    }
  }

  /**
   * 市对象
   */
  public static class City implements Serializable, ILocation {
    private String code;
    private String name;
    private ArrayList<ILocation> countyList;// 包含的所有县或区

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public ArrayList<ILocation> getCountyList() {
      return countyList;
    }

    public void setCountyList(ArrayList<ILocation> countyList) {
      this.countyList = countyList;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    /**
     * Exposes the counties through ILocation, so onResponse can walk from city to county without
     * casting.
     */
    @Override
    public ArrayList<ILocation> getChilds() {
      return getCountyList();
    }
  }

  /**
   * 县或区对象
   */
  public static class County implements Serializable, ILocation {
    private String code;
    private String name;

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * Null marks the bottom of the tree, so any code walking getChilds has to stop at a county or
     * check for null.
     */
    @Override
    public ArrayList<ILocation> getChilds() {
      return null;
    }
  }

  /**
   * Common view of all three levels, used by the adapter, the selection fields and doCallBack;
   * getChilds returns the next level down.
   */
  public interface ILocation {
    public ArrayList<ILocation> getChilds();

    public String getCode();

    public void setCode(String code);

    public void setName(String name);

    public String getName();
  }
}
