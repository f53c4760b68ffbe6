/*
 * Shows a three-level region picker whose wheels are chained: the province wheel decides the city
 * list, and the city wheel decides the county list. The constructor wires up the wheels and fires
 * the region request. Until the callback fills provinces, the list is empty and every lookup
 * helper returns null. Each wheel change rebuilds the adapters below it through showCities and
 * showCounties and resets them to the first item, while the click handler reads the selections
 * through province, city and county, which guard every index against the list sizes.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.fentero.datepicker.wheelview.OnWheelChangedListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.basework.RequestCitiesNetWork;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.County;
import com.hk1949.jkhypat.global.data.model.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog picking a province, a city of it and a county of that city on three wheels. The tree is
 * loaded from the server with RequestCitiesNetWork when the dialog is made. Confirming closes it
 * and hands the listener the three names and then the three codes (a city without counties gives
 * "" for the county).
 */
public class ChooseCityDialog2 extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Kept because TextAdapter, an inner class, builds its wheel adapters with this activity as
     * context.
     */
    private final BaseActivity activity;
    private final WheelView provinceView, cityView, countyView;
    private List<Province> provinces = new ArrayList<>();
    private OnDataChangedListener mOnDataChangedListener;

    public ChooseCityDialog2(BaseActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        setContentView(R.layout.dialog_three_wheel_pick);
        // Width is 90% of the screen, e.g. a 1080-pixel-wide display gives a 972-pixel dialog;
        // height fits the content.
        getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        provinceView = (WheelView) findViewById(R.id.wv_1);
        cityView = (WheelView) findViewById(R.id.wv_2);
        countyView = (WheelView) findViewById(R.id.wv_3);
        // Only the province and city wheels are listened to; the county wheel is the last level,
        // so turning it needs no rebuild.
        provinceView.addChangingListener(this);
        cityView.addChangingListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);

        RequestCitiesNetWork request = new RequestCitiesNetWork(activity);
        request.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> result) {
                // Copies the result into a new list, fills the province wheel and cascades:
                // showCities refills the cities of the first province, which in turn refills its
                // counties.
                provinces = new ArrayList<>(result);
                provinceView.setViewAdapter(new TextAdapter(names(provinces)));
                provinceView.setCurrentItem(0);
                showCities();
            }

            @Override
            public void onError() {
            }
        });
        request.sendDefaultRQ();
    }

    /**
     * Returns the province under the wheel, or null when the index is past the list, as with index
     * 0 against the empty list before data arrives.
     */
    private Province province() {
        int index = provinceView.getCurrentItem();
        return index < provinces.size() ? provinces.get(index) : null;
    }

    /**
     * Null when there is no province, the province has no city list, or the city wheel index is
     * beyond that list.
     */
    private City city() {
        Province province = province();
        int index = cityView.getCurrentItem();
        return province != null && province.getCitys() != null && index < province.getCitys().size()
                ? province.getCitys().get(index) : null;
    }

    /**
     * Null when there is no city, the city has no county list, or the county wheel index is beyond
     * it.
     */
    private County county() {
        City city = city();
        int index = countyView.getCurrentItem();
        return city != null && city.getCountys() != null && index < city.getCountys().size()
                ? city.getCountys().get(index) : null;
    }

    /**
     * Rebuilds the city wheel for the current province, moves it to the first item and cascades to
     * the counties; with no province the wheel gets an empty list.
     */
    private void showCities() {
        Province province = province();
        cityView.setViewAdapter(new TextAdapter(names(province == null ? null : province.getCitys())));
        cityView.setCurrentItem(0);
        showCounties();
    }

    /**
     * Rebuilds the county wheel for the current city and moves it to the first item; a city
     * without counties leaves the wheel empty.
     */
    private void showCounties() {
        City city = city();
        countyView.setViewAdapter(new TextAdapter(names(city == null ? null : city.getCountys())));
        countyView.setCurrentItem(0);
    }

    /**
     * Any wheel other than the province wheel is the city wheel here, since only those two
     * registered this listener.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceView) {
            showCities();
        } else {
            showCounties();
        }
    }

    /**
     * Maps provinces, cities or counties to their display names; a null list gives an empty one,
     * so a missing level shows an empty wheel. An item that is neither Province nor City is cast
     * to County.
     */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Province) {
                    names.add(((Province) item).getProvinceName());
                } else if (item instanceof City) {
                    names.add(((City) item).getCityName());
                } else {
                    names.add(((County) item).getCountyName());
                }
            }
        }
        return names;
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first; only confirm, with a listener set and a province
        // selected, goes on to report.
        dismiss();
        Province province = province();
        if (v.getId() != R.id.btn_sure || mOnDataChangedListener == null || province == null) {
            return;
        }
        City city = city();
        County county = county();
        // Names are reported before codes, and the same null checks turn a missing city or county
        // into "" in both calls.
        mOnDataChangedListener.onDataChanged(province.getProvinceName(),
                city == null ? "" : city.getCityName(), county == null ? "" : county.getCountyName());
        mOnDataChangedListener.onCodeChanged(province.getProvinceCode(),
                city == null ? "" : city.getCityCode(), county == null ? "" : county.getCountyCode());
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged(String province, String city, String zone);

        void onCodeChanged(String provinceCode, String cityCode, String zoneCode);
    }

    /**
     * Wheel adapter over a fixed list of strings; its item count and item texts come straight from
     * that list.
     */
    private class TextAdapter extends AbstractWheelTextAdapter {
        private final List<String> texts;

        TextAdapter(List<String> texts) {
            super(activity);
            this.texts = texts;
        }

        @Override
        public int getItemsCount() {
            return texts.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return texts.get(index);
        }
    }
}
