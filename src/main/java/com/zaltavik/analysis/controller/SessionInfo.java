/*
 * A plain holder of public fields with no logic: unset strings and maps are null, updateTime is
 * zero, and disableAccessPrivacyInfo is false.
 */
package com.zaltavik.analysis.controller;

import java.util.Map;

/**
 * The values of the analytics session that AnalysisController holds.
 */
public class SessionInfo {
    public Map<String, String> extra;
    public Map<String, Object> configs;
    public String productId;
    public String userId;
    public String sessionId;
    public String customerId;
    public String appKey;
    public String appId;
    public String analysisId;
    public String referrerUrl;
    public long updateTime;
    public boolean disableAccessPrivacyInfo;
}
