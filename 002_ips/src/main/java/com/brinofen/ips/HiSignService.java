/*
 * Signs outgoing messages and verifies incoming ones for a merchant, choosing MD5 or
 * certificate-based RSA from the merchant record found by partner_id, or by MERC_ID when
 * partner_id is blank. The public sign and verifySign entry points build a signing string from
 * configured field values in the HiETF tree, then hand it to doMD5Sign/doMD5VerifySign or
 * doRSASign/doRSAVerifySign. The merchant table in _mercInfos and the certificate service
 * _certSign are shared by all calls and are set up in the constructor. doRSASign also writes the
 * server certificate back into the message it signs.
 */
package com.brinofen.ips;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ips.exception.HiIPSException;
import com.brinofen.message.HiETF;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class HiSignService implements HiIPSMessageCode{

	/**
	 * Logger used by every method for debug and info traces. setLogger can replace it later, but
	 * _mercInfos keeps the logger it was given at construction.
	 */
	private Logger _log = null; 
	/**
	 * Digest helper used by both MD5 paths to hash the signing string followed by the merchant
	 * key.
	 */
	protected HiMD5CryptUtil _impl = new HiMD5CryptUtil();
	/**
	 * Merchant lookup keyed by merchant id. Most paths need a hit here or they throw
	 * ERR_MERC_NFND; doProvSign and doRSASign do not look it up themselves.
	 */
	protected HiMercInfos _mercInfos = null;	
	/** 证书签名服务 **/
	protected HiCertSignService _certSign = new  HiCertSignService();
	
	public HiSignService(Logger log) throws HiException{	
		this._log = log;
		_mercInfos = new HiMercInfos();
		_mercInfos.setLogger(this._log);
		// The certificate configuration is loaded once here, before any RSA sign or verify call
		// uses _certSign. Any HiException from this setup reaches the caller of the constructor.
		_certSign.loadConfigFile();
	}
	
	/**
	 * Changes only this service's logger; the logger already handed to _mercInfos is left as it
	 * was.
	 */
	public void setLogger(Logger log){
		this._log = log;
	}
	
	/**
	 * <p>
	 * <ul>
	 * <li>将数据进行签名验证
	 * </p>
	 * 
	 * @param version
	 *            API版本
	 * @param root
	 *            待验证签名的数据
	 * @return true-签名验证成功,false-签名验证失败
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id) <br>
	 *             2.IPS0006-找不到商户(merc_id对应的商户在IPS中不存在) <br>
	 */
	public boolean verifySign(HiAPIVersion version, HiETF root) throws HiIPSException {
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		// partner_id takes precedence, and MERC_ID is read only when partner_id is null, empty or
		// whitespace. The error names partner_id even when both fields are missing.
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
			}
		}
		/** 签名类型 **/
		HiMercInfo info = _mercInfos.get(mercId);
		// An id that has no merchant record is rejected before any signing data is built.
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}
		// The merchant's configured type decides the algorithm; nothing in the message selects it.
		String signType = info.getSigTyp();
		/** 签名字段 **/
		String[] flds = version.getReqSgnFlds();
		// Uses the request-side field list from the API version, while sign(HiAPIVersion, HiETF)
		// uses the response-side list.
		StringBuffer signData = new StringBuffer();
		// Values are joined in field order with no separator, and absent fields are skipped. For
		// example, fields amt and ord with values "100" and "A7" give "100A7"; if amt is missing
		// the string is just "A7". A null array gives an empty string.
		for (int i = 0; flds != null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.debug("sign field:["+flds[i]+"]");
			if (tmp != null)
				signData.append(tmp);
		}
		_log.info("sign data:[" + signData + "]");
		// The type comparison ignores case. Any type other than MD5, null included, goes to RSA
		// verification.
		if ("MD5".equalsIgnoreCase(signType)) {
			return doMD5VerifySign(signData.toString(),root);
		} else if ("RSA".equalsIgnoreCase(signType)){
			return doRSAVerifySign(signData.toString(),root);
		}else{
			return doRSAVerifySign(signData.toString(),root);
		}
	}
	
	/**
	 * <p>
	 * <ul>
	 * <li>将数据进行签名验证
	 * </p>
	 * 
	 * @param signType
	 *            签名类型(以商户配置为准)
	 * @param flds
	 *            签名字段数组
	 * @param root
	 *            待验证签名的数据
	 * @return true-签名验证成功,false-签名验证失败
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id) <br>
	 *             2.IPS0006-找不到商户(merc_id对应的商户在IPS中不存在) <br>
	 */
	public boolean verifySign(String signType,String[] flds, HiETF root) throws HiIPSException {
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
			}
		}
		/** 签名类型 **/
		HiMercInfo info = _mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}
		// The signType argument is overwritten with the merchant's configured type, so only the
		// caller's flds affect the result.
		signType = info.getSigTyp();
		/** 签名字段 **/
		StringBuffer signData = new StringBuffer();
		// Uses the same concatenation rule as the version-based overload: field order, no
		// separator, null values skipped.
		for (int i = 0; flds != null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.debug("sign field:["+flds[i]+"]");
			if (tmp != null)
				signData.append(tmp);
		}
		_log.info("sign data:[" + signData + "]");
		if ("MD5".equalsIgnoreCase(signType)) {
			return doMD5VerifySign(signData.toString(),root);
		} else if ("RSA".equalsIgnoreCase(signType)){
			return doRSAVerifySign(signData.toString(),root);
		}else{
			return doRSAVerifySign(signData.toString(),root);
		}
	}
	
	
	
	/**
	 * <p>
	 * <ul>
	 * <li>将数据按指定的签名要求生成相应的签名
	 * </p>
	 * 
	 * @param signType
	 *            签名类型(以商户配置为准)
	 * @param flds
	 *            签名字段数组
	 * @param root
	 *            待签名的数据
	 * @return String 返回签名值
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id) <br>
	 *             2.IPS0006-找不到商户(merc_id对应的商户在IPS中不存在) <br>
	 */
	public String sign(String signType,String[] flds,HiETF root) throws HiIPSException {
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
			}
		}
		/** 签名类型 **/
		HiMercInfo info = _mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}
		// As in verifySign, the caller's signType is replaced by the merchant's configured type.
		signType = info.getSigTyp();
		String signValue = null;
		/** 签名字段 **/
		StringBuffer signData = new StringBuffer();
		for (int i = 0; flds != null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.debug("sign field:["+flds[i]+"]");
			if (tmp != null)
				signData.append(tmp);
		}
		_log.info("sign data:[" + signData + "]");
		// MD5 returns a digest of the data plus the merchant key. Every other type falls back to
		// RSA signing with the server certificate.
		if ("MD5".equalsIgnoreCase(signType)) {
			signValue = doMD5Sign(signData.toString(),root);
		} else if ("RSA".equalsIgnoreCase(signType)){
			signValue = doRSASign(signData.toString(),root);			
		}else{
			signValue = doRSASign(signData.toString(),root);	
		}
		return signValue;
	}
	
	/**
	 * <p>
	 * <ul>
	 * <li>将数据按指定的签名要求生成相应的签名
	 * </p>
	 * 
	 * @param signType 签名类型
	 * @param flds 字段列表
	 * @param root
	 *            待签名的数据
	 * @return String 返回签名值
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id) <br>
	 */
	public String doProvSign(String signType,String[] flds, HiETF root) throws HiIPSException {
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");				
			}
		}
		// Unlike the other entry points, this method does no merchant lookup and uses the caller's
		// signType as given; the merchant id is only checked for presence. The MD5 branch still
		// looks up the merchant inside doMD5Sign to get its key.
		String signValue = null;
		StringBuffer signData = new StringBuffer();
		for (int i = 0; flds != null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.debug("sign field:["+flds[i]+"]");
			if (tmp != null)
				signData.append(tmp);
		}
		_log.info("sign data:[" + signData + "]");
		if ("MD5".equalsIgnoreCase(signType)) {
			signValue = doMD5Sign(signData.toString(),root);
		} else if ("RSA".equalsIgnoreCase(signType)){
			signValue = doRSASign(signData.toString(),root);
			// Logs the certificate that doRSASign has just stored in serverCert.
			_log.info("provSign pubCert=["+root.getChildValueBase("serverCert")+"]");
		}else{
			signValue = doRSASign(signData.toString(),root);	
		}
		return signValue;
	}
	
	/**
	 * <p>
	 * <ul>
	 * <li>将数据按指定的签名要求生成相应的签名
	 * </p>
	 * 
	 * @param version
	 *            API版本
	 * @param root
	 *            待签名的数据
	 * @return String 返回签名值
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id) <br>
	 *             2.IPS0006-找不到商户(merc_id对应的商户在IPS中不存在) <br>
	 */
	public String sign(HiAPIVersion version, HiETF root) throws HiIPSException {
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
			}
		}
		/** 签名类型 **/
		HiMercInfo info = _mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}
		String signType = info.getSigTyp();
		String signValue = null;
		/** 签名字段 **/
		String[] flds = version.getRspSgnFlds();
		StringBuffer signData = new StringBuffer();
		for (int i = 0; flds != null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.debug("sign field:["+flds[i]+"]");
			if (tmp != null)
				signData.append(tmp);
		}
		_log.info("sign data:[" + signData + "]");
		if ("MD5".equalsIgnoreCase(signType)) {
			signValue = doMD5Sign(signData.toString(),root);
		} else if ("RSA".equalsIgnoreCase(signType)){
			signValue = doRSASign(signData.toString(),root);
		}else{
			signValue = doRSASign(signData.toString(),root);
		}
		return signValue;
	}
	
	/**
	 * 进行MD5签名
	 * 
	 * @param signData
	 *            待签名的数据
	 * @param root
	 *            报文结构HiETF对象
	 * @return 签名后的字符串(MD5摘要)
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id) <br>
	 *             2.IPS0006-找不到商户(merc_id对应的商户在IPS中不存在) <br>
	 */
	public String doMD5Sign(String signData,HiETF root) throws HiIPSException {
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		// char_set codes are "00" for GBK, "01" for GB2312 and "02" for UTF-8. Blank defaults to
		// "00", and any other value throws ERR_DATA_INVALID naming char_set.
		String char_set = root.getChildValueBase("char_set");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
			}
		}
		
		if(StringUtils.isBlank(char_set)){
			char_set = "00";
			_log.info("字符编码格式(char_set)为空,使用默认编码GBK");
		}
		
		/** 商户信息 **/
		HiMercInfo info = _mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}
		if (_log.isDebugEnabled())
			_log.info("signData1:[" + signData + "]");
		// The merchant's signing key is appended after the data, so the digest covers data
		// followed by key. For example, data "100A7" with key k is hashed as "100A7k".
		String tmp = signData + info.getSgnKey();
		byte[] tmp_byte = null;
		if("00".equals(char_set)){
			try {
				tmp_byte = tmp.getBytes("GBK");
			} 
			catch (UnsupportedEncodingException e) {
				_log.info("tmp_byte转GBK的byte[]错误");
				e.printStackTrace();
			}
		}else if("01".equals(char_set)){
			try {
				tmp_byte = tmp.getBytes("GB2312");
			} 
			catch (UnsupportedEncodingException e) {
				_log.info("tmp_byte转GB2312的byte[]错误");
				e.printStackTrace();
			}	
		}else if("02".equals(char_set)){
			try {
				tmp_byte = tmp.getBytes("UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
				_log.info("tmp_byte转UTF-8的byte[]错误");
				e.printStackTrace();
			}
		}else{
			throw new HiIPSException(ERR_DATA_INVALID, "char_set");
		}
		// The bytes from the chosen charset go to the digest helper, so the same text under
		// different char_set codes can give different digests.
		String signValue = _impl.cryptsxfMd5(tmp_byte);
		_log.info("验签消息摘要：[" + signValue + "]");
		return signValue;
	}


	
	/**
	 * 进行RSA签名
	 * 
	 * @param signData
	 *            待签名的数据
	 * @param root
	 *            报文结构HiETF对象
	 * @return String 签名后的字符串
	 * @throws HiIPSException
	 *             1.IPS0009-RSA签名错误 <br>
	 */
	public  String doRSASign(String signData,HiETF root) throws HiIPSException{
		
		// merNo is used only to label the error; a blank partner_id is not checked here.
		String merNo = root.getChildValueBase("partner_id");	

		try {
			// Both serverCert and PUB_CERT are set on the message before signing, so the caller's
			// message now carries the server's public certificate as a side effect.
			root.setChildValueBase("serverCert",_certSign.getPubCert());
			root.setChildValue("PUB_CERT",_certSign.getPubCert());
			return _certSign.sign(signData);
		} catch (Exception e) {
			// Any failure in setting fields or signing becomes ERR_CERT_SGN with the merchant
			// number.
			throw new HiIPSException(ERR_CERT_SGN,merNo); 			
		}
	}
	
	/**
	 * 使用RSA验签
	 * 
	 * @param signData
	 *            待验签的数据
	 * @param root
	 *            报文结构HiETF对象
	 * @return true-验签成功,false-验签失败
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merchantCert、mac、partner_id、商户名)<br>
	 *             2.IPS0006-找不到商户 <br>
	 *             3.IPS0009-验签错误（签名有异常）
	 */
	public boolean doRSAVerifySign(String signData,HiETF root) throws HiIPSException{
		
		/** 商户证书 **/
		String merCert = root.getChildValueBase("merchantCert");
		/** 签名值**/
		String hmac = root.getChildValueBase("mac");
		/** 商户号**/
		String merNo = root.getChildValueBase("partner_id");
		// Checks run in the order certificate, mac, then partner_id, and the first blank one is
		// reported. Unlike the MD5 path, there is no MERC_ID fallback here.
		if (StringUtils.isBlank(merCert)) {
			throw new HiIPSException(ERR_DATA_INVALID, "merCert");
		}
		if (StringUtils.isBlank(hmac)) {
			throw new HiIPSException(ERR_DATA_INVALID, "mac");
		}
		if (StringUtils.isBlank(merNo)) {
			throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
		}
		/** 商户名 **/
		String merCNM = null;
		HiMercInfo info = _mercInfos.get(merNo);
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, merNo);
		}
		// The merchant name is passed to certificate verification together with the certificate,
		// data and signature, so a merchant with no name cannot be verified.
		merCNM = info.getName();
		if (StringUtils.isBlank(merCNM)) {
			throw new HiIPSException(ERR_DATA_INVALID, "merchant name");
		}
		try {
			// Only the security library's SecurityException becomes ERR_CERT_SGN; a plain false
			// from verifySign is returned unchanged.
			return _certSign.verifySign(merCert, signData, hmac, merCNM);			
		} catch (com.security.bssp.ex.SecurityException e) {
			throw new HiIPSException(ERR_CERT_SGN,merNo); 			
		}		
	}
	
	/**
	 * 使用MD5验签
	 * 
	 * @param signData
	 *            待签名的数据
	 * @param root
	 *            报文结构HiETF对象
	 * @return true-验签成功,false-验签失败
	 * @throws HiIPSException
	 *             1.IPS0002-属性为空(merc_id)<br>
	 *             2.IPS0006-找不到商户(merc_id对应的商户在IPS中不存在) <br>
	 */
	public boolean doMD5VerifySign(String signData,HiETF root) throws HiIPSException{
		
		/** 商户号 **/
		String mercId = root.getChildValueBase("partner_id");
		String char_set = root.getChildValueBase("char_set");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException(ERR_DATA_INVALID, "partner_id");
			}
		}
		
		if(StringUtils.isBlank(char_set)){
			char_set = "00";
			_log.info("字符编码格式(char_set)为空,使用默认编码GBK");
		}
		
		/** 商户信息 **/
		HiMercInfo info = _mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException(ERR_MERC_NFND, mercId);
		}
		if (_log.isDebugEnabled())
			_log.info("signData1 :[" + signData + "]");
		// Rebuilds the expected digest exactly as doMD5Sign does, so charset and key handling must
		// stay identical in both methods.
		String tmp = signData + info.getSgnKey();
		_log.info("验签bytes： "+tmp.getBytes());
		
		byte[] tmp_byte = null;
		if("00".equals(char_set)){
			try {
				tmp_byte = tmp.getBytes("GBK");
			} 
			catch (UnsupportedEncodingException e) {
				_log.info("tmp_byte转GBK的byte[]错误");
				e.printStackTrace();
			}
		}else if("01".equals(char_set)){
			try {
				tmp_byte = tmp.getBytes("GB2312");
			} 
			catch (UnsupportedEncodingException e) {
				_log.info("tmp_byte转GB2312的byte[]错误");
				e.printStackTrace();
			}	
		}else if("02".equals(char_set)){
			try {
				tmp_byte = tmp.getBytes("UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
				_log.info("tmp_byte转UTF-8的byte[]错误");
				e.printStackTrace();
			}
		}else{
			throw new HiIPSException(ERR_DATA_INVALID, "char_set");
		}
		String signValue = _impl.cryptsxfMd5(tmp_byte);
		String hmac = root.getChildValueBase("mac");
		_log.info("验签消息摘要：[" + hmac + "]");
		// A missing mac makes verification return false rather than throw.
		if (hmac == null) {
			return false;
		}
		// Both values are lower-cased with Locale.ROOT, so letter case in the supplied mac does
		// not matter. MessageDigest.isEqual compares the byte arrays and returns false when their
		// lengths differ.
		return MessageDigest.isEqual(signValue.toLowerCase(Locale.ROOT).getBytes(),
				hmac.toLowerCase(Locale.ROOT).getBytes());

	}
	
}
