/*
 * Lets the user pick a country and its dialing code from a list, and hands the choice back to the
 * calling activity as a result. onCreate sets up the toolbar and an empty RecyclerView. It then
 * reads and parses a country asset on a worker thread and switches back to the UI thread to build
 * the CountryCodeAdapter, since views may only be touched there. The adapter calls onItemClick,
 * which returns RESULT_OK with the name and code; the toolbar back button returns RESULT_CANCELED
 * with no data.
 */
package com.netease.camera.loginRegister.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.loginRegister.adapter.CountryCodeAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CountryCodeActivity extends BaseActivity implements CountryCodeAdapter.OnItemClickListener{
    /**
     * Extra keys under which onItemClick stores the chosen name and code in the result intent.
     */
    public static final String COUNTRY_NAME = "countryName";
    public static final String COUNTRY_CODE = "countryCode";

    private RecyclerView mRecyclerView;
    /**
     * The same parsed map that is given to the adapter; it is assigned on the UI thread once
     * loading ends.
     */
    private HashMap<String, ArrayList<ArrayList<String>>> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_countrycode);
        enableCustomToolbar();
        setCustomTitleText(R.string.country_code_title);
        setCustomLeftDrawable(R.drawable.icon_back_white);
        mRecyclerView = (RecyclerView) findViewById(R.id.country_code_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Asset reading and JSON parsing run off the main thread, and the list stays empty until
        // the posted Runnable sets the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, ArrayList<ArrayList<String>>> data = readData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mData = data;
                        CountryCodeAdapter adapter = new CountryCodeAdapter(CountryCodeActivity.this, data);
                        mRecyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(CountryCodeActivity.this);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Picks country-zh.txt when LanguageUtil reports "zh" and country-en.txt otherwise. It joins
     * all lines into one string with no separators and parses that string with fastjson into a map
     * whose values are lists of string lists. If opening or reading fails, the exception is only
     * printed and whatever was read so far is still parsed.
     */
    private HashMap<String, ArrayList<ArrayList<String>>> readData(){
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            String fileName;
            if (LanguageUtil.getLanguage().equals("zh")) {
                fileName = "country-zh.txt";
            } else {
                fileName = "country-en.txt";
            }
            reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return JSON.parseObject(sb.toString(), new TypeReference<HashMap<String, ArrayList<ArrayList<String>>>>() {
        });
    }

    @Override
    public void onItemClick(String countryName, String countryCode) {
        Bundle bundle  = new Bundle();
        bundle.putString(COUNTRY_NAME, countryName);
        bundle.putString(COUNTRY_CODE, countryCode);
        // Adds the two extras to the launching intent and returns that intent as the result data.
        setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
        finish();
    }
}
