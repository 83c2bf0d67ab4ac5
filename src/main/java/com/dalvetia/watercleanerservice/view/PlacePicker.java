/*
 * A cascading province, city and town picker view that keeps the chosen name and code for each
 * level. setList builds name and code lists for provinces and groups cities and towns by their
 * parent code. It then fills the three wheels in order, each starting at its first entry. Choosing
 * a province refills the city wheel and then the town wheel from those groups, while choosing a
 * city refills only the town wheel. The wheels are found in onFinishInflate, so setList must run
 * after inflation.
 */
package com.dalvetia.watercleanerservice.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalvetia.watercleanerservice.R;
import com.dalvetia.watercleanerservice.bean.CitysBean;
import com.dalvetia.watercleanerservice.bean.ProvincesBean;
import com.dalvetia.watercleanerservice.bean.TownsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacePicker extends LinearLayout {

    private ScrollerNumberPicker province_picker;
    private ScrollerNumberPicker city_picker;
    private ScrollerNumberPicker town_picker;

    private ArrayList<String> provinceList;//省列表
    private ArrayList<String> cityList;//当前省的城市列表
    private ArrayList<String> townList;//当前城市的地区列表

    /**
     * Each code list runs parallel to its name list, so wheel index i gives name i and code i.
     */
    private ArrayList<String> provinceCodeList;//省Id列表
    private ArrayList<String> cityCodeList;//当前省的城市Id列表
    private ArrayList<String> townCodeList;//当前城市的地区Id列表

    private String province;//当前选择的省
    private String city;//当前选择的城市
    private String town;//当前选择的地区

    private String provinceCode;//当前选择的省Id
    private String cityCode;//当前选择的城市Id
    private String townCode;//当前选择的地区Id

    /**
     * Cities grouped by province pid and towns grouped by city cid; each group keeps input order,
     * which becomes the wheel order.
     */
    private Map<String, List<CitysBean>> cityMap;
    private Map<String, List<TownsBean>> townMap;

    public PlacePicker(Context context) {
        super(context);
    }

    public PlacePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a non-empty province list whose first province has at least one city, and that city
     * at least one town; otherwise get(0) or the null group lookup throws.
     */
    public void setList(List<ProvincesBean> provinces, List<CitysBean> citys,
                        List<TownsBean> towns) {
        provinceList = new ArrayList<String>();
        provinceCodeList = new ArrayList<String>();
        cityList = new ArrayList<String>();
        cityCodeList = new ArrayList<String>();
        townList = new ArrayList<String>();
        townCodeList = new ArrayList<String>();
        for (int i = 0; i < provinces.size(); i++) {
            provinceList.add(provinces.get(i).getTitle());
            provinceCodeList.add(provinces.get(i).getPid());
        }
        cityMap = new HashMap<String, List<CitysBean>>();
        // Grouping example: cities c1(pid A), c2(pid B), c3(pid A) give {A:[c1,c3], B:[c2]}.
        for (int i = 0; i < citys.size(); i++) {
            String pid = citys.get(i).getPid();
            if (cityMap.containsKey(pid)) {
                cityMap.get(pid).add(citys.get(i));
            } else {
                List<CitysBean> cityBeans = new ArrayList<CitysBean>();
                cityBeans.add(citys.get(i));
                cityMap.put(pid, cityBeans);
            }
        }
        townMap = new HashMap<String, List<TownsBean>>();
        for (int i = 0; i < towns.size(); i++) {
            String cid = towns.get(i).getCid();
            if (townMap.containsKey(cid)) {
                townMap.get(cid).add(towns.get(i));
            } else {
                List<TownsBean> townBeans = new ArrayList<TownsBean>();
                townBeans.add(towns.get(i));
                townMap.put(cid, townBeans);
            }
        }

        province_picker.setData(provinceList);
        province_picker.setDefault(0);
        province = provinceList.get(0);
        provinceCode = provinceCodeList.get(0);

        // Cascades the default selection: cities of the first province, then towns of its first
        // city.
        initCityInfo(provinceCode);
        cityCode = cityCodeList.get(0);
        initTownInfo(cityCode);
    }

    /**
     * Clears and refills the shared city lists in place, so the same list objects are passed to
     * city_picker.setData on every refresh.
     */
    private void getCityCodeStr(List<CitysBean> cityBeans) {
        cityList.clear();
        cityCodeList.clear();
        for (int i = 0; i < cityBeans.size(); i++) {
            cityList.add(cityBeans.get(i).getTitle());
            cityCodeList.add(cityBeans.get(i).getCid());
        }
    }

    private void getTownCodeStr(List<TownsBean> townBeans) {
        townList.clear();
        townCodeList.clear();
        for (int i = 0; i < townBeans.size(); i++) {
            townList.add(townBeans.get(i).getTitle());
            townCodeList.add(townBeans.get(i).getTid());
        }
    }

    /**
     * Inflates the three-wheel layout into this view and wires the listeners; only endSelect
     * reacts, so lists refill when a scroll settles, not while it moves.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_place_picker,
                this);
        province_picker = (ScrollerNumberPicker) findViewById(R.id.province);
        city_picker = (ScrollerNumberPicker) findViewById(R.id.city);
        town_picker = (ScrollerNumberPicker) findViewById(R.id.town);
        province_picker
                .setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                    @Override
                    public void endSelect(int id, String text) {
                        // Only the province listener skips empty text; the city and town listeners
                        // store whatever they receive.
                        if (TextUtils.isEmpty(text))
                            return;
                        province = text;
                        // id is the wheel index, which matches the position in provinceCodeList.
                        provinceCode = provinceCodeList.get(id);
                        initCityInfo(provinceCode);
                        // initCityInfo has reset the city wheel to index 0, so the town wheel
                        // follows that first city of the new province.
                        String cityId = cityCodeList.get(0);
                        initTownInfo(cityId);
                    }

                    @Override
                    public void selecting(int id, String text) {
                    }
                });
        city_picker
                .setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                    @Override
                    public void selecting(int id, String text) {
                    }

                    @Override
                    public void endSelect(int id, String text) {
                        // Changing city leaves the province fields untouched and resets only the
                        // town level.
                        city = text;
                        cityCode = cityCodeList.get(id);
                        initTownInfo(cityCode);
                    }
                });
        town_picker
                .setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                    @Override
                    public void selecting(int id, String text) {
                    }

                    @Override
                    public void endSelect(int id, String text) {
                        town = text;
                        townCode = townCodeList.get(id);
                    }
                });
    }

    /**
     * Looks up towns by city code and resets the town wheel and both town fields to the first
     * entry; a code with no towns gives a null group.
     */
    private void initTownInfo(String cityId) {
        List<TownsBean> townBeans = townMap.get(cityId);
        getTownCodeStr(townBeans);
        town_picker.setData(townList);
        town_picker.setDefault(0);
        town = townList.get(0);
        townCode = townCodeList.get(0);
    }

    /**
     * Same reset for the city level, keyed by province code; the town level is not touched here,
     * so callers refresh it next.
     */
    private void initCityInfo(String provinceId) {
        List<CitysBean> cityBeans = cityMap.get(provinceId);
        getCityCodeStr(cityBeans);
        city_picker.setData(cityList);
        city_picker.setDefault(0);
        city = cityList.get(0);
        cityCode = cityCodeList.get(0);
    }

    /**
     * Getters report the last refill or selection; before setList runs, all six values are null.
     */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTown() {
        return town;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getTownCode() {
        return townCode;
    }
}
