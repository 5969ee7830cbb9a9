// Stand-in for the platform's com.brinofen.message.HiETFFactory: makes empty ETF trees.
package com.brinofen.message;

public class HiETFFactory {
    public static HiETF createETF() {
        return new HiETF("ROOT");
    }
}
