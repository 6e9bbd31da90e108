package com.zaltavik.analysis.event;

import android.text.TextUtils;

import com.zaltavik.analysis.common.Constants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.db.schema.DbOrder;
import com.zaltavik.analysis.db.schema.DbOrderType;
import com.zaltavik.analysis.lifecycle.record.Record;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.codec.Rc4Cipher;

import java.util.List;
import java.util.Map;

/**
 * Builds {@link EventRecord} instances and serialises key-value bundles
 * and database insert orders.
 */
public class EventFactory {

    /** Maps SDK {@link EventLevel} to the integer stored in the database. */
    private static int toPriorityCode(EventLevel level) {
        if (level == EventLevel.ALYEventLevel_Low_Prority) {
            return 1;
        }
        if (level == EventLevel.ALYEventLevel_Mid_Prority) {
            return 2;
        }
        return 3;
    }

    /**
     * Converts a {@link Record} into a high-priority {@link EventRecord}
     * stored under the given event key.
     */
    public static EventRecord buildRecordFromSource(Record baseRecord, String eventType) {
        EventRecord eventRecord = new EventRecord();

        DeviceInfo2.getPlatformId(AnalysisController.getInstance().getContext());

        if (AnalysisController.getInstance().getSessionInfo() != null) {
            encodeMap(AnalysisController.getInstance().getSessionInfo().extra);
        }

        eventRecord.sessionId = DeviceInfo2.getSessionId();
        eventRecord.key = eventType;
        eventRecord.value = baseRecord.toJsonString();
        eventRecord.count = 1;
        eventRecord.level = toPriorityCode(EventLevel.ALYEventLevel_High_Prority);
        eventRecord.timestamp = System.currentTimeMillis();

        return eventRecord;
    }

    /**
     * Builds an {@link EventRecord} for a user-level event. The {@code value}
     * field holds the delimited fields built by {@link #serializeFields}.
     */
    public static EventRecord buildEvent(String eventType, int eventTypeCode,
                                         EventLevel level, String payload) {
        EventRecord eventRecord = new EventRecord();

        int platformId = DeviceInfo2.getPlatformId(AnalysisController.getInstance().getContext());

        String customTag = null;
        if (AnalysisController.getInstance().getSessionInfo() != null) {
            customTag = encodeMap(AnalysisController.getInstance().getSessionInfo().extra);
        }

        eventRecord.sessionId = DeviceInfo2.getSessionId();
        eventRecord.key = eventType;
        eventRecord.value = serializeFields(
                platformId,
                eventTypeCode,
                System.currentTimeMillis(),
                eventType,
                payload == null ? "" : payload,
                customTag,
                eventRecord.sessionId);
        eventRecord.count = 1;
        eventRecord.level = toPriorityCode(level);
        eventRecord.timestamp = System.currentTimeMillis();

        return eventRecord;
    }

    /** Delimiter used between fields in the serialised value string. */
    private static final String FIELD_SEPARATOR = "\u0001";

    private static String serializeFields(int platformId, int eventTypeCode,
                                          long timestamp, String eventType,
                                          String payload, String customTag,
                                          String attachment) {
        StringBuilder sb = new StringBuilder();
        if (payload == null) {
            payload = "";
        }
        if (customTag == null) {
            customTag = "";
        }

        sb.append(String.valueOf(platformId));
        sb.append(FIELD_SEPARATOR);
        sb.append(String.valueOf(eventTypeCode));
        sb.append(FIELD_SEPARATOR);
        sb.append(String.valueOf(timestamp));
        sb.append(FIELD_SEPARATOR);
        sb.append(eventType);
        sb.append(FIELD_SEPARATOR);
        sb.append(payload);
        sb.append(FIELD_SEPARATOR);
        sb.append(customTag);
        if (attachment != null) {
            sb.append(FIELD_SEPARATOR);
            sb.append(attachment);
        }
        sb.append(';');
        return sb.toString();
    }

    /**
     * Sanitises a map value by replacing characters that could collide
     * with the serialisation delimiters.
     */
    private static String escapeValue(String raw, int eventTypeCode) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }

        String result = "";
        try {
            switch (eventTypeCode) {
                case 1:
                case 4:
                    result = raw.replace(' ', '_')
                            .replace(',', '_')
                            .replace('\'', '_')
                            .replace('"', '_');
                    break;
                default:
                    result = raw.replace(' ', '_')
                            .replace('^', '_')
                            .replace('`', '_')
                            .replace('[', '_')
                            .replace(']', '_')
                            .replace(',', '_')
                            .replace(':', '_')
                            .replace(';', '_')
                            .replace('\'', '_')
                            .replace('"', '_');
                    break;
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /** Doubles single quotes so the text can sit inside an SQL string literal. */
    private static String escapeSql(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Serialises a flat string map into {@code [k:v`k2:v2]} format,
     * then encodes the result. Returns {@code null} if the map is null,
     * the string exceeds 32768 characters or serialisation fails.
     */
    public static String encodeMap(Map<String, String> kvMap) {
        String encoded;
        if (kvMap == null) {
            encoded = null;
        } else {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append('[');
                for (Map.Entry<String, String> entry : kvMap.entrySet()) {
                    String k = entry.getKey();
                    String v = escapeValue(entry.getValue(), 2);
                    sb.append(k).append(':').append(v).append('`');
                }
                if (!kvMap.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(']');
                encoded = sb.toString().trim();
                encoded = encodeSafe(encoded);
            } catch (Exception ex) {
                ex.printStackTrace();
                encoded = null;
            }
        }
        return encoded;
    }

    /**
     * Converts an {@link EventRecord} into an insert-data {@link DbOrder}
     * with pre-built SQL for direct database execution.
     */
    public static DbOrder toDbOrder(EventRecord record) {
        DbOrder order = new DbOrder();
        order.orderType = DbOrderType.ALYDBOrderTypeInsertData;

        if (record.sessionId == null) {
            record.sessionId = "";
        }
        if (record.count != 1) {
            record.count = 1;
        }
        if (record.timestamp == 0) {
            record.timestamp = System.currentTimeMillis();
        }

        StringBuilder sql = new StringBuilder();
        sql.append(Constants.SQL_INSERT_PREFIX);
        sql.append(Constants.TABLE_NAME);
        sql.append(Constants.SQL_VALUES_PREFIX);
        sql.append(escapeSql(record.key)).append('\'').append(',');
        sql.append(record.count).append(',').append('\'');
        sql.append(escapeSql(record.value)).append('\'').append(',').append('\'');
        sql.append(escapeSql(record.sessionId)).append('\'').append(',');
        sql.append(record.level).append(',');
        sql.append(record.timestamp).append(')');

        order.sql = sql.toString();
        order.notifyTable = Constants.TABLE_NAME;
        return order;
    }

    public static String encodeMapList(List<Map<String, String>> kvList) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');

        for (Map<String, String> kvMap : kvList) {
            StringBuilder item = new StringBuilder();
            for (Map.Entry<String, String> entry : kvMap.entrySet()) {
                String k = entry.getKey();
                String v = escapeValue(entry.getValue(), 2);
                item.append(k).append(':').append(v).append('`');
            }
            if (item.length() > 0) {
                item.deleteCharAt(item.length() - 1);
            }
            sb.append(item.toString()).append('^');
        }
        sb.append(']');
        return encodeSafe(sb.toString().trim());
    }

    public static String encodeSafe(String s) {
        return s.length() > 32768 ? null : Rc4Cipher.encodeText(s);
    }
}
