/*
 * Stand-in type for the nexgo POS SDK's device engine, a device SDK that can't be had here (see README, "Stand-ins").
 * TransactionCoreActivity only declares a field of this type and never calls it; printing goes
 * through the POS terminal's printer app.
 */
package com.nexgo.oaf.apiv3;

public interface DeviceEngine {
}
