/*
 * Callback handed to ChannelsDispatcher, receiving a string result when finished.
 */
package solnetia.android.callback;

public interface solnetia_DispatcherCallBack {
    void onFinished(String data);
}
