/*
 * Connects an activity to Google Play Billing and sends each completed in-app purchase to a game
 * server for verification before consuming it. initPay, run from onCreate and onStart, builds a
 * BillingClient and connects. A successful setup caches product details for GetPayItemId and
 * re-checks purchases already owned. GGPay resolves details from the cache or fetches them, then
 * launches the billing flow. The result goes through onPurchasesUpdated and FlowFinish into
 * verifyDeveloperPayload, which posts the signed purchase data to GetPayUrl, consumes the purchase
 * if the server accepts it, and reports the outcome with YxTool.sendMsgToGame.
 */
package com.yx.gg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.plugin.downloader.UnityDownloaderService;
import com.yx.extend.Utils.SdkHttpListener;
import com.yx.extend.YxBase64;
import com.yx.extend.YxBaseAct;
import com.yx.extend.YxCons;
import com.yx.extend.YxTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the public key, project name, verification URL and product ids. The activity
 * itself is the listener for both purchase updates and billing connection state.
 */
public abstract class GGBaseAct extends YxBaseAct implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "GGBaseAct";
    /**
     * Static handler on the main looper, shared by all instances; reconnect attempts and queued
     * verifications run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClient billingClient;
    /**
     * Product id of the flow in progress, set by Purchase and cleared on cancel, on failure or
     * once FlowFinish takes it; FlowFinish ignores success results while it is null.
     */
    private String buyProductId;
    /**
     * Filled by RequstProducts and keyed by product id, so a later query for the same id replaces
     * the entry; GGPay reads it to skip a network query.
     */
    private Map<String, ProductDetails> productId2DetailsMap = new HashMap<>();
    private boolean isConsumable = true;
    /**
     * Callback for RequstProducts, run only after a query returns OK.
     */
    public interface Action {
        void Invoke();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YxTool.log(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        // The project name is set before initPay so it is in place before any billing callback can
        // run.
        YxCons.STR_PROJ_NAME = GetProjName();
        this.initPay();
        UnityDownloaderService.BASE64_PUBLIC_KEY = GetPublicKey();
    }

    @Override
    public boolean isGoogleMarket() {
        return true;
    }

    public void PrintLog(String message){
        Log.d(TAG,message);
    }
    public abstract String GetPublicKey();
    public abstract String GetProjName();
    public abstract String GetPayUrl();

    public abstract String[] GetPayItemId();

    /**
     * Each call builds a new client and replaces the field, so callbacks from an earlier client
     * can still arrive. An empty key is only logged and setup goes ahead. Pending one-time
     * purchases are enabled, so purchases can arrive in a state other than PURCHASED.
     */
    protected void OnInitHandle(String publicKey){
        String base64EncodedPublicKey = publicKey;
        if (base64EncodedPublicKey.isEmpty()) {
            PrintLog("Please put your app's public key.");
        }
        this.billingClient = BillingClient.newBuilder(this.CurrentActivity())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
        this.billingClient.startConnection(this);
    }

    /**
     * Current reconnect delay; the static constant it reads is set when the class loads, so
     * declaring it first is fine. It doubles on each retry from 1000 ms: 1000, 2000, 4000 up to
     * 512000, then 1024000 is capped to 900000.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
    /**
     * The delay used is the value from before doubling, so the first retry waits 1 s and the next
     * waits 2 s. It is reset in onBillingSetupFinished when setup returns OK.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(GGBaseAct.this);
                    }
                },
                reconnectMilliseconds);
        // Math.min keeps the delay at the 15-minute cap, so repeated doubling cannot grow past it.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
    /**
     * Set and cleared by the connection callbacks; in this class it is only read for logging in
     * onResume.
     */
    private boolean billingSetupComplete = false;

    private void QueryAllProducts ()
    {
        PrintLog("QueryAllProducts:");

        // A null callback means this query only fills productId2DetailsMap; nothing is bought.
        this.RequstProducts(GetPayItemId(), null);
    }

    /**
     * Replays INAPP purchases the account already owns. For each configured product id, the first
     * returned purchase that contains that id is queued for server verification. This lets a paid
     * but unconsumed purchase, for example one whose consume failed earlier, be reported again
     * after setup.
     */
    private void dealBeforePurse()
    {
        PrintLog("dealBeforePurse: 1111111111");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        PrintLog("dealBeforePurse 222222 "+list.size());

                        String[] goodsSet = GetPayItemId();

                        // With no configured ids nothing is matched, so no owned purchase is
                        // verified.
                        if(goodsSet == null){
                            return ;
                        }
                        for(String sdkOrderId : goodsSet) {
                            if(list != null) {
                                PrintLog("dealBeforePurse  3333 Query inventory purchaseList: " + list.size());
                                for (Purchase purchaseFinal : list) {
                                    PrintLog("dealBeforePurse  3333333 : "+ purchaseFinal.toString());

                                    List<String> strings = purchaseFinal.getProducts();
                                    // getProducts can hold several ids; matching on contains means
                                    // a purchase is picked for any configured id it includes.
                                    if(strings.contains(sdkOrderId) == true) {

                                        PrintLog("dealBeforePurse  444444444444444444 : " + sdkOrderId);

                                        // Verification is posted to the main thread rather than
                                        // run inside the billing callback.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PrintLog("dealBeforePurse  555555555555 : " + purchaseFinal.toString());

                                                GGBaseAct.this.verifyDeveloperPayload(purchaseFinal);
                                            }
                                        });

                                        //找到了当前商品
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds one INAPP entry for each id and asks for all of them in one query. The callback runs
     * only on an OK response, even when some or all ids come back without details. Other response
     * codes only log, and the callback is dropped.
     */
    private void RequstProducts (String[] goodsSet ,Action callBack){

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for(int index = 0 ; index < goodsSet.length ; index++ )
        {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(goodsSet[index])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult detailsResult) {

                        int responseCode = billingResult.getResponseCode();
                        PrintLog("onSkuDetailsResponse:"+billingResult+" code:" + GetResponseText(responseCode));

                        List<ProductDetails> skuDetailsList = detailsResult.getProductDetailsList();

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null ) {

                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    ProductDetails skuDetails = skuDetailsList.get(i);

                                    // Entries are keyed by the id the store returns, which is how
                                    // GGPay looks them up afterwards.
                                    productId2DetailsMap.put(skuDetails.getProductId(), skuDetails);
                                }
                            }

                            if(callBack != null)
                                callBack.Invoke();
                        } else {
                            PrintLog("Failed to query inventory: "+billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * Cache hit: the flow starts at once. Cache miss: details for this single id are fetched
     * first, and Purchase runs inside the callback. If the store returns no entry for the id,
     * Purchase gets null and only logs. Every purchase from here is marked consumable.
     */
    public void GGPay(final String prodId, final String paramString) {
        YxTool.log(TAG,"prodId: "+prodId);

        ProductDetails skuDetails = productId2DetailsMap.get(prodId);

        if(skuDetails == null)
        {
            YxTool.log(TAG,"GGPay 11111111111");

            RequstProducts(new String[]{prodId},new Action(){
                @Override
                public void Invoke() {
                    ProductDetails skuDetails = productId2DetailsMap.get(prodId);

                    YxTool.log(TAG,"GGPay 2222222222222 "+skuDetails);

                    Purchase(prodId, true, skuDetails,paramString);
                }
            });
        }
        else
        {
            YxTool.log(TAG,"GGPay 333333333333333333");

            Purchase(prodId, true, skuDetails,paramString);
        }
    }

    private void launchPurchase(ProductDetails skuDetails,String paramString) {
        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
        paramsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(paramsList)
                .setObfuscatedAccountId(paramString)
                .build();



        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private Purchase curPurchase = null;
    /**
     * Stores the product id and consumable flag before launching, because FlowFinish uses them to
     * pick the matching purchase from the update. With null details nothing changes and no flow
     * starts.
     */
    private void Purchase(String productId,boolean isConsumable, ProductDetails skuDetails,String paramString){
        if (skuDetails != null){
            buyProductId = productId;
            this.isConsumable = isConsumable;

            launchPurchase(skuDetails,paramString);
        }else{
            PrintLog("未请求商品数据，请先请求:"+productId);
        }
    }

    /****** PurchasesUpdatedListener *******/

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK goes to FlowFinish as a success. USER_CANCELED clears the pending id without any
        // failure report. Every other code goes to FlowFinish as a failure, with the debug message
        // as the reason.
        int responseCode = billingResult.getResponseCode();
        PrintLog("BillingResult [" + GetResponseText(responseCode) + "]: " + billingResult.getDebugMessage());
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:

                PrintLog("onPurchasesUpdated 11111 ");

                FlowFinish(true,  null,purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                PrintLog("onPurchasesUpdated 11111 ");
                buyProductId = null;
                break;
            default:
                PrintLog("onPurchasesUpdated 3333333 ");
                String reason = billingResult.getDebugMessage();
                FlowFinish(false, reason, purchases);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs initPay on every start, so after onCreate the first start builds and connects a
        // second client that replaces the one from onCreate.
        this.initPay();
    }

    @Override
    public void onResume() {
        super.onResume();

        PrintLog("onResume 00000000 " +String.valueOf(billingSetupComplete)+"  "+String.valueOf(billingClient != null ));
    }

    private void FlowFinish(Boolean isSuccess, String tip, List<Purchase> purchaseList) {

        // A null list returns before either branch, so buyProductId keeps its value even for a
        // failure result.
        if(purchaseList == null)
        {
            PrintLog("FlowFinish purchases == null ");
            return;
        }

        PrintLog("FlowFinish "+isSuccess.toString() + "   purchases size :"+purchaseList.size());

        if(isSuccess == true ) {
            PrintLog("FlowFinish 11111111111 "+buyProductId+" "+isConsumable);
            if (buyProductId != null) {
                // The id is copied and cleared before matching, so a second update for the same
                // flow finds no pending id and is ignored.
                String buyProductIdFinal = buyProductId;
                buyProductId = null;

                // isConsumable is always true for flows started through GGPay, so this branch is
                // always taken from there.
                if (isConsumable) {

                    PrintLog("FlowFinish 222222222222 ");

                    String purchaseToken = null;
                    if (purchaseList != null) {
                        for (Purchase temp : purchaseList) {

                            List<String> strings =  temp.getProducts();
                            PrintLog("FlowFinish 33333 "+temp);
                            PrintLog("FlowFinish 33333 "+strings+"  "+String.valueOf(temp.getPurchaseState())+"  "+strings.contains(buyProductIdFinal) );
                            // Needs both the pending id and the PURCHASED state. A PENDING
                            // purchase of the pending id leaves the token null, so the flow is
                            // logged as failed here; it is picked up again by dealBeforePurse on a
                            // later setup if it is still owned.
                            if (strings.contains(buyProductIdFinal) == true && temp.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchaseToken = temp.getPurchaseToken();
                                curPurchase = temp;
                                break;
                            }
                        }
                    }

                    if (purchaseToken == null) {
                        PrintLog("FlowFinish 44444444444444 ");

                        CallBackBuyFail("unknown purchaseToken:" + buyProductIdFinal);
                    } else {
                        PrintLog("FlowFinish 555555555555555555 ");

                        Purchase tempPurchase = curPurchase;

                        // A local copy of curPurchase goes into the runnable, so a later change to
                        // the field does not change which purchase is verified.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PrintLog("FlowFinish 6666666666666666 : "+tempPurchase.toString());

                                GGBaseAct.this.verifyDeveloperPayload(tempPurchase);
                            }
                        });
                    }
                }
            }
        }else {
            // A failure is only reported while a flow is pending; after a cancel or a finished
            // flow it is silent.
            if (buyProductId != null) {
                CallBackBuyFail(tip);
            }
        }
    }

    /**
     * Only clears the pending id and logs; no message goes to the game from here.
     */
    private void CallBackBuyFail(String message) {
        buyProductId = null;
        PrintLog("Error purchasing: " + message);
    }

    /****** BillingClientStateListener *******/

    @Override
    public void onBillingServiceDisconnected() {
        PrintLog("onBillingServiceDisconnected");
        billingSetupComplete = false;
        // Reconnects after the current backoff delay, and the delay doubles for the next attempt.
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        PrintLog("onBillingSetupFinished: " + debugMessage + "(" + GetResponseText(responseCode) + ")");
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A successful connection restarts the backoff from 1 s for any later disconnect.
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                billingSetupComplete = true;
                PrintLog("onBillingSetupFinished: 2222222222222222");

                // Both calls are asynchronous and independent, so owned purchases can be verified
                // before product details are cached.
                QueryAllProducts();

                PrintLog("onBillingSetupFinished: 33333333333333");

                dealBeforePurse();

                PrintLog("onBillingSetupFinished: 4444444444444444444");
                break;
            // These two codes stop here with no retry; any later connection comes from initPay in
            // onStart.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                PrintLog("Billing Service Unavailable:" + debugMessage);
                break;
            default:
                // Any other code, such as a timeout or error, schedules another connection attempt
                // with backoff.
                retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /****** BillingClientStateListener: end *******/

    private void initPay() {
        OnInitHandle(GetPublicKey());
    }

    /**
     * Returns false only for null or non-PURCHASED input. True means a verification request was
     * started, not that it passed; the result is handled later in onResponse.
     */
    boolean verifyDeveloperPayload(Purchase pch) {
        PrintLog("verifyDeveloperPayload 11111111 ");

        if(pch == null) {
            PrintLog("verifyDeveloperPayload 22222222222222222 ");
            return false;
        }
        PrintLog("verifyDeveloperPayload 33333333333333333333 "+pch.toString());
        if( pch.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
        {
            return false;
        }
        PrintLog("verifyDeveloperPayload 4444444444444444444 "+pch.getOriginalJson()+"  "+pch.getSignature());

        final Purchase purchase = pch;

        // Writes the shared YxCons.baseUrl on every call, right before the request that uses it.
        YxCons.baseUrl = GetPayUrl();
        YxTool.log("pay baseUrl", YxCons.baseUrl);
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("msg", "pay");
            params.put("cmd", "4");
            params.put("signature", purchase.getSignature());
            // The raw purchase JSON bytes are encoded with YxBase64 and sent next to the store
            // signature, so the server can check the signature against the data.
            params.put("signed_data", YxBase64.encode(purchase.getOriginalJson().getBytes()));
            params.put("gz_encode", "1");
            YxTool.log("params", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            YxTool.doPostOkHttp(getApplicationContext(), new SdkHttpListener() {
                @Override
                public void onResponse(String result) {
                    YxTool.log("purchaseStateChanged", result);
                    boolean verifySuccess = false;
                    // The purchase passes only when the body parses as JSON and ret_val is the
                    // string "0". A null or empty body, malformed JSON or a missing ret_val
                    // (getString throws, and the catch swallows it) all count as failure.
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject retObj = new JSONObject(result);
                            String ret_val = retObj.getString("ret_val");
                            if ("0".equals(ret_val)) {
                                verifySuccess = true;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    JSONObject json_params = new JSONObject();
                    try {
                        json_params.put("method", "pay");
                        // On failure the purchase is not consumed, and the game gets the signature
                        // and encoded data along with pay_success false.
                        if (!verifySuccess) { // verify failed
                            json_params.put("pay_success", "false");

                            json_params.put("signature", purchase.getSignature());
                            json_params.put("signed_data", YxBase64.encode(purchase.getOriginalJson().getBytes()));
                        } else {

                            PrintLog("verifyDeveloperPayload 999999999999999999  ");

                            // The purchase is consumed only after the server accepts it, which
                            // lets the same product be bought again.
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Handle the success of the consume operation.
                                        PrintLog("verifyDeveloperPayload 100000000000000 consumeAsync  success");
                                    } else {
                                        PrintLog("verifyDeveloperPayload 110000000000000 consumeAsync  fail" + billingResult.getDebugMessage());
                                    }
                                }
                            };

                            // The game is told pay_success true without waiting for the consume
                            // result. A failed consume is only logged, and the purchase stays
                            // owned, so dealBeforePurse sends it again after a later setup.
                            billingClient.consumeAsync(consumeParams, listener);


                            json_params.put("pay_success", "true");
                        }
                        YxTool.sendMsgToGame(json_params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled() {
                }
            }, params, YxCons.baseUrl, "");
        } catch (Exception e) {
            // Exceptions thrown while starting the request are only logged; the method still
            // returns true.
            PrintLog("verifyDeveloperPayload Exception " +e.getMessage());
        }
        return true;
    }

    /**
     * Used by OnInitHandle as the context for building the BillingClient.
     */
    public Activity CurrentActivity() {
        return this;
    }

    // Converts the numeric response codes to something human-readable.
    private String GetResponseText(int responseCode) {
        // Any code not listed here, for example NETWORK_ERROR, is logged as "UnKnown".
        switch (responseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            default:
                return "UnKnown";
        }
    }
}
