/*
 * Looks up a merchant by id in the MERC_INFOS parameter table and converts the entry with
 * HiJSONUtils; get and getFromCache do the same lookup.
 */
package com.brinofen.ips;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.ips.exception.HiIPSException;
import com.brinofen.ips.util.HiJSONUtils;

public class HiMercInfos implements HiIPSMessageCode {

	private Logger _log = null;
	
	public void setLogger(Logger log) {
		_log = log;
	}
	
	public HiMercInfos(){
		_log = HiLog.getLogger("IPOS.trc");
	}
	
	public HiMercInfos(Logger log){
		_log = log;
	}
	
	public HiMercInfo get(String mercId) throws HiIPSException{
		HiJSONObject mer;
		try {
			mer = HiParamMain.getInstance().getParamObject(
					"MERC_INFOS", mercId);
		} catch (Exception e) {
			// Any lookup failure becomes merchant-not-found with the id; a null entry is passed on
			// to the converter.
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}

		return HiJSONUtils.JSON2Merc(mer);
	}
	
	public HiMercInfo getFromCache(String mercId) throws HiIPSException {
		HiJSONObject mer;
		try {
			mer = HiParamMain.getInstance().getParamObject(
					"MERC_INFOS", mercId);
		} catch (Exception e) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}

		return HiJSONUtils.JSON2Merc(mer);
	}
}
