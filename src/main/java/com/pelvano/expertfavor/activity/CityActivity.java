/*
 * Lets the user pick a city from the local city table, sorted with PinyinComparator; tapping a row
 * or the all-cities entry finishes with result code 1 and the chosen short name. Before the query,
 * initCities seeds the province and city tables from a bundled CSV when the city table is empty.
 */
package com.pelvano.expertfavor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.SortAdapter;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.db.ProvinceDb;
import com.pelvano.expertfavor.model.City;
import com.pelvano.expertfavor.model.Province;
import com.pelvano.expertfavor.utils.PinyinComparator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市：返回 resultCode 1 与 shortCityName，"全国" 表示不限城市
 */
@ContentView(R.layout.activity_city)
public class CityActivity extends BasicActivity {

    @ViewInject(R.id.lv_city)
    ListView cityListView;

    private SortAdapter sortAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("CityActivity");
        setTitleText("选择城市");

        // Must run before the query below, or the first launch would show an empty list.
        initCities(this);
        List<City> cities = CityDb.getInstance(this).getCities();
        Collections.sort(cities, new PinyinComparator());
        sortAdapter = new SortAdapter(this, cities);
        cityListView.setAdapter(sortAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index matches the sorted list handed to the adapter, so getItem returns
                // the city that was tapped.
                chooseCity(sortAdapter.getItem(position).shortCityName);
            }
        });
    }

    @OnClick(R.id.tv_all_city)
    void allCity(View view) {
        chooseCity("全国");
    }

    private void chooseCity(String shortCityName) {
        Intent intent = new Intent();
        intent.putExtra("shortCityName", shortCityName);
        setResult(1, intent);
        finish();
    }

    /**
     * 城市表为空时（首次运行），从 assets/city.csv 填充省、市表
     * 每行：provinceId,provinceName,cityId,cityName,shortCityName,forshort,isHot（首行为表头）
     */
    public static void initCities(Context context) {
        CityDb cityDb = CityDb.getInstance(context);
        // Any existing city row skips the whole import.
        if (cityDb.getCities().size() > 0) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("city.csv"), "UTF-8"));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // A plain comma split: a line with fewer than seven fields throws
                // ArrayIndexOutOfBoundsException, which is not an IOException and is not caught
                // here.
                String[] columns = line.split(",");
                ProvinceDb.getInstance(context).saveProvince(new Province(columns[0], columns[1]));
                // The last argument is the province name from column 1, so each city is linked to
                // its province by name rather than by id.
                cityDb.saveCity(new City(columns[2], columns[3], columns[4], columns[5], columns[6], columns[1]));
            }
            // Reached only when every line was read; an IOException partway skips close and keeps
            // the rows saved so far, and the size check above then skips later imports.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
