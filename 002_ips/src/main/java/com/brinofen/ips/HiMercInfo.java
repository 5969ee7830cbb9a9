/*
 * Holds one merchant's id, names, signing key, encryption key and signature type, built from
 * MERC_INFOS entries by HiJSONUtils.JSON2Merc for HiMercInfos.
 */
package com.brinofen.ips;

public class HiMercInfo {
	private String _id;
	private String _name;
	private String _descNam;
	private String _sgnKey;
	private String _encKey;
	
	private String _sigTyp;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getDescNam() {
		return _descNam;
	}
	public void setDescNam(String descNam) {
		this._descNam = descNam;
	}
	public String getSgnKey() {
		return _sgnKey;
	}
	public void setSgnKey(String sgnKey) {
		this._sgnKey = sgnKey;
	}
	public String getEncKey() {
		return _encKey;
	}
	public void setEncKey(String encKey) {
		this._encKey = encKey;
	}
	
	public String toString() {
		// The signature type is left out of this text.
		return "["+this._id+"]["+_name+"]["+_descNam+"]["+_sgnKey+"]["+_encKey+"]";
	}
	public String getSigTyp() {
		return _sigTyp;
	}
	public void setSigTyp(String sigTyp) {
		this._sigTyp = sigTyp;
	}
}
