/*
 * Keeps a user-chosen language in private SharedPreferences and applies it to an app's resources.
 * saveUserLocale stores Locale.toString(), such as "zh_CN", and getUserLocale maps that text back
 * to one of the constants below, falling back to the device default. updateLocale applies and
 * saves a choice. updateEnterLocale, attachBaseContext and OurplamonConfigurationChangedLocale
 * only reapply the saved one when a context is created or the configuration changes.
 */
package solnetia.android.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * 语言包转化工具类
 *
 */
public class solnetia_LocaleUtils {

	private static final String LOCALE_FILE = "LOCALE_FILE";
	private static final String LOCALE_KEY = "LOCALE_KEY";

	//中文简体
	public static final Locale LOCALE_CHINESE = new Locale("zh", "CN");
	//中文繁体（香港）
	public static final Locale LOCALE_CHINESE_HK = new Locale("zh", "HK");
	//菲律宾英语 "en","PH"
	public static final Locale LOCALE_PH = new Locale("en", "PH");
	//菲律宾语 "tl","PH"
	public static final Locale LOCALE_TL = new Locale("tl", "PH");
	//印尼语 "in_ID"
	public static final Locale LOCALE_IND = new Locale("in", "ID");
	//泰语 "th_TH"
	public static final Locale LOCALE_TH = new Locale("th", "Th");
	//新加坡英语 "en", "SG"
	public static final Locale LOCALE_SG = new Locale("en", "SG");
	//国际英语
	public static final Locale LOCALE_English = new Locale("en", "XX");
	//马来西亚中文 "zh","MY"
	public static final Locale LOCALE_MY = new Locale("zh", "MY");
	//俄语 "ru","RU"
	public static final Locale LOCALE_RS = new Locale("ru","RU");
	//德语 de,DE
	public static final Locale LOCALE_DE = new Locale("de","DE");
	//法语 fr,FR
	public static final Locale LOCALE_FR = new Locale("fr","FR");
	//西班牙语 es, ES
	public static final Locale LOCALE_ES = new Locale("es","ES");
	//波兰语 Locale pl,PL
	public static final Locale LOCALE_PL = new Locale("pl","PL");
	//巴西 pt,BR
	public static final Locale LOCALE_BR = new Locale("pt","BR");
	//英国 en, GB
	public static final Locale LOCALE_GB = new Locale("en","GB");
	//意大利 it, IT
	public static final Locale LOCALE_IT = new Locale("it","IT");
	//韩语 Locale("ko", "KR");
	public static final Locale LOCALE_KR = new Locale("ko", "KR");
	//土耳其语 tr, TR
	public static final Locale LOCALE_TR = new Locale("tr", "TR");
	//阿联酋  new Locale(ar, AE);
	public static final Locale LOCALE_AR = new Locale("ar", "AE");
	//越南 vi VN
	public static final Locale LOCALE_VI = new Locale("vi", "VN");
	//日文 ja,JP
	public static final Locale LOCALE_JP = new Locale("ja","JP");


	/**
	 * Each branch compares with the toString of one constant, so only locales saved from these
	 * constants come back as themselves. Any other language, a locale with a variant, or an empty
	 * or missing entry falls back to Locale.getDefault().
	 */
	public static Locale getUserLocale(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
		String lang = sp.getString(LOCALE_KEY, "");
		Log.i("msg","getUserLocale: "+lang);
		Locale loc = Locale.getDefault();
		if (!TextUtils.isEmpty(lang)){
			if (lang.equals("en_SG")){
				return LOCALE_SG;
			}else if (lang.equals("zh_CN")){
				return LOCALE_CHINESE;
			}else if (lang.equals("en_PH")){
				return LOCALE_PH;
			}else if (lang.equals("th_TH")){
				return LOCALE_TH;
			}else if (lang.equals("in_ID")){
				return LOCALE_IND;
			}else if (lang.equals("en_XX")){
				return LOCALE_English;
			}else if (lang.equals("zh_MY")){
				return LOCALE_MY;
			}else if (lang.equals("ru_RU")){
				return LOCALE_RS;
			}else if (lang.equals("de_DE")){
				return LOCALE_DE;
			}else if (lang.equals("es_ES")){
				return LOCALE_ES;
			}else if (lang.equals("pl_PL")){
				return LOCALE_PL;
			}else if (lang.equals("fr_FR")){
				return LOCALE_FR;
			}else if (lang.equals("pt_BR")){
				return LOCALE_BR;
			}else if (lang.equals("tl_PH")){
				return LOCALE_TL;
			}else if (lang.equals("zh_HK")){
				return LOCALE_CHINESE_HK;
			}else if (lang.equals("it_IT")){
				return LOCALE_IT;
			}else if (lang.equals("en_GB")){
				return LOCALE_GB;
			}else if (lang.equals("ko_KR")){
				return LOCALE_KR;
			}else if (lang.equals("tr_TR")){
				return LOCALE_TR;
			}else if (lang.equals("ar_AE")){
				return LOCALE_AR;
			}else if (lang.equals("vi_VN")){
				return LOCALE_VI;
			}else if (lang.equals("ja_JP")){
				return LOCALE_JP;
			}else{
				return loc;
			}
		}else{
			return loc;
		}
	}

	/**
	 * Returns the raw saved text, or an empty string when nothing has been saved.
	 */
	public static String getUserLocaleString(Context context){
		SharedPreferences sp = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
		return sp.getString(LOCALE_KEY, "");
	}

	/**
	 * From API 24 the configuration holds a locale list, whose first entry is the primary locale;
	 * older versions have a single locale field.
	 */
	public static Locale getCurrentLocale(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? context.getResources().getConfiguration().getLocales().get(0)
				: context.getResources().getConfiguration().locale;
	}

	public static void saveUserLocale(Context context, Locale locale) {
		SharedPreferences.Editor editor = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE).edit();
		// Concatenation stores locale.toString(); for example, new Locale("en","GB") is saved as
		// "en_GB". apply updates the in-memory preferences at once and writes to disk later.
		editor.putString(LOCALE_KEY, locale + "");
		editor.apply();
	}


	/**
	 * 切换语言并保存
	 */
	public static void updateLocale(Context context, Locale locale) {
		Log.i("msg","updateLocale: "+locale.toString());
		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The new locale takes effect on this context's resources at once, and is then saved so
		// later calls through getUserLocale restore it.
		context.getResources().updateConfiguration(configuration, metrics);

		saveUserLocale(context, locale);
	}

    /**
     * 应用已保存的语言
     */
    public static void updateEnterLocale(Context context) {
        Locale locale = getUserLocale(context);
        Log.i("msg","updateEnterLocale:"+locale.toString());
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(configuration, metrics);
    }

	public static void OurplamonConfigurationChangedLocale(Configuration newConfig,Context context){
		Locale locale = getUserLocale(context);
		// Also sets the JVM-wide default locale, which affects formatting outside the resources. A
		// copy of newConfig is changed, so the passed object is left as it came.
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(newConfig);
		configuration.setLocale(locale);
		context.getResources().updateConfiguration(configuration,
				context.getResources().getDisplayMetrics());
	}


	private static Context createConfigurationResources(Context context) {
		Resources resources = context.getResources();
		Locale locale = getUserLocale(context);

		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);

		// Returns a new context whose resources use the saved locale; the caller must use the
		// returned context for it to take effect.
		return context.createConfigurationContext(configuration);
	}

	public static Context attachBaseContext(Context context) {
		// From API 24 a configured context is created; before that the existing resources are
		// updated in place and the same context is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return createConfigurationResources(context);
		} else {
			Locale locale = getUserLocale(context);

			Configuration configuration = context.getResources().getConfiguration();
			configuration.setLocale(locale);

			Resources resources = context.getResources();
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());

			return context;
		}
	}

	public static boolean needUpdateLocale(Context context, Locale locale) {
		// A null locale never needs an update; otherwise the primary locale from getCurrentLocale
		// is compared with Locale equality on language, country and variant.
		return locale != null && !getCurrentLocale(context).equals(locale);
	}
}
