/*
 * Interface whose implementers turn variable spread parameters into a string.
 */
package solnetia.android.callback;

public interface solnetia_SpreadsListener {
    /**
     * @param data Spread parameters
     */
    String Channel_Spreads(String... data);
}
