/*
 * Lets the user switch the watermark on or off and pick one style from three horizontal lists.
 * onContentReady builds one WaterMarkAdapter per list and links each to the other two, so choosing
 * an item in one list clears the others. It then fills the lists from WaterMarkManager and applies
 * the saved on/off state. Selecting an item stores its id in WaterMarkManager, scrolls it toward
 * the screen centre and, for a type 3 item, requests location permission if it is missing. The
 * permission result updates hasLocationPermission and may show a dialog leading to the app
 * settings.
 */
package com.lemon.faceu.business.watermark;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWaterMarkActivity extends BaseFuActivity {
    private ImageButton switchButton;

    private LinearLayout styleLayout;
    private RecyclerView conciseRecycler;
    private RecyclerView sceneryRecycler;
    private RecyclerView lovelyRecycler;
    private WaterMarkAdapter conciseAdapter;
    private WaterMarkAdapter sceneryAdapter;
    private WaterMarkAdapter lovelyAdapter;

    /**
     * Holds both location permissions by default; onCreate narrows this to fine location only when
     * VersionConfig.fineLocationOnly is set.
     */
    private String[] locationPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    private boolean hasLocationPermission;
    private ConfirmActionDialog permissionDialog;
    /**
     * Static, so it carries over between instances of this activity. It records that the last
     * denial still allowed a rationale.
     */
    private static boolean rationaleShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is chosen before super.onCreate so it is fixed before the base activity's setup
        // runs.
        if (VersionConfig.fineLocationOnly) {
            locationPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        super.onCreate(savedInstanceState);
    }

    private void requestLocationPermission() {
        // Asks for every entry of locationPermissions in one request.
        ActivityCompat.requestPermissions(this, locationPermissions, 4112);
    }

    /**
     * Builds the dialog once and reuses it; a call while it is already showing does nothing. The
     * positive button opens the app's settings page, and both buttons dismiss the dialog.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new ConfirmActionDialog(this);
            permissionDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionChecker.openSettings(NewWaterMarkActivity.this);
                    dialog.dismiss();
                }
            });
            permissionDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            permissionDialog.setTitleText(getString(R.string.str_need_location_permission));
            permissionDialog.setContentText(getString(R.string.str_go_to_setting_enable_location_permission));
            permissionDialog.setPositiveText(getString(R.string.str_go_to_setting_page));
            permissionDialog.setNegativeText(getString(R.string.str_cancel));
        }
        if (permissionDialog.isShowing()) {
            return;
        }

        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Granted only when every entry is granted. An empty grantResults leaves granted false.
        boolean granted = grantResults.length > 0;
        // Example: results {GRANTED, DENIED} give true & true, then true & false, so granted ends
        // false.
        for (int permission : grantResults) {
            granted &= (permission == PackageManager.PERMISSION_GRANTED);
        }
        hasLocationPermission = granted;

        // Runs only for a denial that came with results; an empty result array leaves the flag and
        // the dialog untouched.
        if (!hasLocationPermission && grantResults.length > 0) {
            // True only when every requested location permission would show a rationale.
            boolean showPermissionRationale = true;
            for (String locationPermission : locationPermissions) {
                showPermissionRationale &= ActivityCompat.shouldShowRequestPermissionRationale(
                    NewWaterMarkActivity.this, locationPermission);
            }
            // Trace: a denial that still allows a rationale sets the flag. A following denial with
            // no rationale then skips the dialog and clears the flag, and a further such denial
            // shows the settings dialog.
            if (showPermissionRationale) {
                rationaleShown = true;
            } else {
                // permanently denied: only point to the settings page when the system rationale was not just shown
                if (!rationaleShown) {
                    showPermissionDialog();
                }
                rationaleShown = false;
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_new_watermark_layout;
    }

    @Override
    protected void onContentReady(FrameLayout rootLayout, Bundle savedInstanceState) {
        // Read fresh on each content setup; after that it changes only in
        // onRequestPermissionsResult.
        hasLocationPermission = PermissionChecker.hasPermissions(this, locationPermissions);

        LinearLayout watermarkRootLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_watermark_root_layout);
        LinearLayout scrollRootLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_scroll_root);

        MaterialTilteBar titleBar = (MaterialTilteBar) rootLayout.findViewById(R.id.watermark_title_bar);
        titleBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        switchButton = (ImageButton) rootLayout.findViewById(R.id.watermark_switch_btn);
        boolean userWaterMarkEnabled = WaterMarkManager.isEnabled();
        switchButton.setSelected(userWaterMarkEnabled);
        // Toggles the selected state, then greys out or re-enables the lists, persists the new
        // state and reports it as on or off.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.setSelected(!switchButton.isSelected());
                setWatermarkEnabled(switchButton.isSelected());
                WaterMarkManager.setEnabled(switchButton.isSelected());

                Map<String, String> param = new HashMap<>();
                param.put("status", switchButton.isSelected() ? "on" : "off");
                ReportManager.getInstance().reportEvent("click_watermark_setting_switch", param, StatsPltf.TOUTIAO);
            }
        });

        WaterMarkLayoutManager conciseLayoutManager = new WaterMarkLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        styleLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_watermark_style);
        // The style section is hidden for overseas locales, while the switch stays visible.
        if (LocaleUtils.isOverseaLocale()) {
            styleLayout.setVisibility(View.GONE);
        }

        conciseRecycler = (RecyclerView) rootLayout.findViewById(R.id.rv_water_mark_concise);
        conciseRecycler.setLayoutManager(conciseLayoutManager);

        WaterMarkLayoutManager sceneryLayoutManager = new WaterMarkLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sceneryRecycler = (RecyclerView) rootLayout.findViewById(R.id.rv_water_mark_scenery);
        sceneryRecycler.setLayoutManager(sceneryLayoutManager);

        lovelyRecycler = (RecyclerView) rootLayout.findViewById(R.id.rv_water_mark_lovely);
        WaterMarkLayoutManager lovelyLayoutManager = new WaterMarkLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        lovelyRecycler.setLayoutManager(lovelyLayoutManager);

        conciseAdapter = new WaterMarkAdapter();
        sceneryAdapter = new WaterMarkAdapter();
        lovelyAdapter = new WaterMarkAdapter();

        // each adapter knows the other two so a selection clears the others
        List<WaterMarkAdapter> links = new ArrayList<>();
        links.add(sceneryAdapter);
        links.add(lovelyAdapter);
        conciseAdapter.setLinkedAdapters(links);

        links = new ArrayList<>();
        links.add(conciseAdapter);
        links.add(lovelyAdapter);
        sceneryAdapter.setLinkedAdapters(links);

        links = new ArrayList<>();
        links.add(conciseAdapter);
        links.add(sceneryAdapter);
        lovelyAdapter.setLinkedAdapters(links);

        // Items are set before the adapters are attached, and setWatermarkEnabled comes last so
        // the disabled state applies to the filled lists.
        conciseAdapter.setItems(WaterMarkManager.getConciseList());
        lovelyAdapter.setItems(WaterMarkManager.getLovelyList());
        sceneryAdapter.setItems(WaterMarkManager.getSceneryList());
        conciseRecycler.setAdapter(conciseAdapter);
        lovelyRecycler.setAdapter(lovelyAdapter);
        sceneryRecycler.setAdapter(sceneryAdapter);

        setWatermarkEnabled(userWaterMarkEnabled);

        ReportManager.getInstance().reportEvent("enter_watermark_setting_page", StatsPltf.TOUTIAO);
    }

    /**
     * Applies the same disabled state to all three adapters. It is called once on setup and again
     * on each switch toggle.
     */
    private void setWatermarkEnabled(boolean enabled) {
        conciseAdapter.setDisabled(!enabled);
        sceneryAdapter.setDisabled(!enabled);
        lovelyAdapter.setDisabled(!enabled);
    }

    /**
     * Limits scrolling to its own orientation, and blocks both directions while disabled is true.
     */
    private class WaterMarkLayoutManager extends LinearLayoutManager {
        private boolean disabled;

        public WaterMarkLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            if (disabled) {
                return false;
            }
            if (getOrientation() == VERTICAL) {
                return false;
            }

            return super.canScrollHorizontally();
        }

        @Override
        public boolean canScrollVertically() {
            if (disabled) {
                return false;
            }
            if (getOrientation() == HORIZONTAL) {
                return false;
            }

            return super.canScrollVertically();
        }
    }

    /**
     * Holds one category of watermarks together with the selection and disabled state of its list.
     */
    private class WaterMarkAdapter extends RecyclerView.Adapter<WaterMarkAdapter.ItemHolder> {
        private List<WaterMarkEntity> items = new ArrayList<>();
        private List<WaterMarkAdapter> linkedAdapters = new ArrayList<>();
        private boolean disabled;

        /**
         * Stores the given list itself rather than a copy, so selection flags are set on the
         * caller's entities. Null keeps the current list.
         */
        public void setItems(List<WaterMarkEntity> items) {
            if (items == null) {
                return;
            }

            this.items = items;
            notifyDataSetChanged();
        }

        public List<WaterMarkEntity> getItems() {
            return items;
        }

        /**
         * Null keeps the current list, which starts out empty.
         */
        public void setLinkedAdapters(List<WaterMarkAdapter> linkedAdapters) {
            if (linkedAdapters == null){
                return;
            }
            this.linkedAdapters = linkedAdapters;
        }

        /**
         * Marks only the entry at pos as selected, clears the rest, saves its id and scrolls it
         * into view. A pos of -1, which getAdapterPosition returns for a holder no longer in the
         * list, matches no entry, so everything is deselected and nothing scrolls.
         */
        private void selectItem(int pos) {
            WaterMarkEntity watermarkEntity = null;
            for (int i = 0; i < items.size(); i++) {
                WaterMarkEntity item = items.get(i);
                if (pos == i) {
                    item.setSelected(true);
                    WaterMarkManager.setSelectedWatermarkId(item.getId());

                    // type 3 needs the location permission
                    if (item.getType() == 3) {
                        if (!hasLocationPermission) {
                            requestLocationPermission();
                        }
                    }

                    watermarkEntity = item;
                } else {
                    item.setSelected(false);
                }
            }

            notifyDataSetChanged();

            if (watermarkEntity != null) {
                scrollToCenter(pos, watermarkEntity.getCategoryId());
            }
        }

        /**
         * Scrolls the list for the given category so item pos sits near the middle, treating each
         * item as 150dp wide. The target offset is itemContent * pos - halfScreenWidth, and the
         * pos 0 and 1 branches are special cases of that formula. The scroll distance is the
         * target minus the current offset, plus 15dp padding. Example at 2 px per dp on a 1080 px
         * screen: itemContent is 300 and halfScreenWidth is (1080 - 300) / 2 = 390. Pos 3 gives
         * 900 - 390 = 510, and with a current offset of 200 the list scrolls by 510 - 200 + 30 =
         * 340.
         */
        private void scrollToCenter(int pos, int category) {
            int padding = DimenUtils.dpToPx(15.0F);
            int itemContent = DimenUtils.dpToPx(150.0F);
            int halfScreenWidth = (ViewUtils.getScreenWidth() - itemContent) / 2;
            int scrollLen = 0;
            if (pos == 0) {
                scrollLen = -halfScreenWidth;
            } else if (pos == 1) {
                scrollLen = itemContent - halfScreenWidth;
            } else {
                scrollLen = itemContent * pos - halfScreenWidth;
            }
            // The list is picked by the entity's category id, not by which adapter was clicked.
            // Categories other than 1, 2 and 3 are only logged.
            switch (category) {
                case 1: // concise
                    int scrollX = conciseRecycler.computeHorizontalScrollOffset();
                    conciseRecycler.smoothScrollBy(scrollLen - scrollX + padding, 0);
                    break;
                case 2: // scenery
                    scrollX = sceneryRecycler.computeHorizontalScrollOffset();
                    sceneryRecycler.smoothScrollBy(scrollLen - scrollX + padding, 0);
                    break;
                case 3: // lovely
                    scrollX = lovelyRecycler.computeHorizontalScrollOffset();
                    lovelyRecycler.smoothScrollBy(scrollLen - scrollX + padding, 0);
                    break;
                default:
                    Logger2.i("NewWaterMarkActivity", "scrollItemToHorizontalCenter: unhandle category = " + category);
                    break;
            }
        }

        /**
         * Clears only the two linked adapters. selectItem resets this adapter's own items, which
         * is why the click handler calls this first.
         */
        private void clearSelection() {
            for (WaterMarkAdapter adapter : linkedAdapters) {
                for (WaterMarkEntity item : adapter.getItems()) {
                    item.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Rebinding applies the change: disabled items fade to 30% alpha and lose their click
         * listener.
         */
        private void setDisabled(boolean disabled) {
            this.disabled = disabled;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(NewWaterMarkActivity.this, R.layout.adapter_watermark_item, null);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
            // Local items show a drawable resource; all others load their background URL.
            WaterMarkEntity item = items.get(position);

            if (item.isLocalRes()) {
                holder.watermarkImage.setImageResource(item.getBgRes());
            } else {
                holder.watermarkImage.setImageURI(item.getBgUrl());
            }

            if (item.isSelected()) {
                holder.selectedCorner.setVisibility(View.VISIBLE);
            } else {
                holder.selectedCorner.setVisibility(View.GONE);
            }

            if (disabled) {
                holder.watermarkImage.setAlpha(0.3f);
                holder.watermarkImage.setOnClickListener(null);
            } else {
                holder.watermarkImage.setAlpha(1f);
                holder.watermarkImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after the list changes.
                        clearSelection();
                        selectItem(holder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the background image and the selected-corner mark of one item view.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            FuImageView watermarkImage;
            ImageView selectedCorner;

            public ItemHolder(View itemView) {
                super(itemView);

                watermarkImage = (FuImageView) itemView.findViewById(R.id.iv_watermark_bg);
                selectedCorner = (ImageView) itemView.findViewById(R.id.iv_select_corner_mark);
            }
        }
    }

}
