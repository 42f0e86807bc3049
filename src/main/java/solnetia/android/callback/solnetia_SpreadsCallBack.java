/*
 * Callback taking a statistics string plus any number of extra strings.
 */
package solnetia.android.callback;

public interface solnetia_SpreadsCallBack {

	void solnetia_Spreads(String StatisticsStr, String... data);
}
