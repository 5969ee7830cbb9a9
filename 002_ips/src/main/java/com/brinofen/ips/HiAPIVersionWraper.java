package com.brinofen.ips;

/**
 * Pairs a resolved version with its status code and a last version number.
 */
public class HiAPIVersionWraper {
	private HiAPIVersion _version;
	private String _lastVersion;
	/**
	 * Starts as NORMAL_VERSION until a check sets it otherwise.
	 */
	private int _status = 0;
	
	public static final int NORMAL_VERSION=0;
	public static final int DISABLE_VERSION=1;
	public static final int UNENABLE_VERSION=2;
	
	public HiAPIVersionWraper(){
		
	}
	
	public HiAPIVersionWraper(HiAPIVersion version,int status) {
		this._version = version;
		this._status = status;
	}
	
	
	public HiAPIVersion getVersion() {
		return _version;
	}

	/**
	 * Also sets the last version to this version's number while none is set, so version must not be null.
	 */
	public void setVersion(HiAPIVersion version) {
		this._version = version;
		if (this._lastVersion == null)
			this._lastVersion = version.getVerNo();
	}

	public String getLastVersion() {
		return _lastVersion;
	}

	public void setLastVersion(String version) {
		this._lastVersion = version;
	}

	public int getStatus() {
		return _status;
	}

	public void setStatus(int status) {
		this._status = status;
	}
	
	

}
