/* Stand-in for an Adjust ad revenue record (see Adjust). */
package com.adjust.sdk;

public class AdjustAdRevenue {
    final String source;
    double revenue;
    String currency;
    String network;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }
}
