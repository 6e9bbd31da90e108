/*
 * Launches a login intent handed in as the "loginIntent" extra and waits for its result. It turns
 * the outcome into a result code and sends that code as a local broadcast under RESPONSE_ACTION,
 * which PurchaseClientHelper's login receiver listens for. The resultDelivered flag lets onDestroy
 * send a user-cancel code when the activity goes away before onActivityResult ran, so the waiting
 * side still hears back.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.LocalBroadcaster;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

public class ProxyLoginActivity extends Activity {
  private static final int REQUEST_CODE = 100;
  /**
   * This action and key are also used by PurchaseClientHelper to register for and read the
   * broadcast, so changing either string breaks the handoff.
   */
  static final String RESPONSE_ACTION = "proxy_one_store_login_activity_response_intent_action";
  static final String RESPONSE_CODE_KEY = "response_code_key";

  private boolean resultDelivered = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The extra is put by PurchaseClientHelper.launchLoginFlow.
    final Intent loginIntent = getIntent().getParcelableExtra("loginIntent");
    startActivityForResult(loginIntent, REQUEST_CODE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (!resultDelivered) {
      sendResult(OneStoreResult.RESULT_USER_CANCELED);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE) {
      OneStoreResult result;
      // A cancelled result is mapped straight to user-cancel without parsing data.
      if (resultCode == RESULT_CANCELED) {
        result = OneStoreResult.RESULT_USER_CANCELED;
      } else {
        result = ResponseParser.parseResult(data);

        // Short pause before the result is delivered.
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // ignore InterruptedException
          e.printStackTrace();
        }
      }
      sendResult(result);
    }
    // Set before finish() so that the onDestroy that follows does not broadcast a second, cancel
    // result.
    resultDelivered = true;

    finish();
  }

  private void sendResult (@NonNull OneStoreResult result) {
    final Intent intent = new Intent(RESPONSE_ACTION);
    intent.putExtra(RESPONSE_CODE_KEY, result.getCode());
    LocalBroadcaster.getInstance(this).sendBroadcast(intent);
  }
}
