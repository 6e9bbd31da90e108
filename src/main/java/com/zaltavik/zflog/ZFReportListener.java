/*
 * Callback for purchase report texts, each given with its type.
 */
package com.zaltavik.zflog;

/**
 * Receives the progress and result texts of purchase reports.
 */
public interface ZFReportListener {

    void onReport(String type, String message);
}
