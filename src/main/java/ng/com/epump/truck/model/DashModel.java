/*
 * Dashboard holder: balance, fuel consumption and vehicle and voucher counts, plus a nested
 * ChartData, all with plain accessors.
 */
package ng.com.epump.truck.model;

public class DashModel {
    private double Balance;
    /**
     * Null until set, so callers must check it before reading chart fields.
     */
    private ChartData Chart;
    private double FuelConsumption;
    /**
     * int counts default to 0, so an unset count cannot be told apart from a real zero.
     */
    private int Vehicles;
    private int Vouchers;

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double balance) {
        this.Balance = balance;
    }

    public ChartData getChart() {
        return Chart;
    }

    public void setChart(ChartData chart) {
        this.Chart = chart;
    }

    public double getFuelConsumption() {
        return FuelConsumption;
    }

    public void setFuelConsumption(double fuelConsumption) {
        this.FuelConsumption = fuelConsumption;
    }

    public int getVehicles() {
        return Vehicles;
    }

    public void setVehicles(int vehicles) {
        this.Vehicles = vehicles;
    }

    public int getVouchers() {
        return Vouchers;
    }

    public void setVouchers(int vouchers) {
        this.Vouchers = vouchers;
    }
}
