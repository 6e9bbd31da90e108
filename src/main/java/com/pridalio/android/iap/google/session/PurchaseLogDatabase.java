/*
 * Keeps a local SQLite log of purchases in the "purchaseLog" table of mobill.db, one row per
 * payment sequence with its receipt, signature and related fields. onCreate and onUpgrade only
 * log, so the table exists only after createTable is called. Inserts and deletes made before that
 * fail and report -1 or false. getPurchases reads the rows back as PurchaseRecord objects, each
 * pairing a payment sequence with a Purchase rebuilt from its receipt and signature. dropTable
 * removes both the table and the database file.
 */
package com.pridalio.android.iap.google.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.iap.google.billing.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @hide
 */
public class PurchaseLogDatabase extends SQLiteOpenHelper {
    private static final String TAG = "LegacyGoogleDatabase";

    private static final String DATABASE_NAME = "mobill.db";

    private static final String TABLE_NAME = "purchaseLog";
    /**
     * Raising this version only triggers onUpgrade, which logs and changes no schema, so existing
     * rows and columns stay as they are.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String COLUMN_PRIMARY_KEY = "primarykey";
    private static final String COLUMN_PAYMENT_SEQ = "paymentseq";
    private static final String COLUMN_RECEIPT = "receipt";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_MARKET_ITEM_ID = "marketitemid";
    private static final String COLUMN_USER_IDENTIFIER = "useridentifier";
    private static final String COLUMN_MARKET_TYPE = "markettype";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_PURCHASE_TIME = "purchasetime";

    /**
     * Kept so getPurchases can check whether the database file exists before opening it.
     */
    private final Context context;

    /**
     * @hide
     */
    public static class PurchaseRecord {
        @NonNull
        private final String paymentSeq;

        @NonNull
        private final Purchase receipt;

        /**
         * Pairs one logged payment sequence with the Purchase parsed from that row; only
         * getPurchases builds these.
         */
        PurchaseRecord(@NonNull String paymentSeq, @NonNull Purchase receipt) {
            this.paymentSeq = paymentSeq;
            this.receipt = receipt;
        }

        public String getPaymentSeq() {
            return paymentSeq;
        }

        public Purchase getReceipt() {
            return receipt;
        }
    }

    public PurchaseLogDatabase(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Local DB에 결제로그를 기록
     *
     * @param paymentSeq     IAP 결제 진행 건을 고유하게 표현하는 고유 값.
     * @param receipt        결제관련 정보
     * @param signature      영수증 서명
     * @param skuId          마켓에 등록된 아이템 ID
     * @param userIdentifier 사용자 구분 값
     * @param marketType     마켓 타입
     * @param status         결제 상태 값
     * @param purchaseTime   결제 시간
     * @return 성공 시 추가된 row ID, 실패 시 -1
     */
    public long insertPurchase(@NonNull String paymentSeq, @NonNull String receipt, @NonNull String signature,
                               @NonNull String skuId, @NonNull String userIdentifier, @NonNull String marketType,
                               @NonNull String status, @NonNull String purchaseTime) {
        // db stays null when opening the database throws, so the finally block then skips
        // endTransaction.
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();

        values.put(COLUMN_PAYMENT_SEQ, paymentSeq);
        values.put(COLUMN_RECEIPT, receipt);
        values.put(COLUMN_SIGNATURE, signature);
        values.put(COLUMN_MARKET_ITEM_ID, skuId);
        values.put(COLUMN_USER_IDENTIFIER, userIdentifier);
        values.put(COLUMN_MARKET_TYPE, marketType);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_PURCHASE_TIME, purchaseTime);

        // -1 is returned both when the database cannot be opened and when the insert throws. Any
        // exception, including one from a table that was never created, is printed and swallowed.
        long ret = -1;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return ret;
            }
            // The insert runs in a transaction that is committed only if insertOrThrow returns; on
            // an exception endTransaction rolls it back. The return value is the new row id, so
            // the first row in an empty table gets id 1 under AUTOINCREMENT.
            db.beginTransaction();
            ret = db.insertOrThrow(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return ret;
    }

    /**
     * 해당 paymentSeq값으로 존재하는 결제로그 삭제
     *
     * @param paymentSeq IAP 결제 진행 건을 고유하게 표현하는 고유 값.
     * @return 성공 시 true
     */
    public boolean deletePurchase(@NonNull String paymentSeq) {
        // paymentSeq is bound as a parameter rather than concatenated, giving "DELETE FROM
        // purchaseLog WHERE paymentseq=?".
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM").append(" ");
        sb.append(TABLE_NAME).append(" ");
        sb.append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=").append("?");

        logDebug(String.format("QUERY=%s", sb.toString()));

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.beginTransaction();
            // execSQL reports no affected-row count, so true is returned even when no row matched.
            // Every row with this payment sequence is removed, since paymentseq carries no unique
            // constraint.
            db.execSQL(sb.toString(), new Object[]{paymentSeq});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return true;
    }

    public boolean createTable() {
        boolean ret = false;
        StringBuilder sb = new StringBuilder();
        // "if not exists" makes repeated calls harmless. Every column is varchar except the
        // integer key and purchase time. Returns true when the statement ran and false when the
        // database could not be opened or the SQL failed.
        sb.append("create table if not exists").append(" ").append(TABLE_NAME);
        sb.append(" ( ");
        sb.append(COLUMN_PRIMARY_KEY).append(" ").append("INTEGER").append(" ").append("PRIMARY KEY AUTOINCREMENT");
        sb.append(", ");
        sb.append(COLUMN_PAYMENT_SEQ).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_RECEIPT).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_SIGNATURE).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_MARKET_ITEM_ID).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_USER_IDENTIFIER).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_MARKET_TYPE).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_STATUS).append(" ").append("varchar");
        sb.append(", ");
        sb.append(COLUMN_PURCHASE_TIME).append(" ").append("INTEGER");
        sb.append(");");

        logDebug(String.format("QUERY=%s", sb.toString()));

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.execSQL(sb.toString());
                ret = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The table is dropped first and then the whole database file is deleted through the passed
     * context. After that, getPurchases returns null until the database file exists again.
     */
    public boolean dropTable(@NonNull Context context) {
        boolean ret = false;
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);

        logDebug(String.format("QUERY=%s", sb.toString()));

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.execSQL(sb.toString());
                context.deleteDatabase(DATABASE_NAME);
                ret = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Nullable
    public List<PurchaseRecord> getPurchases() {
        // Checked before getReadableDatabase, which would otherwise create an empty database file.
        // null means no log exists, while an empty list means the file exists but holds no usable
        // rows.
        File f = context.getDatabasePath(DATABASE_NAME);
        if (f == null || !f.exists()) {
            Log.d(TAG, "Database file not exists.");
            return null;
        }

        List<PurchaseRecord> resultList = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT * ");
        query.append("FROM ").append(TABLE_NAME);
        logDebug(String.format("QUERY=%s", query.toString()));

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.rawQuery(query.toString(), null);
            if (cursor == null) {
                return null;
            }

            // A row is skipped when any of the three columns is missing or when its payment
            // sequence, receipt or signature is empty. A row whose receipt fails JSON parsing in
            // Purchase is printed and skipped as well, so the list holds only rows that parse.
            while (cursor.moveToNext()) {
                try {
                    int columnIndexReceipt = cursor.getColumnIndex(COLUMN_RECEIPT);
                    int columnIndexPaymentSeq = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int columnIndexSignature = cursor.getColumnIndex(COLUMN_SIGNATURE);
                    if (columnIndexReceipt == -1 || columnIndexPaymentSeq == -1 || columnIndexSignature == -1) {
                        continue;
                    }

                    String paymentSeq = cursor.getString(columnIndexPaymentSeq);
                    String receipt = cursor.getString(columnIndexReceipt);
                    String signature = cursor.getString(columnIndexSignature);

                    if (TextUtils.isEmpty(paymentSeq) || TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)) {
                        continue;
                    }

                    Purchase purchase = new Purchase(receipt, signature);
                    resultList.add(new PurchaseRecord(paymentSeq, purchase));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            // On a query failure the rows collected so far are still returned, not null.
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * The table is not created here; callers must call createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyGoogleDatabase] " + "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyGoogleDatabase] " + "onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    private void logInfo(@NonNull String msg) {
        Log.i(TAG, msg);
    }

    private void logDebug(@NonNull String msg) {
        Log.d(TAG, msg);
    }
}
