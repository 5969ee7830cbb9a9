package com.brinofen.ips.util;

import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ips.HiAPIVersion;
import com.brinofen.ips.HiMercInfo;

/**
 * Builds version and merchant records from parameter records. The keys are the field names without
 * the leading underscore.
 */
public class HiJSONUtils {
	public static HiAPIVersion JSON2Version(HiJSONObject o) {
		HiAPIVersion v = new HiAPIVersion();
		v.setId(o.getString("id"));
		v.setVerNo(o.getString("ver_no"));
		v.setChannel(o.getString("channel"));
		v.setType(o.getString("type"));
		v.setMercId(o.getString("merc_id"));
		v.setSvrCd(o.getString("svr_cd"));
		v.setTxnCd(o.getString("txn_cd"));
		v.setSts(o.getString("sts"));
		v.setAdd_tm(o.getString("add_tm"));
		v.setValDT(o.getString("val_dt"));
		v.setRqSgnFlds(o.getString("rq_sgn_flds"));
		v.setRpSgnFlds(o.getString("rp_sgn_flds"));
		return v;
	}

	/**
	 * Gives null for a missing record.
	 */
	public static HiMercInfo JSON2Merc(HiJSONObject o) {
		if (o == null) {
			return null;
		}
		HiMercInfo m = new HiMercInfo();
		m.setId(o.getString("id"));
		m.setName(o.getString("name"));
		m.setDescNam(o.getString("desc_nam"));
		m.setSgnKey(o.getString("sgn_key"));
		m.setEncKey(o.getString("enc_key"));
		m.setSigTyp(o.getString("sig_typ"));
		return m;
	}
}
