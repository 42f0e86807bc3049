/*
 * Runs Google Play one-time purchases and subscriptions through a single static BillingClient, and
 * redeems owned code items (pre-registration rewards, gift cards, points and EAP tickets) by
 * sending them to a server for verification. Init reads the public key, builds the client and
 * connects. GooglePay then looks up product details and launches the billing flow, and the
 * purchases listener passes each matching purchase to handlePurchase, which checks the signature,
 * consumes or acknowledges the item, and reports the result. Owned-item queries either run the
 * same handling again or sort code items into lists that the check and consume methods act on
 * later. Almost all state is static and shared, and results reach the game through callbacks.
 */
package solnetia.android.channels.Google;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.view.solnetia_Loading;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.DK_CreateMD5;

/**
 * All billing state is static, so every instance shares one client, one purchase in progress and
 * one set of code lists. Instance methods such as onResume, Channel_Spreads and the check methods
 * act on that same shared state.
 */
public class solnetia_Google_Charging
{
    /**
     * Built once by InitGoogle and connected by ConnectionGoogle. Destroyed sets it to null, but
     * only after ending a connection that was ready.
     */
    private static BillingClient billingClient;
    /**
     * Trimmed product id of the purchase GooglePay started. The purchases listener handles only
     * purchases whose first product equals it, and sendSdkPayLogs uses it as the product id
     * whenever a caller passes none.
     */
    private static String SKU;
    /**
     * Set to true only when a setup callback returns OK, and set to false on any setup failure,
     * disconnect or thrown exception. GooglePay reconnects and fails the attempt at once when this
     * flag is false.
     */
    private static boolean isConnected = false;
    /**
     * True from GooglePay until a failure path or the purchases listener clears it. While it is
     * true, onResume skips its owned-item query and a failed setup is reported to the game as a
     * payment failure.
     */
    private static boolean isPaying = false; //判断是否支付中
    /**
     * onResume always sets this flag. A later OK setup in ConnectionGoogle clears it and runs a
     * resume query, but only when no payment is in progress at that moment.
     */
    private static boolean isResumePay = false; //onResume 后，连接成功时（onBillingSetupFinished）是否需要查询已购项
    /**
     * Set when QueryPurchase asks for a full owned-item query before the client is built or
     * ready, as the query at init does while the first connection is still being set up. The
     * next OK setup in ConnectionGoogle clears it and runs that query. Init leaves it as it is,
     * so a query asked for before Init still runs once the client connects.
     */
    private static boolean isQueryWaiting = false;
    /**
     * handlePurchase sets this flag once a consume or acknowledge has started, and the consume and
     * acknowledge callbacks clear it. onResume does not query while it is set.
     */
    private static boolean isConsumming = false; //是否消耗中
    private static int mSkuType; //支付的商品类型（0=普通商品，1=订阅商品）
    /**
     * mCurrency and mChargeCash are joined with '_' into the profile id of the new billing flow
     * and split apart again by getExtraInfoFromPurchase. Neither value may contain '_', or the
     * split returns the wrong parts.
     */
    private static String mChargeCash ; //支付的商品价格
    private static String mCurrency; //支付的商品货币代码 (例如：USD)
    /**
     * The verify methods and consumeGooglePreRegistrationCode also overwrite this field, so after
     * a redemption it no longer holds the extend params of the last purchase. sendSdkPayLogs falls
     * back to it whenever no extra is given.
     */
    private static String mExtendParams; //支付的扩展参数
    /**
     * Read from the manifest meta-data under App_KEY. If the key is absent, the field stays null
     * and Security.verifyPurchase rejects every purchase.
     */
    private static String base64EncodedPublicKey;
    private static final String App_KEY = "EncodedPublicKey";

    /**
     * giftCardPropId holds the product ids the server lists as gift cards. giftCardCodeList holds
     * the owned purchases whose first product matches one of those ids. The owned-item query
     * clears and refills both lists.
     */
    private static ArrayList<Purchase> giftCardCodeList; //兑换码礼品卡
    private static ArrayList<String> giftCardPropId;

    /**
     * Collects owned purchases whose order id is empty. The code here only clears it, fills it and
     * writes it to the log; no delivery starts from it.
     */
    private static ArrayList<Purchase> promotionCodeList;
    /**
     * The points and EAP lists follow the same pattern as the gift card lists. The id lists come
     * from the server, and the purchase lists hold owned items whose first product is one of those
     * ids.
     */
    private static ArrayList<String> pointsPropId;
    private static ArrayList<Purchase> pointsCodeList; //兑换码点数
    private static ArrayList<String> eapPropId;
    private static ArrayList<Purchase> eapCodeList; //兑换码EAP赛季门票

    /**
     * JSON of the product found by the latest details lookup. returnPaySuccessResult copies its
     * currency and price into the success data and then clears it, so each lookup feeds at most
     * one success report.
     */
    private static String mSkuDetails; //商品本地价格
    /**
     * Set by consumeGooglePreRegistrationCode. handlePurchase compares it with the product of a
     * purchase that has empty extra info to decide whether the purchase goes to pre-registration
     * verification.
     */
    private static String mPreRegistrationId; //礼包码


    /**
     * Filled either from the caller of consumeGooglePreRegistrationCode or from the game model
     * inside the verify methods. They are sent with the next verification request, so the most
     * recent writer decides their values.
     */
    private static String mRoleId; //兑换码角色ID
    private static String mRoleName; //兑换码角色名称
    private static String mGameServerId; //兑换码区服ID
    private static String mDeliverUrl; //兑换码发货回调地址

    /**
     * Product ids chosen by the check methods from the first purchase in each list. handlePurchase
     * sends a purchase with empty extra info to the matching server verification when its product
     * equals one of these ids.
     */
    private static String mGooglePromotionId; //礼品卡、点数、EAP 的商品id
    private static String mGooglePointsId;
    private static String mGoogleEapId;
    /**
     * The check methods store these values, and the verify methods read them later, after the user
     * confirms a dialog or the consume step starts.
     */
    private static String mPromotionDeliverUrl;
    private static String mPointsCodeDeliverUrl;
    private static String mEapCodeDeliverUrl;
    private static String mGiftCardExtendParams;
    private static String mPointsExtendParams;
    private static String mEapExtendParams;

    /**
     * Turns message codes into dialogs on the Looper of the thread that loads this class. 10005
     * asks the user to redeem a gift card, 10006 and 10007 show the gift card verification result,
     * and 10008 and 10009 are the points and EAP prompts, whose confirm button starts redemption.
     */
    private static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logs.i("msg", "google pay handler msg =" + msg.what);
            switch (msg.what)
            {
                // Confirm redeems the gift card purchase that checkGooglePromotionCode selected.
                // Cancel does nothing, so the purchase stays owned and stays in the list.
                case 10005:
                    String promotionMsg = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_googlelib_promotioncode_msg");
                    String exchangeText = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_googlelib_promotion_btn_exchange_string") ;
                    String cancelText = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_cancel") ;
                    new solnetia_Google_Tip(solnetia_Entry_Model.mActivity, false,
                            exchangeText, cancelText, promotionMsg, new solnetia_Google_Tip.OnGoogleTipClickListener()
                    {
                        @Override
                        public void onClickCancel()
                        {

                        }

                        @Override
                        public void onClickConfirm()
                        {
                            consumeGooglePromotionCode();
                        }
                    }).show();

                    break;

                // verifyGooglePromotionCode sends this code when the server replies with code
                // 21000 and status 0. The dialog only informs the user; both buttons do nothing.
                case 10006:
                    String successMsg = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_googlelib_promotioncode_success_msg");
                    String successConfirmText = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_confirm") ;
                    new solnetia_Google_Tip(solnetia_Entry_Model.mActivity, true,
                            successConfirmText, "", successMsg, new solnetia_Google_Tip.OnGoogleTipClickListener()
                    {
                        @Override
                        public void onClickCancel()
                        {

                        }

                        @Override
                        public void onClickConfirm()
                        {

                        }
                    }).show();
                    break;

                // Sent for any other gift card verification reply, and also when reading the reply
                // throws.
                case 10007:
                    String failMsg = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_googlelib_promotioncode_fail_msg");
                    String failConfirmText = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_confirm") ;
                    new solnetia_Google_Tip(solnetia_Entry_Model.mActivity, true,
                            failConfirmText, "", failMsg, new solnetia_Google_Tip.OnGoogleTipClickListener()
                    {
                        @Override
                        public void onClickCancel()
                        {

                        }

                        @Override
                        public void onClickConfirm()
                        {

                        }
                    }).show();
                    break;
                // This prompt passes no cancel text, and its confirm button starts redeeming the
                // points purchase that checkGooglePointsCode selected.
                case 10008:
                    String pointsMsg =  solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_googlelib_pointscode_msg");
                    String pointsConfirmText = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_confirm") ;
                    new solnetia_Google_Tip(solnetia_Entry_Model.mActivity, true,
                            pointsConfirmText, "", pointsMsg, new solnetia_Google_Tip.OnGoogleTipClickListener()
                    {
                        @Override
                        public void onClickCancel() {}

                        @Override
                        public void onClickConfirm() { consumeGooglePointsCode(); }
                    }).show();
                    break;
                // Works like the points prompt, but confirm redeems the EAP purchase that
                // checkGoogleEapCode selected.
                case 10009:
                    String eapMsg =  solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_googlelib_eapcode_msg");
                    String eapConfirmText = solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_confirm") ;
                    new solnetia_Google_Tip(solnetia_Entry_Model.mActivity, true,
                            eapConfirmText, "", eapMsg, new solnetia_Google_Tip.OnGoogleTipClickListener()
                    {
                        @Override
                        public void onClickCancel() {}
                        @Override
                        public void onClickConfirm() { consumeGoogleEapCode(); }
                    }).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 初始化
     */
    public static void Init()
    {
        // Must run before any other method. It resets the flags, creates every list the query and
        // redemption paths use, and connects. Calling it again drops all collected code purchases
        // and builds a new client without ending the old connection.
        Logs.i("msg","solnetia_Google_Charging, Init start...");
        isConnected = false;
        isPaying = false;
        isResumePay = false;
        isConsumming = false;

        // packageCodeList is declared further down the class, but it must exist before
        // checkGooglePreRegistrationCode clears it; otherwise that call throws.
        packageCodeList = new ArrayList<Purchase>();
        mPreRegistrationId = "";
        mSkuDetails = "";
        promotionCodeList = new ArrayList<Purchase>();
        mGooglePromotionId = "";
        giftCardCodeList = new ArrayList<Purchase>(); //兑换码礼品卡
        giftCardPropId = new ArrayList<>();
        pointsCodeList = new ArrayList<Purchase>(); //兑换码点数
        pointsPropId = new ArrayList<>();
        eapCodeList = new ArrayList<Purchase>(); //兑换码EAP赛季门票
        eapPropId = new ArrayList<>();

        // The key only has to be present before the first handlePurchase. Reading it first means a
        // purchase delivered right after connecting can already be verified.
        ReadMetaData();

        InitGoogle(); //初始化

        // ConnectionGoogle calls startConnection on billingClient, so InitGoogle has to build the
        // client first. If building failed, the null client throws inside ConnectionGoogle and
        // that method's catch handles it.
        ConnectionGoogle(); //连接 Google
    }

    /**
     * 加载 sdk 中的 metadata
     */
    private static void ReadMetaData()
    {
        try
        {
            // Only NameNotFoundException is handled here. If the application has no meta-data
            // bundle, getString is called on null and the exception leaves Init.
            ApplicationInfo appInfo = solnetia_Entry_Model.mActivity
                    .getPackageManager().getApplicationInfo(
                            solnetia_Entry_Model.mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key leaves the field null, which makes every later signature check return
            // false. Purchases then fail verification instead of throwing.
            base64EncodedPublicKey = appInfo.metaData.getString(App_KEY);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logs.e("msg", "solnetia_Google_Charging, ReadMetaData get base64EncodedPublicKey is error, e == " + e);
        }
    }

    /**
     * 初始化 并且 创建 Google 支付中的用户连接器，同时监听支付结果
     */
    private static void InitGoogle()
    {
        try
        {
            // enablePendingPurchases lets the flow return PENDING purchases, which handlePurchase
            // reports separately. The listener set here receives the outcome of every
            // launchBillingFlow call made through this client.
            billingClient = BillingClient.newBuilder(solnetia_Entry_Model.mActivity)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                            // Cleared first, so that any outcome below, including success, ends
                            // the paying state and allows onResume to query again.
                            isPaying = false;

                            if (billingResult == null)
                            {
                                Logs.i("msg", "solnetia_Google_Charging, onPurchasesUpdated other error billingResult is null");
                                sendSdkPayLogs("onPurchasesUpdated billingResult null","","","","");
                                PaymentFail(-4, -1, "", "");
                                return;
                            }

                            int responseCode = billingResult.getResponseCode();
                            String resMsg = billingResult.getDebugMessage();
                            Logs.i("msg", "solnetia_Google_Charging, onPurchasesUpdated code ="+responseCode+", ResponseMsg ="+resMsg);

                            // An OK code with a null list does not count as success; it falls
                            // through to the generic error branch and is reported as a failure.
                            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
                            {
                                Logs.i("msg", "solnetia_Google_Charging, onPurchasesUpdated BillingResponseCode.OK...");
                                // Only purchases whose first product equals SKU are handled. Any
                                // other purchase in the update stays unconsumed until a later
                                // owned-item query finds it.
                                for (Purchase purchase : purchases)
                                {
                                    String currSku = purchase.getProducts().get(0);
                                    if(currSku.equals(SKU))
                                    {
                                        // 校验、消耗、确认
                                        String extraInfo = getExtraInfoFromPurchase(purchase);
                                        // mSkuType belongs to the purchase in progress and decides
                                        // between consume and acknowledge. Action "1" marks a live
                                        // purchase, so handlePurchase reports failure through
                                        // PaymentFail and success through paySuccess.
                                        handlePurchase(extraInfo, purchase,mSkuType,"1");
                                    }
                                }
                            }
                            else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
                            {
                                Logs.i("msg", "solnetia_Google_Charging, onPurchasesUpdated BillingResponseCode.USER_CANCELED...");
                                // A cancel is logged under its own event key and reported with
                                // code 103. All other failures in this listener use -4.
                                sendSdkPayLogs("onPurchasesUpdated user canceled","",mExtendParams,resMsg,"PayGoogleCancel");
                                PaymentFail(103, responseCode, resMsg, mExtendParams);
                            }
                            else
                            {
                                Logs.i("msg", "solnetia_Google_Charging, onPurchasesUpdated other error codes...BillingResponseCode == " + responseCode);

                                // ITEM_ALREADY_OWNED means an earlier purchase of this product is
                                // still unconsumed. The query delivers that purchase with action
                                // "0" through QuerySuccess, while this attempt is still reported
                                // to the game as a failure.
                                if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                                {
                                    //商品已拥有，需要进行一次 queryPurchase 查询。
                                    QueryPurchase(false);

                                    sendSdkPayLogs("onPurchasesUpdated item already owned",SKU,mExtendParams,resMsg,"");
                                    PaymentFail(-4, responseCode, resMsg, mExtendParams);
                                }
                                else
                                {
                                    sendSdkPayLogs("onPurchasesUpdated other error ="+responseCode,SKU,mExtendParams,resMsg,"");
                                    PaymentFail(-4, responseCode, resMsg, mExtendParams);
                                }

                            }
                        }
                    }).build();
        }
        catch (Exception e)
        {
            Logs.e("msg", "solnetia_Google_Charging, InitGoogle is error, e == " + e);
        }
    }

    /**
     * 连接 Google
     */
    private static void ConnectionGoogle()
    {
        try
        {
            // The first setup and the reconnects made by GooglePay both end in this listener. A
            // failure is reported as a payment failure only while a GooglePay call is waiting, so
            // background reconnects stay silent.
            billingClient.startConnection(new BillingClientStateListener() {
              @Override
              public void onBillingSetupFinished(BillingResult billingResult)
              {
                  if (billingResult == null)
                  {
                      isConnected = false;
                      if (isPaying)
                      {
                          sendSdkPayLogs("onBillingSetupFinished billingResult null","","","","");
                          PaymentFail(-4, -1, "", "");
                      }
                      return;
                  }

                  int responseCode = billingResult.getResponseCode();
                  String resMsg = billingResult.getDebugMessage();
                  if (responseCode == BillingClient.BillingResponseCode.OK)
                  {
                      Logs.i("msg", "solnetia_Google_Charging, startConnection onBillingSetupFinished, BillingResponseCode.OK...");
                      isConnected = true;

                      // A full query asked for before the client was ready runs here, and it
                      // stands for a waiting resume query too.
                      if (isQueryWaiting)
                      {
                          isQueryWaiting = false;
                          isResumePay = false;
                          QueryPurchase(false);
                      }

                      // A resume that came in while the client was disconnected is served here.
                      // During a payment the query is skipped, and isResumePay stays set for the
                      // next successful setup.
                      if (!isPaying && isResumePay)
                      {
                          isResumePay = false;
                          QueryPurchase(true);
                      }
                  }
                  else
                  {
                      Logs.i("msg", "solnetia_Google_Charging, startConnection onBillingSetupFinished, other error code="+responseCode);
                      isConnected = false;
                      if (isPaying)
                      {
                          sendSdkPayLogs("onBillingSetupFinished other error="+responseCode,"","",resMsg,"");
                          PaymentFail(-4, responseCode, resMsg, "");
                      }
                  }
              }

              @Override
              public void onBillingServiceDisconnected()
              {
                  Logs.i("msg", "solnetia_Google_Charging, startConnection onBillingServiceDisconnected...");
                  // Only the flag changes here. Nothing reconnects until GooglePay or onResume
                  // finds the client not ready.
                  isConnected = false;
              }
          });
        }
        catch (Exception e)
        {
            // A null client left by a failed InitGoogle also ends up here, as a
            // NullPointerException.
            Logs.e("msg", "solnetia_Google_Charging, ConnectionGoogle is error, e == " + e);
            isConnected = false;
            if (isPaying)
            {
                PaymentFail(-4, -1, "", "");
            }
        }
    }

    /**
     * onResume 时 billingClient 未就绪，需要重新连接。
     */
    private void ResumeConnectionGoogle()
    {
        // Reconnects for onResume without any payment reporting and without running a query
        // afterwards. The only query that follows a reconnect is the one in ConnectionGoogle's
        // listener.
        try
        {
            billingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    if (billingResult == null)
                    {
                        isConnected = false;
                        return;
                    }

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        Logs.i("msg", "solnetia_Google_Charging, ResumeConnectionGoogle onBillingSetupFinished, BillingResponseCode.OK...");
                        isConnected = true;
                    }
                    else
                    {
                        Logs.i("msg", "solnetia_Google_Charging, ResumeConnectionGoogle onBillingSetupFinished, other error code=" + billingResult.getResponseCode());
                        isConnected = false;
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    Logs.i("msg", "solnetia_Google_Charging, ResumeConnectionGoogle onBillingServiceDisconnected...");
                    isConnected = false;
                }
            });
        }
        catch (Exception e)
        {
            Logs.e("msg", "solnetia_Google_Charging, ResumeConnectionGoogle is error, e == " + e);
            isConnected = false;
        }
    }

    /**
     * 发起 Google 支付
     * @param sku    支付商品id
     * @param skuType   支付商品类型（0=普通商品，1=订阅商品）
     * @param chargeCash 支付金额
     * @param currency 货币代码(例如：USD)
     * @param extendParams 扩展参数
     * @return
     */
    public static boolean GooglePay(String sku, int skuType, String chargeCash, String currency, String extendParams)
    {
        // sku and extendParams must not be null, because both are trimmed. The trimmed values are
        // the ones the purchases listener compares and the billing flow carries.
        SKU = sku.trim();
        mChargeCash = chargeCash;
        mCurrency = currency;
        mSkuType = skuType;
        mExtendParams = extendParams.trim();

        // Set before the readiness check, so that a setup failure during the reconnect below also
        // sees a payment in progress.
        isPaying = true;
        Logs.i("msg", "solnetia_Google_Charging Pay start...");
        sendSdkPayLogs("googlePurchase launchBillingFlow","","","","PayGoogleStart");
            solnetia_Loading.show_Loading(solnetia_Entry_Model.mActivity,
                    solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_paying"), false);

            // When the client is not connected, the method starts a reconnect in the background
            // and fails this attempt at once. The caller has to start the payment again after
            // setup finishes.
            if (!isConnected | (billingClient != null && !billingClient.isReady()))
            {
                Logs.i("msg", "solnetia_Google_Charging, billingClient is not ready...");
                ConnectionGoogle();
                PaymentFail(-4,-1,"google is not connected",mExtendParams);
                return true;
            }

            try
            {
                // This catch only covers exceptions thrown while the query is being started.
                // Errors inside the async callbacks are reported by those callbacks.
                querySkuDetailsAndPay(mSkuType);
            }
            catch (Exception e)
            {
                isPaying = false;
                Logs.e("msg", "solnetia_Google_Charging, querySkuDetailsAndPay is error, e == " + e);
                PaymentFail(-4, -1, "", mExtendParams);
            }

        // The method returns true on every path, so a failure is visible only through the payFail
        // callback.
        return true;
    }

    /**
     * Public entry for a non-resume owned-item query. Owned purchases found this way are delivered
     * through QuerySuccess.
     */
    public static void startGoogleQuery()
    {
        QueryPurchase(false);
    }

    /**
     * 通过商品ID获取商品详细信息 并 购买
     * @param skuType
     */
    private static void querySkuDetailsAndPay(int skuType)
    {

        // The result of this feature check chooses between the ProductDetails API and the older
        // SkuDetails API. queryGooglePurchases and getSkuDetails make the same check, so all three
        // use the same API on a given device.
        BillingResult featureResult = billingClient.isFeatureSupported("fff");

        if(featureResult != null && featureResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            newQuerySkuDetailsAndPay(skuType);

        }
        else
        {
            oldQuerySkuDetailsAndPay(skuType);
        }

    }

    /**
     * 通过 querySkuDetailsAsync 查询商品并购买
     * @param skuType
     */
    private static void oldQuerySkuDetailsAndPay(int skuType)
    {
        // Builds a query for the single product SKU. skuType 1 queries a subscription and any
        // other value queries a one-time product.
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        String type = "";
        if(skuType == 1)
        {
            type = BillingClient.SkuType.SUBS;
        }
        else
        {
            type = BillingClient.SkuType.INAPP;
        }

        params.setSkusList(skuList).setType(type);

        // Cleared before the query so that a failed lookup cannot leave another product's price
        // for returnPaySuccessResult to report.
        mSkuDetails = "";
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                if (billingResult == null)
                {
                    sendSdkPayLogs("onSkuDetailsResponse billingResult null","","","","");
                    PaymentFail(-4, -1, "", "");
                    return;
                }
                Logs.i("msg", "querySkuDetailsAsync onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // An OK reply with no details, for example for an unknown product id, is
                    // reported with code 999 and the debug message.
                    if (skuDetailsList != null && skuDetailsList.size() > 0)
                    {
                        //因为只查询了一个商品，所以只需要判断返回商品消耗是否为空
                        for (SkuDetails skuDetails : skuDetailsList)
                        {
                            try
                            {
                                Logs.i("msg", "querySkuDetailsAsync onSkuDetailsResponse, skuDetailsList sku");
                                String sku = skuDetails.getSku();
                                // Details for other ids are skipped. If no entry matches SKU, the
                                // loop ends without any report to the game.
                                if (SKU.equals(sku))
                                {
                                    String price = skuDetails.getPrice();
                                    String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                    String des = skuDetails.getDescription();
                                    String OriginalPrice = skuDetails.getOriginalPrice();
                                    String title = skuDetails.getTitle();
                                    String type = skuDetails.getType();
                                    Logs.i("msg","getSkuDetails, sku == "+sku+", price == "+price+", PriceCurrencyCode == "+PriceCurrencyCode+", Description == "+des+", OriginalPrice == "+OriginalPrice+", Title == "+title+", Type == "+type);

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("productId", sku);
                                    jsonObject.put("price", price);
                                    // priceAmountMicros is the price times one million, so a price
                                    // of 4.99 is stored as 4990000.
                                    jsonObject.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
                                    jsonObject.put("title", title);
                                    jsonObject.put("type", type);
                                    jsonObject.put("priceCurrencyCode", PriceCurrencyCode);
                                    jsonObject.put("description", des);
                                    mSkuDetails = jsonObject.toString();


                                    // mSkuDetails is set before launching because the success
                                    // report reads it later. The return right after the launch
                                    // stops the loop at the first match.
                                    googlePurchase(skuDetails);
                                    return;
                                }
                            }
                            catch (Exception e)
                            {
                                isPaying = false;
                                Log.i("msg", "solnetia_Google_Charging, querySkuDetailsAsync e=" + e);
                                PaymentFail(-4, -1, "", "");
                            }
                        }
                    }
                    else //如果返回商品消耗为空，则发送支付失败
                    {
                        isPaying = false;
                        sendSdkPayLogs("onSkuDetailsResponse error code =999","","",billingResult.getDebugMessage(),"");
                        PaymentFail(-4, 999, billingResult.getDebugMessage(), "");
                    }
                }
                else //其他异常情况
                {
                    isPaying = false;
                    Logs.i("msg", "solnetia_Google_Charging, querySkuDetailsAsync onSkuDetailsResponse other error code...");
                    sendSdkPayLogs("onSkuDetailsResponse error code ="+billingResult.getResponseCode(),"","",billingResult.getDebugMessage(),"");
                    PaymentFail(-4, billingResult.getResponseCode(), billingResult.getDebugMessage(), "");
                }
            }
        });
    }

    /**
     * 通过 queryProductDetailsAsync 查询商品详细信息并购买
     */
    private static void newQuerySkuDetailsAndPay(int skuType)
    {
        //每个商品支付时，需要调用 queryProductDetailsAsync 一次，拿到 ProductDetails,
        //这个 ProductDetails 需要被用来创建 BillingFlowParams（一个购买动作的参数） 以
        //便启动调起支付框的 launchBillingFlow

        Logs.i("msg","newQuerySkuDetailsAndPay skuType ="+skuType+", sku ="+SKU);
        // skuType 1 queries a subscription and any other value queries a one-time product, the
        // same rule the SkuDetails path uses.
        String type="";
        if(skuType == 1) //订阅商品
        {
            type = BillingClient.ProductType.SUBS;
        }
        else //普通商品
        {
            type = BillingClient.ProductType.INAPP;
        }

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU)
                        .setProductType(type) // 订阅商品 SUBS ， 消耗品 INAPP
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mSkuDetails = "";
        billingClient.queryProductDetailsAsync( //这里查询的就是商品详细信息
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                        if (billingResult == null)
                        {
                            sendSdkPayLogs("onProductDetailsResponse billingResult null","","","","");
                            PaymentFail(-4, -1, "", "");
                            return;
                        }

                        Logs.i("msg", "newQuerySkuDetailsAndPay onProductDetailsResponse, ResponseCode == " + billingResult.getResponseCode());

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (productDetailsList != null && productDetailsList.size() > 0)
                            {
                                //因为只查询了一个商品，所以只需要判断返回商品消耗是否为空
                                for (ProductDetails productDetails : productDetailsList)
                                {
                                    try
                                    {
                                        Logs.i("msg", "newQuerySkuDetailsAndPay onProductDetailsResponse, productDetails sku");
                                        String sku = productDetails.getProductId();
                                        if (SKU.equals(sku))
                                        {
                                            String type = productDetails.getProductType(); // inapp subs
                                            String des = productDetails.getDescription();
                                            String title = productDetails.getTitle();

                                            String price = "";
                                            String PriceCurrencyCode = "";
                                            long priceAmountMicros = 0;
                                            // A one-time product has a single offer. A
                                            // subscription uses the first pricing phase of its
                                            // first offer; an empty offer list throws and is
                                            // caught below as a payment failure.
                                            if(type.equals(BillingClient.ProductType.INAPP)) //消耗品
                                            {
                                                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                PriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                            }
                                            else // 订阅商品
                                            {
                                                price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                                PriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                                priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                                            }

                                            Logs.i("msg","getProductDetails, sku == "+sku+", price == "+price+", PriceCurrencyCode == "+PriceCurrencyCode+", Description == "+des+", priceAmountMicros == "+priceAmountMicros+", Title == "+title+", Type == "+type);

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("productId", sku);
                                            jsonObject.put("price", price);
                                            jsonObject.put("priceAmountMicros", priceAmountMicros);
                                            jsonObject.put("title", title);
                                            jsonObject.put("type", type);
                                            jsonObject.put("priceCurrencyCode", PriceCurrencyCode);
                                            jsonObject.put("description", des);
                                            // googleNewPurchase uses the token of this same first
                                            // offer for subscriptions, so the price logged here
                                            // and the offer bought come from the same entry.
                                            mSkuDetails = jsonObject.toString();

                                            //如果说查询商品成功，那下一步就需要进行支付了，那我们就需要新建一个支付参数类
                                            // BillingFlowParams 来容纳购买这个商品的所需参数，
                                            googleNewPurchase(productDetails);
                                            return;
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        isPaying = false;
                                        Log.i("msg", "solnetia_Google_Charging, queryProductDetailsAsync e=" + e);
                                        PaymentFail(-4, -1, "", "");
                                    }
                                }
                            }
                            else //如果返回商品消耗为空，则发送支付失败
                            {
                                isPaying = false;
                                sendSdkPayLogs("onProductDetailsResponse error code =999","","",billingResult.getDebugMessage(),"");
                                PaymentFail(-4, 999, billingResult.getDebugMessage(), "");
                            }
                        }
                        else //其他异常情况
                        {
                            isPaying = false;
                            Logs.i("msg", "solnetia_Google_Charging, queryProductDetailsAsync onProductDetailsResponse other error code...");
                            sendSdkPayLogs("onProductDetailsResponse error code ="+billingResult.getResponseCode(),"","",billingResult.getDebugMessage(),"");
                            PaymentFail(-4, billingResult.getResponseCode(), billingResult.getDebugMessage(), "");
                        }

                    }
                }
        );

    }

    /**
     * 通过 ProductDetails 购买
     * @param productDetails
     */
    private static void googleNewPurchase(ProductDetails productDetails)
    {
        // 上面在调用 queryProductDetailsAsync 并 在 ProductDetailsResponseListener 中回调拿到 sku 详细信息后，
        // 取出的productDetails，再用这个对象，创建一个购买商品的参数类，就可以执行启动购买方法了。

        try
        {
            // This branch only writes to the log; reading the first offer's token throws if the
            // offer list is empty, and that exception is caught below.
            if (productDetails.getSubscriptionOfferDetails() != null)
            {
                Logs.i("msg","solnetia_Google_Charging, getSubscriptionOfferDetails is not null ="+productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            else
            {
                Logs.i("msg","solnetia_Google_Charging, getSubscriptionOfferDetails is null ");
            }

            ImmutableList productDetailsParamsList = null;

            // One-time products need no offer token. A subscription has to name one, and the first
            // offer's token is used.
            if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) //消耗品
            {
                productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)  //把包含该商品详细信息的实例设置进去
                                        .build()
                        );
            }
            else //订阅商品
            {
                productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)  //把包含该商品详细信息的实例设置进去
                                        .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                        .build()
                        );
            }


            // The account id carries the game's extend params. The profile id joins currency,
            // price and time with '_': for example USD, 4.99 and 1700000000000 give
            // USD_4.99_1700000000000, which getExtraInfoFromPurchase later splits back for the
            // success report.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(mExtendParams) //游戏透参
                    .setObfuscatedProfileId(mCurrency+"_"+mChargeCash+"_"+System.currentTimeMillis()) //货币代码+_+支付的商品价格+_+当前时间戳
                    .build();

            // The returned code is only written to the log. Success, cancel and errors all arrive
            // in the PurchasesUpdatedListener set in InitGoogle.
            int billingResponseCode = billingClient.launchBillingFlow(solnetia_Entry_Model.mActivity, flowParams).getResponseCode();
            // 此后的动作基本就是 后续支付完成后，会回调 PurchasesUpdatedListener 了。
            Logs.i("msg", "solnetia_Google_Charging, launchBillingFlow BillingResult responseCode == " + billingResponseCode);

        }
        catch (Exception e)
        {
            isPaying = false;
            Logs.e("msg", "solnetia_Google_Charging, googlePurchase is error, e == " + e);
            sendSdkPayLogs("googlePurchase error","","","","");
            PaymentFail(-4, -1, "", mExtendParams);
        }
    }

    /**
     * 通过 SkuDetails 购买
     * @param skuDetails
     */
    private static void googlePurchase(SkuDetails skuDetails)
    {
        try
        {
            BillingFlowParams purchaseParams;
            // This older flow sets no profile id, so getExtraInfoFromPurchase has nothing to split
            // and returns an empty string for purchases made this way.
            purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(mExtendParams)
                    .build();

            int billingResponseCode = billingClient.launchBillingFlow(solnetia_Entry_Model.mActivity, purchaseParams).getResponseCode();
            // 此后的动作基本就是 后续支付完成后，会回调 PurchasesUpdatedListener 了。
            Logs.i("msg", "solnetia_Google_Charging, launchBillingFlow BillingResult responseCode == " + billingResponseCode);
        }
        catch (Exception e)
        {
            isPaying = false;
            Logs.e("msg", "solnetia_Google_Charging, googlePurchase is error, e == " + e);
            sendSdkPayLogs("googlePurchase error","","","","");
            PaymentFail(-4, -1, "", mExtendParams);
        }
    }

    /**
     * Finishes one purchase. A correctly signed PURCHASED item is logged, then consumed when
     * skuType is 0 or acknowledged otherwise; PENDING and other states are only logged. Action "1"
     * marks a live purchase, which reports failures through PaymentFail and success through
     * paySuccess; every other action, used by queries and code redemptions, stays silent on
     * failure and reports success through querySuccess.
     */
    private static void handlePurchase(String extraInfo, Purchase purchase,int skuType,String action)
    {
        // A null purchase is reported to the game only for a live purchase; other callers only get
        // the log event.
        if (purchase == null)
        {
            Logs.i("msg", "solnetia_Google_Charging handlePurchase purchase is null...");
            sendSdkPayLogs("handlePurchase purchase null","",extraInfo,"","");
            if(action.equals("1"))
            {
                PaymentFail(-4, -1, "", extraInfo);
            }
            return;
        }

        Logs.i("msg","solnetia_Google_Charging handlePurchase extraInfo ="+extraInfo+", purchase ="+purchase.toString()+", flag ="+action);

        try
        {
            Logs.i("msg","solnetia_Google_Charging  getPurchaseState ="+purchase.getPurchaseState());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                // The signature covers the original JSON exactly as delivered, so the string must
                // reach verifyValidSignature unchanged.
                Logs.i("msg","solnetia_Google_Charging  getOriginalJson ="+purchase.getOriginalJson());
                // 在购买过程中校验发货
                boolean isSignatureValid = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                if (isSignatureValid)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        if(action.equals("1"))
                        {
                            jsonObject.put("message", "handlePurchase purchase is success");
                        }
                        else
                        {
                            jsonObject.put("message", "handlePurchase query is success");
                        }
                        jsonObject.put("propId", purchase.getProducts().get(0));
                        jsonObject.put("extraInfo", extraInfo);
                        jsonObject.put("googleOrderId", purchase.getOrderId());
                        jsonObject.put("googlePurchaseTime", purchase.getPurchaseTime());

                        if(action.equals("1"))
                        {
                            jsonObject.put("googleSuccessType", "PayGooglePurchaseSuccess");
                        }
                        else
                        {
                            jsonObject.put("googleSuccessType", "PayGoogleQuerySuccess");
                        }

                        // This success event is sent before the consume, so it is logged even when
                        // the consume fails afterwards. For one-time items, the report to the game
                        // comes from the consume callback, after Google has consumed the item.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("eventKey", "PayGoogleSuccess");
                        map.put("eventParams", jsonObject.toString());
                        solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118","sdk-act", map);

                    }
                    catch (Exception e)
                    {

                    }

                    //消耗
                    if(skuType == 0) // 一次性商品，进行消耗
                    {
                        // 消耗购买
                        googleBillingConsumePurchase(purchase,extraInfo,action);

                        // extraInfo 为空时，按商品id判断是否为礼包码、礼品卡、点数、EAP 兑换
                        if(solnetia_Statics.IsNull(extraInfo)
                                && !solnetia_Statics.IsNull(mPreRegistrationId)
                                && mPreRegistrationId.equals(purchase.getProducts().get(0)) ) // 拿到该 已购项 的 产品id(发货验码)
                        {
                            // This branch is taken when extra info is empty, as it is for code
                            // items, and the product matches a stored code id. Ids are tested in a
                            // fixed order: pre-registration, gift card, points, EAP. The purchase
                            // is removed from its list so it is not offered again, and because the
                            // consume already started, verification and the consume callback both
                            // run.
                            if(packageCodeList != null && packageCodeList.size()>0) //拿到该 已购项
                            {
                                packageCodeList.remove(purchase); //把该 已购项 移除(可以再次购买)
                            }

                            verifyGooglePreRegistrationCode(purchase); //补单
                        }
                        else if (solnetia_Statics.IsNull(extraInfo) && !solnetia_Statics.IsNull(mGooglePromotionId) && mGooglePromotionId.equals(purchase.getProducts().get(0)))
                        {
                            if(giftCardCodeList != null && giftCardCodeList.size()>0)
                            {
                                giftCardCodeList.remove(purchase);
                            }
                            verifyGooglePromotionCode(purchase); //补单
                        }
                        else if (solnetia_Statics.IsNull(extraInfo) && !solnetia_Statics.IsNull(mGooglePointsId) && mGooglePointsId.equals(purchase.getProducts().get(0)))
                        {
                            if(pointsCodeList != null && pointsCodeList.size()>0)
                            {
                                pointsCodeList.remove(purchase);
                            }
                            verifyGooglePointsCode(purchase); //补单
                        }
                        else if (solnetia_Statics.IsNull(extraInfo) && !solnetia_Statics.IsNull(mGoogleEapId) && mGoogleEapId.equals(purchase.getProducts().get(0)))
                        {
                            if(eapCodeList != null && eapCodeList.size()>0)
                            {
                                eapCodeList.remove(purchase);
                            }
                            verifyGoogleEapCode(purchase); //补单
                        }

                        // Set after consumeAsync has been started; the consume callback clears it
                        // again.
                        isConsumming = true;
                    }
                    else //订阅商品，需要确认
                    {
                        isConsumming = true; // 消耗/确认中，onResume 时不再查询已购项

                        // Only an unacknowledged subscription is acknowledged and reported.
                        // Success is reported right away, without waiting for the acknowledge
                        // result.
                        if (!purchase.isAcknowledged())
                        {
                            googleBillingAcknowledgePurchase(purchase,extraInfo,action);
                            returnPaySuccessResult(extraInfo, purchase, 1,action);
                        }
                    }
                }
                else
                {
                    Logs.i("msg","solnetia_Google_Charging, handlePurchase verifyValidSignature is fail...");
                    sendSdkPayLogs("handlePurchase verifyValidSignature is fail","",extraInfo,"","");
                    if(action.equals("1"))
                    {
                        PaymentFail(-4, -1, "", extraInfo);
                    }
                }
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                Logs.i("msg","solnetia_Google_Charging handlePurchase getPurchaseState is PENDING...");

                // A live pending purchase stops the loading view and reaches the game as payFail
                // through PaymentOrderSuccess. The item is handled later, when a query finds it in
                // the PURCHASED state.
                if(action.equals("1"))
                {
                    PaymentOrderSuccess(purchase.getProducts().get(0), extraInfo);
                }

                try
                {
                    JSONObject jsonObject = new JSONObject();
                    if(action.equals("1"))
                    {
                        jsonObject.put("message", "handlePurchase purchase is pending");
                    }
                    else
                    {
                        jsonObject.put("message", "handlePurchase query is pending");
                    }
                    jsonObject.put("propId", purchase.getProducts().get(0));
                    jsonObject.put("extraInfo", extraInfo);
                    jsonObject.put("googleOrderId", purchase.getOrderId());
                    jsonObject.put("googlePurchaseTime", purchase.getPurchaseTime());
                    jsonObject.put("loginUUID",solnetia_Statics.loginUUID);
                    jsonObject.put("payUUID",solnetia_Statics.payUUID);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if(action.equals("1"))
                    {
                        map.put("eventKey", "PayGooglePurchasePending");
                    }
                    else
                    {
                        map.put("eventKey", "PayGoogleQueryPending");
                    }

                    map.put("eventParams", jsonObject.toString());
                    solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118","sdk-act", map);
                }
                catch (Exception e)
                {

                }
            }
            else //PURCHASED 和 PENDING 以外的状态。
            {
                Logs.i("msg","solnetia_Google_Charging handlePurchase getPurchaseState is not PURCHASED...");
                sendSdkPayLogs("handlePurchase not PURCHASED","",extraInfo,"","");
                if(action.equals("1"))
                {
                    PaymentFail(-4, -1, "", extraInfo);
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions thrown while checking the signature also land here, for example a key
            // that is not valid Base64.
            Logs.e("msg", "solnetia_Google_Charging, handlePurchase is error, e == " + e);
            sendSdkPayLogs("handlePurchase is error, e ="+e,"",extraInfo,"","");
            if(action.equals("1"))
            {
                PaymentFail(-4, -1, "", extraInfo);
            }
        }
    }

    /**
     * 获取额外参数
     * @param purchase
     * @return
     */
    private static String getExtraInfoFromPurchase(Purchase purchase)
    {
        // Turns the flow params back into JSON with the keys extra, currency and chargeCash; for
        // example, profile id USD_4.99_1700000000000 gives currency USD and chargeCash 4.99. A
        // missing profile id, or one without '_', throws inside the try, and because extra is
        // assigned last the result stays an empty string.
        if(purchase == null)
        {
            return "";
        }

        String extra = "";
        try
        {
            String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            String currency = obfuscatedProfileId.split("_")[0];
            String chargeCash = obfuscatedProfileId.split("_")[1];
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("extra",obfuscatedAccountId);
            jsonObject.put("currency",currency);
            jsonObject.put("chargeCash",chargeCash);
            extra = jsonObject.toString();
            Logs.i("msg","solnetia_Google_Charging getExtraInfoFromPurchase extra ="+extra);
        }
        catch (Exception e)
        {

        }

        return extra;
    }

    private static boolean verifyValidSignature(String signedData, String signature)
    {
        try
        {
            // Only the IOException from an invalid key spec becomes false here. A key that is not
            // valid Base64 throws IllegalArgumentException, which reaches handlePurchase's catch
            // instead.
            return Security.verifyPurchase(base64EncodedPublicKey, signedData, signature);
        }
        catch (IOException e)
        {
            Logs.e("msg", "solnetia_Google_Charging, verifyValidSignature is error, e == " + e);
            return false;
        }
    }

    public static void QueryPurchase(boolean isResumeQuery)
    {
        // Runs only when the client is ready. Otherwise a full query waits for the next OK setup
        // (isQueryWaiting), and a resume query does nothing.
        if(billingClient != null && billingClient.isReady())
        {
            // 在子线程中查询已购商品
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Both one-time items (0) and subscriptions (1) are queried. Exceptions
                        // from either call are dropped, and an exception in the first call skips
                        // the second.
                        queryGooglePurchases(0,isResumeQuery);
                        queryGooglePurchases(1,isResumeQuery);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }).start();
        }
        else if(!isResumeQuery)
        {
            isQueryWaiting = true;
        }
    }

    /**
     * 查询已购项目
     * @param skuType
     */
    private static void queryGooglePurchases(int skuType,boolean isResumeQuery)
    {

        // Uses the same feature check as the payment path to choose between the ProductDetails and
        // SkuDetails query APIs.
        BillingResult featureResult = billingClient.isFeatureSupported("fff");

        if(featureResult != null && featureResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            newQueryGooglePurchases(skuType,isResumeQuery);

        }
        else
        {
            oldQueryGooglePurchases(skuType,isResumeQuery);
        }

    }

    /**
     * Handles the owned items of one type on the ProductDetails path. Items with flow params are
     * handled again as query results. Items without params are sorted into the gift card, points
     * and EAP lists, and items with an empty order id are put in promotionCodeList.
     */
    private static void newQueryGooglePurchases(int skuType,boolean isResumeQuery)
    {
        String typeStr = "";
        if(skuType == 1)
        {
            typeStr = BillingClient.SkuType.SUBS;
        }
        else
        {
            typeStr = BillingClient.SkuType.INAPP;
        }

        billingClient.queryPurchasesAsync( // 这里进行的已购商品查询，其实就是 已拥有商品 查询。
                QueryPurchasesParams.newBuilder().setProductType(typeStr).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        if(billingResult == null)
                        {
                            return;
                        }

                        Logs.i("msg", "solnetia_Google_Charging QueryPurchase, skuType = "+skuType+", isResumeQuery ="+isResumeQuery+",ResponseCode == " + billingResult.getResponseCode());

                        //如果查询时，返回结果为OK，则走这里。
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // The lists are cleared only when the reply contains items, so an
                            // empty reply leaves the earlier lists in place.
                            if (list != null && list.size() > 0)
                            {
                                promotionCodeList.clear();

                                // The id lists are cleared too, so each item without params in
                                // this reply starts its own server fetch of the code ids.
                                giftCardCodeList.clear();
                                giftCardPropId.clear();

                                pointsCodeList.clear();
                                pointsPropId.clear();

                                eapCodeList.clear();
                                eapPropId.clear();

                                //遍历已购项，进行处理。
                                for (Purchase purchase : list)
                                {
                                    Logs.i("msg", "---------------------");
                                    Logs.i("msg", "solnetia_Google_Charging QueryPurchase, purchase == " + purchase);

                                    String extraInfo = getExtraInfoFromPurchase(purchase);
                                    Logs.i("msg", "solnetia_Google_Charging QueryPurchase, extraInfo =" + extraInfo);

                                    // An item with an empty order id skips delivery entirely and
                                    // is put in promotionCodeList.
                                    if (!solnetia_Statics.IsNull(purchase.getOrderId()))  //如果该购买项的 orderId 不为空，则走这里。
                                    {
                                        // Items that carry flow params were bought through this
                                        // class and are handled again with action "0", which
                                        // reports success through querySuccess.
                                        if (!solnetia_Statics.IsNull(extraInfo)) //进行发货。
                                        {
                                            newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                        }
                                        else
                                        {
                                            int giftCardCodeSize = giftCardPropId.size();
                                            int pointsCodeSize = pointsPropId.size();
                                            int eapCodeSize  = eapPropId.size();
                                            // The id lists are filled only by the server reply
                                            // further down, so this branch runs only once such a
                                            // reply has already filled them.
                                            if(giftCardCodeSize > 0 || pointsCodeSize > 0 || eapCodeSize > 0 )
                                            {
                                                // The purchase goes into every list whose ids
                                                // contain its first product. In a resume query, the
                                                // game is also told about it through the spreads
                                                // callback.
                                                for(int i=0;i<giftCardCodeSize;i++)
                                                {
                                                    String currProp = purchase.getProducts().get(0);
                                                    String giftProp = giftCardPropId.get(i);
                                                    if (currProp.equals(giftProp))
                                                    {
                                                        giftCardCodeList.add(purchase);
                                                        if(isResumeQuery)
                                                        {
                                                            if(solnetia_Statics.mSpreadsCallBack != null)
                                                            {
                                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleGiftCardCodeResume","1");
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }

                                                for(int i=0;i<pointsCodeSize;i++)
                                                {
                                                    String currProp = purchase.getProducts().get(0);
                                                    String pointsProp = pointsPropId.get(i);
                                                    if (currProp.equals(pointsProp))
                                                    {
                                                        pointsCodeList.add(purchase);
                                                        if(isResumeQuery)
                                                        {
                                                            if(solnetia_Statics.mSpreadsCallBack != null)
                                                            {
                                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GooglePointsCodeResume","1");
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }

                                                for(int i=0;i<eapCodeSize;i++)
                                                {
                                                    String currProp = purchase.getProducts().get(0);
                                                    String eapProp = eapPropId.get(i);
                                                    if (currProp.equals(eapProp))
                                                    {
                                                        eapCodeList.add(purchase);
                                                        if(isResumeQuery)
                                                        {
                                                            if(solnetia_Statics.mSpreadsCallBack != null)
                                                            {
                                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleEapCodeResume","1");
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }

                                                // The check looks at the whole lists, so once any
                                                // code purchase is listed, later unmatched items in
                                                // this reply are no longer delivered.
                                                if(pointsCodeList.size() == 0 && giftCardCodeList.size() == 0 && eapCodeList.size() == 0)
                                                {
                                                    newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                }
                                            }
                                            else
                                            {
                                                // Fetches the code product ids from the server.
                                                // Entries with productType 10006 go to gift cards,
                                                // 10007 to points and 10008 to EAP; the purchase is
                                                // then matched against those lists as above.
                                                new solnetia_Google_PromotionId_Net(solnetia_Entry_Model.mActivity).start_getPromotionId(new solnetia_Google_PromotionId_Net.GetPromotionIdInfo_Listener() {
                                                    @Override//获取礼品卡、点数、EAP赛季门票的 gamePropId
                                                    public void GetIdInfo_Res(int status, int code, JSONObject info) {
                                                        try
                                                        {
                                                            // If info is null, toString throws, and the catch
                                                            // drops the item, so it is neither listed nor
                                                            // delivered.
                                                            Logs.i("msg", "google getGoogleGiftCardPropId status =" + status + ", code=" + code + ", res=" + info.toString());
                                                            // A failed request, a reply without data, or a
                                                            // purchase that matches none of the lists is
                                                            // delivered as a normal query result.
                                                            if (status == 1)
                                                            {
                                                                JSONArray dataArray = info.optJSONArray("data");
                                                                if (dataArray != null)
                                                                {
                                                                    int dataArrayLength = dataArray.length();
                                                                    for(int i=0;i<( dataArrayLength );i++)
                                                                    {
                                                                        JSONObject dataObj = dataArray.getJSONObject(i);

                                                                        String productType = dataObj.getString("productType");
                                                                        if(productType.equals("10006"))
                                                                        {
                                                                            String gamePropId = dataObj.getString("gamePropId");
                                                                            giftCardPropId.add(gamePropId);
                                                                        }
                                                                        if(productType.equals("10007"))
                                                                        {
                                                                            String gamePropId = dataObj.getString("gamePropId");
                                                                            pointsPropId.add(gamePropId);
                                                                        }
                                                                        if(productType.equals("10008"))
                                                                        {
                                                                            String gamePropId = dataObj.getString("gamePropId");
                                                                            eapPropId.add(gamePropId);
                                                                        }

                                                                    }

                                                                    int giftCardIdCount = giftCardPropId.size();
                                                                    for(int i=0;i < giftCardIdCount; i++)
                                                                    {
                                                                        String currProp = purchase.getProducts().get(0);
                                                                        String giftProp = giftCardPropId.get(i);
                                                                        if ( currProp.equals(giftProp) )
                                                                        {
                                                                            giftCardCodeList.add(purchase);
                                                                            if(isResumeQuery)
                                                                            {
                                                                                Logs.i("msg","google giftCardCode resume");
                                                                                if(solnetia_Statics.mSpreadsCallBack != null)
                                                                                {
                                                                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleGiftCardCodeResume","1");
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    Logs.i("msg","google giftCardCodeList size ="+giftCardCodeList.size());

                                                                    int pointsIdCount = pointsPropId.size();
                                                                    for(int i=0;i < pointsIdCount; i++)
                                                                    {
                                                                        String currProp = purchase.getProducts().get(0);
                                                                        String pointsProp = pointsPropId.get(i);
                                                                        if ( currProp.equals(pointsProp) )
                                                                        {
                                                                            pointsCodeList.add(purchase);
                                                                            if(isResumeQuery)
                                                                            {
                                                                                Logs.i("msg","google pointsCode resume");
                                                                                if(solnetia_Statics.mSpreadsCallBack != null)
                                                                                {
                                                                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GooglePointsCodeResume","1");
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    Logs.i("msg","google pointsCodeList size ="+pointsCodeList.size());

                                                                    int eapIdCount = eapPropId.size();
                                                                    for(int i=0;i < eapIdCount; i++)
                                                                    {
                                                                        String currProp = purchase.getProducts().get(0);
                                                                        String eapProp = eapPropId.get(i);
                                                                        if ( currProp.equals(eapProp) )
                                                                        {
                                                                            eapCodeList.add(purchase);
                                                                            if(isResumeQuery)
                                                                            {
                                                                                Logs.i("msg","google eapCode resume");
                                                                                if(solnetia_Statics.mSpreadsCallBack != null)
                                                                                {
                                                                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleEapCodeResume","1");
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    Logs.i("msg","google eapCodeList size ="+eapCodeList.size());


                                                                    if(!giftCardCodeList.contains(purchase) && !pointsCodeList.contains(purchase) && !eapCodeList.contains(purchase))
                                                                    {
                                                                        newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }

                                                    @Override
                                                    public void start()
                                                    {

                                                    }
                                                });
                                            }
                                        }

                                    }
                                    else
                                    {
                                        // orderId 为空的已购项，加入 promotionCodeList
                                        promotionCodeList.add(purchase);
                                    }

                                    Logs.i("msg", "---------------------");
                                }
                            }
                        }

                    }
                }
        );

    }

    /**
     * 通过 queryPurchasesAsync(String, ...) 查询已购项目
     * @param skuType
     */
    private static void oldQueryGooglePurchases(int skuType,boolean isResumeQuery)
    {
        // Same sorting as newQueryGooglePurchases, but it uses the query that takes a type string
        // and delivers through querySkuDetailsAndHandlePurchase.
        String typeStr = "";
        if(skuType == 1)
        {
            typeStr = BillingClient.SkuType.SUBS;
        }
        else
        {
            typeStr = BillingClient.SkuType.INAPP;
        }

        billingClient.queryPurchasesAsync( // 这里进行的已购商品查询，其实就是 已拥有商品 查询。
                typeStr,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        if(billingResult == null)
                        {
                            return;
                        }

                        Logs.i("msg", "solnetia_Google_Charging QueryPurchase, skuType = "+skuType+", isResumeQuery ="+isResumeQuery+",ResponseCode == " + billingResult.getResponseCode());

                        //如果查询时，返回结果为OK，则走这里。
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // As on the new path, the lists are cleared only when this reply has
                            // items; with both types queried, each non-empty reply clears them
                            // again.
                            if (list != null && list.size() > 0)
                            {
                                promotionCodeList.clear();

                                giftCardCodeList.clear();
                                giftCardPropId.clear();

                                pointsCodeList.clear();
                                pointsPropId.clear();

                                eapCodeList.clear();
                                eapPropId.clear();

                                //遍历已购项，进行处理。
                                for (Purchase purchase : list)
                                {
                                    Logs.i("msg", "---------------------");
                                    Logs.i("msg", "solnetia_Google_Charging QueryPurchase, purchase == " + purchase);

                                    String extraInfo = getExtraInfoFromPurchase(purchase);
                                    Logs.i("msg", "solnetia_Google_Charging QueryPurchase, extraInfo =" + extraInfo);

                                    // The order id, then the extra info, decide the route: empty
                                    // order id goes to promotionCodeList, present extra info means
                                    // delivery, and anything else means code sorting.
                                    if (!solnetia_Statics.IsNull(purchase.getOrderId()))  //如果该购买项的 orderId 不为空，则走这里。
                                    {
                                        if (!solnetia_Statics.IsNull(extraInfo)) //进行发货。
                                        {
                                            querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                        }
                                        else
                                        {
                                            int giftCardCodeSize = giftCardPropId.size();
                                            int pointsCodeSize = pointsPropId.size();
                                            int eapCodeSize  = eapPropId.size();
                                            if(giftCardCodeSize > 0 || pointsCodeSize > 0 || eapCodeSize > 0 )
                                            {
                                                for(int i=0;i<giftCardCodeSize;i++)
                                                {
                                                    String currProp = purchase.getProducts().get(0);
                                                    String giftProp = giftCardPropId.get(i);
                                                    if (currProp.equals(giftProp))
                                                    {
                                                        giftCardCodeList.add(purchase);
                                                        if(isResumeQuery)
                                                        {
                                                            if(solnetia_Statics.mSpreadsCallBack != null)
                                                            {
                                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleGiftCardCodeResume","1");
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }

                                                for(int i=0;i<pointsCodeSize;i++)
                                                {
                                                    String currProp = purchase.getProducts().get(0);
                                                    String pointsProp = pointsPropId.get(i);
                                                    if (currProp.equals(pointsProp))
                                                    {
                                                        pointsCodeList.add(purchase);
                                                        if(isResumeQuery)
                                                        {
                                                            if(solnetia_Statics.mSpreadsCallBack != null)
                                                            {
                                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GooglePointsCodeResume","1");
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }

                                                for(int i=0;i<eapCodeSize;i++)
                                                {
                                                    String currProp = purchase.getProducts().get(0);
                                                    String eapProp = eapPropId.get(i);
                                                    if (currProp.equals(eapProp))
                                                    {
                                                        eapCodeList.add(purchase);
                                                        if(isResumeQuery)
                                                        {
                                                            if(solnetia_Statics.mSpreadsCallBack != null)
                                                            {
                                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleEapCodeResume","1");
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }

                                                if(pointsCodeList.size() == 0 && giftCardCodeList.size() == 0 && eapCodeList.size() == 0)
                                                {
                                                    querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                }
                                            }
                                            else
                                            {
                                                // Same id fetch and productType mapping as the new
                                                // path. Every outcome except a match ends in
                                                // querySkuDetailsAndHandlePurchase.
                                                new solnetia_Google_PromotionId_Net(solnetia_Entry_Model.mActivity).start_getPromotionId(new solnetia_Google_PromotionId_Net.GetPromotionIdInfo_Listener() {
                                                    @Override//获取礼品卡、点数、EAP赛季门票的 gamePropId
                                                    public void GetIdInfo_Res(int status, int code, JSONObject info) {
                                                        try {
                                                            Logs.i("msg", "google getGoogleGiftCardPropId status =" + status + ", code=" + code + ", res=" + info.toString());
                                                            if (status == 1)
                                                            {
                                                                JSONArray dataArray = info.optJSONArray("data");
                                                                if (dataArray != null)
                                                                {
                                                                    int dataArrayLength = dataArray.length();
                                                                    for(int i=0;i<( dataArrayLength );i++)
                                                                    {
                                                                        JSONObject dataObj = dataArray.getJSONObject(i);
                                                                        String productType = dataObj.getString("productType");
                                                                        if(productType.equals("10006"))
                                                                        {
                                                                            String gamePropId = dataObj.getString("gamePropId");
                                                                            giftCardPropId.add(gamePropId);
                                                                        }
                                                                        if(productType.equals("10007"))
                                                                        {
                                                                            String gamePropId = dataObj.getString("gamePropId");
                                                                            pointsPropId.add(gamePropId);
                                                                        }
                                                                        if(productType.equals("10008"))
                                                                        {
                                                                            String gamePropId = dataObj.getString("gamePropId");
                                                                            eapPropId.add(gamePropId);
                                                                        }
                                                                    }

                                                                    int giftCardIdCount = giftCardPropId.size();
                                                                    for(int i=0;i < giftCardIdCount; i++)
                                                                    {
                                                                        String currProp = purchase.getProducts().get(0);
                                                                        String giftProp = giftCardPropId.get(i);
                                                                        if ( currProp.equals(giftProp) )
                                                                        {
                                                                            giftCardCodeList.add(purchase);
                                                                            if(isResumeQuery)
                                                                            {
                                                                                Logs.i("msg","google giftCardCode resume");
                                                                                if(solnetia_Statics.mSpreadsCallBack != null)
                                                                                {
                                                                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleGiftCardCodeResume","1");
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    Logs.i("msg","google giftCardCodeList size ="+giftCardCodeList.size());

                                                                    int pointsIdCount = pointsPropId.size();
                                                                    for(int i=0;i < pointsIdCount; i++)
                                                                    {
                                                                        String currProp = purchase.getProducts().get(0);
                                                                        String pointsProp = pointsPropId.get(i);
                                                                        if ( currProp.equals(pointsProp) )
                                                                        {
                                                                            pointsCodeList.add(purchase);

                                                                            if(isResumeQuery)
                                                                            {
                                                                                Logs.i("msg","google pointsCode resume");
                                                                                if(solnetia_Statics.mSpreadsCallBack != null)
                                                                                {
                                                                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GooglePointsCodeResume","1");
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    Logs.i("msg","google pointsCodeList size ="+pointsCodeList.size());

                                                                    int eapIdCount = eapPropId.size();
                                                                    for(int i=0;i < eapIdCount; i++)
                                                                    {
                                                                        String currProp = purchase.getProducts().get(0);
                                                                        String eapProp = eapPropId.get(i);
                                                                        if ( currProp.equals(eapProp) )
                                                                        {
                                                                            eapCodeList.add(purchase);
                                                                            if(isResumeQuery)
                                                                            {
                                                                                Logs.i("msg","google eapCode resume");
                                                                                if(solnetia_Statics.mSpreadsCallBack != null)
                                                                                {
                                                                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("GoogleEapCodeResume","1");
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    Logs.i("msg","google eapCodeList size ="+eapCodeList.size());


                                                                    if(!giftCardCodeList.contains(purchase) && !pointsCodeList.contains(purchase) && !eapCodeList.contains(purchase))
                                                                    {
                                                                        querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0),extraInfo,purchase,skuType,"0",isResumeQuery);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }
                                                    @Override
                                                    public void start()
                                                    {

                                                    }
                                                });
                                            }
                                        }

                                    }
                                    else
                                    {
                                        // orderId 为空的已购项，加入 promotionCodeList
                                        promotionCodeList.add(purchase);
                                    }

                                    Logs.i("msg", "---------------------");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 通过 queryProductDetailsAsync 查询商品后处理已购项
     * @param sku
     * @param extraInfo
     * @param purchase
     * @param skuType
     */
    private static void newQuerySkuDetailsAndHandlePurchase(String sku,String extraInfo,Purchase purchase,int skuType,String action,boolean isResumeQuery)
    {
        // 恢复查询（onResume）时不处理
        if(isResumeQuery)
        {
            // Resume queries only fill the code lists and notify the game. Owned purchases are
            // never consumed or reported as a result of onResume.
            return;
        }

        String typeStr = "";
        if(skuType == 1)
        {
            typeStr = BillingClient.SkuType.SUBS;
        }
        else
        {
            typeStr = BillingClient.SkuType.INAPP;
        }

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(typeStr) // 订阅商品 SUBS ， 消耗品 INAPP
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Cleared so the success report carries this product's price and not one from an earlier
        // lookup.
        mSkuDetails = "";
        billingClient.queryProductDetailsAsync( //这里查询的就是商品详细信息
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                        Logs.i("msg", "newQuerySkuDetailsAndHandlePurchase onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // Unlike the payment path, a failed or empty reply is dropped without
                            // a report, and the item stays owned until the next query.
                            if (productDetailsList != null )
                            {
                                for (ProductDetails productDetails : productDetailsList)
                                {
                                    try
                                    {
                                        String productId = productDetails.getProductId();
                                        if (sku.equals(productId))
                                        {
                                            String type = productDetails.getProductType();
                                            String des = productDetails.getDescription();
                                            String title = productDetails.getTitle();

                                            String price = "";
                                            String PriceCurrencyCode = "";
                                            long priceAmountMicros = 0;
                                            if(type.equals(BillingClient.ProductType.INAPP)) //消耗品
                                            {
                                                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                PriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                            }
                                            else // 订阅商品
                                            {
                                                price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                                PriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                                priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                                            }

                                            Logs.i("msg","newQueryProductDetailsAndHandlePurchase getProductDetails, sku == "+productId+", price == "+price+", priceCurrencyCode == "+PriceCurrencyCode+", Description == "+des+", priceAmountMicros == "+priceAmountMicros+", Title == "+title+", Type == "+type);

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("productId", productId);
                                            jsonObject.put("price", price);
                                            jsonObject.put("priceAmountMicros", priceAmountMicros);
                                            jsonObject.put("title", title);
                                            jsonObject.put("type", type);
                                            jsonObject.put("priceCurrencyCode", PriceCurrencyCode);
                                            jsonObject.put("description", des);
                                            mSkuDetails = jsonObject.toString();

                                            // The details JSON must be stored before
                                            // handlePurchase runs, because returnPaySuccessResult
                                            // reads and clears it.
                                            handlePurchase(extraInfo,purchase,skuType,action);
                                            return;
                                        }
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }
                            }

                        }
                    }
                }
        );
    }

    /**
     * 通过 querySkuDetailsAsync 查询商品后处理已购项
     * @param sku
     * @param extraInfo
     * @param purchase
     * @param skuType
     */
    private static void querySkuDetailsAndHandlePurchase(String sku,String extraInfo,Purchase purchase,int skuType,String action,boolean isResumeQuery) {
        // 恢复查询（onResume）时不处理
        if(isResumeQuery)
        {
            return;
        }

        // SkuDetails version of the ProductDetails lookup. It finds the one product so its local
        // price can go with the success report, then handles the purchase with the same action.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        String type = "";
        if(skuType == 1)
        {
            type = BillingClient.SkuType.SUBS;
        }
        else
        {
            type = BillingClient.SkuType.INAPP;
        }

        params.setSkusList(skuList).setType(type);

        mSkuDetails = "";
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                Logs.i("msg", "querySkuDetailsAndHandlePurchase onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            try {
                                String detailsSku = skuDetails.getSku();
                                if (sku.equals(detailsSku)) {
                                    String price = skuDetails.getPrice();
                                    String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                    String des = skuDetails.getDescription();
                                    String OriginalPrice = skuDetails.getOriginalPrice();
                                    String title = skuDetails.getTitle();
                                    String type = skuDetails.getType();
                                    Logs.i("msg","querySkuDetailsAndHandlePurchase getSkuDetails, sku == "+detailsSku+", price == "+price+", PriceCurrencyCode == "+PriceCurrencyCode+", Description == "+des+", OriginalPrice == "+OriginalPrice+", Title == "+title+", Type == "+type);

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("productId", detailsSku);
                                    jsonObject.put("price", price);
                                    jsonObject.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
                                    jsonObject.put("title", title);
                                    jsonObject.put("type", type);
                                    jsonObject.put("priceCurrencyCode", PriceCurrencyCode);
                                    jsonObject.put("description", des);
                                    mSkuDetails = jsonObject.toString();

                                    handlePurchase(extraInfo,purchase,skuType,action);
                                    return;
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 支付成功回调
     */
    private static void returnPaySuccessResult(String extraInfo, Purchase purchase, int skuType,String action)
    {
        // Builds the JSON the game forwards for server verification and sends it through
        // paySuccess for action "1" or through querySuccess otherwise. The skuType argument is
        // only written to the log.
        Logs.i("msg","google returnPaySuccessResult extraInfo ="+extraInfo+", skuType ="+skuType+", flag ="+action);
        if(solnetia_Statics.IsNull(extraInfo))
        {
            extraInfo = "";
        }

        String sku = purchase.getProducts().get(0);
        /* 签名 */
        String otherssid = purchase.getOrderId();
        int result = purchase.getPurchaseState();
        // The sign is the MD5 of '|' + order id + '|' + state + '|' + product + '|null'. For order
        // A1, state 1 and product gem, the hashed text is |A1|1|gem|null.
        String check = "|" + otherssid + "|" + result + "|" + purchase.getProducts().get(0) + "|" + "null";
        String sign = DK_CreateMD5.Create_MD5(check);

        /** 封装验证信息 */
        JSONObject data = new JSONObject();
        try {
            data.put("ssid", "");
            data.put("result", result);
            data.put("other_ssid", otherssid);
            data.put("goodid", sku);
            data.put("sign", sign);
            data.put("purchase_Info", purchase.getOriginalJson());
            data.put("purchase_sign", purchase.getSignature());
            data.put("price", "");

            // Local currency and price come only from the last details lookup and are removed
            // after use, so a second report made without a new lookup leaves them out.
            if (!solnetia_Statics.IsNull(mSkuDetails)) //把商品的本地金额、货币代码，传递给游戏，方便游戏可以调用事件上报
            {
                JSONObject skuDetailsJson = new JSONObject(mSkuDetails);
                data.put("localCurrencyCode", skuDetailsJson.getString("priceCurrencyCode"));
                data.put("localPrice", skuDetailsJson.getString("price"));
                mSkuDetails = "";
            }

        } catch (Exception e) {
            // A JSON error only prints a stack trace, and the success report still goes out with
            // whatever fields were added before it.
            e.printStackTrace();
        }

        String googleInfo = data.toString();
        Logs.i("msg", "solnetia_Google_Charging returnPaySuccessResult, googleInfo == " + googleInfo);
        if(action.equals("1"))
        {
            PaymentSuccess(sku, extraInfo, googleInfo);
        }
        else
        {
            QuerySuccess(sku, extraInfo, googleInfo);
        }
    }

    public void Destroyed()
    {
        // Ends and drops the client only when it is ready. A client that is still connecting is
        // kept.
        if(billingClient != null && billingClient.isReady())
        {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Always marks a resume, so the next successful setup in ConnectionGoogle runs a resume query
     * if no payment is in progress.
     */
    public void onResume()
    {
        isResumePay = true;

        //BillingClient 不为空，并且状态是可用 ，并且 google 不是正在支付中，并且 google 不是正在消耗中
        if(billingClient != null && billingClient.isReady() && !isPaying && !isConsumming)
        {
            // Only one-time items are queried on resume, and unlike QueryPurchase this runs on the
            // calling thread. A resume query only refreshes the code lists.
            queryGooglePurchases(0,true);
        }
        else if( billingClient != null && !billingClient.isReady())
        {
            // A client that is not ready is reconnected. No query follows from this reconnect.
            ResumeConnectionGoogle();
        }
    }

    public boolean Analysis_ChargrInfo(JSONObject data)
    {
        // Only writes to the log and returns true. data must not be null, because toString is
        // called on it.
        Logs.i("msg", "Analysis_ChargrInfo, data == "+ data.toString());
        return true;
    }

    /**
     * These account and lifecycle hooks do nothing here. Login and Exit return false and Pay
     * returns true.
     */
    public void logout(){}

    public void Goto_UserCenter(){}

    public void SwitchAccount(){}

    public boolean Exit(){return false;}

    public boolean Login(){return false;}

    public boolean Pay(){return true;}

    public void onConfigurationChanged(Configuration configuration){}

    public void onPause(){}

    public void onRestart(){}

    public void onStop(){}

    public void onStart(){}

    //java代码回调
    public String Channel_Spreads(String... params)
    {
        // params[0] names the command and the rest are its arguments. The method always returns
        // null, and answers come later through the spreads callback. Missing arguments throw
        // ArrayIndexOutOfBoundsException, except for CheckGooglePromotionCode, which accepts a
        // single argument and then uses empty extend params. DownloadObb and
        // QueryInventoryPurchase do nothing.
        if(params[0].equals("SkuDetails")) //普通商品
        {
            // The whole params array, including the command name at index 0, is passed on and used
            // as the list of product ids.
            ExecuteSkuDetails(0,params);
        }
        else if(params[0].equals("SubsSkuDetails")) //订阅商品
        {
            ExecuteSkuDetails(1,params);
        }
        else if(params[0].equals("DownloadObb"))
        {

        }
        else if(params[0].equals("QueryInventoryPurchase"))
        {

        }
        else if(params[0].equals("CheckGooglePreRegistrationCode")) // 查询是否有礼包码
        {
            checkGooglePreRegistrationCode(params[1]);
        }
        else if(params[0].equals("ConsumeGooglePreRegistrationCode")) // 使用礼包码
        {
            // Needs six arguments, in this order: code id, role id, role name, server id, deliver
            // url and extend params.
            consumeGooglePreRegistrationCode(params[1],params[2],params[3],params[4],params[5],params[6]);
        }
        else if(params[0].equals("CheckGooglePromotionCode")) // 查询是否有兑换码
        {
            if(params.length <= 2)
            {
                checkGooglePromotionCode(params[1],"");
            }
            else
            {
                checkGooglePromotionCode(params[1],params[2]);
            }
        }
        else if(params[0].equals("CheckGooglePointsCode")) // 使用点数兑换码
        {
            checkGooglePointsCode(params[1],params[2]);
        }
        else if(params[0].equals("CheckGoogleEapCode")) // 使用EAP赛季兑换码
        {
            checkGoogleEapCode(params[1],params[2]);
        }
        return null;
    }

    public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data)
    {
        // Only writes to the log when the intent is null; no activity result is processed here in
        // any case.
        if(data == null || solnetia_Statics.IsNull(data.toString()))
        {
            Logs.i("msg","solnetia_Google_Charging onActivityResultqjvxwemkPay null");
            return;
        }
    }

    /**
     * 获取 google 支付信息
     * @param propId
     * @param extendParams
     * @param payType
     * @param data
     * @return
     */
    private static String getGooglePayInfo(String propId, String extendParams, String payType, JSONObject data)
    {
        // Wraps the purchase fields in options and the device header in common. Null strings
        // become empty strings, so every key is always present.
        JSONObject json = new JSONObject();
        JSONObject options = new JSONObject();
        try {

            options.put("propId", propId);
            options.put("extendParams", isStringNull(extendParams));
            options.put("payType", payType);
            options.put("sdkVersion", isStringNull(solnetia_Statics.SDKVER));
            options.put("gameClientVersion", isStringNull(solnetia_Entry_Model.getInstance().mGameInfo.getGameVersion()));
            options.put("data", data);
            options.put("adjustAdid", solnetia_Statics.getHeaderValue(solnetia_Statics.getAdjustAdid()));
            options.put("appInstanceId", solnetia_Statics.getHeaderValue(solnetia_Statics.getFirebaseAppInstanceId()));
            options.put("appsflyerId", solnetia_Statics.getHeaderValue(solnetia_Statics.getAppsFLyerId()));

            json.put("common", ReqData_head());
            json.put("options", options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.i("msg", "google getGooglePayInfo  = " + json.toString());
        return json.toString();
    }

    private static JSONObject ReqData_head()
    {
        // Builds the common header from the init data and the phone info map, replacing null
        // values with empty strings.
        JSONObject jsonhead = new JSONObject();
        try
        {
            JSONObject jsondevice = new JSONObject();

            jsonhead.put("serviceId",
                    isStringNull(solnetia_Entry_Model.getInstance().localInitData.serviceId));
            jsonhead.put("channelId",
                    isStringNull(solnetia_Entry_Model.getInstance().localInitData.channelId));
            jsonhead.put("deviceGroupId",
                    isStringNull(solnetia_Entry_Model.getInstance().localInitData.deviceGroupId));
            jsonhead.put("localeId",
                    isStringNull(solnetia_Entry_Model.getInstance().localInitData.localeId));

            jsondevice.put("mac",
                    isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_mac")));
            // idfa, deviceUniqueId and phoneNum are always sent as empty strings.
            jsondevice.put("idfa", "");
            jsondevice.put("deviceUniqueId", "");
            jsondevice.put("phoneNum", "");
            jsondevice.put("deviceUdId",
                    isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_udid")));

            jsonhead.put("device",jsondevice);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonhead;
    }

    /**
     * 查询礼品卡兑换码
     * @param url
     * @param extendParams
     */
    private void checkGooglePromotionCode(String url,String extendParams)
    {
        // Stores the deliver url and extend params for verifyGooglePromotionCode, then offers the
        // first listed gift card. With an empty list no dialog is shown and the game gets no
        // callback.
        try
        {
            // If Init has not run, the list is null and this log line throws; the catch below
            // swallows the exception.
            Logs.i("info", "googleplay checkGooglePromotionCode giftCardCodeList ="+solnetia_Google_Charging.giftCardCodeList.toString());
            mPromotionDeliverUrl = url;
            mGiftCardExtendParams = extendParams;
            if(giftCardCodeList != null && giftCardCodeList.size()>0)
            {
                // The id is taken from the first listed purchase, and consumeGooglePromotionCode
                // later redeems the first purchase with that id.
                mGooglePromotionId = giftCardCodeList.get(0).getProducts().get(0);
                mHandler.sendEmptyMessage(10005);
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "googleplay checkGooglePromotionCode e ="+e);
        }

    }

    /**
     * 查询点数兑换码情况
     * @param url
     * @param extendParams
     */
    private void checkGooglePointsCode(String url,String extendParams)
    {
        // Same as the gift card check, but it stores the points url and params and posts the
        // points prompt. An empty list gives no callback.
        try
        {
            Logs.i("info", "googleplay checkGooglePointsCode pointsCodeList ="+solnetia_Google_Charging.pointsCodeList.toString());
            mPointsCodeDeliverUrl = url;
            mPointsExtendParams = extendParams;
            if(pointsCodeList != null && pointsCodeList.size()>0)
            {
                mGooglePointsId = pointsCodeList.get(0).getProducts().get(0);
                mHandler.sendEmptyMessage(10008);
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "googleplay checkGooglePointsCode e ="+e);
        }
    }

    /**
     * 查询EAP赛季门票兑换码情况
     * @param url
     * @param extendParams
     */
    private void checkGoogleEapCode(String url,String extendParams)
    {
        // Same as the points check, but for EAP purchases, storing the EAP url and params and
        // posting the EAP prompt.
        try
        {
            Logs.i("info", "googleplay checkGoogleEapCode eapCodeList ="+solnetia_Google_Charging.eapCodeList.toString());
            mEapCodeDeliverUrl = url;
            mEapExtendParams = extendParams;
            if(eapCodeList != null && eapCodeList.size()>0)
            {
                mGoogleEapId = eapCodeList.get(0).getProducts().get(0);
                mHandler.sendEmptyMessage(10009);
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "googleplay checkGoogleEapCode e ="+e);
        }
    }

    /**
     * 兑换码发货
     */
    private static void consumeGooglePromotionCode()
    {
        // Runs on the UI thread. handlePurchase gets empty extra and action "0", finds the product
        // equal to mGooglePromotionId, and so consumes the purchase and sends it to
        // verifyGooglePromotionCode.
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Logs.i("info", "googleplay consumeGooglePromotionCode promotionCodeList ="+solnetia_Google_Charging.promotionCodeList.toString());
                    if(giftCardCodeList != null && giftCardCodeList.size()>0)
                    {
                        for (Purchase purchase : giftCardCodeList)
                        {
                            String productId = purchase.getProducts().get(0);
                            if(productId.equals(mGooglePromotionId)) // 符合发货
                            {
                                handlePurchase("",purchase,0,"0");
                                return;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logs.i("info", "googleplay consumeGooglePromotionCode e ="+e);
                }
            }
        });
    }

    /**
     * Same as the gift card path, routed by mGooglePointsId. handlePurchase tests the
     * pre-registration and gift card ids first, so a points product that shares one of those ids
     * is verified as that kind instead.
     */
    private static void consumeGooglePointsCode()
    {
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Logs.i("info", "googleplay consumeGooglePointsCode pointsCodeList ="+solnetia_Google_Charging.promotionCodeList.toString());
                    if(pointsCodeList != null && pointsCodeList.size()>0)
                    {
                        for (Purchase purchase : pointsCodeList)
                        {
                            String productId = purchase.getProducts().get(0);
                            if(productId.equals(mGooglePointsId)) // 符合发货
                            {
                                handlePurchase("",purchase,0,"0");
                                return;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logs.i("info", "googleplay consumeGooglePointsCode e ="+e);
                }
            }
        });
    }

    /**
     * Same as the points path, routed by mGoogleEapId, which handlePurchase tests last.
     */
    private static void consumeGoogleEapCode()
    {
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Logs.i("info", "googleplay consumeGoogleEapCode eapCodeList ="+eapCodeList.toString());
                    if(eapCodeList != null && eapCodeList.size()>0)
                    {
                        for (Purchase purchase : eapCodeList)
                        {
                            String productId = purchase.getProducts().get(0);
                            if(productId.equals(mGoogleEapId)) // 符合发货
                            {
                                handlePurchase("",purchase,0,"0");
                                return;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logs.i("info", "googleplay consumeGoogleEapCode e ="+e);
                }
            }
        });
    }

    private static void verifyGooglePromotionCode(Purchase purchase)
    {

        // Builds the same sign as returnPaySuccessResult and sends the purchase together with the
        // current role and server taken from the game model.
        String otherssid = purchase.getOrderId();
        int result = purchase.getPurchaseState();
        String check = "|" + otherssid + "|" + result + "|" + purchase.getProducts().get(0) + "|" + "null";
        String sign = DK_CreateMD5.Create_MD5(check);


        /** 封装验证信息 */
        JSONObject data = new JSONObject();
        try
        {
            data.put("ssid", "");
            data.put("result", result);
            data.put("other_ssid", otherssid);
            data.put("goodid", purchase.getProducts().get(0));
            data.put("sign", sign);
            data.put("purchase_Info", purchase.getOriginalJson());
            data.put("purchase_sign", purchase.getSignature());
            data.put("price", "" );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mRoleId = solnetia_Entry_Model.getInstance().mGameInfo.getRoleId();
        mRoleName = solnetia_Entry_Model.getInstance().mGameInfo.getRoleName();
        mGameServerId = solnetia_Entry_Model.getInstance().mGameInfo.getGameServerId() ;
        // mExtendParams is overwritten with the gift card extend params, which also changes the
        // value later payment logs fall back to.
        mExtendParams = mGiftCardExtendParams;

        Logs.i("msg", "google verifyGooglePromotionCode data =" + data);
        new solnetia_Google_PromotionCode_Net(solnetia_Entry_Model.mActivity).start_verifyPromotionCode(mGooglePromotionId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,mPromotionDeliverUrl, new solnetia_Google_PromotionCode_Net.GetPromotionCodeInfo_Listener()
        {

            @Override
            public void start()
            {
                solnetia_Loading.show_Loading(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_loading"), false);
            }

            @Override
            public void GetCodeInfo_Res(int status, int code, JSONObject res)
            {
                try
                {
                    solnetia_Loading.stop_Loading();
                    Logs.i("msg", "google verifyGooglePromotionCode status =" + status + ", code=" + code + ", res=" + res.toString());
                    // Only code 21000 with status 0 counts as delivered. Any other reply, or an
                    // exception while reading it, shows the failure dialog.
                    if (code == 21000 && status == 0)
                    {
                        mHandler.sendEmptyMessage(10006);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(10007);
                    }

                }
                catch (Exception e)
                {
                    Logs.i("msg", "google verifyGooglePromotionCode e =" + e);
                    mHandler.sendEmptyMessage(10007);
                }

            }
        });
    }

    private static void verifyGooglePointsCode(Purchase purchase)
    {

        // Same request as the gift card path, but sent through solnetia_Google_PointsCode_Net. The
        // result goes to the game as CheckGooglePointsCode 1 or 0 instead of a dialog.
        String otherssid = purchase.getOrderId();
        int result = purchase.getPurchaseState();
        String check = "|" + otherssid + "|" + result + "|" + purchase.getProducts().get(0) + "|" + "null";
        String sign = DK_CreateMD5.Create_MD5(check);


        /** 封装验证信息 */
        JSONObject data = new JSONObject();
        try
        {
            data.put("ssid", "");
            data.put("result", result);
            data.put("other_ssid", otherssid);
            data.put("goodid", purchase.getProducts().get(0));
            data.put("sign", sign);
            data.put("purchase_Info", purchase.getOriginalJson());
            data.put("purchase_sign", purchase.getSignature());
            data.put("price", "" );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mRoleId = solnetia_Entry_Model.getInstance().mGameInfo.getRoleId();
        mRoleName = solnetia_Entry_Model.getInstance().mGameInfo.getRoleName();
        mGameServerId = solnetia_Entry_Model.getInstance().mGameInfo.getGameServerId();
        // As in the gift card path, the shared extend params are replaced with the points values
        // before the request is sent.
        mExtendParams = mPointsExtendParams;
        Logs.i("msg", "google verifyGooglePointsCode data =" + data);
        new solnetia_Google_PointsCode_Net(solnetia_Entry_Model.mActivity).start_verifyPointsCode(mGooglePointsId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,mPointsCodeDeliverUrl, new solnetia_Google_PointsCode_Net.GetPointsCodeInfo_Listener()
        {

            @Override
            public void start()
            {
                solnetia_Loading.show_Loading(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_loading"), false);
            }

            @Override
            public void GetCodeInfo_Res(int status, int code, JSONObject res)
            {
                try
                {
                    solnetia_Loading.stop_Loading();
                    Logs.i("msg", "google verifyGooglePointsCode status =" + status + ", code=" + code + ", res=" + res.toString());
                    if (code == 21000 && status == 0)
                    {
                        if(solnetia_Statics.mSpreadsCallBack != null)
                        {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGooglePointsCode","1");
                        }
                    }
                    else
                    {
                        if(solnetia_Statics.mSpreadsCallBack != null)
                        {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGooglePointsCode","0");
                        }
                    }

                }
                catch (Exception e)
                {
                    Logs.i("msg", "google verifyGooglePointsCode e =" + e);
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGooglePointsCode","0");
                    }
                }

            }
        });
    }

    private static void verifyGoogleEapCode(Purchase purchase)
    {

        // Builds the same signed data as the other verifications.
        String otherssid = purchase.getOrderId();
        int result = purchase.getPurchaseState();
        String check = "|" + otherssid + "|" + result + "|" + purchase.getProducts().get(0) + "|" + "null";
        String sign = DK_CreateMD5.Create_MD5(check);


        /** 封装验证信息 */
        JSONObject data = new JSONObject();
        try
        {
            data.put("ssid", "");
            data.put("result", result);
            data.put("other_ssid", otherssid);
            data.put("goodid", purchase.getProducts().get(0));
            data.put("sign", sign);
            data.put("purchase_Info", purchase.getOriginalJson());
            data.put("purchase_sign", purchase.getSignature());
            data.put("price", "" );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mRoleId = solnetia_Entry_Model.getInstance().mGameInfo.getRoleId();
        mRoleName = solnetia_Entry_Model.getInstance().mGameInfo.getRoleName();
        mGameServerId = solnetia_Entry_Model.getInstance().mGameInfo.getGameServerId() ;
        mExtendParams = mEapExtendParams;

        Logs.i("msg", "google verifyGoogleEapCode data =" + data);
        // Uses the points request class with the EAP id and EAP url. The result is reported as
        // CheckGoogleEapCode 1 for code 21000 with status 0, and 0 otherwise.
        new solnetia_Google_PointsCode_Net(solnetia_Entry_Model.mActivity).start_verifyPointsCode(mGoogleEapId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,mEapCodeDeliverUrl, new solnetia_Google_PointsCode_Net.GetPointsCodeInfo_Listener()
        {

            @Override
            public void start()
            {
                solnetia_Loading.show_Loading(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_loading"), false);
            }

            @Override
            public void GetCodeInfo_Res(int status, int code, JSONObject res)
            {
                try
                {
                    solnetia_Loading.stop_Loading();
                    Logs.i("msg", "google verifyGoogleEapCode status =" + status + ", code=" + code + ", res=" + res.toString());
                    if (code == 21000 && status == 0)
                    {
                        if(solnetia_Statics.mSpreadsCallBack != null)
                        {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGoogleEapCode","1");
                        }
                    }
                    else
                    {
                        if(solnetia_Statics.mSpreadsCallBack != null)
                        {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGoogleEapCode","0");
                        }
                    }

                }
                catch (Exception e)
                {
                    Logs.i("msg", "google verifyGoogleEapCode e =" + e);
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGoogleEapCode","0");
                    }
                }

            }
        });
    }

    private void testPurchaseQuery()
    {

    }

    /**
     * Owned pre-registration purchases found by checkGooglePreRegistrationCode. Init creates the
     * list, a check leaves at most one entry in it, and handlePurchase removes that entry once
     * redemption starts.
     */
    private static ArrayList<Purchase> packageCodeList; //礼包码

    /**
     * 查询礼包码
     * @param preRegistrationId
     */
    private void checkGooglePreRegistrationCode(String preRegistrationId)
    {
        // Queries owned one-time items directly with the query that takes a type string, bypassing
        // the feature check, and answers through the spreads callback.
        Logs.i("msg", "google checkGooglePreRegistrationCode preRegistrationId=" + preRegistrationId);

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList)
            {
                if (billingResult == null)
                {
                    if (solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGooglePreRegistrationCode", "0");
                    }
                    return;
                }

                // When the reply is OK but the list is empty or no item matches, no callback is
                // sent at all. Only a null or non-OK reply sends 0.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null)
                {
                    int purchaseSize = purchaseList.size();
                    if (purchaseSize > 0)
                    {
                        Logs.i("msg", "google checkGooglePreRegistrationCode purchaseSize=" + purchaseList);

                        // Cleared only when the reply has items, so an empty reply keeps an
                        // earlier match.
                        packageCodeList.clear();
                        for (Purchase purchase : purchaseList) // 遍历商品List
                        {
                            String productId = purchase.getProducts().get(0);
                            Logs.i("msg", "google checkGooglePreRegistrationCode, purchase == " + purchase);

                            // (检测该礼包码是否与 preRegistrationId 相等)
                            if (preRegistrationId.equals(productId))
                            {
                                packageCodeList.add(purchase); // 该商品id为传递进来的礼包码
                                if (solnetia_Statics.mSpreadsCallBack != null)
                                {
                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGooglePreRegistrationCode", "1");
                                }
                                // Returns at the first match, so the list holds a single purchase.
                                return;
                            }

                        }
                    }

                }
                else
                {
                    if (solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("CheckGooglePreRegistrationCode", "0");
                    }
                }

            }
        });
    }

    /**
     * 使用、一键领取兑换码、发货
     */
    private void consumeGooglePreRegistrationCode(String preRegistrationId,String roleId,String roleName,String gameServerId,String deliverUrl,String extendParams)
    {
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Logs.i("info", "googleplay consumeGooglePreRegistrationCode preRegistrationId ="+preRegistrationId+", roleId ="+roleId+", roleName ="+roleName+", gameServerId ="+gameServerId+", deliverUrl ="+deliverUrl+", extendParams ="+extendParams);

                // verifyGooglePreRegistrationCode reads these fields later, so they must be set
                // before handlePurchase runs.
                mPreRegistrationId = preRegistrationId;
                mRoleId = roleId;
                mRoleName = roleName;
                mGameServerId = gameServerId;
                mDeliverUrl = deliverUrl;
                mExtendParams = extendParams;

                try
                {
                    Logs.i("info", "googleplay consumeGooglePreRegistrationCode packageCodeList ="+solnetia_Google_Charging.packageCodeList.toString());
                    if(packageCodeList != null && packageCodeList.size()>0)
                    {
                        for (Purchase purchase : packageCodeList) // 遍历 packageCodeList ，找出 preRegistrationId 对应的已购项
                        {
                            String productId = purchase.getProducts().get(0);
                            if(productId.equals(preRegistrationId)) // 符合发货
                            {
                                // handlePurchase sees the empty extra and a product equal to
                                // mPreRegistrationId, so it consumes the purchase, removes it from
                                // the list and starts verification.
                                handlePurchase("",purchase,0,"0");
                                return;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logs.i("info", "googleplay consumeGooglePreRegistrationCode e ="+e);
                }

                // Reached when no listed purchase matches or an exception occurs; the game
                // receives 0.
                if(solnetia_Statics.mSpreadsCallBack != null)
                {
                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ConsumeGooglePreRegistrationCode","0");
                }

            }
        });
    }

    private static void verifyGooglePreRegistrationCode(Purchase purchase) // 礼包码发货验证
    {

        // Sends the purchase together with the role, server, url and extend params that
        // consumeGooglePreRegistrationCode stored.
        String otherssid = purchase.getOrderId();
        int result = purchase.getPurchaseState();
        String check = "|" + otherssid + "|" + result + "|" + purchase.getProducts().get(0) + "|" + "null";
        String sign = DK_CreateMD5.Create_MD5(check);


        /** 封装验证信息 */
        JSONObject data = new JSONObject();
        try
        {
            data.put("ssid", "");
            data.put("result", result);
            data.put("other_ssid", otherssid);
            data.put("goodid", purchase.getProducts().get(0));
            data.put("sign", sign);
            data.put("purchase_Info", purchase.getOriginalJson());
            data.put("purchase_sign", purchase.getSignature());
            data.put("price", "" );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Logs.i("msg", "google verifyGooglePreRegistrationCode data =" + data);
        // ConsumeGooglePreRegistrationCode 1 is reported only for code 21000 with status 0; any
        // other reply or an exception reports 0.
        new solnetia_Google_PreRegistrationCode_Net(solnetia_Entry_Model.mActivity).start_verifyPreRegistrationCode(mPreRegistrationId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,mDeliverUrl, new solnetia_Google_PreRegistrationCode_Net.GetCodeInfo_Listener()
        {

            @Override
            public void start()
            {
                solnetia_Loading.show_Loading(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_loading"), false);
            }

            @Override
            public void GetCodeInfo_Res(int status, int code, JSONObject res)
            {
                try
                {
                    solnetia_Loading.stop_Loading();
                    Logs.i("msg", "google PreRegistrationCode status =" + status + ", code=" + code + ", res=" + res.toString());
                    if (code == 21000 && status == 0)
                    {
                        if(solnetia_Statics.mSpreadsCallBack != null)
                        {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ConsumeGooglePreRegistrationCode","1");
                        }
                    }
                    else
                    {
                        if(solnetia_Statics.mSpreadsCallBack != null)
                        {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ConsumeGooglePreRegistrationCode","0");
                        }
                    }

                }
                catch (Exception e)
                {
                    Logs.i("msg", "google PreRegistrationCode e =" + e);
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ConsumeGooglePreRegistrationCode","0");
                    }
                }

            }
        });
    }

    /**
     * 在子线程中查询商品详情
     * @param skutype
     * @param params
     */
    private void ExecuteSkuDetails(int skutype,String... params)
    {
        // Runs the details lookup off the calling thread. Results come back through iapHandler,
        // and exceptions thrown before a message is sent are dropped without any reply.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    getSkuDetails(skutype,params);
                }
                catch (Exception e)
                {

                }
            }
        }.start();
    }

    /**
     * Shared result array, refilled by each details lookup and read by iapHandler when its message
     * arrives.
     */
    private static JSONArray sku_list = null;

    private void getSkuDetails(int skutype,String... params)
    {
        // Uses the same feature check as the payment path to choose between the ProductDetails and
        // SkuDetails lookups.
        BillingResult featureResult = billingClient.isFeatureSupported("fff");

        if(featureResult != null && featureResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            getNewSkuDetails(skutype,params);

        }
        else
        {
            getOldSkuDetails(skutype,params);
        }


    }

    private void getNewSkuDetails(int skutype,String... params)
    {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

        String type="";
        if(skutype == 1) //订阅商品
        {
            type = BillingClient.ProductType.SUBS;
        }
        else //普通商品
        {
            type = BillingClient.ProductType.INAPP;
        }

        // arg1 records the type (0 for one-time, 1 for subscription) so that iapHandler picks the
        // SkuDetails or SubsSkuDetails key. arg2 is 0 for success and 1 for failure. Each path
        // sends this one Message once.
        Message msg = new Message();
        if(skutype == 0)
        {
            msg.arg1 = 0;
        }
        else
        {
            msg.arg1 = 1;
        }

        try
        {
            // Reset before the query so that a reply holds only this lookup's items.
            sku_list = null;
            sku_list = new JSONArray();
            int length = params.length;
            for (int i = 0; i < length; i++) {
                String productId = params[i];
                // Every id gets the requested type; a list that mixes one-time and subscription
                // ids is not split.
                skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build());
            }

            QueryProductDetailsParams queryProductsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();

            //查询下详细 skuDetailList
            if(billingClient == null)
            {
                msg.arg2 = 1;
                iapHandler.sendMessage(msg);
                return;
            }

            billingClient.queryProductDetailsAsync(queryProductsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList)
                {
                    try
                    {
                        Logs.i("msg", "getNewSkuDetails queryProductDetailsAsync, ResponseCode == " + billingResult.getResponseCode());
                        // A null or non-OK reply, or a null list, is reported as failure. An empty
                        // list is reported as success with an empty JSON array.
                        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null)
                        {
                            Logs.i("info", "getNewSkuDetails responseList = null ");
                            msg.arg2 = 1;
                            iapHandler.sendMessage(msg);
                            return;
                        }

                        for (ProductDetails productDetails : productDetailsList)
                        {
                            JSONObject jsonObject = new JSONObject();

                            String type = productDetails.getProductType();
                            String sku = productDetails.getProductId();

                            String price = "";
                            String PriceCurrencyCode = "";
                            long priceAmountMicros = 0;
                            // Same price extraction as the payment path. An item without the
                            // expected offer throws and turns the whole reply into a failure.
                            if(type.equals(BillingClient.ProductType.INAPP)) //消耗品
                            {
                                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                PriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            }
                            else // 订阅商品
                            {
                                price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                PriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            }

                            String des = productDetails.getDescription();
                            String title = productDetails.getTitle();

                            jsonObject.put("productId", sku);
                            jsonObject.put("price", price);
                            jsonObject.put("priceAmountMicros", priceAmountMicros);
                            jsonObject.put("title", title);
                            jsonObject.put("type", type);
                            jsonObject.put("priceCurrencyCode", PriceCurrencyCode);
                            jsonObject.put("description", des);

                            sku_list.put(jsonObject);
                        }
                        msg.arg2 = 0;
                        iapHandler.sendMessage(msg);
                    }
                    catch (Exception e)
                    {
                        Logs.i("msg", "google getNewSkuDetails e =" + e);
                        msg.arg2 = 1;
                        iapHandler.sendMessage(msg);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logs.e("msg","getNewSkuDetails e ="+e);
            msg.arg2 = 1;
            iapHandler.sendMessage(msg);
        }

    }

    private void getOldSkuDetails(int skutype,String... params)
    {
        // SkuDetails version of getNewSkuDetails. It uses the same Message protocol and the same
        // shared result array.
        List<String> skuList = new ArrayList<>();

        String type = "";

        Message msg = new Message();
        if(skutype == 0)
        {
            msg.arg1 = 0;
        }
        else
        {
            msg.arg1 = 1;
        }

        try
        {
            sku_list = null;
            sku_list = new JSONArray();
            int length = params.length;
            for (int i = 0; i < length; i++)
            {
                String productId = params[i];
                skuList.add(productId);
            }

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();

            if(skutype == 1) //订阅商品
            {
                type = BillingClient.SkuType.SUBS;
            }
            else //普通商品
            {
                type = BillingClient.SkuType.INAPP;
            }

            // The type depends only on skutype, so every id in params is looked up as the same
            // kind of product.
            skuDetailsParams.setSkusList(skuList).setType(type);

            //查询下详细 skuDetailList
            if(billingClient == null)
            {
                msg.arg2 = 1;
                iapHandler.sendMessage(msg);
                return;
            }

            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> responseList)
                {
                    try
                    {
                        Logs.i("msg", "getSkuDetails onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
                        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || responseList == null)
                        {
                            Logs.i("info", "getSkuDetails responseList = null ");
                            msg.arg2 = 1;
                            iapHandler.sendMessage(msg);
                            return;
                        }
                        for (SkuDetails skuDetails : responseList)
                        {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("productId", skuDetails.getSku());
                            jsonObject.put("price", skuDetails.getPrice());
                            jsonObject.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
                            jsonObject.put("title", skuDetails.getTitle());
                            jsonObject.put("type", skuDetails.getType());
                            jsonObject.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                            jsonObject.put("description", skuDetails.getDescription());

                            sku_list.put(jsonObject);
                        }
                        msg.arg2 = 0;
                        iapHandler.sendMessage(msg);
                    }
                    catch (Exception e)
                    {
                        Logs.i("msg", "google getSkuDetails e =" + e);
                        msg.arg2 = 1;
                        iapHandler.sendMessage(msg);
                    }
                }
            });

        }
        catch (Exception e)
        {
            Logs.e("msg","getSkuDetails e ="+e);
            msg.arg2 = 1;
            iapHandler.sendMessage(msg);
        }

    }

    //商品详情查询结果回调
    Handler iapHandler = new Handler()
    {
        // Created with the Looper of the thread that constructs this instance, so the callback
        // runs there. On success it passes the JSON array text; on failure it passes an empty
        // string.
        public void handleMessage(Message msg)
        {
            if(msg.arg1 == 0)
            {
                if(msg.arg2 == 0)
                {
                    Logs.i("msg","solnetia_Google_Charging iapHandler == 获取成功 ");
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("SkuDetails",sku_list.toString());
                    }
                }
                else
                {
                    Logs.i("msg","solnetia_Google_Charging iapHandler == 获取失败 ");
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("SkuDetails","");
                    }
                }

            }
            else
            {
                if(msg.arg2 == 0)
                {
                    Logs.i("msg","solnetia_Google_Charging iapHandler == 获取成功 ");
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("SubsSkuDetails", sku_list.toString());
                    }
                }
                else
                {
                    Logs.i("msg","solnetia_Google_Charging iapHandler == 获取失败 ");
                    if(solnetia_Statics.mSpreadsCallBack != null)
                    {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("SubsSkuDetails","");
                    }
                }
            }
        }
    };


    //消耗商品
    private static void googleBillingConsumePurchase(Purchase purchase,String extraInfo,String action)
    {
        // A null purchase is reported as a failure only for a live purchase.
        if(purchase == null)
        {
            if(action.equals("1"))
            {
                PaymentFail(-4, -1, "", extraInfo);
            }

            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // Consumes by purchase token. The callback clears isConsumming whatever the result.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            public void onConsumeResponse(BillingResult billingResult, String token)
            {
                isConsumming = false;

                // Only a consumed item is reported as success, whether it came from a live
                // purchase or a query. A failed consume leaves the item owned for the next query
                // and is logged with PayGoogleConsumeFail.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Logs.i("msg", "solnetia_Google_Charging, handlePurchase onConsumeResponse success");
                    returnPaySuccessResult(extraInfo, purchase, 0,action);
                }
                else
                {
                    if(action.equals("1"))
                    {
                        PaymentFail(-4, -1, "", extraInfo);
                    }
                    sendSdkPayLogs("handlePurchase onConsumeResponse fail code ="+billingResult.getResponseCode(),"",extraInfo,billingResult.getDebugMessage(),"PayGoogleConsumeFail");
                }

            }
        });
    }

    //确认商品
    private static void googleBillingAcknowledgePurchase(Purchase purchase,String extraInfo,String action)
    {
        // Acknowledges a subscription by token. The result is only logged, because handlePurchase
        // has already reported success.
        if(purchase == null)
        {
            return;
        }

        if (!purchase.isAcknowledged())
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,  new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                {
                    isConsumming = false;

                    Logs.i("msg", "solnetia_Google_Charging, handlePurchase onAcknowledgePurchaseResponse ResponseCode == " + billingResult.getResponseCode() + ", solnetia_order == " + extraInfo);

                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        Logs.i("msg", "solnetia_Google_Charging, handlePurchase onAcknowledgePurchaseResponse ok");
                    }
                    else {
                        sendSdkPayLogs("handlePurchase onAcknowledge PurchaseResponse fail code ="+billingResult.getResponseCode(),"",extraInfo,billingResult.getDebugMessage(),"");
                    }
                }
            });
        }
        else
        {
            Logs.i("msg", "solnetia_Google_Charging handlePurchase getPurchaseState is isAcknowledged...");
        }

    }

    /**
     * Logs one payment event with id 118 and type sdk-act. An empty pid falls back to SKU, an
     * empty extra to mExtendParams, and an empty eventKey to PayGoogleFail. orderId is always "0",
     * and the message and errormessage keys are left out when empty.
     */
    private static void sendSdkPayLogs(String msg,String pid,String extra,String errormsg,String eventKey)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();

            if(!solnetia_Statics.IsNull(msg))
            {
                jsonObject.put("message", msg);
            }
            jsonObject.put("propId", solnetia_Statics.IsNull(pid)? SKU : pid);
            jsonObject.put("orderId", "0");
            if(solnetia_Statics.IsNull(extra))
            {
                extra = mExtendParams;
            }
            jsonObject.put("extraInfo", extra);

            if(!solnetia_Statics.IsNull(errormsg))
            {
                jsonObject.put("errormessage", errormsg);
            }
            jsonObject.put("loginUUID",solnetia_Statics.loginUUID);
            jsonObject.put("payUUID",solnetia_Statics.payUUID);

            HashMap<String, Object> map = new HashMap<String, Object>();
            if(!solnetia_Statics.IsNull(eventKey))
            {
                map.put("eventKey", eventKey);
            }
            else
            {
                eventKey = "PayGoogleFail";
                map.put("eventKey", "PayGoogleFail");
            }

            map.put("eventParams", jsonObject.toString());

            Logs.i("msg","sendSdkPayLogs message ="+msg+", eventKey ="+eventKey+", extraInfo ="+extra+", errormessage ="+errormsg);

            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118","sdk-act", map);
        }
        catch (Exception e)
        {
            Logs.e("info", "google sendSdkPayLogs e ="+e);
        }
    }


    private static void PaymentSuccess(final String propid, final String extra,final String googledata)
    {
        // Moves to the UI thread, stops the loading view, logs the analytics purchase from extra,
        // and calls paySuccess with code 101.
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                solnetia_Loading.stop_Loading();
                sendAnalyticsInfoLog(extra); // 上报 Analytics信息。
                if (solnetia_Statics.mCallBackListener != null)
                {
                    solnetia_Statics.mCallBackListener.paySuccess(101,propid, extra,googledata);
                }
            }
        });
    }

    private static void PaymentOrderSuccess(String propId,String extraInfo)
    {
        // Unlike PaymentFail, this runs on the calling thread without runOnUiThread. It logs
        // PayOrderSuccess and then gives the game payFail(-1, extraInfo).
        solnetia_Loading.stop_Loading();

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", "sdk pay order success");
            jsonObject.put("propId", propId);
            jsonObject.put("extraInfo", extraInfo);
            jsonObject.put("loginUUID",solnetia_Statics.loginUUID);
            jsonObject.put("payUUID",solnetia_Statics.payUUID);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("eventKey", "PayOrderSuccess");
            map.put("eventParams", jsonObject.toString());

            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118","sdk-act", map);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(solnetia_Statics.mCallBackListener != null)
        {
            solnetia_Statics.mCallBackListener.payFail(-1, extraInfo);
        }
    }

    private static void PaymentFail(final int code,final int responseCode,final String resMsg,final String extra)
    {
        // Posts to the UI thread and clears isPaying there, after the post runs. The listener
        // always receives -1 with extra; code, responseCode and resMsg are not read in this
        // method.
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                solnetia_Loading.stop_Loading();
                isPaying = false;

                if (solnetia_Statics.mCallBackListener != null)
                {
                    solnetia_Statics.mCallBackListener.payFail(-1, extra);
                }
            }
        });
    }

    private static void QuerySuccess(final String propid, final String extra,final String googledata)
    {
        // Delivers owned items that a query found or a code redemption consumed. It logs the same
        // analytics event and then calls querySuccess.
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                solnetia_Loading.stop_Loading();
                sendAnalyticsInfoLog(extra);
                if (solnetia_Statics.mCallBackListener != null)
                {
                    solnetia_Statics.mCallBackListener.querySuccess(propid, extra,googledata);
                }
            }
        });
    }

    private static void sendAnalyticsInfoLog(String extra)
    {
        try
        {
            // extra must be the JSON built by getExtraInfoFromPurchase. An empty or plain extra
            // fails to parse, and the purchase event is skipped with only a log line.
            JSONObject jsonObject = new JSONObject(extra);
            String chargeCash = jsonObject.getString("chargeCash");
            String currency = jsonObject.getString("currency");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("price", chargeCash);
            map.put("currency", currency);
            Logs.i("msg","solnetia_Google_Charging a ="+chargeCash+", b ="+currency);
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendAnalyticsInfoLog("purchase", map);
        }
        catch (Exception e)
        {
            Logs.i("msg","solnetia_Google_Charging a e ="+e);
        }
    }


    private static  String isStringNull(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * Checks purchase signatures on the device: the Base64 X.509 RSA public key verifies a
     * SHA1withRSA signature over the purchase JSON.
     */
    static class Security
    {
        private static final String TAG = "IABUtil/Security";
        private static final String KEY_FACTORY_ALGORITHM = "RSA";
        private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

        public static boolean verifyPurchase(String base64PublicKey, String signedData,String signature) throws IOException
        {
            // Any empty input returns false before decoding, which covers a missing manifest key.
            if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData))
            {
                Logs.i(TAG, "Purchase verification failed: missing data.");
                return false;
            }

            PublicKey key = generatePublicKey(base64PublicKey);
            return verify(key, signedData, signature);
        }

        public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException
        {
            try
            {
                byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            }
            catch (NoSuchAlgorithmException e)
            {
                // A device without RSA support cannot recover here, so the exception is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            catch (InvalidKeySpecException e)
            {
                String msg = "Invalid key specification: " + e;
                Logs.i(TAG, msg);
                // An undecodable key spec becomes an IOException, which verifyValidSignature turns
                // into false.
                throw new IOException(msg);
            }
        }


        public static boolean verify(PublicKey publicKey, String signedData,  String signature)
        {
            byte[] signatureBytes;
            try
            {
                // A signature that is not valid Base64 gives false instead of an exception.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            }
            catch (IllegalArgumentException e)
            {
                Logs.i(TAG, "Base64 decoding failed.");
                return false;
            }
            try
            {
                Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
                signatureAlgorithm.initVerify(publicKey);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                signatureAlgorithm.update(signedData.getBytes());
                if (!signatureAlgorithm.verify(signatureBytes))
                {
                    Logs.i(TAG, "Signature verification failed.");
                    return false;
                }
                return true;
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new RuntimeException(e);
            }
            catch (InvalidKeyException e)
            {
                // A key rejected by initVerify, or a signature exception, falls through to the
                // final return false.
                Logs.i(TAG, "Invalid key specification.");
            }
            catch (SignatureException e)
            {
                Logs.i(TAG, "Signature exception.");
            }
            return false;
        }
    }
}
