// Stand-in for the certificate library's com.security.bssp.ext.HexStringByte: bytes to and from hex.
package com.security.bssp.ext;

import java.util.HexFormat;

public class HexStringByte {
    public static String byteToHex(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    static byte[] hexToByte(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
