// Stand-in for the maio SDK's failure reasons (the stand-in's only one: no fill).
package jp.maio.sdk.android;

public enum FailNotificationReason {
    NO_FILL
}
