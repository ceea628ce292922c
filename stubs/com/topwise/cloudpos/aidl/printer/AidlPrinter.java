/*
 * Stand-in type for the topwise POS SDK's printer, a device SDK that can't be had here (see README, "Stand-ins").
 * TransactionCoreActivity only declares a field of this type and never calls it; printing goes
 * through the POS terminal's printer app.
 */
package com.topwise.cloudpos.aidl.printer;

public interface AidlPrinter {
}
