/*
 * Declares the callbacks a game receives for exit, for init success or failure code, and for pay
 * success, failure, repeated click and order query results.
 */
package solnetia.android.callback;

public interface solnetia_CallBackListener {

	
	/* 退出 */
	void solnetia_ExitGame();
	
	/* 初始化 */
    void solnetia_InitSuccess();
	void solnetia_InitFail(int code);
	
	/* 支付 */
	void paySuccess(int info,String billingIndex,String orderID,String signData);
	void payFail(int info, String orderID);
	void PayRepeatClick(int info,String billingIndex,String orderID);
	
	void querySuccess(String  billingIndex,String orderID,String signData);
	
}
