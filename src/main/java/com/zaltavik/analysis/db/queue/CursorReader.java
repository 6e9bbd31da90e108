/*
 * Wraps an Android Cursor so callers can read columns by index or by name, getting a default value
 * instead of an exception when the cursor is missing, the column is absent or the index is out of
 * range. A caller sets the cursor, calls moveToFirst, loops on hasNext with moveToNext, and
 * finally calls closeCursor, after which every getter falls back to its default.
 */
package com.zaltavik.analysis.db.queue;

import android.database.Cursor;

public class CursorReader {
    /**
     * Null until setCursor and again after closeCursor; every method checks for null first.
     */
    private Cursor cursor;

    public CursorReader() {
        super();
    }

    public int getIntAt(int position, int defaultValue) {
        if (this.cursor != null && position >= 0 && position < this.cursor.getColumnCount()) {
            defaultValue = this.cursor.getInt(position);
        }

        return defaultValue;
    }

    public long getLongByName(String columnName, long defaultValue) {
        if (this.cursor != null && columnName != null) {
            int index = this.cursor.getColumnIndex(columnName);
            if (index >= 0) {
                defaultValue = this.cursor.getLong(index);
            }
        }

        return defaultValue;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Does not advance; it stays true while the cursor is on or before a row, and is false for a
     * closed or absent cursor. Any failure closes the cursor and is rethrown as a
     * RuntimeException.
     */
    public boolean hasNext() {
        try {
            boolean hasNext;
            if (this.cursor != null && !this.cursor.isClosed()) {
                hasNext = !this.cursor.isAfterLast();
            } else {
                hasNext = false;
            }

            return hasNext;
        } catch (Throwable e) {
            this.closeCursor();
            throw new RuntimeException(e);
        }
    }

    /**
     * -1 means a missing cursor or an index outside 0..columnCount-1, so a stored -1 can't be told
     * apart from these.
     */
    public int getInt(int col) {
        return this.getIntAt(col, -1);
    }

    public int getInt(String columnName) {
        return this.getIntByName(columnName, -1);
    }

    public int getIntByName(String columnName, int defaultValue) {
        if (this.cursor != null && columnName != null) {
            int index = this.cursor.getColumnIndex(columnName);
            if (index >= 0) {
                defaultValue = this.cursor.getInt(index);
            }
        }

        return defaultValue;
    }

    public int getCount() {
        int count = 0;
        if (this.cursor != null && !this.cursor.isClosed()) {
            count = this.cursor.getCount();
        }

        return count;
    }

    public void closeCursor() {
        if (this.cursor != null) {
            try {
                // An already closed cursor returns early, yet the finally block still clears the
                // reference.
                if (this.cursor.isClosed()) {
                    return;
                }

                this.cursor.close();
            } catch (Exception e) {
                // close failures are ignored; the reference is dropped anyway
                ;
            } finally {
                this.cursor = null;
            }

        }
    }

    public void moveToNext() {
        if (this.cursor != null) {
            this.cursor.moveToNext();
        }

    }

    public int getColumnCount() {
        return this.cursor != null ? this.cursor.getColumnCount() : 0;
    }

    public void moveToFirst() {
        if (this.cursor != null) {
            this.cursor.moveToFirst();
        }

    }

    /**
     * Returns null for a missing cursor or an out-of-range position, the same as for a SQL NULL
     * value.
     */
    public String getStringAt(int position) {
        String result = null;
        if (this.cursor != null && position >= 0 && position < this.cursor.getColumnCount()) {
            result = this.cursor.getString(position);
        }

        return result;
    }

    public String getStringByName(String columnName) {
        String result = null;
        if (this.cursor != null && columnName != null) {
            int index = this.cursor.getColumnIndex(columnName);
            if (index >= 0) {
                result = this.cursor.getString(index);
            }
        }

        return result;
    }
}
