/*
 * Immutable request value: the constructor sets all three fields once, and none is checked, so any
 * of them may be null. CTIPayModel wraps one of these for each payment.
 */
package com.vallera.oversea.newapi.params;

/** The game's payment request: the order type ("save", "bg"...), the product and the channel's extras ("key=value&..."). */
public class BillingFlowParams {
    private final String type;
    private final String productID;
    private final Extra extra;

    public BillingFlowParams(String type, String productID, Extra extra) {
        this.type = type;
        this.productID = productID;
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public String getProductID() {
        return productID;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * Holds only the channel's extras string, kept as given and not parsed into keys.
     */
    public static class Extra {
        private final String channelExtras;

        public Extra(String channelExtras) {
            this.channelExtras = channelExtras;
        }

        public String getChannelExtras() {
            return channelExtras;
        }
    }
}
