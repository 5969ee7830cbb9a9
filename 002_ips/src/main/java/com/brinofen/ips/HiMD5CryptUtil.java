package com.brinofen.ips;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5 digests for merchant signatures.
 */
public class HiMD5CryptUtil {
	/**
	 * The MD5 digest of data in lower-case hex.
	 */
	public String cryptsxfMd5(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
