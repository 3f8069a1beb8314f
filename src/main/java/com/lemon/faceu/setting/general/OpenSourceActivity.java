/*
 * Lists the bundled open-source licenses. When content is ready the screen shows an empty list. It
 * then reads the asset text on an io thread and splits it on a dashed separator line. Back on the
 * main thread it swaps in the pieces and refreshes the adapter. The adapter treats the pieces as
 * name and license pairs and shows one row per pair.
 */
package com.lemon.faceu.setting.general;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lm.components.utils.IOUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OpenSourceActivity
        extends BaseFuActivity {
    RecyclerView recyclerView;
    LicenseAdapter licenseAdapter;
    /**
     * Shared by the adapter and the subscriber; it starts as an empty array, so the adapter
     * reports zero rows until loading finishes and never reads null.
     */
    String[] licenses;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_open_source;
    }

    @Override
    protected void onContentReady(FrameLayout rootView, Bundle b) {
        MaterialTilteBar bar = findViewById(R.id.title_bar);
        bar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        licenses = new String[0];
        licenseAdapter = new LicenseAdapter();
        recyclerView = findViewById(R.id.rv_open_source_license);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(licenseAdapter);
        // The single emitted item only triggers the work; parsing runs on the io scheduler and the
        // result arrives on the main thread, where the adapter may be touched.
        Observable.just(1).map(new Function<Integer, String[]>() {
            @Override
            public String[] apply(Integer integer) throws Exception {
                return parseLicenses();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] objects) throws Exception {
                licenses = objects;
                licenseAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns an empty array when the asset could not be read or is empty; otherwise returns the
     * pieces between separator lines, each still wrapped in newlines that bind later trims.
     */
    String[] parseLicenses() {
        String license = readLicenseAsset();

        if (TextUtils.isEmpty(license)) {
            return new String[0];
        }
        // The separator must match exactly, including the newline that readLicenseAsset appends to
        // every line; for example, "A\n" + separator + "MIT\n" splits into "A\n" and "MIT\n".
        return license.split("----------------------------------------------------------------------\n");
    }

    /**
     * Reads the asset as UTF-8 line by line and rejoins the lines with "\n", so every line-ending
     * style becomes "\n". Returns null after logging if opening or reading fails.
     */
    String readLicenseAsset() {
        BufferedReader reader = null;

        String license = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(
                    "open_source_license.txt"), "utf-8"));
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
            license = result.toString();
        } catch (IOException e) {
            Logger2.e("OpenSourceActivity", "read from asset failed, errMsg: " + e.getMessage());
        } finally {
            // Runs on success and failure alike; reader is still null here if opening the asset
            // failed.
            IOUtils.safeClose(reader);
        }
        return license;
    }

    static class LicenseViewHolder
            extends RecyclerView.ViewHolder {
        TextView projectNameView;
        TextView projectLicenseView;

        public LicenseViewHolder(View itemView) {
            super(itemView);
            projectNameView = itemView.findViewById(R.id.tv_project_name);
            projectLicenseView = itemView.findViewById(R.id.tv_project_license);
        }

        /**
         * Trimming removes the newlines the split leaves around each piece.
         */
        public void bind(String name, String license) {
            projectNameView.setText(name.trim());
            projectLicenseView.setText(license.trim());
        }
    }

    // Entries come in pairs: project name followed by its license text
    class LicenseAdapter
            extends RecyclerView.Adapter<LicenseViewHolder> {
        @Override
        public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(LicenseViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // Integer division ignores an unpaired trailing piece; for example, 5 pieces give 2
            // rows.
            return licenses.length / 2;
        }

        public LicenseViewHolder createItem(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params on the item root in the XML are not
            // applied.
            View itemView = View.inflate(parent.getContext(), R.layout.layout_open_source_license_item, null);

            return new LicenseViewHolder(itemView);
        }

        public void bindItem(LicenseViewHolder holder, int position) {
            // Row n shows piece 2n as the project name and piece 2n+1 as its license; row 1 uses
            // pieces 2 and 3.
            holder.bind(licenses[position * 2], licenses[position * 2 + 1]);
        }
    }
}
