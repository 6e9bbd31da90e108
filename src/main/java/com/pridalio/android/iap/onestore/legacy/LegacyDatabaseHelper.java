/*
 * Reads purchase rows left in an older SQLite database and deletes them one at a time by payment
 * sequence. The helper never creates or migrates the table, because onCreate and onUpgrade only
 * log. For that reason loadPurchases checks that the database file exists before opening it. Each
 * readable row becomes a PurchaseRecord that pairs its payment sequence with a OneStorePurchase
 * built from the stored data and signature. A caller can then pass that sequence to
 * deleteByPaymentSeq, which removes matching rows inside a transaction.
 */
package com.pridalio.android.iap.onestore.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ToastLog;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 기존 버전 데이터베이스
 */
public class LegacyDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "LegacyOneStoreDatabase";
    private static final String DATABASE_NAME = "nhn_iap_onestore";
    /**
     * Both the SELECT in loadPurchases and the DELETE in deleteByPaymentSeq are built from this
     * table name.
     */
    private static final String TABLE_NAME = "nhn_iap_onestore_v17";
    private static final int DATABASE_VERSION = 1;

    private static final String COLUMN_PURCHASE_DATA = "purchaseData";
    private static final String COLUMN_PURCHASE_SIGNATURE = "purchaseSignature";
    private static final String COLUMN_PAYMENT_SEQ = "paymentSeq";

    private final Context context;

    public LegacyDatabaseHelper(@NonNull final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * No table is created here, so a database first opened through this helper would hold no
     * purchase table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo(String.format("[%s] onCreate", TAG));
    }

    /**
     * There is no migration: an existing file opened at a lower version is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[" + TAG + "] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    private void logInfo(@Nullable String message) {
        ToastLog.i(TAG, message);
    }

    private void logDebug(@Nullable String message) {
        ToastLog.d(TAG, message);
    }

    /**
     * 데이터베이스 파일이 존재하면 읽어들인다.
     */
    @Nullable
    public List<PurchaseRecord> loadPurchases() {
        PurchaseRecord purchaseRecord;
        // Every early exit below returns this null. Reaching the end returns the list instead,
        // which is empty if no row passed the checks or if an SQLiteException was thrown first.
        List<PurchaseRecord> result = null;

        // 데이터베이스 파일 읽기
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        // This check comes before getReadableDatabase because opening a missing database would
        // create an empty file through onCreate, which adds no table.
        if (databaseFile == null || !databaseFile.exists()) {
            logDebug("Database file not exists.");
            return result;
        }

        // 쿼리
        String query = String.format("SELECT * FROM %s", TABLE_NAME);
        logDebug(String.format("QUERY=%s", query));
        // The list is returned even after an SQLiteException and then holds the rows read before
        // the failure.
        List<PurchaseRecord> purchases = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database == null) {
                return result;
            }

            cursor = database.rawQuery(query, null);
            if (cursor == null) {
                return result;
            }

            // 데이터 조회
            while (cursor.moveToNext()) {
                // A row whose stored data fails to parse throws JSONException and only that row is
                // dropped; the loop carries on.
                try {
                    int dataColumnIndex = cursor.getColumnIndex(COLUMN_PURCHASE_DATA);
                    int paymentSeqColumnIndex = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int signatureColumnIndex = cursor.getColumnIndex(COLUMN_PURCHASE_SIGNATURE);
                    // getColumnIndex gives -1 for an absent column. The columns are the same for
                    // every row of the cursor, so either all rows are skipped or none are.
                    if (dataColumnIndex == -1 || paymentSeqColumnIndex == -1 || signatureColumnIndex == -1) {
                        continue;
                    }
                    String purchaseData = cursor.getString(dataColumnIndex);
                    String paymentSeq = cursor.getString(paymentSeqColumnIndex);
                    String signature = cursor.getString(signatureColumnIndex);
                    // TextUtils.isEmpty treats null as empty, so a null or "" value in any of the
                    // three columns skips the row.
                    if (TextUtils.isEmpty(paymentSeq) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
                        continue;
                    }
                    OneStorePurchase purchase = new OneStorePurchase(purchaseData, signature);
                    purchaseRecord = new PurchaseRecord(paymentSeq, purchase);
                    purchases.add(purchaseRecord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every exit after the query, including when an exception is
            // thrown.
            if (cursor != null) {
                cursor.close();
            }
        }
        return purchases;
    }

    /**
     * Returns true once the statement runs without SQLException, even if no row matched
     * paymentSeq. Returns false if the database can't be opened or the statement fails.
     */
    public boolean deleteByPaymentSeq(@NonNull String paymentSeq) {

        StringBuilder query = new StringBuilder();
        // Builds "DELETE FROM nhn_iap_onestore_v17 WHERE paymentSeq=?". The sequence is bound as
        // an argument, not pasted into the SQL.
        query.append("DELETE FROM").append(" ")
                .append(TABLE_NAME).append(" ")
                .append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=?");

        logDebug(String.format("QUERY=%s", query.toString()));

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            if (database == null) {
                return false;
            }

            // endTransaction in finally commits only if setTransactionSuccessful ran and rolls
            // back otherwise. The return of true passes through finally, so the commit happens
            // before the caller sees true.
            database.beginTransaction();
            database.execSQL(query.toString(), new Object[]{paymentSeq});
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // database stays null when getWritableDatabase threw, and in that case no transaction
            // was begun.
            if (database != null) {
                database.endTransaction();
            }
        }

        return false;
    }

    /**
     * Holds a payment sequence and its parsed purchase. In this code it is built only by
     * loadPurchases, after both values were checked to be non-empty.
     */
    public static class PurchaseRecord {

        @NonNull
        private final String paymentSeq;

        @NonNull
        private final OneStorePurchase purchaseData;

        PurchaseRecord(@NonNull final String paymentSeq, @NonNull final OneStorePurchase purchaseData) {
            this.paymentSeq = paymentSeq;
            this.purchaseData = purchaseData;
        }

        public String getPaymentSeq() {
            return paymentSeq;
        }

        public OneStorePurchase getPurchaseData() {
            return purchaseData;
        }
    }
}
