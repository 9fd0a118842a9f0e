/*
 * Runs Google Play in-app billing for the SDK through a single shared instance. init fills
 * PayConfig from app metadata and the device, fetches the billing public key from the server, and
 * sets up IabHelper. Once setup succeeds, it registers a purchases-updated receiver, starts a
 * background poller and reports onInitResult. startPay chains a pay-list request and an order save
 * into a purchase flow, whose receipt is stored locally, reported through onPayResult and then
 * consumed. The poller posts stored receipts to the server with growing delays and deletes the
 * accepted ones.
 */
package com.sollarix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.CallServer;
import com.sollarix.sdk.http.HttpListener;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.PaymentInfo;
import com.sollarix.sdk.util.Util;
import com.googleplay.pay.GPLocalPurchase;
import com.googleplay.pay.IabBroadcastReceiver;
import com.googleplay.pay.IabHelper;
import com.googleplay.pay.IabResult;
import com.googleplay.pay.Inventory;
import com.googleplay.pay.Purchase;
import com.yolanda.nohttp.Response;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class A8PayCenter implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Request code passed to launchPurchaseFlow; IabHelper matches it when onActivityResult
     * forwards the result.
     */
    private static final int RC_REQUEST = 10001;
    private static final String TAG = "A8_pay";
    private Activity mAct;
    /**
     * Created on the first newInstance call and never cleared, so fields such as mAct, mHelper and
     * payInfo carry over to every later caller.
     */
    private static A8PayCenter payCenter;
    private IabHelper mHelper;
    /**
     * Latest order being paid; savePayInfo fills its sdkOrderId, which becomes the developer
     * payload and the key of the stored receipt.
     */
    private PaymentInfo payInfo;
    private IabBroadcastReceiver mBroadcastReceiver;
    private A8HttpEvents callServer;
    private SDKCallback mCallBack;
    private String pubKey = "";
    private String payItem = "";
    private List<GPLocalPurchase> list = new CopyOnWriteArrayList<GPLocalPurchase>();
    /**
     * Loop condition of postTask: set false just before the poller starts and true in onDestroy.
     * It is checked once per outer pass, so the thread ends only after it finishes walking the
     * current list.
     */
    private boolean stopThread = false;

    /**
     * 单例获取
     */
    public static A8PayCenter newInstance() {
        if (payCenter == null)
            payCenter = new A8PayCenter();
        return payCenter;
    }

    /**
     * 初始化支付功能
     *
     * @param mActivity 上下文Activity
     */
    public void init(Activity mActivity, final SDKCallback callback) {
        mAct = mActivity;
        mCallBack = callback;
        callServer = new A8HttpEvents(mActivity);
        // INISDK becomes true only after billing setup succeeds. Once it is true, a repeated init
        // only swaps the activity, callback and HTTP helper, and reports no init result. After a
        // failed setup, a later init runs the whole sequence again.
        if (!PayConfig.INISDK) {
            PayConfig.AKEY = Util.getApplicationData(mAct, "A_KEY");
            PayConfig.ACHANNEL = Util.getApplicationData(mAct, "subChannelId");
            PayConfig.DEVICEID = Util.getDeviceId(mAct);
            PayConfig.SESSIONID = Util.MD5(Util.createUUID(16));
            PayConfig.DEVICEMODEL = Util.getModel();
            PayConfig.SYSRELEASE = Util.getRelease();
            callServer.getPayConfig(new HttpReqListener() {

                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject obj = new JSONObject(jsonString);
                        // getString throws when pubKey is absent, so a reply without it reports
                        // init failure (code 1), the same code used when the request itself fails.
                        pubKey = obj.getString("pubKey");
                        initGPPay(pubKey);
                    } catch (JSONException e) {
                        mCallBack.onInitResult(1, "");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure() {
                    mCallBack.onInitResult(1, "");

                }
            });
        }
    }

    /**
     * 开始支付
     *
     * @param payInfo 支付地接受的参数设置
     */
    public void startPay(PaymentInfo payInfo) {
        // A payment is a chain of asynchronous steps: pay list, server order save, then the Play
        // purchase flow. The failures these steps report use code 2 through onPayResult.
        this.payInfo = payInfo;
        initPayItem();
    }


    /**
     * 获取支付项目列表
     */

    private void initPayItem() {
        callServer.getPayList(payInfo, new HttpReqListener() {

            @Override
            public void onSuccess(String jsonString) {
                // The raw list response is kept as is, and payType 1 is set on the order before it
                // is sent to the server.
                payItem = jsonString;
                payInfo.payType = 1;
                savePayInfo();
            }

            @Override
            public void onFailure() {
                mCallBack.onPayResult(2, "Get a list of payment fail!");
            }

        });
    }


    /**
     * 服务器保存支付信息
     */
    protected void savePayInfo() {
        callServer.savePayInfo(payInfo, new HttpReqListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject resp = new JSONObject(jsonString);
                    // Code 100 marks a saved order, and its tradeNo becomes sdkOrderId. Any other
                    // code passes the server's desc text to the callback as the failure message.
                    if (resp.getInt("code") == 100) {
                        payInfo.sdkOrderId = resp.getString("tradeNo");
                        startPayByGP();
                    } else
                        mCallBack.onPayResult(2, resp.getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                mCallBack.onPayResult(2, "Save the order information fail!");

            }

        });

    }

    /**
     * 用GooglePlay支付
     */

    private void startPayByGP() {
        // Posting to the main looper runs the purchase flow on the UI thread whichever thread
        // delivered the save callback. IabHelper throws IabAsyncInProgressException while another
        // billing operation, such as a consume or inventory query, is still running.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(mAct, payInfo.goodsId, RC_REQUEST, mPurchaseFinishedListener, payInfo.sdkOrderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    mCallBack.onPayResult(2, "IabAsyncInProgressException:" + e.getCause());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付凭据验证
     */

    private boolean verifyDeveloperPayload(Purchase p) {
        // The payload Google returns must equal the order id given to launchPurchaseFlow, which
        // ties the receipt to the order now held in payInfo.
        String payload = p.getDeveloperPayload();
        return payload.equals(payInfo.sdkOrderId);
    }


    /**
     * 追线程遍历数据库把支付凭证发送到服务器
     */
    private Runnable postTask = new Runnable() {
        public void run() {
            try {
                // postTask itself catches every Exception, so only Errors reach this handler,
                // which then restarts polling on a new thread.
                Thread.currentThread().setUncaughtExceptionHandler(new ErrHandler());
                while (!stopThread) {
                    Log.d(TAG, "postRunnable  running...");
                    list = DBUtil.getInstance(mAct)
                            .getAllPurchase();
                    // With no stored receipts, the loop waits 10 s and reloads the table.
                    if (list == null || list.size() == 0) {
                        Thread.sleep(10000);
                        Log.d(TAG, "sleep 10s");
                        continue;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        GPLocalPurchase localPurchase = list.get(i);
                        Log.d(TAG, "GPLocalPurchase--" + localPurchase.getSdkOrderId());
                        if (localPurchase.getPostFlag() == 0) {
                            Log.d(TAG, "getPostFlag() ==0");
                            long now = System.currentTimeMillis();
                            long last = localPurchase.getLastTime();
                            int times = localPurchase.getTimes();
                            Log.d(TAG, "now - last" + (now - last) + "times=" + times);
                            // Linear backoff: a receipt that has failed times posts waits times ×
                            // 10 s after its last attempt. A new receipt (times 0) posts at once.
                            // After 3 failures, a receipt last tried 25 s ago is skipped until 30
                            // s have passed.
                            if ((now - last) >= (times * 10000)) {
                                Log.d(TAG, "postRunnable post");
                                // The post is asynchronous; its callback rewrites the row later,
                                // so this pass keeps working on the values it already loaded.
                                postVerifyPurchase(localPurchase);// 验证凭据。
                            }
                            // Each pending receipt costs a 10 s sleep whether or not it was
                            // posted, so one pass over three pending receipts takes at least 30 s.
                            Thread.sleep(10000);
                            Log.d(TAG, "sleep 10s");
                        } else if (localPurchase.getPostFlag() == 1) {
                            Log.d(TAG, "getPostFlag() == 1");
                            // Receipts the server accepted (postFlag 1) are removed here without
                            // any sleep.
                            int flag = DBUtil.getInstance(mAct)
                                    .deleteOrder(localPurchase);
                            Log.d(TAG, "deleteOrder--" + localPurchase.getSdkOrderId() + "  is " + flag);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // mHelper is null once onDestroy has run.
            if (mHelper == null) {
                mCallBack.onPayResult(2, "IabHelper is null");
                return;
            }
            if (result.isFailure()) {
                mCallBack.onPayResult(2, "Get purchase from google server fail!");
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Purchase verify payload fail");
                mCallBack.onPayResult(2, "Purchase verify payload fail");
                return;
            }
            // 把支付凭据保存到数据库，由后台线程发送到服务器
            try {
                // The receipt is written to the database before success is reported and before the
                // purchase is consumed, so the poller can still deliver it after consumption. It
                // starts with times 0 and postFlag 0, so it posts on the poller's next visit. An
                // exception from the insert is only printed, and the flow goes on.
                String purchaseData = purchase.getOriginalJson();
                Log.d(TAG, "purchaseData" + purchaseData);
                String dataSignature = purchase.getSignature();
                GPLocalPurchase localPurchase = new GPLocalPurchase();
                localPurchase.setSdkOrderId(payInfo.sdkOrderId);
                localPurchase.setDataSignature(dataSignature);
                localPurchase.setPurchaseData(purchaseData);
                localPurchase.setLastTime(System.currentTimeMillis());
                localPurchase.setTimes(0);
                localPurchase.setPostFlag(0);
                DBUtil.getInstance(mAct)
                        .insertPurchase(localPurchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Code 0 means success, and payInfo.toString() is passed as the message.
            mCallBack.onPayResult(0, payInfo.toString());
            Log.d(TAG, "Purchase  consumeAsync.");
            try {
                // Consuming makes the same product purchasable again; the outcome is only logged
                // by mConsumeFinishedListener.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

        }
    };


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup and after each purchases-updated broadcast. Every owned purchase found
        // is consumed, so products left unconsumed earlier can be bought again.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");
                if (inventory != null && inventory.getAllPurchases().size() > 0) {
                    for (Purchase p : inventory.getAllPurchases()) {
                        Log.d(TAG, "Query inventory , have own purchase");
                        Log.d(TAG, "Query inventory purchase is " + p);
                        Log.d(TAG, "Purchase  consumeAsync.");
                        try {
                            mHelper.consumeAsync(p, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };


    private void initGPPay(String base64EncodedPublicKey)

    {
        // The key comes from the server's pubKey field fetched in init.
        Log.d(TAG, " base64EncodedPublicKey is " + base64EncodedPublicKey);
        // 创建支付实例
        mHelper = new IabHelper(mAct, base64EncodedPublicKey);
        // 打开debug模式，用于产品发布时关闭
        mHelper.enableDebugLogging(true);
        // Setup is asynchronous, so all work that needs a ready helper happens in this callback,
        // in this order: receiver, poller, the INISDK flag, the init success report, then the
        // inventory query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "IabHelper Setup finished.");
                if (!result.isSuccess()) {
                    // 初始化失败
                    mCallBack.onInitResult(1, "**** TrivialDrive Error: " + result);
                    Log.d(TAG, "**** TrivialDrive Error: " + result);
                    return;
                }
                if (mHelper == null) {
                    mCallBack.onInitResult(1, "IabHelper is null");
                    return;
                }
                //注册广播接收器，增加新的订单及若干其他事件发生时，将会接收到此消息
                mBroadcastReceiver = new IabBroadcastReceiver(A8PayCenter.this);
                // On this Play Store broadcast the receiver calls receivedBroadcast, which queries
                // inventory again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mAct.registerReceiver(mBroadcastReceiver, broadcastFilter);
                stopThread = false;
                // A new poller thread is started on every successful setup.
                new Thread(postTask).start();// 订单在GooglePlay处理完成后，需要向自己的服务器发送购买订单和购物的凭据，这个线程会不停的遍历数据库把数据发送到服务器
                PayConfig.INISDK = true;
                mCallBack.onInitResult(0, "");
                // 如果上次收货时没有完成发货，在初始化后执行此项检查，将会做补充收货操作
                try {
                    // The inventory query runs after init has been reported, so purchases left
                    // from earlier runs are consumed in the background.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 凭证发送到服务器
     */
    private void postVerifyPurchase(final GPLocalPurchase localPurchase) {

        try {
            JSONObject purchaseJson = new JSONObject();
            purchaseJson.put("tradeNo", localPurchase.getSdkOrderId());
            purchaseJson.put("purchaseData", localPurchase.getPurchaseData());
            purchaseJson.put("dataSignature", localPurchase.getDataSignature());
            Log.d(TAG, "GPVerifyPurchaseTask  params " + purchaseJson.toString());
            // The receipt is sent as a JSON body with tradeNo, purchaseData and dataSignature
            // under request id 33.
            CallServer.getRequestInstance().add(mAct, 33, CallServer.doPostRequest("https://pay.example/sdk/pay/google/notify.do", mAct, purchaseJson.toString()),
                    new HttpListener<String>() {
                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            Log.d("A8", "A8 PayResp Resp:statueCode=" + response.getHeaders().getResponseCode() + ",Entity=" + response.get());
                            // Only an HTTP 200 reply changes the row. After a failed request or
                            // another status, times and lastTime stay as they were, so the poller
                            // retries with no added delay.
                            if (response != null && response.getHeaders() != null && response.getHeaders().getResponseCode() == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.get());
                                    // optInt gives 0 when ret is missing, so a 200 body without
                                    // ret counts as accepted.
                                    int res = jsonObject.optInt("ret");
                                    if (res == 0) {
                                        Log.d(TAG, "post success res is" + res);


                                        // Marked as sent; the poller deletes it on a later pass.
                                        localPurchase.setPostFlag(1);
                                    } else {
                                        Log.d(TAG, "post fail");
                                        // On rejection the retry clock restarts now and times
                                        // grows by one, which adds 10 s to the wait checked in
                                        // postTask.
                                        localPurchase.setLastTime(System.currentTimeMillis());
                                        localPurchase.setTimes(localPurchase.getTimes() + 1);
                                        localPurchase.setPostFlag(0);

                                    }
                                    int flag1 = DBUtil.getInstance(mAct)
                                            .updatePurchase(localPurchase);
                                    Log.d(TAG, "update---" + localPurchase.getSdkOrderId() + " is " + flag1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }


                        @Override
                        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                        }
                    }, false, false, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The host activity must forward its results here so that IabHelper can finish the purchase
     * flow and call mPurchaseFinishedListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null && mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
        }
    }

    /**
     * Stops the poller after its current pass, unregisters the receiver and disposes the helper.
     * Nulling mHelper makes the billing listeners return early for callbacks that arrive
     * afterwards.
     */
    public void onDestroy() {
        stopThread = true;
        if (mBroadcastReceiver != null) mAct.unregisterReceiver(mBroadcastReceiver);
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Prints the dead thread's exception and state to standard output, then starts a new thread
     * running postTask. The new thread reads the same stopThread flag.
     */
    class ErrHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // 这里需要注意的是，该方法如果还抛出异常，则由JVM使用默认的异常处理器进行处理
            System.out.printf("An exception has been capturedn");
            System.out.printf("Thread: %sn", t.getId());
            System.out.printf("Exception: %s: %sn", e.getClass().getName(), e.getMessage());
            System.out.printf("Stack Trace: n");
            e.printStackTrace(System.out);
            System.out.printf("Thread status: %sn", t.getState());
            new Thread(postTask).start();

        }

    }


    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }



}
