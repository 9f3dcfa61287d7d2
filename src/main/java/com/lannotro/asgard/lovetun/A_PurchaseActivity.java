/*
 * Activity base that sets up OpenIAB in-app billing for a list of add-on codes, stores each
 * add-on's price and purchased state, and starts purchases. create_purchase has to run first: it
 * builds the helper and starts setup asynchronously, and a successful setup queries the inventory,
 * whose listener saves "addon_price_" and "addon_purchase_" values for each code. on_app_purchase
 * launches the store purchase flow, whose result comes back through onActivityResult to the helper
 * and then to mPurchaseFinishedListener. setupDone holds null, false or true to gate purchases,
 * and onDestroy disposes of the helper.
 */
package com.lannotro.asgard.lovetun;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class A_PurchaseActivity extends BaseActivity {
    private final String TAG = "A_PurchaseActivity";

    // アプリ課金のヘルパー
    OpenIabHelper mHelper;
    /**
     * Overwritten for every code in the inventory loop, so afterwards it reflects only the last
     * code.
     */
    boolean g_is_non_consumable=false;
    /**
     * Request code passed to launchPurchaseFlow; the helper uses it to recognize its own result in
     * onActivityResult.
     */
    static final int RC_REQUEST = 1234;

    // セットアップ状態（null=未完了）
    private Boolean setupDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // -----------------------------------------------------
    // アプリ内課金のセットアップを行う
    // -----------------------------------------------------
    public void create_purchase(ArrayList<String> addon_code) {

        // DBのチェックを行う
        A_DB.check_db(this);

        // アプリ内課金の初期化
        InAppConfig.init(addon_code);

        // OpenIABのオプションを設定
        OpenIabHelper.Options.Builder builder =
                new OpenIabHelper.Options.Builder().setStoreSearchStrategy(2).setVerifyMode(0);

        // Store のキーを設定
        builder.addStoreKeys(InAppConfig.STORE_KEYS_MAP);

        // 利用可能なストア名を設定
        builder.addAvailableStoreNames(InAppConfig.STORE_NAMES);

        // ヘルパーを作成
        mHelper = new OpenIabHelper(this, builder.build());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous: setupDone stays null until this listener runs, and
        // on_app_purchase refuses to start before that.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure setupDone becomes false, so purchase attempts are refused until
                // create_purchase runs again.
                if (!result.isSuccess()) {
                    // セットアップに失敗した場合は課金サービスを使えない
                    setupDone = false;
                    refresh();
                    complain("アプリ内課金の設定で問題が発生しています。: " + result);
                    return;
                }

                // セットアップ成功。購入済みアイテムを問い合わせる
                Log.d(TAG, "Setup successful. Querying inventory.");
                setupDone = true;
                // Passing true also requests item details, which supply the prices saved below;
                // only the codes from InAppConfig are queried.
                mHelper.queryInventoryAsync(true,InAppConfig.addon_code, mGotInventoryListener);
            }
        });
    }

    // -----------------------------------------------------
    // Listener that's called when we finish querying the items and
    // subscriptions we own
    // -----------------------------------------------------
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // A failed query saves nothing, so the prices and states stored earlier stay as they
            // were.
            if (result.isFailure()) {
                refresh();
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            for (String code : InAppConfig.addon_code) {
                Purchase non_consumable_purchase = inventory.getPurchase(code);

                // アプリ内課金の価格を取得
                SkuDetails skuDetails = inventory.getSkuDetails(code);
                // A code with no details gets an empty price string, which replaces any earlier
                // price.
                if (skuDetails != null) {
                    save_price(skuDetails.getPrice(),code);
                } else {
                    save_price("",code);
                }

                // 購入済みかつペイロードが正しければ購入状態を保存する
                g_is_non_consumable = non_consumable_purchase != null && verifyDeveloperPayload(non_consumable_purchase);
                // For a code with no purchase nothing is written, so a true stored earlier
                // remains.
                if (g_is_non_consumable) {
                    MyLog.show(this, "Purchase state: " + non_consumable_purchase.getPurchaseState());
                    // Purchase states 0 and 2 are stored as purchased; any other state is stored
                    // as not purchased.
                    if (non_consumable_purchase.getPurchaseState() == 0
                            || non_consumable_purchase.getPurchaseState() == 2) {
                        save_app_ok(true, code);
                    } else {
                        save_app_ok(false, code);
                    }
                }
            }
            refresh();

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Stored under "addon_price_" plus the code, e.g. "addon_price_item1" for code "item1".
     */
    private void save_price(String price, String code) {
        // 保存処理
        A_Data.saveStringData(A_PurchaseActivity.this,"addon_price_" + code,price);
    }

    // -----------------------------------------------------
    // 情況を保存する
    // -----------------------------------------------------
    public void save_app_ok(boolean flg, String code) {
        // The key is "addon_purchase_" plus the code; the inventory and purchase listeners both
        // write it.
        String keyName = "addon_purchase_" + code;
        MyLog.show(this, keyName + code);
        A_Data.saveBooleanData(A_PurchaseActivity.this,keyName,flg);
    }

    // -----------------------------------------------------
    // Updates the UI to reflect everything we know about the current state.
    // 情況をアップデートする
    // -----------------------------------------------------
    public void refresh() {
    }

    // -----------------------------------------------------
    // アプリ内課金で製品を購入する
    // -----------------------------------------------------
    public void on_app_purchase(String code) {
        MyLog.show(this,"item:" + code);

        // null means setup has not finished; this check has to come first, because comparing a
        // null setupDone with false unboxes it and throws NullPointerException.
        if (setupDone == null) {
            complain("Billing Setup is not completed yet");
            return;
        }

        if (setupDone == false) {
            complain("Billing Setup failed");
            return;
        }

        // An empty developer payload is sent, and verifyDeveloperPayload does not compare it.
        String payload = "";

        // The outcome arrives later in mPurchaseFinishedListener, by way of onActivityResult.
        mHelper.launchPurchaseFlow(this, code, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    // -----------------------------------------------------
    // アプリ内課金の購入処理
    // -----------------------------------------------------
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            MyLog.show(this,"アプリ内課金が終了しました: " + result + ", purchase: " + purchase);
            // A failure is only logged, with no refresh, so the stored states are unchanged.
            if (result.isFailure()) {
                MyLog.show(this,"購入に失敗いたしました。Google Playに問題が発生しています。");
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                MyLog.show(this,"Error purchasing. Authenticity verification failed.");
                return;
            }

            // Only a SKU equal to one of the configured codes is marked as purchased.
            for (String code : InAppConfig.addon_code) {
                if (purchase.getSku().equals(code)) {
                    // 購入が完了
                    save_app_ok(true, code);
                }
            }
            refresh();
        }
    };

    void complain(String message) {
    }

    /**
     * Shows a dialog with a single OK button that just closes it.
     */
    void alert(String check) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(check);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    // -----------------------------------------------------
    // startActivityForResultをオーバーライド
    // -----------------------------------------------------
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d(TAG, "startActivityForResult() intent: " + intent + " requestCode: " + requestCode);
        super.startActivityForResult(intent, requestCode);
    }


    // -----------------------------------------------------
    // onActivityResultをオーバーライド
    // -----------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        // Results the helper recognizes stop here and all others go to the superclass; mHelper has
        // to exist, created by create_purchase, before any result arrives.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // -------------------------------------------------------------------
    // verifyDeveloperPayload()
    // ペイロードは検証せず、常に有効とする
    // -------------------------------------------------------------------
    boolean verifyDeveloperPayload(Purchase p) {
        // The payload is read but not checked, so every purchase passes.
        p.getDeveloperPayload();

        return true;
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing helper; setting the field to null drops the reference after
        // disposal.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
