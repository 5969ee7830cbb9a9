/*
 * Holds one API version entry: version number, channel, type, merchant, transaction code, status,
 * validity date and add time, plus request and response signing field lists split from
 * pipe-separated text. HiAPIVersions builds these through HiJSONUtils, matches them on version,
 * type, channel and merchant, and then reads the status and validity date.
 */
package com.brinofen.ips;

import org.apache.commons.lang.StringUtils;

public class HiAPIVersion {
	private String _id;
	private String _ver_no;
	private String _channel;
	private String _type;
	private String _merc_id;
	private String _svr_cd;
	private String _txn_cd;
	private String _sts;
	private String _add_tm;
	/**
	 * Stays null until the matching setter gets non-blank text, so readers of getReqSgnFlds and
	 * getRspSgnFlds must handle null.
	 */
	private String[] _rqSgnFlds;
	private String[] _rpSgnFlds;
	
	private String _val_dt;
	
	

	public String getValDT() {
		return _val_dt;
	}

	public void setValDT(String valDT) {
		this._val_dt = valDT;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getVerNo() {
		return _ver_no;
	}

	public void setVerNo(String verNo) {
		this._ver_no = verNo;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getMercId() {
		return _merc_id;
	}

	public void setMercId(String mercId) {
		this._merc_id = mercId;
	}

	public String getSvrCd() {
		return _svr_cd;
	}

	public void setSvrCd(String svrCd) {
		this._svr_cd = svrCd;
	}

	public String getTxnCd() {
		return _txn_cd;
	}

	public void setTxnCd(String txnCd) {
		this._txn_cd = txnCd;
	}

	public String getSts() {
		return _sts;
	}

	public void setSts(String sts) {
		this._sts = sts;
	}

	public String getAdd_tm() {
		return _add_tm;
	}

	public void setAdd_tm(String addTm) {
		this._add_tm = addTm;
	}
	
	
	public String toString() {
		// The service code and the signing fields are left out of this text.
		return String.format("[%s][%s][%s][%s][%s][%s][%s][%s][%s]", this._id,this._ver_no,this._type,this._merc_id,this._txn_cd,this._sts,this._val_dt,this._add_tm,this._channel);
	}

	public String getChannel() {
		return _channel;
	}

	public void setChannel(String channel) {
		this._channel = channel;
	}
	
	public void setRpSgnFlds(String flds) {
		// Blank input is ignored, so an earlier array, or null, stays in place rather than being
		// cleared.
		if (StringUtils.isBlank(flds)) {
			return;
		}
		this._rpSgnFlds = flds.split("\\|");
	}

	public String getRpSgnFlds() {
		return "";
	}

	public String[] getRspSgnFlds() {
		return this._rpSgnFlds;
	}
	
	
	public void setRqSgnFlds(String flds) {
		if (StringUtils.isBlank(flds)) {
			return;
		}
		// The escaped pipe makes the split literal: "AMT|ORD" gives two names, and text with no
		// pipe gives one.
		this._rqSgnFlds = flds.split("\\|");
	}

	public String getRqSgnFld() {
		return "";
	}

	public String[] getReqSgnFlds() {
		return this._rqSgnFlds;
	}
}
