// Stand-in for the platform's com.brinofen.common.HiETF2HashMapList: an ETF's children as a Map for a page.
package com.brinofen.common;

import com.brinofen.message.HiETF;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiETF2HashMapList {
    private final HiETF etf;

    public HiETF2HashMapList(HiETF etf) {
        this.etf = etf;
    }

    /** Child name to value; a child that has children of its own maps to their Map. */
    public Map<String, Object> map() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Object o : etf.getChildNodes()) {
            HiETF child = (HiETF) o;
            map.put(child.getName(), child.getChildNodes().isEmpty() ? child.getValue()
                    : new HiETF2HashMapList(child).map());
        }
        return map;
    }
}
