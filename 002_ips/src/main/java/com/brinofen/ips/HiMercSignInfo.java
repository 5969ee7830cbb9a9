/*
 * Supplies the names of the fields to sign for each transaction code. When a cache config is
 * given, lookups go to the MERC_SIGN_INFO data cache. Otherwise they use the map that load fills
 * from table IPSTMIVER, so load must run first.
 */
package com.brinofen.ips;

import com.brinofen.data.cache.HiDataCacheConfig;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HiMercSignInfo {
	public static final  String CACHE_ID = "HiMercInfos";
	
	private HashMap<String, String[]> _mercSignInfo = new HashMap<String, String[]>();
	
	private Logger _log = null;
	private HiDataCacheConfig _dataCacheConfig;
	
	public HiMercSignInfo(HiDataCacheConfig dataCacheConfig){
		_dataCacheConfig = dataCacheConfig;
		_log = HiLog.getLogger("IPOS.trc");
	}
	
	public void setLogger(Logger log) {
		_log = log;
	}
	
	public HiMercSignInfo(){
		_log = HiLog.getLogger("IPOS.trc");
	}
	
	public HiMercSignInfo(Logger log){
		_log = log;
	}
	
	public String[] get(String txnCod){
		if (_dataCacheConfig != null)
			return getFromCache(txnCod);
		// Null for an unknown code, or when load has not run.
		return _mercSignInfo.get(txnCod);
	}
	
	public String[] getFromCache(String txnCod){
		// Reads through the HiDataCacheConfig singleton, not the instance passed to the
		// constructor.
		String sgnPar = HiDataCacheConfig.getInstance().getDataCache("MERC_SIGN_INFO").getValue(txnCod);
		if (sgnPar == null){
			_log.info("sign fields is empty; not need sign");
			return null;
		}
		_log.info("sign fields:["+sgnPar+"]");
		return sgnPar.split("\\|");
	}
	
	public void load(HiDataBaseUtil dbUtil) throws HiException{
		loadMercInterfaceInfo(dbUtil);
	}
	
	public void load() throws HiException{
		// This variant opens its own connection and closes it; load(dbUtil) leaves closing to the
		// caller.
		HiDataBaseUtil dbUtil = new HiDataBaseUtil();
		try{
			loadMercInterfaceInfo(dbUtil);
		}finally{
			dbUtil.close();
		}
	}
	
	
	public void loadMercInterfaceInfo(HiDataBaseUtil dbUtil) throws HiException{
		List list = dbUtil.execQuery("select * from IPSTMIVER");
		if (list.size() ==0 ){
			throw new HiException("IPSTMIVER is empty");
		}
		
		for (int i =0; i< list.size();i++){
			HashMap<String,String> rec = (HashMap)list.get(i);
			String txnCod = rec.get("FUN_CD");
			String sgnPar = rec.get("SGN_PAR");
			
			if (StringUtils.isBlank(txnCod) || StringUtils.isBlank(sgnPar)){
				throw new HiException("IPSTMIVER have invalid data");
			}
			String[] sgnFields = sgnPar.split("\\|");
			
			// A non-blank value made only of pipes, such as "|", splits to an empty array and is
			// rejected here.
			if(sgnFields.length == 0){
				throw new HiException("IPSTMIVER have invalid data");
			}
			// A later row with the same FUN_CD overwrites an earlier one, and the map is never
			// cleared, so a reload adds to what is already there.
			_mercSignInfo.put(txnCod, sgnFields);
		}
		
		if (_log.isDebugEnabled()){
			_log.debug(_mercSignInfo);
		}
	}
	
	public static void main(String[] args){
		String tmps = "BILL_AMT";
		String[] tmp = tmps.split("\\|");
		for (int i = 0;i<tmp.length;i++){
			System.out.println(i+":"+tmp[i]);
		}
	}
}
