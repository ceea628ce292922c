/*
 * Stand-in for the pump-link SDK's transaction types (ng.com.epump.efueling, the maker's library,
 * not served). Only the constants the app names (BaseActivity.continueTransaction).
 */
package ng.com.epump.efueling.models;

public enum TransactionType {
    Voucher, Card, POS, Offline_Voucher, Offline_Card, Offline_POS
}
