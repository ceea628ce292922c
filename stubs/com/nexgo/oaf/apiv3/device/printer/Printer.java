/*
 * Stand-in type for the nexgo POS SDK's printer, a device SDK that can't be had here (see README, "Stand-ins").
 * TransactionCoreActivity only declares a field of this type and never calls it; printing goes
 * through the POS terminal's printer app.
 */
package com.nexgo.oaf.apiv3.device.printer;

public interface Printer {
}
