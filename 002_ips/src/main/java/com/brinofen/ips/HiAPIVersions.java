/*
 * Picks the API version entry for a request from the VERSION_INFOS parameter table. Among entries
 * whose version, type and channel match case-insensitively, a merchant-specific one wins;
 * otherwise the entry under the default merchant id is used. The result is wrapped with the
 * highest default-merchant version number as last version, and with a status marking it disabled
 * or not yet valid.
 */
package com.brinofen.ips;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.ips.exception.HiIPSException;
import com.brinofen.ips.util.HiJSONUtils;

import java.util.Calendar;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class HiAPIVersions implements HiIPSMessageCode{
	private static final String DEFAULT_MERC_ID = "999999999";
	
	private Logger _log  = null;
	private HiJSONObject _list = null;
	
	public HiAPIVersions(Logger log){
		this._log = log;
	}
	
	public void setLogger(Logger logger) {
		this._log = logger;
	}
	
	public HiAPIVersions(){
		_log = HiLog.getLogger("IPOS.trc");
	}
	
	public HiAPIVersionWraper get(String verNo,String mercId,String txnCod,String channel) throws HiIPSException{
		if (_list == null){
			return getFromCache(verNo, mercId, txnCod, channel);
		}
		return get(verNo, mercId, txnCod, channel,_list);
	}
	
	public HiAPIVersionWraper getFromCache(String verNo,String mercId,String txnCod,String channel) throws HiIPSException {
		HiJSONObject versions;
		try{
			versions = HiParamMain.getInstance().getParam("VERSION_INFOS");
			if (versions == null)
				_log.info("VERSION_INFOS not found! please start the param service");
		}catch(Exception e){
			// Any failure of the parameter lookup is reported as version not found for that
			// merchant; a null table is only logged and yields null.
			throw new HiIPSException(ERR_VERSION_NFND,mercId);
		}
		if (versions != null)
			_log.info("version_infos has been found!");
		return versions == null ? null : get(verNo,mercId,txnCod,channel,versions);
	}
	
	public HiAPIVersionWraper get(String verNo,String mercId,String type,String channel,HiJSONObject versions) {
		if (_log.isDebugEnabled())
			_log.debug(String.format("[%s][%s][%s]", verNo,mercId,type));
		String today = DateFormatUtils.format(Calendar.getInstance().getTime(),
				"yyyyMMdd");
		
		HiAPIVersion _defaultVersion = null;
		HiAPIVersion _v = null;
		
		boolean found = false;
		HiAPIVersionWraper _vw = new HiAPIVersionWraper();
		Enumeration e = versions.elements();
		while (e.hasMoreElements()) {
			HiJSONObject _o = (HiJSONObject) e.nextElement();
			_v  = HiJSONUtils.JSON2Version(_o);
			if (!StringUtils.equalsIgnoreCase(_v.getVerNo(), verNo) ||
					!StringUtils.equalsIgnoreCase(_v.getType(), type)||
					!StringUtils.equalsIgnoreCase(_v.getChannel(), channel)){
				continue;
			}
			_log.info(_v);
			// Default entries are tested before the merchant check, so a caller passing the
			// default id itself gets the default. When several default entries match, the last one
			// seen is kept.
			if (StringUtils.equalsIgnoreCase(_v.getMercId(), DEFAULT_MERC_ID)){
				//find default version
				_defaultVersion = _v;
				continue;
			}
			if (StringUtils.equalsIgnoreCase(_v.getMercId(),mercId)){
				//find the perfect version
				found = true;
				_vw.setVersion(_v);
				break;
			}
		}
		
		if (!found && _defaultVersion == null) {
			return null;
		}
		
		String lv = getLastVersion(versions);
		_log.debug("lastVersion="+lv);
		// In the found case this runs after setVersion and replaces the version number that
		// setVersion stored. In the default case setVersion runs later and keeps this value,
		// because it is no longer null.
		_vw.setLastVersion(lv);
		
		if (found){
			//merchant specified version
			//do nothing
		}else{
			_vw.setVersion(_defaultVersion);
			_log.debug("Set the DefaultVersion.");
		}
		_v = _vw.getVersion();
		if (_v ==null) return null;
		// Status "0" marks the entry disabled, but the date check below can still replace that
		// with the not-yet-valid status.
		if ("0".equals(_v.getSts())){
			_log.warn(_v+" 失效");
			_vw.setStatus(HiAPIVersionWraper.DISABLE_VERSION);
		}
		if (StringUtils.isNotBlank(_v.getValDT())){
			//check the effect date of the last version;
			int c = today.compareTo(_v.getValDT());
			if (c < 0) {
				_log.warn(_v + " 未生效");
				_vw.setStatus(HiAPIVersionWraper.UNENABLE_VERSION);
			}
		}
		return _vw;
	}
	
	public String getLastVersion(HiJSONObject versions) {
		// Starting from "" lets the first default entry's number win, and "" comes back when the
		// table has no default entry.
		String lastVersion = "";
		Enumeration e = versions.elements();
		while (e.hasMoreElements()) {
			HiJSONObject jversion = (HiJSONObject) e.nextElement();
			HiAPIVersion version = HiJSONUtils.JSON2Version(jversion);
			if (!DEFAULT_MERC_ID.equalsIgnoreCase(version.getMercId()))
				continue;

			if (lastVersion == null) {
				lastVersion = version.getVerNo();
			} else {
				if (lastVersion.compareTo(version.getVerNo()) < 0)
					lastVersion = version.getVerNo();
			}
		}
		return lastVersion;
	}
}
