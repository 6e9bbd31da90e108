package com.zaltavik.zflog;

import android.content.Context;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.report.ReportManager;

import java.util.HashMap;

/**
 * Static entry points for reporting IAB purchases. Each resolves a Context and hands the data to
 * the ReportManager singleton. Deprecated overloads take the context from the caller; the others
 * read it from AnalysisController.
 */
public class ZFLogReport {

    /**
     * Report IAB data.
     *
     * @param context
     * context reference.
     * @param gameAccountId
     * game account id.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     * @return false if the context is null, otherwise the result of the report.
     * @note The function is deprecated, use {@link #logReport(String, String, String)} instead.
     */
    @Deprecated
    public static boolean logReport(Context context, String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // A null context returns false instead of throwing. The message is logged only when
        // ALYSDKConstant.errorLogEnabled is set.
        if (context == null) {
            if (ALYSDKConstant.errorLogEnabled) Logger.log("logReportRequest can't run normally, because the context is null.");
            return false;
        } else {
            if (ALYSDKConstant.sDebugLog) Logger.log("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
            ReportManager reportManager = ReportManager.getInstance();
            return reportManager.logReport(context, gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature);
        }
    }

    /**
     * Report IAB data with gameId.
     *
     * @param context
     * context reference.
     * @param gameAccountId
     * game account id.
     * @param gameId
     * game ID.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     * @return false if the context is null, otherwise the result of the report.
     * @note The function is deprecated, use {@link #logReport(String, String, String)} instead.
     */
    @Deprecated
    public static boolean logReport(Context context, String gameAccountId, String gameId, String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // Same null handling as the other deprecated overload; logReportDeprecated ignores gameId.
        if (context == null) {
            if (ALYSDKConstant.errorLogEnabled) Logger.log("logReportRequest can't run normally, because the context is null.");
            return false;
        } else {
            if (ALYSDKConstant.sDebugLog) Logger.log("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
            ReportManager reportManager = ReportManager.getInstance();
            return reportManager.logReportDeprecated(context, gameAccountId, gameId, iabPurchaseOriginalJson, iabPurchaseSignature);
        }
    }

    /**
     * Report IAB data
     *
     * @param gameAccountId
     * game account id.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     *
     * @return the result of the report.
     * @throws IllegalArgumentException if the analysis sdk is not inited.
     */
    public static boolean logReport(String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // The context comes from AnalysisController, not the caller, so this overload works only
        // after the analysis SDK holds a context. Without one it throws, unlike the deprecated
        // overloads, which return false.
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        ReportManager reportManager = ReportManager.getInstance();
        return reportManager.logReport(context, gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature);
    }

    /**
     * Report IAB data with extra Map
     *
     * @param gameAccountId
     * game account id.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     * @param extraMap
     * A HashMap includes addition data.
     *
     * @return the result of the report.
     * @throws IllegalArgumentException if the analysis sdk is not inited.
     */
    public static boolean logReportWithExtraMap(String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature, HashMap<String, String> extraMap) {
        // Same context rule as logReport(String, String, String). extraMap is passed to
        // logReportWithExtras as given.
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        ReportManager reportManager = ReportManager.getInstance();
        return reportManager.logReportWithExtras(context, gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature, extraMap);
    }

    /**
     * Request method to report IAB data with game account server and uid.
     *
     * @param context
     * context reference.
     * @param gameAccountId
     * game account id.
     * @param gameAccountServer
     * game account server.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     * @return false if the context is null, otherwise true.
     *
     */
    @Deprecated
    public static boolean logReportWithServer(Context context, String gameAccountId, String gameAccountServer,
            String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // The deprecated variant reports a null context by returning false, not by throwing.
        if (context == null) {
            if (ALYSDKConstant.errorLogEnabled) Logger.log("logReportWithServerRequest can't run normally, because the context is null.");
            return false;
        } else {
            ReportManager reportManager = ReportManager.getInstance();
            reportManager.logReportSigned(context, gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature);
            // Returns true whatever logReportSigned does; only a null context yields false.
            return true;
        }

    }

    /**
     * Request method to report IAB data with game account server and uid.
     *
     * @param gameAccountId
     * game account id.
     * @param gameAccountServer
     * game account server.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     * @return true.
     * @throws IllegalArgumentException if the analysis sdk is not inited.
     */
    public static boolean logReportWithServer(String gameAccountId, String gameAccountServer,
                                              String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // Throws when the SDK has no context yet, so the true below is never returned in that
        // case.
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }

        ReportManager reportManager = ReportManager.getInstance();
        reportManager.logReportSigned(context, gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature);
        // Always true once the context check passes. The result of logReportSigned is not read, so
        // true only means the request was handed to ReportManager.
        return true;

    }

    /**
     * Request method to report IAB data with game account server and uid.
     *
     * @param gameAccountId
     * game account id.
     * @param gameAccountServer
     * game account server.
     * @param iabPurchaseOriginalJson
     * IAB data JSON.
     * @param iabPurchaseSignature
     * related signature JSON.
     * @param extraMap
     * A HashMap includes addition data.
     *
     * @return true.
     * @throws IllegalArgumentException if the analysis sdk is not inited.
     */
    public static boolean logReportWithServerAndExtraMap(String gameAccountId, String gameAccountServer, String iabPurchaseOriginalJson, String iabPurchaseSignature, HashMap<String, String> extraMap) {
        // Same context requirement as the other non-deprecated methods.
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        ReportManager reportManager = ReportManager.getInstance();
        reportManager.logReportSignedWithExtras(context, gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature, extraMap);
        // Same as logReportWithServer: true does not reflect the outcome of
        // logReportSignedWithExtras.
        return true;
    }

    /**
     * The listener is set on the same ReportManager singleton that every report method here uses.
     * Being protected, it can be called only from this package or a subclass.
     */
    protected static void setReportListener(ZFReportListener reportListener) {
        ReportManager reportManager = ReportManager.getInstance();
        reportManager.setReportListener(reportListener);
    }
}
