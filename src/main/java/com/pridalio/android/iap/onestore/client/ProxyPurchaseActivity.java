/*
 * Launches a purchase intent handed in as the "purchaseIntent" extra and waits for its result. It
 * turns the outcome into a result code plus the purchase data and signature strings, and sends
 * them as a local broadcast under RESPONSE_ACTION. PurchaseClientHelper's purchase receiver reads
 * that broadcast and passes the strings to ResponseParser.parsePurchase. When the activity is
 * destroyed before a result arrives, onDestroy broadcasts user-cancel with no purchase strings.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.LocalBroadcaster;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

public class ProxyPurchaseActivity extends Activity {
  private static final int REQUEST_CODE = 100;
  static final String RESPONSE_ACTION = "proxy_one_store_purchase_activity_response_intent_action";
  static final String RESPONSE_CODE_KEY = "response_code_key";
  /**
   * The data and signature keys are read by PurchaseClientHelper's purchaseReceiver; they must
   * match there.
   */
  static final String RESPONSE_PURCHASE_DATA_KEY = "response_purchase_data_key";
  static final String RESPONSE_PURCHASE_SIGNATURE_KEY = "response_purchase_signature_key";

  /**
   * Extra names read from the intent returned by the purchase screen.
   */
  private static final String PURCHASE_DATA_EXTRA = "purchaseData";
  private static final String PURCHASE_SIGNATURE_EXTRA = "purchaseSignature";

  private boolean resultDelivered = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent purchaseIntent = getIntent().getParcelableExtra("purchaseIntent");
    startActivityForResult(purchaseIntent, REQUEST_CODE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (!resultDelivered) {
      // Null data and signature reach the receiver, which hands them to the parser unchanged.
      sendResult(OneStoreResult.RESULT_USER_CANCELED, null,null);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE) {
      OneStoreResult result;
      String purchaseData = null;
      String purchaseSignature = null;
      // On cancel both purchase strings stay null and only the user-cancel code is sent.
      if (resultCode == RESULT_CANCELED) {
        result = OneStoreResult.RESULT_USER_CANCELED;
      } else {
        result = ResponseParser.parseResult(data);
        // A non-cancel result may still come with no intent; then the parsed code is sent with
        // null purchase strings.
        if (data != null) {
          purchaseData = data.getStringExtra(PURCHASE_DATA_EXTRA);
          purchaseSignature = data.getStringExtra(PURCHASE_SIGNATURE_EXTRA);
        }
      }
      sendResult(result, purchaseData, purchaseSignature);
    }
    // Set before finish() so onDestroy does not send a second, cancel broadcast.
    resultDelivered = true;

    finish();
  }

  private void sendResult (@NonNull OneStoreResult result,
                           @Nullable String purchaseData,
                           @Nullable String purchaseSignature) {
    final Intent intent = new Intent(RESPONSE_ACTION);
    intent.putExtra(RESPONSE_CODE_KEY, result.getCode());
    intent.putExtra(RESPONSE_PURCHASE_DATA_KEY, purchaseData);
    intent.putExtra(RESPONSE_PURCHASE_SIGNATURE_KEY, purchaseSignature);
    LocalBroadcaster.getInstance(this).sendBroadcast(intent);
  }
}
