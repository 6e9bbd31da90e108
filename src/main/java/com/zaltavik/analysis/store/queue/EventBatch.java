/*
 * Wraps a list of row maps and cuts it into upload chunks, each a concatenation of the rows'
 * string values kept under a running character limit. safeJoin clears the per-chunk state and
 * builds the next chunk from rowIndex onward. It leaves the payload in joinedData and the chunk's
 * row ids, each followed by a comma, in idString, and hasMoreRows tells whether rows remain. The
 * queue bumps the fail and retry counters from outside and reads them back through canRetry and
 * isRetryExceeded to decide whether a chunk is sent again.
 */
package com.zaltavik.analysis.store.queue;

import com.zaltavik.analysis.settings.SettingsValidator;

import java.util.List;
import java.util.Map;

public class EventBatch {
    public List events;
    public int sequence;

    private int lastBatchSize;
    private int batchCount;

    /**
     * Index of the first row not yet taken into a chunk; it only moves forward, in buildJoined.
     */
    private int rowIndex;
    private int dataSize;
    private int readCount;
    private boolean full;

    private String idString;
    private String joinedData;

    private int retryCount;
    private int failCount;

    /**
     * Limits on a chunk's running character total. Each one halves for the rest of this object's
     * life when appending a value runs out of memory, and reset does not restore them.
     */
    private int maxChars = 49152;
    private int maxCharsSmall = 16384;

    public EventBatch(List events) {
        this.events = events;
    }

    /**
     * A Long id is truncated to int; a row without an Integer or Long id yields -1, and that -1
     * still appears in the id list.
     */
    private int readId(Map<String, Object> entry) {
        if (entry != null && entry.containsKey(SettingsValidator.COLUMN_ID)) {
            Object raw = entry.get(SettingsValidator.COLUMN_ID);
            if (raw instanceof Integer) {
                return (Integer) raw;
            }
            if (raw instanceof Long) {
                return ((Long) raw).intValue();
            }
        }
        return -1;
    }

    /**
     * Leaves rowIndex, the limits and the counters alone, so the next build starts an empty chunk
     * at the current row.
     */
    private void reset() {
        readCount = 0;
        dataSize = 0;
        idString = null;
        joinedData = null;
        lastBatchSize = 0;
    }

    /**
     * Reached only through safeJoin after reset, so idString and joinedData are null here and the
     * carry-over appends add nothing; with no rows left it returns null.
     */
    private String buildJoined() {
        if (!hasMoreRows()) {
            return joinedData;
        }

        int start = rowIndex;
        int cursor = dataSize;
        full = false;

        StringBuilder payload = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        if (idString != null) {
            ids.append(idString);
            idString = null;
        }
        if (joinedData != null) {
            payload.append(joinedData);
            joinedData = null;
        }

        int index = start;
        while (index < events.size()) {
            Object row = events.get(index);
            // Rows that are not maps or lack a string value are stepped over but still counted in
            // delta, so rowIndex moves past them.
            if (row instanceof Map) {
                Map<String, Object> entry = (Map<String, Object>) row;
                String value = readValue(entry);
                if (value != null) {
                    boolean accepted;
                    // The first 100 values use the larger size limit
                    if (readCount++ < 100) {
                        // The readCount >= 2 test exempts the first value, so one oversized value
                        // still forms a chunk alone. With 30000-char values, the first gives
                        // cursor 30000; the second gives 60000 >= 49152, so the chunk stops at one
                        // row and that row is read next time.
                        if (value.length() + cursor >= maxChars && readCount >= 2) {
                            full = true;
                            break;
                        }

                        accepted = true;
                        try {
                            payload.append(value);
                        } catch (OutOfMemoryError oom) {
                            accepted = false;
                            oom.printStackTrace();
                            System.gc();
                            maxChars /= 2;
                        }
                    } else {
                        // Past 100 values the smaller limit applies to the whole running total and
                        // no value is exempt: after 100 values of 150 chars (cursor 15000), a
                        // 1500-char value makes 16500 and ends the chunk.
                        if (value.length() + cursor >= maxCharsSmall) {
                            full = true;
                            break;
                        }
                        accepted = true;
                        try {
                            payload.append(value);
                        } catch (OutOfMemoryError oom) {
                            accepted = false;
                            oom.printStackTrace();
                            System.gc();
                            maxCharsSmall /= 2;
                        }
                    }
                    // index does not move on a failed append, so the same row starts the next
                    // chunk under the halved limit.
                    if (!accepted) {
                        readCount--;
                        full = true;
                        break;
                    }

                    cursor += value.length();
                    ids.append(readId(entry)).append(",");
                }
            }
            index++;
        }

        batchCount++;
        // delta counts every row examined, skipped ones included, and becomes lastBatchSize.
        int delta = index - start;
        rowIndex += delta;
        dataSize = cursor;
        lastBatchSize = delta;
        idString = ids.toString();
        joinedData = payload.toString();
        return joinedData;
    }

    private String readValue(Map<String, Object> entry) {
        if (entry != null && entry.containsKey(SettingsValidator.COLUMN_VALUE)) {
            Object raw = entry.get(SettingsValidator.COLUMN_VALUE);
            if (raw instanceof String) {
                return (String) raw;
            }
        }
        return null;
    }

    /**
     * failCount counts failed sends of the same stored chunk; while it is below 3 the queue sends
     * that chunk again.
     */
    public boolean canRetry() {
        return failCount < 3;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isFull() {
        return full;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public boolean hasMoreRows() {
        return events != null && rowIndex < events.size();
    }

    /**
     * Returns the current chunk's ids followed by the ids of every remaining map row, so a failed
     * upload can cover both. It clears idString, so getIds returns null afterwards.
     */
    public String getIdString() {
        StringBuilder sb = new StringBuilder();
        if (events != null) {
            sb.append(idString);
            if (!idString.endsWith(",")) {
                sb.append(",");
            }
            idString = null;
        }

        for (int i = rowIndex; i < events.size(); i++) {
            Object raw = events.get(i);
            if (raw instanceof Map) {
                sb.append(readId((Map<String, Object>) raw));
                if (i < events.size() - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    public int getLastBatchSize() {
        return lastBatchSize;
    }

    /**
     * An out-of-memory error outside the per-value handlers empties the whole event list, so
     * hasMoreRows turns false and the queue drops the batch.
     */
    public String safeJoin() {
        reset();
        try {
            return buildJoined();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            reset();
            events.clear();
            System.gc();
            return null;
        }
    }

    public void incrementRetry() {
        retryCount++;
    }

    public String getJoinedData() {
        return joinedData;
    }

    public boolean isRetryExceeded() {
        return retryCount > 128;
    }

    public int getFailCount() {
        return failCount;
    }

    public void incrementFail() {
        failCount++;
    }

    public void resetFail() {
        failCount = 0;
    }

    public String getIds() {
        return idString;
    }
}
