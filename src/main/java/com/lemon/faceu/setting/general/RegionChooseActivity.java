/*
 * Lets the user pick a region or a language, as chosen by the "mode" intent extra, and then
 * restarts the app. The mode selects a map from labels to view ids, and initViews builds one
 * clickable row plus a divider per entry, in map order. onClick turns the clicked row's id into a
 * code, commits it to the "data" shared preferences, starts the main activity action and kills the
 * process, so the new value is read on the next start.
 */
package com.lemon.faceu.setting.general;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.faceu.setting.R;
import com.lm.components.utils.DimenUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegionChooseActivity
        extends Activity
        implements View.OnClickListener {

    private LinearLayout regionContainer;

    /**
     * Keeps insertion order so rows appear in the order they were put; both modes map their labels
     * onto the same nine view ids, which the save methods translate into codes.
     */
    private LinkedHashMap<String, Integer> regionMap;

    /**
     * Any value other than "loc" or "lan" leaves the map empty, so no rows are built and onClick
     * cannot fire.
     */
    private String mode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_choose);
        // The comparisons call equals on the literal, so a null extra does not throw; it just
        // selects neither mode.
        initRegionMap(getIntent() != null ? getIntent().getStringExtra("mode") : "");
        initViews();
    }

    private void initRegionMap(String str) {
        mode = str;
        regionMap = new LinkedHashMap<>(10);
        if ("loc".equals(str)) {
            regionMap.put("中国", R.id.tv_cn);
            regionMap.put("越南", R.id.tv_vn);
            regionMap.put("印度", R.id.tv_id);
            regionMap.put("印尼", R.id.tv_in);
            regionMap.put("泰国", R.id.tv_th);
            regionMap.put("日本", R.id.tv_jp);
            regionMap.put("韩国", R.id.tv_kr);
            regionMap.put("台湾地区", R.id.tv_tw);
            regionMap.put("其他地区（英语）", R.id.tv_other);
        } else if ("lan".equals(str)) {
            regionMap.put("中文", R.id.tv_cn);
            regionMap.put("越南语", R.id.tv_vn);
            regionMap.put("印度语", R.id.tv_id);
            regionMap.put("印尼语", R.id.tv_in);
            regionMap.put("泰语", R.id.tv_th);
            regionMap.put("日语", R.id.tv_jp);
            regionMap.put("韩语", R.id.tv_kr);
            regionMap.put("台湾繁体", R.id.tv_tw);
            regionMap.put("英语", R.id.tv_other);
        }
    }

    private void initViews() {
        TextView textView;
        View line;
        regionContainer = ((LinearLayout) findViewById(R.id.ll_region));
        for (Map.Entry<String, Integer> entry : regionMap.entrySet()) {
            textView = new TextView(this);
            // -1 and -2 are the platform values for match-parent width and wrap-content height.
            textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            textView.setTextSize(DimenUtils.scaledTextSize(13.0F));
            textView.setPadding(DimenUtils.dpToPx(10.0F), DimenUtils.dpToPx(5.0F), DimenUtils.dpToPx(5.0F), 0);
            textView.setText(entry.getKey());
            // The view id taken from the map is the only thing onClick and the save methods use to
            // tell rows apart.
            textView.setId(entry.getValue());

            line = new View(this);
            // Full-width divider one dp tall, inset ten dp on each side by the margins below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, DimenUtils.dpToPx(1.0F));
            line.setBackground(getResources().getDrawable(R.color.black));
            layoutParams.leftMargin = DimenUtils.dpToPx(10.0F);
            layoutParams.rightMargin = DimenUtils.dpToPx(10.0F);
            line.setLayoutParams(layoutParams);

            regionContainer.addView(textView);
            regionContainer.addView(line);
            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ("lan".equals(mode)) {
            saveLanguage(id);
        } else if ("loc".equals(mode)) {
            saveLocation(id);
        }

        // Restart the app so the new setting takes effect
        Intent intent = new Intent("com.lemon.faceu.MainActivity");
        intent.setFlags(268468224);
        startActivity(intent);
        // Killing the process right after starting the activity ends this screen for good; the
        // preferences were already written with commit, which returns only after storing, so they
        // outlive the kill.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Ids matched by no branch, including tv_other, store "US"; every path also sets the
     * "switch_region" flag before committing.
     */
    private void saveLocation(int id) {
        SharedPreferences.Editor editor = getSharedPreferences("data", 0).edit();
        if (id == R.id.tv_cn) {
            editor.putString("loc", "CN");
        } else if (id == R.id.tv_vn) {
            editor.putString("loc", "VN");
        } else if (id == R.id.tv_id) {
            editor.putString("loc", "IN");
        } else if (id == R.id.tv_in) {
            editor.putString("loc", "ID");
        } else if (id == R.id.tv_th) {
            editor.putString("loc", "TH");
        } else if (id == R.id.tv_jp) {
            editor.putString("loc", "JP");
        } else if (id == R.id.tv_kr) {
            editor.putString("loc", "KR");
        } else if (id == R.id.tv_tw) {
            editor.putString("loc", "TW");
        } else {
            editor.putString("loc", "US");
        }
        editor.putBoolean("switch_region", true);
        editor.commit();
    }

    /**
     * Uses the same id chain as saveLocation but stores a language code under "lan_setting"; ids
     * matched by no branch store "en".
     */
    private void saveLanguage(int id) {
        SharedPreferences.Editor editor = getSharedPreferences("data", 0).edit();
        if (id == R.id.tv_cn) {
            editor.putString("lan_setting", "zh");
        } else if (id == R.id.tv_vn) {
            editor.putString("lan_setting", "vi");
        } else if (id == R.id.tv_id) {
            editor.putString("lan_setting", "hi");
        } else if (id == R.id.tv_in) {
            editor.putString("lan_setting", "in");
        } else if (id == R.id.tv_th) {
            editor.putString("lan_setting", "th");
        } else if (id == R.id.tv_jp) {
            editor.putString("lan_setting", "ja");
        } else if (id == R.id.tv_kr) {
            editor.putString("lan_setting", "ko");
        } else if (id == R.id.tv_tw) {
            editor.putString("lan_setting", "zh_TW");
        } else {
            editor.putString("lan_setting", "en");
        }
        editor.putBoolean("switch_region", true);
        editor.commit();
    }
}
