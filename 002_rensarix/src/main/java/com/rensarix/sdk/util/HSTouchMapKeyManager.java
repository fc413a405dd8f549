/*
 * Keeps one shared set of region layouts that split a raw 0 to 4096 square input space and the
 * screen into two to four matching areas, each tied to one of the key codes 5 to 8. setByAreaFlag
 * reads the static area_flag and rebuilds both layouts for that choice, storing the screen size in
 * static fields on the way. Every lookup reads the same flag to decide which list position means
 * which key, so a layout must be built for the current flag before lookups run.
 * makeKeycodebyRawData turns a raw point into a key code. getRect, getRawRect and getCentrePoint
 * turn a key code back into its areas or its on-screen centre.
 */
package com.rensarix.sdk.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.rensarix.nativereflect.R;
import com.rensarix.sdk.bean.HSBaseKeyBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used as a process-wide singleton; both layout maps and the key-move table live on the one
 * instance from getInstance.
 */
public class HSTouchMapKeyManager {

    /**
     * Per-instance mode holder, starting as MODE_NORMAL; no logic in this class reads or changes
     * it.
     */
    public int MODE = MODE_NORMAL;
    public static final int MODE_MIRROR = 1;
    public static final int MODE_MIRROR_B = 2;
    public static final int MODE_IOS = 3;
    public static final int MODE_NORMAL = 0;
    public static final String MODE_KEY = "modekey";

    public static final String TAG = HSTouchMapKeyManager.class.getName();
    private static HSTouchMapKeyManager instance = null;

    private HSTouchMapKeyManager() {

    }

    /**
     * Shared screen size in pixels, refreshed by every setArea_* call; width ends up as the
     * shorter side when it comes from getScreenSize.
     */
    static int height = 0;
    static int width = 0;
    private WindowManager manager = null;

    /**
     * The four key codes are consecutive (5 to 8), which lets the default layout derive a code as
     * KEY_HS_L1 plus a list index.
     */
    public final static int KEY_HS_L1 = 5;

    public final static int KEY_HS_L2 = 6;
    public final static int KEY_HS_R1 = 7;
    public final static int KEY_HS_R2 = 8;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static HSTouchMapKeyManager getInstance() {
        if (instance == null) {
            instance = new HSTouchMapKeyManager();
        }
        return instance;
    }

    /**
     * Layout choices for area_flag: default uses four quadrants, A and B use three areas, C and D
     * use two.
     */
    public static final int area_default = 0;
    public static final int area_area_a = 1;
    public static final int area_area_b = 2;
    public static final int area_area_c = 3;
    public static final int area_area_d = 4;


    /**
     * Static and volatile, so a new value written by any thread is seen by later lookups; each
     * setArea_* method also writes its own value here.
     */
    public static volatile int area_flag = area_default;



    /**
     * Unknown key codes count as not movable; containsKey is checked first so an absent entry
     * never unboxes a null Boolean.
     */
    public boolean isMove(int keycode) {
        if (keyCode2keyType.containsKey(keycode)) {
            return keyCode2keyType.get(keycode);
        }
        return false;
    }

    /**
     * Overwrites any earlier setting for the same key code.
     */
    public void setKeyMove(int keycode, boolean move) {
        keyCode2keyType.put(keycode, move);
    }


    /**
     * Builds the raw and screen layouts for the current area_flag; a value outside 0 to 4 hits the
     * empty default branch and leaves the previous layouts in place.
     */
    public void setByAreaFlag(Context context) {
        switch (area_flag) {
            case area_default:
                setArea_default(context);
                break;
            case area_area_a:
                setArea_A(context);
                break;
            case area_area_b:
                setArea_B(context);
                break;
            case area_area_c:
                setArea_C(context);
                break;
            case area_area_d:
                setArea_D(context);
                break;
            default:
                break;
        }

    }

    /**
     * Raw input areas, stored under key 0 only; list order decides which key code each area stands
     * for.
     */
    private HashMap<Integer, LinkedList<Rect>> hsRawProKeys = new HashMap<>();
    /**
     * Screen areas in pixels under the same key 0; index i here is read for the same key code as
     * index i in the raw list.
     */
    private HashMap<Integer, LinkedList<Rect>> hsProKeys = new HashMap<>();

    /**
     * Per-key-code movable flag, filled only through setKeyMove.
     */
    private HashMap<Integer, Boolean> keyCode2keyType = new HashMap<>();

    /**
     * Four quadrants: raw index 0 to 3 become L1, L2, R1, R2. In raw space that order is
     * bottom-right, top-right, bottom-left, top-left; on screen it is top-right, top-left,
     * bottom-right, bottom-left.
     */
    private void setArea_default(Context context) {
        area_flag = area_default;
        int type = 0;
        hsRawProKeys.clear();
        hsProKeys.clear();
        // Stored sizes take priority; the display is queried only when either stored value is
        // zero.
        width = HSSharePerfenceUtils.getInstance(context).getScreenWidth();
        height = HSSharePerfenceUtils.getInstance(context).getScreenHeight();
        if (width == 0 || height == 0) {
            int[] size = getScreenSize(context);
            if (size != null && size.length == 2) {
                width = size[0];
                height = size[1];
            }
        }
        // Raw rects share edges at 2048; Rect.contains includes left and top but excludes right
        // and bottom, so a point exactly on 2048 falls in the right or lower area.
        LinkedList<Rect> rawRects = new LinkedList<>();
        rawRects.add(new Rect(2048, 2048, 4096, 4096));
        rawRects.add(new Rect(2048, 0, 4096, 2048));
        rawRects.add(new Rect(0, 2048, 2048, 4096));
        rawRects.add(new Rect(0, 0, 2048, 2048));
        hsRawProKeys.put(type, rawRects);

        // Halves use a right shift, so odd sizes round down. For example, width 1080 and height
        // 2340 give index 0 as (540, 0, 1080, 1170).
        LinkedList<Rect> screenRects = new LinkedList<>();
        screenRects.add(new Rect(width >> 1, 0, width, height >> 1));
        screenRects.add(new Rect(0, 0, width >> 1, height >> 1));
        screenRects.add(new Rect(width >> 1, height >> 1, width, height));
        screenRects.add(new Rect(0, height >> 1, width >> 1, height));
        hsProKeys.put(type, screenRects);

    }

    /**
     * Layout A: raw right half is L1, raw bottom-left quadrant is R1, raw top-left quadrant is R2;
     * L2 has no area.
     */
    private void setArea_A(Context context) {
        area_flag = area_area_a;
        int type = 0;
        hsRawProKeys.clear();
        hsProKeys.clear();
        width = HSSharePerfenceUtils.getInstance(context).getScreenWidth();
        height = HSSharePerfenceUtils.getInstance(context).getScreenHeight();
        if (width == 0 || height == 0) {
            int[] size = getScreenSize(context);
            if (size != null && size.length == 2) {
                width = size[0];
                height = size[1];
            }
        }
        LinkedList<Rect> rawRects = new LinkedList<>();
        rawRects.add(new Rect(2048, 0, 4096, 4096));
        rawRects.add(new Rect(0, 2048, 2048, 4096));
        rawRects.add(new Rect(0, 0, 2048, 2048));
        hsRawProKeys.put(type, rawRects);

        // Screen areas for A in the same order: the full-width top half, the bottom-right quarter,
        // the bottom-left quarter.
        LinkedList<Rect> screenRects = new LinkedList<>();
        screenRects.add(new Rect(0, 0, width, height >> 1));
        screenRects.add(new Rect(width >> 1, height >> 1, width, height));
        screenRects.add(new Rect(0, height >> 1, width >> 1, height));
        hsProKeys.put(type, screenRects);
    }

    /**
     * Layout B: raw bottom-right quadrant is L1, raw top-right quadrant is L2, raw left half is
     * R1; R2 has no area.
     */
    private void setArea_B(Context context) {
        area_flag = area_area_b;
        int type = 0;
        hsRawProKeys.clear();
        hsProKeys.clear();
        width = HSSharePerfenceUtils.getInstance(context).getScreenWidth();
        height = HSSharePerfenceUtils.getInstance(context).getScreenHeight();
        if (width == 0 || height == 0) {
            int[] size = getScreenSize(context);
            if (size != null && size.length == 2) {
                width = size[0];
                height = size[1];
            }
        }
        LinkedList<Rect> rawRects = new LinkedList<>();
        rawRects.add(new Rect(2048, 2048, 4096, 4096));
        rawRects.add(new Rect(2048, 0, 4096, 2048));
        rawRects.add(new Rect(0, 0, 2048, 4096));
        hsRawProKeys.put(type, rawRects);

        // Screen areas for B: top-right quarter, top-left quarter, the full-width bottom half.
        LinkedList<Rect> screenRects = new LinkedList<>();
        screenRects.add(new Rect(width >> 1, 0, width, height >> 1));
        screenRects.add(new Rect(0, 0, width >> 1, height >> 1));
        screenRects.add(new Rect(0, height >> 1, width, height));
        hsProKeys.put(type, screenRects);
    }

    /**
     * Layout C: raw right half is L1 and raw left half is R1; on screen these are the top half and
     * the bottom half.
     */
    private void setArea_C(Context context) {
        area_flag = area_area_c;
        int type = 0;
        hsRawProKeys.clear();
        hsProKeys.clear();
        width = HSSharePerfenceUtils.getInstance(context).getScreenWidth();
        height = HSSharePerfenceUtils.getInstance(context).getScreenHeight();
        if (width == 0 || height == 0) {
            int[] size = getScreenSize(context);
            if (size != null && size.length == 2) {
                width = size[0];
                height = size[1];
            }
        }
        LinkedList<Rect> rawRects = new LinkedList<>();
        rawRects.add(new Rect(2048, 0, 4096, 4096));
        rawRects.add(new Rect(0, 0, 2048, 4096));
        hsRawProKeys.put(type, rawRects);

        LinkedList<Rect> screenRects = new LinkedList<>();
        screenRects.add(new Rect(0, 0, width, height >> 1));
        screenRects.add(new Rect(0, height >> 1, width, height));
        hsProKeys.put(type, screenRects);
    }


    /**
     * Layout D keeps two areas in each list, but every lookup for this flag uses only index 0.
     */
    private void setArea_D(Context context) {
        area_flag = area_area_d;
        int type = 0;
        hsRawProKeys.clear();
        hsProKeys.clear();
        width = HSSharePerfenceUtils.getInstance(context).getScreenWidth();
        height = HSSharePerfenceUtils.getInstance(context).getScreenHeight();
        if (width == 0 || height == 0) {
            int[] size = getScreenSize(context);
            if (size != null && size.length == 2) {
                width = size[0];
                height = size[1];
            }
        }
        LinkedList<Rect> rawRects = new LinkedList<>();
        rawRects.add(new Rect(2048, 0, 4096, 2048));
        rawRects.add(new Rect(0, 0, 2048, 2048));
        hsRawProKeys.put(type, rawRects);

        LinkedList<Rect> screenRects = new LinkedList<>();
        screenRects.add(new Rect(0, 0, width >> 1, height >> 1));
        screenRects.add(new Rect(0, height >> 1, width >> 1, height));
        hsProKeys.put(type, screenRects);
    }

    /**
     * Returns {shorter side, longer side} of the full display including system bars, so the result
     * describes portrait orientation whatever the current rotation. It also stores the
     * WindowManager in the manager field.
     */
    public int[] getScreenSize(Context context) {
        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(outMetrics);
        return new int[]{
                Math.min(outMetrics.widthPixels, outMetrics.heightPixels),
                Math.max(outMetrics.widthPixels, outMetrics.heightPixels)
        };
    }


    /**
     * 获取屏幕旋转角度
     *
     * @param context
     * @return 0、90、180 或 270
     */
    public int getScreenRotation(Context context) {
        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return 0;
        }
        // Any rotation constant other than the four handled ones also yields 0.
        int rotation = manager.getDefaultDisplay().getRotation();
        if (Surface.ROTATION_0 == rotation) {
            return 0;
        } else if (Surface.ROTATION_90 == rotation) {
            return 90;
        } else if (Surface.ROTATION_180 == rotation) {
            return 180;
        } else if (Surface.ROTATION_270 == rotation) {
            return 270;
        }
        return 0;
    }

    /**
     * 更具RAW 数据生成keyCode
     *
     * @param x
     * @param y
     * @return
     */
    public int makeKeycodebyRawData(int x, int y) {
        // Returns 0 (no key) until a layout has been built.
        LinkedList<Rect> rects = hsRawProKeys.get(0);
        if (rects == null) {
            return 0;
        }
        // The raw lists are searched in order, and the first rect containing the point wins. In
        // the default layout a point such as (3000, 1000) matches index 1 and yields 5 + 1 = 6,
        // KEY_HS_L2.
        if (area_flag == area_default) {
            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);
                if (rect.contains(x, y)) {
                    return KEY_HS_L1 + i;
                }
            }
        } else if (area_flag == area_area_a) {
            // In A and B the list position does not follow key-code order, so each index is mapped
            // explicitly to match the comments on the setArea methods.
            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);
                if (rect.contains(x, y)) {
                    if (i == 0) {
                        return KEY_HS_L1;
                    }
                    if (i == 1) {
                        return KEY_HS_R1;
                    }
                    if (i == 2) {
                        return KEY_HS_R2;
                    }
                }
            }
        } else if (area_flag == area_area_b) {
            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);
                if (rect.contains(x, y)) {
                    if (i == 0) {
                        return KEY_HS_L1;
                    }
                    if (i == 1) {
                        return KEY_HS_L2;
                    }
                    if (i == 2) {
                        return KEY_HS_R1;
                    }
                }
            }
        } else if (area_flag == area_area_c) {
            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);
                if (rect.contains(x, y)) {
                    if (i == 0) {
                        return KEY_HS_L1;
                    }
                    if (i == 1) {
                        return KEY_HS_R1;
                    }
                }
            }
        } else if (area_flag == area_area_d) {
            // For layout D the point is not tested; every raw input yields KEY_HS_L1.
            return KEY_HS_L1;
        }


        // Reached when no area contains the point, including coordinates at or beyond 4096 or
        // below 0.
        return 0;

    }

    /**
     * 获取Rect
     *
     * @param keycode
     * @return
     */

    public Rect getRawRect(int keycode) {
        // Needs a built layout: with no list under key 0 the get(0) call throws
        // NullPointerException. Key codes that the current layout has no area for return null.
        if (area_flag == area_default) {
            if (KEY_HS_L1 == keycode) {
                return hsRawProKeys.get(0).get(0);
            }
            if (KEY_HS_L2 == keycode) {
                return hsRawProKeys.get(0).get(1);
            }
            if (KEY_HS_R1 == keycode) {
                return hsRawProKeys.get(0).get(2);
            }
            if (KEY_HS_R2 == keycode) {
                return hsRawProKeys.get(0).get(3);
            }
        } else if (area_flag == area_area_a) {
            if (KEY_HS_L1 == keycode) {
                return hsRawProKeys.get(0).get(0);
            }
            if (KEY_HS_R1 == keycode) {
                return hsRawProKeys.get(0).get(1);
            }
            if (KEY_HS_R2 == keycode) {
                return hsRawProKeys.get(0).get(2);
            }
        } else if (area_flag == area_area_b) {
            if (KEY_HS_L1 == keycode) {
                return hsRawProKeys.get(0).get(0);
            }
            if (KEY_HS_L2 == keycode) {
                return hsRawProKeys.get(0).get(1);
            }
            if (KEY_HS_R1 == keycode) {
                return hsRawProKeys.get(0).get(2);
            }
        } else if (area_flag == area_area_c) {
            if (KEY_HS_L1 == keycode) {
                return hsRawProKeys.get(0).get(0);
            }
            if (KEY_HS_R1 == keycode) {
                return hsRawProKeys.get(0).get(1);
            }
        } else if (area_flag == area_area_d) {
            // For layout D every key code, including values outside 5 to 8, returns the first raw
            // area.
            return hsRawProKeys.get(0).get(0);
        }
        return null;
    }

    /**
     * Screen-space counterpart of getRawRect with the same index mapping, the same need for a
     * built layout and the same null for unmapped codes.
     */
    public Rect getRect(int keycode) {
        if (area_flag == area_default) {
            if (KEY_HS_L1 == keycode) {
                return hsProKeys.get(0).get(0);
            }
            if (KEY_HS_L2 == keycode) {
                return hsProKeys.get(0).get(1);
            }
            if (KEY_HS_R1 == keycode) {
                return hsProKeys.get(0).get(2);
            }
            if (KEY_HS_R2 == keycode) {
                return hsProKeys.get(0).get(3);
            }
        } else if (area_flag == area_area_a) {
            if (KEY_HS_L1 == keycode) {
                return hsProKeys.get(0).get(0);
            }
            if (KEY_HS_R1 == keycode) {
                return hsProKeys.get(0).get(1);
            }
            if (KEY_HS_R2 == keycode) {
                return hsProKeys.get(0).get(2);
            }
        } else if (area_flag == area_area_b) {
            if (KEY_HS_L1 == keycode) {
                return hsProKeys.get(0).get(0);
            }
            if (KEY_HS_L2 == keycode) {
                return hsProKeys.get(0).get(1);
            }
            if (KEY_HS_R1 == keycode) {
                return hsProKeys.get(0).get(2);
            }
        } else if (area_flag == area_area_c) {
            if (KEY_HS_L1 == keycode) {
                return hsProKeys.get(0).get(0);
            }
            if (KEY_HS_R1 == keycode) {
                return hsProKeys.get(0).get(1);
            }
        } else if (area_flag == area_area_d) {
            // As in getRawRect, layout D returns the first screen area for any key code.
            return hsProKeys.get(0).get(0);
        }
        return null;
    }


    /**
     * 获取坐标点
     *
     * @param context
     * @param keycode
     * @return
     */
    public PointF getCentrePoint(Context context, int keycode) {
        // The point starts at (0, 0), so a key code outside 5 to 8, a missing layout or a key with
        // no area in the current layout all end as (0, 0) after the halving.
        PointF pointF = new PointF();
        getScreenRotation(context);

        // Each branch stores left + right and top + bottom, and the halving at the end turns these
        // sums into the centre. For example, with width 1080 and height 2340 the default L1 area
        // (540, 0, 1080, 1170) gives a sum of (1620, 1170) and a centre of (810, 585).
        if (keycode == KEY_HS_L1 || keycode == KEY_HS_L2 || keycode == KEY_HS_R1 || keycode == KEY_HS_R2) {
            LinkedList<Rect> hsPro = hsProKeys.get(0);
            if (hsPro != null) {
                if (area_flag == area_default) {
                    if (keycode == KEY_HS_L1) {
                        pointF.x = hsPro.get(0).left + hsPro.get(0).right;
                        pointF.y = hsPro.get(0).top + hsPro.get(0).bottom;
                    }
                    if (keycode == KEY_HS_L2) {
                        pointF.x = hsPro.get(1).left + hsPro.get(1).right;
                        pointF.y = hsPro.get(1).top + hsPro.get(1).bottom;
                    }
                    if (keycode == KEY_HS_R1) {
                        pointF.x = hsPro.get(2).left + hsPro.get(2).right;
                        pointF.y = hsPro.get(2).top + hsPro.get(2).bottom;
                    }
                    if (keycode == KEY_HS_R2) {
                        pointF.x = hsPro.get(3).left + hsPro.get(3).right;
                        pointF.y = hsPro.get(3).top + hsPro.get(3).bottom;
                    }
                } else if (area_flag == area_area_a) {
                    if (keycode == KEY_HS_L1) {
                        pointF.x = hsPro.get(0).left + hsPro.get(0).right;
                        pointF.y = hsPro.get(0).top + hsPro.get(0).bottom;
                    }

                    if (keycode == KEY_HS_R1) {
                        pointF.x = hsPro.get(1).left + hsPro.get(1).right;
                        pointF.y = hsPro.get(1).top + hsPro.get(1).bottom;
                    }
                    if (keycode == KEY_HS_R2) {
                        pointF.x = hsPro.get(2).left + hsPro.get(2).right;
                        pointF.y = hsPro.get(2).top + hsPro.get(2).bottom;
                    }
                } else if (area_flag == area_area_b) {
                    if (keycode == KEY_HS_L1) {
                        pointF.x = hsPro.get(0).left + hsPro.get(0).right;
                        pointF.y = hsPro.get(0).top + hsPro.get(0).bottom;
                    }
                    if (keycode == KEY_HS_L2) {
                        pointF.x = hsPro.get(1).left + hsPro.get(1).right;
                        pointF.y = hsPro.get(1).top + hsPro.get(1).bottom;
                    }
                    if (keycode == KEY_HS_R1) {
                        pointF.x = hsPro.get(2).left + hsPro.get(2).right;
                        pointF.y = hsPro.get(2).top + hsPro.get(2).bottom;
                    }
                } else if (area_flag == area_area_c) {

                    if (keycode == KEY_HS_L1) {
                        pointF.x = hsPro.get(0).left + hsPro.get(0).right;
                        pointF.y = hsPro.get(0).top + hsPro.get(0).bottom;
                    }
                    if (keycode == KEY_HS_R1) {
                        pointF.x = hsPro.get(1).left + hsPro.get(1).right;
                        pointF.y = hsPro.get(1).top + hsPro.get(1).bottom;
                    }
                } else if (area_flag == area_area_d) {
                    pointF.x = hsPro.get(0).left + hsPro.get(0).right;
                    pointF.y = hsPro.get(0).top + hsPro.get(0).bottom;
                }

            }
        }

        // Float division keeps half-pixel centres: a sum of 1081 becomes 540.5.
        pointF.x = pointF.x / 2;
        pointF.y = pointF.y / 2;

        return pointF;
    }


    /**
     * Maps the four key codes to localized labels; any other code gives an empty string.
     */
    public String getKeyCodeText(Context context, int keycode) {
        if (KEY_HS_L1 == keycode) {
            return context.getResources().getString(R.string.left_1);
        }
        if (KEY_HS_L2 == keycode) {
            return context.getResources().getString(R.string.left_2);
        }
        if (KEY_HS_R1 == keycode) {
            return context.getResources().getString(R.string.right_1);
        }
        if (KEY_HS_R2 == keycode) {
            return context.getResources().getString(R.string.right_2);
        }

        return "";
    }

    /**
     * Scans every bean list and returns the map key of a bean whose stored point equals (x, y)
     * exactly; the int coordinates are widened to float for the compare.
     */
    public int getKeyCode(Map<Integer, List<HSBaseKeyBean>> touchBaseList, int x, int y) {
        int keyCode = 0;
        for (int key : touchBaseList.keySet()) {
            List<HSBaseKeyBean> baseKeys = touchBaseList.get(key);
            for (int i = 0; i < baseKeys.size(); i++) {
                HSBaseKeyBean keyBean = baseKeys.get(i);
                PointF centrePoint = keyBean.getHsKeyData().getPoint();
                if (x == centrePoint.x && y == centrePoint.y) {
                    keyCode = key;
                    // The break leaves only the inner loop, so the outer scan continues and a
                    // later key with a matching bean replaces an earlier match. The result
                    // therefore depends on the map's key iteration order.
                    break;
                }
            }
        }
        // 0 when no bean sits exactly at the point, or when the map is empty.
        return keyCode;

    }
}
