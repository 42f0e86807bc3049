/*
 * Carries the details of one payment order. Two factories fill it. praseToChargeInfo combines
 * caller values with fields from a JSON object. createAsynchronousChargeInfo builds the order
 * entirely from its arguments, including channelPropId, productType, gameUrl and extendParams,
 * which have no setters and can be set only this way. The channel order number, purchase receipt
 * and signature have setters, so they can be added after the object is created. Prices, counts and
 * ids all stay as strings exactly as given, with no parsing or checks.
 */
package solnetia.android.info;

import org.json.JSONObject;

import solnetia.tools.android.logs.Logs;

/**支付信息*/
public class ChargeInfo {
	
	private String orderId;
	private String synAddr;
	private String chargeType;//通道编号
	private String currencyType;//货币类型
	private String currencyPrice;//支付金额
	/**
	 * Filled from the JSON field combinePrice in praseToChargeInfo; it is kept separately and is
	 * never derived from currencyPrice.
	 */
	private String combinePrice;
	private String virtualCoin;//虚拟币id
	private String virtualCoinUnit;//虚拟币单位
	/**
	 * Set from the nested "data" object of the parsed JSON, not from the whole object.
	 */
	private JSONObject channelData;//传给渠道的数据
	//商品信息
	private String propId;
	private String propName;
	private String propCount;
	private String propDes;
	
	//平台信息
	private String sdkPayUdId;//支付id
	
	//渠道商品信息
	private String channelPropId;// 渠道商品id
	private String productType;// 商品类型
    private String gameUrl;
    private String extendParams;//透传字段
    private String channelOrderId; //通道订单号
    private String purchaseInfo; // 购买票据
    private String payOrderSign; // 支付签名

	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getSynAddr() {
		return synAddr;
	}
	public void setSynAddr(String synAddr) {
		this.synAddr = synAddr;
	}
	public String getChargeType() {
		return chargeType;
	}
	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}
	public String getCurrencyType() {
		return currencyType;
	}
	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}
	public String getCurrencyPrice() {
		return currencyPrice;
	}
	public void setCurrencyPrice(String currencyPrice) {
		this.currencyPrice = currencyPrice;
	}
	public JSONObject getChannelData() {
		return channelData;
	}
	public void setChannelData(JSONObject channelData) {
		this.channelData = channelData;
	}
	public void setPropId(String propId) {
		this.propId = propId;
	}
	public String getPropId() {
		return propId;
	}
	public void setPropName(String propName) {
		this.propName = propName;
	}
	public String getPropName() {
		return propName;
	}
	public void setPropCount(String propCount) {
		this.propCount = propCount;
	}
	public String getPropCount() {
		return propCount;
	}
	public void setPropDes(String propDes) {
		this.propDes = propDes;
	}
	public String getPropDes() {
		return propDes;
	}
	public String getCombinePrice() {
		return combinePrice;
	}
	public void setCombinePrice(String combinePrice) {
		this.combinePrice = combinePrice;
	}
	public String getVirtualCoinUnit() {
		return virtualCoinUnit;
	}
	public void setVirtualCoinUnit(String virtualCoinUnit) {
		this.virtualCoinUnit = virtualCoinUnit;
	}
	public void setSdkPayUdId(String sdkPayUdId) {
		this.sdkPayUdId = sdkPayUdId;
	}
	public String getVirtualCoin() {
		return virtualCoin;
	}
	public void setVirtualCoin(String virtualCoin) {
		this.virtualCoin = virtualCoin;
	}
	public String getChannelPropId() {
		return channelPropId;
	}
	public String getProductType() {
		return productType;
	}
	
	public String getSdkPayUdId() { return sdkPayUdId; }

	public String getGameUrl() { return gameUrl; }

	public String getExtendParams() {
		return extendParams;
	}

	public String getChannelOrderId() {
		return channelOrderId;
	}

	public void setChannelOrderId(String channelOrderId) {
		this.channelOrderId = channelOrderId;
	}

	public String getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(String purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}

	public String getPayOrderSign() {
		return payOrderSign;
	}

	public void setPayOrderSign(String payOrderSign) {
		this.payOrderSign = payOrderSign;
	}


	/**
	 * The JSON must contain orderId, currencyPrice, chargeType, combinePrice and a data object. If
	 * any is missing, getString or getJSONObject throws, and the method logs the error and returns
	 * null instead of a half-filled object; a null jsonObject also gives null. synAddr is always
	 * set to an empty string. Example: {orderId:"A1", currencyPrice:"6", chargeType:"3",
	 * combinePrice:"6", data:{}} gives order A1 with price "6", while the same input without
	 * "data" gives null.
	 */
	public static ChargeInfo praseToChargeInfo(String propId,String currencyType,String sdkPayUdId,JSONObject jsonObject){

		ChargeInfo chargeInfo = null;
		try {
			chargeInfo = new ChargeInfo();
			chargeInfo.propId = propId;
			chargeInfo.currencyType = currencyType;
			chargeInfo.orderId = jsonObject.getString("orderId");
			chargeInfo.synAddr = "";
			chargeInfo.currencyPrice = jsonObject.getString("currencyPrice");
			chargeInfo.chargeType = jsonObject.getString("chargeType");
			chargeInfo.combinePrice = jsonObject.getString("combinePrice");
			chargeInfo.channelData = jsonObject.getJSONObject("data");
			chargeInfo.sdkPayUdId = sdkPayUdId;
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", "praseToChargeInfo is error , e == " + e);
			chargeInfo = null;
		}
		return chargeInfo;
	}
	/**
	 * Always returns a new object and checks nothing, so null arguments are stored as given.
	 * orderId, chargeType, combinePrice, synAddr and channelData are left null.
	 */
	public static ChargeInfo createAsynchronousChargeInfo(String channelPropId,String productType,
														  String propId,String currencyPrice,String currencyType,
														  String gameUrl, String extendParams,
														  String sdkPayUdId,String payOrderSign){
		ChargeInfo chargeInfo = new ChargeInfo();
		chargeInfo.channelPropId = channelPropId;
		chargeInfo.productType = productType;
		chargeInfo.propId = propId;
		chargeInfo.currencyPrice = currencyPrice;
		chargeInfo.currencyType = currencyType;
		chargeInfo.gameUrl = gameUrl;
		chargeInfo.extendParams = extendParams;
		chargeInfo.sdkPayUdId = sdkPayUdId;
		chargeInfo.payOrderSign = payOrderSign;
		return chargeInfo;
	}
}
