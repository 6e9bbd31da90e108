/*
 * Maps ONE store results and exceptions onto IAP result codes, and shows the yes/no prompt that
 * comes before a ONE store login. The two nested helpers share no state; both hold only static
 * methods behind private constructors.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

/**
 * ONE store 결과의 변환과 로그인 안내 대화상자.
 */
final class OneStoreResults {

    private OneStoreResults() {
    }

    /**
     * Turns ONE store results into IAP results. An exception keeps itself as the cause, which
     * PurchaseLogger reads for the detail fields.
     */
    static final class ResultConverter {

        private ResultConverter() {
        }

        @NonNull
        static IapResult convert(@NonNull OneStoreResult result) {
            return new IapResult(toIapCode(result));
        }

        @NonNull
        static IapException convert(@NonNull OneStoreException e) {
            // The code comes from the exception's own result, and its message is kept unchanged.
            return new IapException(toIapCode(e.getResult()), e.getMessage(), e);
        }

        private static int toIapCode(@NonNull OneStoreResult result) {
            // Switching on a null enum throws NullPointerException, so the result must not be
            // null.
            switch (result) {
                case RESULT_OK:
                    return IapResult.OK;
                case RESULT_USER_CANCELED:
                    return IapResult.USER_CANCELED;
                case RESULT_SERVICE_UNAVAILABLE:
                    return IapResult.SERVICE_UNAVAILABLE;
                case RESULT_SERVICE_DISCONNECTED:
                    return IapResult.SERVICE_DISCONNECTED;
                case RESULT_NEED_LOGIN:
                    // For example, RESULT_NEED_LOGIN becomes ONESTORE_SERVICE_NOT_LOGGED_IN, which
                    // lets callers recognize the logged-out case and offer the login dialog.
                    return IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN;
                case RESULT_NEED_UPDATE:
                    return IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
                case RESULT_SECURITY_ERROR:
                    return IapResult.ONESTORE_SECURITY_ERROR;
                default:
                    // Any value not listed here, including values added to OneStoreResult later,
                    // falls back to the generic ERROR.
                    return IapResult.ERROR;
            }
        }
    }

    /**
     * The yes/no dialog before the ONE store login. Callers run on a worker thread, so it is shown
     * from the activity's UI thread.
     */
    static final class LoginDialog {

        private LoginDialog() {
        }

        static void show(@NonNull final Activity activity,
                         @NonNull final String title,
                         @NonNull final String message,
                         @NonNull final String positive,
                         @NonNull final DialogInterface.OnClickListener onPositive,
                         @NonNull final String negative,
                         @NonNull final DialogInterface.OnClickListener onNegative,
                         final boolean cancelable) {
            // runOnUiThread runs at once when already on the UI thread and otherwise queues the
            // task, so show() can return before the dialog appears. The button listeners then run
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positive, onPositive)
                            .setNegativeButton(negative, onNegative)
                            .setCancelable(cancelable)
                            .show();
                }
            });
        }
    }
}
