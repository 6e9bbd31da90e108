package com.pridalio.android.audit;

/**
 * Base of the classes that name the fields of audit log entries.
 */
public class AuditField {
}
