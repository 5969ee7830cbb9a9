/*
 * Error codes shared by the IPS classes; HiAPIVersions and HiMercInfos implement this interface to
 * use them unqualified, and HiErrorMessage defaults to ERR_SYS_MT.
 */
package com.brinofen.ips;

public interface HiIPSMessageCode {
	public static final String ERR_SYS_MT = "IPS0001";
	public static final String ERR_DATA_INVALID="IPS0002";
	public static final String ERR_VERSION_NFND="IPS0003";
	public static final String ERR_VERSION_INVAL="IPS0004";
	public static final String ERR_VERSION_NUSE="IPS0005";
	public static final String ERR_MERC_NFND="IPS0006";
	public static final String ERR_SGN_FLD_NFND="IPS0007";
	public static final String ERR_SGN_NE="IPS0008";
	
	public static final String ERR_CERT_SGN="IPS0009";
	
	public static final String ERR_CERT_VERIFY_SGN="IPS0010";
}
