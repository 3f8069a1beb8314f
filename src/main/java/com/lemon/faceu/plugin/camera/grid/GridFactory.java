/*
 * Builds the grid presets and the option lists used to choose them. A static table maps ids 0 to 4
 * and 20 to GridStruct instances; each is a single full-frame cell with layout type 1, and ids 4
 * and 20 are also circular. buildOptions groups GridTitledOption entries by section key, and
 * getOptions uses a stored config value to decide whether the multi-grid section appears.
 * fullScreenSupported is computed once from the display size and decides which option comes first
 * in the body section.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libcamera.R;
import com.lm.components.utils.NotchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GridFactory {
    /**
     * Filled by the static block below; an id that is not listed, such as 5, gives null from
     * getGridStruct.
     */
    static Map<Integer, GridStruct> gridStructs = new HashMap<>();
    /**
     * Evaluated once when the class initialises, so later display changes do not affect it.
     */
    public static boolean fullScreenSupported = isFullScreenSupported();

    static {
        gridStructs.put(0, createStruct(0, "小脸", 1, 1, 0, 0.5625f, 0, true));
        gridStructs.put(1, createStruct(1, "取景框9:16", 1, 1, 0, 0.5625f, 0, true));
        gridStructs.put(2, createStruct(2, "取景框3:4", 1, 1, 1, 0.75f, 0, true));
        gridStructs.put(3, createStruct(3, "取景框1:1", 1, 1, 2, 1.0f, 0, true));

        gridStructs.put(4, createCircleStruct(4, "取景框圆形", 1, 1, 2, 1.0f, 2, true));

        gridStructs.put(20, createCircleStruct(20, "取景框圆形", 1, 1, 2, 1.0f, 2, true));
    }

    public static GridStruct getGridStruct(int id) {
        return gridStructs.get(id);
    }

    /**
     * A TreeMap returns the sections in key order 0, 1, 7. The section under key 7 is added only
     * when multiAble is true, and its one option starts selected when enterMulti is true.
     */
    public static TreeMap<Integer, List<GridOption>> buildOptions(boolean enterMulti, boolean multiAble) {
        TreeMap<Integer, List<GridOption>> options = new TreeMap<>();

        List<GridOption> head = new ArrayList<>();
        head.add(new GridTitledOption(0, R.string.str_small_face, R.drawable.more_ic_small_b, R.drawable.more_ic_small_p));
        options.put(0, head);

        List<GridOption> body = new ArrayList<>();
        if (fullScreenSupported) {
            body.add(new GridTitledOption(1, R.string.str_full_screen, R.drawable.more_ic_full_b, R.drawable.more_ic_full_n));
        } else {
            body.add(new GridTitledOption(1, R.string.str_9_to_16, R.drawable.more_ic_9_16_b, R.drawable.more_ic_9_16_p));
        }

        body.add(new GridTitledOption(2, R.string.str_3_to_4, R.drawable.more_ic_3_4_b, R.drawable.more_ic_3_4_p));
        body.add(new GridTitledOption(3, R.string.str_1_to_1, R.drawable.more_ic_1_1_b, R.drawable.more_ic_1_1_p));
        body.add(new GridTitledOption(4, R.string.str_circle, R.drawable.more_ic_round_b, R.drawable.more_ic_round_p));
        options.put(1, body);

        if (multiAble) {
            List<GridOption> multi = new ArrayList<>();
            GridTitledOption multiOption =
                    new GridTitledOption(20, R.string.str_multigrid, R.drawable.more_ic_grid_b_n, R.drawable.more_ic_grid_b_p);
            multiOption.setSelected(enterMulti);
            multi.add(multiOption);
            options.put(7, multi);
        }

        return options;
    }

    public static boolean isFullScreenSupported() {
        Context context = AppSettings.getInstance().getContext();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the real display size cannot be read, so a positive notch
        // height is taken to mean a full-screen display.
        if (windowManager == null) {
            int notchHeight = NotchUtil.getNotchHeight(context);
            if (notchHeight > 0) {
                return true;
            } else {
                return false;
            }
        }

        // Display.getRealSize exists only from API 17, so older versions report false.
        if (Build.VERSION.SDK_INT <= 16) {
            return false;
        }

        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        int shortSide;
        int longSide;

        if (point.x < point.y) {
            shortSide = point.x;
            longSide = point.y;
        } else {
            shortSide = point.y;
            longSide = point.x;
        }

        // Screens longer than 16:9 count as full screen
        if (shortSide / 9 < longSide / 16) {
            return true;
        } else {
            return false;
        }
    }

    public static TreeMap<Integer, List<GridOption>> getDefaultOptions() {
        return getOptions(false);
    }

    public static TreeMap<Integer, List<GridOption>> getOptions(boolean enterMulti) {
        // Any non-empty value stored under key 10001 enables the multi-grid section, while an
        // empty or absent value hides it.
        String info = KVSysConfigStorage.getInstance().getString(10001, "");

        if (TextUtils.isEmpty(info)) {
            return buildOptions(enterMulti, false);
        }

        return buildOptions(enterMulti, true);
    }

    /**
     * The name argument becomes the struct's label, and the name field is then overwritten based
     * on keepRatio and ratioType.
     */
    static GridStruct createStruct(int id, String name, int columns, int rows,
                                             int ratioType, float ratio, int mode, boolean keepRatio) {
        // Each cell spans 1/columns by 1/rows of the unit frame. For 2 columns and 1 row, offsetX
        // = 0.5, and the cell at col 1 gets corners (0.5,0), (1,0), (1,1), (0.5,1), listed
        // clockwise from the top left.
        float offsetX = 1.0f * 1 / columns;
        float offsetY = 1.0f * 1 / rows;
        GridStruct gridStruct = new GridStruct(1, id, name, ratioType, ratio, rows, columns);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                GridCell cell = new GridCell(mode, keepRatio);

                float leftX = col * offsetX;
                float topY = row * offsetY;

                List<PointF> points = new ArrayList<>();
                points.add(new PointF(leftX + 0, 0 + topY));
                points.add(new PointF(leftX + offsetX, 0 + topY));
                points.add(new PointF(leftX + offsetX, topY + offsetY));
                points.add(new PointF(leftX + 0, topY + offsetY));

                cell.setPoints(points);
                gridStruct.addRegion(cell);
            }
        }

        if (keepRatio) {
            if (ratioType == 2) {
                gridStruct.setName("取景框1:1");
            }else if (ratioType == 1) {
                gridStruct.setName("取景框3:4");
            } else {
                gridStruct.setName("取景框9:16");
            }
        } else {
            gridStruct.setName("特殊取景框");
        }

        return gridStruct;
    }

    static GridStruct createCircleStruct(int id, String name, int columns, int rows,
                                   int ratioType, float ratio, int mode, boolean keepRatio) {
        GridStruct gridStruct = createStruct(id, name, columns, rows, ratioType, ratio, mode, keepRatio);
        gridStruct.setCircular();
        gridStruct.setName("取景框圆形");
        return gridStruct;
    }

    /**
     * Only id 20 counts as multi-grid, although its struct is built the same way as id 4's.
     */
    public static boolean isMultiGrid(int id) {
        return id == 20;
    }
}
