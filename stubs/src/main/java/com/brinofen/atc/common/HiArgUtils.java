// Stand-in for the platform's com.brinofen.atc.common.HiArgUtils: reads required component arguments.
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

public class HiArgUtils {
    public static String getStringNotNull(HiATLParam args, String name) throws HiException {
        String value = args.get(name);
        if (value == null || value.trim().isEmpty())
            throw new HiException("215111", "argument " + name + " is empty");
        return value;
    }
}
