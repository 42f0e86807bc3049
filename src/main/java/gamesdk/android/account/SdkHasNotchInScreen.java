/*
 * Detects whether the device screen has a notch, and how large it is, by choosing a
 * per-manufacturer probe from Build.BRAND. Each public method upper-cases the brand and tests it
 * against the Huawei/Honor, OPPO, vivo and Xiaomi constants in that order, and any other brand
 * yields false or 0. Vendor probes reach platform classes through reflection and catch every
 * failure, so on devices without those classes they return false, 0 or {0, 0} instead of throwing.
 * The CurrentState and switch methods also read the vendor setting that hides the notch.
 */
package gamesdk.android.account;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 刘海屏 工具类
 */
public class SdkHasNotchInScreen {

    /**
     * Feature flag passed to FtFeature.isFeatureSupport in the vivo probe.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    private static final String BRAND_MI = "XIAOMI";//小米
    private static final String BRAND_VIVO = "VIVO";//VIVO
    private static final String BRAND_OPPO = "OPPO";//OPPO
    private static final String BRAND_HUAWEI = "HUAWEI";//华为
    private static final String BRAND_HONOR = "HONOR";//荣耀

    /**
     * Settings keys read for Xiaomi (force_black, in Settings.Global) and Huawei/Honor
     * (display_notch_status, in Settings.Secure); a value of 1 is treated as the notch being
     * hidden, and a missing key reads as 0.
     */
    private static final String FORCE_BLACK = "force_black"; //set force_black
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status"; // 0:默认状态 1：隐藏刘海后的状态


    public static boolean hasNotchInScreen(Context context) {
        String hasNotch_BRAND = Build.BRAND.toUpperCase();

        Log.i("hasNotch_info", " hasNotchInScreen BRAND = " + hasNotch_BRAND);
        // The test is constant.contains(brand), so it matches when the upper-cased brand equals
        // the constant or is a substring of it; for example "HONOR" matches the second check.
        if (BRAND_HUAWEI.contains(hasNotch_BRAND) || BRAND_HONOR.contains(hasNotch_BRAND)) {
            return hasNotchInScreen_huawei(context);
        } else if (BRAND_OPPO.contains(hasNotch_BRAND)) {
            return hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(hasNotch_BRAND)) {
            return hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(hasNotch_BRAND)) {
            return hasNotchInScreen_mi(context);
        }
        return false;
    }

    public static boolean hasNotchInScreen_CurrentState(Context context) {
        String hasNotch_BRAND = Build.BRAND.toUpperCase();

        Log.i("hasNotch_info", " hasNotchInScreen_CurrentState BRAND = " + hasNotch_BRAND);
        if (BRAND_HUAWEI.contains(hasNotch_BRAND) || BRAND_HONOR.contains(hasNotch_BRAND)) {
            // A value of 1 means the notch area is hidden, so the screen is reported as notch-free
            // even on notched hardware; otherwise the hardware probe decides.
            int IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info", " hasNotchInScreen BRAND_HUAWEI IsNotchSwitchOpen = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return false;
            }

            return hasNotchInScreen_huawei(context);
        } else if (BRAND_OPPO.contains(hasNotch_BRAND)) {
            return hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(hasNotch_BRAND)) {
            return hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(hasNotch_BRAND)) {
            // Same rule for Xiaomi using the global force_black setting: 1 reports no notch, while
            // 0 or absent falls through to the ro.miui.notch property.
            int IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
            Log.i("hasNotch_info", " hasNotchInScreen BRAND_MI IsNotchSwitchOpen = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return false;
            }

            return hasNotchInScreen_mi(context);
        }
        return false;
    }

    /**
     * Returns true only for Huawei/Honor or Xiaomi devices whose hide-notch setting is 1; OPPO,
     * vivo and other brands always give false because no setting is read for them.
     */
    public static boolean IsNotchSwitchOpen(Context context) {
        String hasNotch_BRAND = Build.BRAND.toUpperCase();

        Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND = " + hasNotch_BRAND);

        if (BRAND_HUAWEI.contains(hasNotch_BRAND) || BRAND_HONOR.contains(hasNotch_BRAND)) {
            int IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info", "IsNotchSwitchOpen BRAND_HUAWEI = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return true;
            }
        } else if (BRAND_OPPO.contains(hasNotch_BRAND)) {
        } else if (BRAND_VIVO.contains(hasNotch_BRAND)) {
        } else if (BRAND_MI.contains(hasNotch_BRAND)) {
            int IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
            Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND_MI = " + IsNotchSwitchOpen);
            if (IsNotchSwitchOpen == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取刘海高度
     */
    public static int getNotchPixelSize_height(Context context) {
        int nValue = 0;

        String hasNotch_BRAND = Build.BRAND.toUpperCase();

        if (BRAND_HUAWEI.contains(hasNotch_BRAND) || BRAND_HONOR.contains(hasNotch_BRAND)) {
            int[] ret = getNotchSize_huawei(context);
            // Index 1 of the Huawei size array is taken as the height; it stays 0 when reflection
            // fails, because the default array is {0, 0}.
            nValue = ret[1];

        } else if (BRAND_OPPO.contains(hasNotch_BRAND)) {
            // OPPO and vivo heights are fixed rather than queried; vivo's 27 dp is converted to
            // pixels by dp2px.
            nValue = 80;
        } else if (BRAND_VIVO.contains(hasNotch_BRAND)) {
            nValue = dp2px(context, 27);
        } else if (BRAND_MI.contains(hasNotch_BRAND)) {
            // Looks up the framework dimension resource by name; getIdentifier returns 0 when the
            // resource does not exist, which leaves the height at 0.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                nValue = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return nValue;
    }

    /**
     * 获取刘海宽度
     * @return notchSize
     */
    public static int getNotchPixelSize_width(Context context) {
        int nValue = 0;

        String Notch_BRAND = Build.BRAND.toUpperCase();

        if (BRAND_HUAWEI.contains(Notch_BRAND) || BRAND_HONOR.contains(Notch_BRAND)) {
            int[] ret = getNotchSize_huawei(context);
            // Index 0 of the same Huawei array is read as the width; OPPO and vivo have no width
            // source and return 0.
            nValue = ret[0];

        } else if (BRAND_OPPO.contains(Notch_BRAND)) {
        } else if (BRAND_VIVO.contains(Notch_BRAND)) {
        } else if (BRAND_MI.contains(Notch_BRAND)) {
            int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                nValue = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return nValue;
    }

    /**
     * 华为判断是否 刘海屏
     *
     * @return boolean
     */
    private static boolean hasNotchInScreen_huawei(Context context) {
        Log.i("hasNotch_info", " hasNotchInScreen_huawei ");

        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the class object is passed as the ignored receiver; the
            // Boolean result is unboxed into ret.
            ret = (boolean) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.i("hasNotch_info", " huawei ClassNotFoundException e = " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.i("hasNotch_info", " huawei NoSuchMethodException e = " + e.getMessage());
        } catch (Exception e) {
            Log.i("hasNotch_info", " huawei Exception  e = " + e.getMessage());
        } catch (Throwable e) {
        }

        Log.i("hasNotch_info", " huawei ret = " + ret);
        return ret;
    }

    /**
     * OPPO 判断是否 刘海屏
     *
     * @return boolean
     */
    private static boolean hasNotchInScreen_oppo(Context context) {
        boolean ret = false;
        try {
            // Asks for a declared system feature; any error leaves the answer false.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * VIVO 判断是否 刘海屏
     *
     * @return boolean
     */
    private static boolean hasNotchInScreen_vivo(Context context) {
        Log.i("hasNotch_info", " hasNotchInScreen_vivo ");
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport",int.class);
            // Calls the static isFeatureSupport(int) by reflection; exceptions are printed and the
            // result stays false.
            ret = (boolean)isFeatureSupport.invoke(FtFeature,NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * MI判断是否 刘海屏
     *
     * @return boolean
     */
    private static boolean hasNotchInScreen_mi(Context context) {
        // Only a property value of exactly 1 counts as a notch; 0, any other value, or a failed
        // read (which yields the default 0) gives false.
        Integer miui_notch = getInt(context,"ro.miui.notch",0);
        if (miui_notch == 1) {
            return true;
        }

        return false;
    }

    /**
     * Reads an integer system property by reflection on android.os.SystemProperties.getInt(String,
     * int), and returns def when the class or method cannot be reached or invoked.
     */
    public static Integer getInt(Context context,String key, int def){
        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] type = new Class[2];
            type[0] = String.class;
            type[1] = int.class;
            Log.i("hasNotch_info", " getInt1 key = " + key + " def = " + def);
            Method gInt = SystemProperties.getMethod("getInt", type);
            //参数
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Integer(def);
            Log.i("hasNotch_info", " getInt2 key = " + key + " def = " + def);

            ret = (Integer) gInt.invoke(SystemProperties, params);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("hasNotch_info", " IllegalArgumentException e " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("hasNotch_info", " Exception e " + e.getMessage());
        }
        return ret;
    }
    /**
     * get 刘海大小
     */
    private static int[] getNotchSize_huawei(Context context) {
        // Default result when the vendor class is missing or the call throws; callers index [0]
        // and [1], so the fallback must keep two elements.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);

        } catch (Throwable e) {
        }

        return ret;
    }

    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the value rounds to the nearest pixel: 27 dp at density
        // 2.75 gives 74.25 + 0.5 = 74.75, which becomes 74.
        return (int) (dp * scale + 0.5f);
    }
}
