/*
 * Wraps the certificate library. loadConfigFile fills the CRL, root and server certificate paths
 * and the private key index; verifySign and sign pass these into MobileData for SystemOperation,
 * and getPubCert reads the server certificate. Each sign and verify call records its elapsed
 * milliseconds in a stat counter created by the constructor. The setters can override any loaded
 * value.
 */
package com.brinofen.ips;

import com.brinofen.crypt.mac.CryptUtilImpl;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.stat.util.HiStats;
import com.brinofen.stat.util.IStat;
import com.brinofen.util.HiICSProperty;
import com.security.bssp.ext.CACrtCertTool;
import com.security.bssp.ext.HexStringByte;
import com.security.bssp.ext.MobileData;
import com.security.bssp.ext.SystemOperation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Signs and verifies with certificates. The paths and key index come from app/cert/cert.properties
 * under the work directory. loadConfigFile must run before sign, verifySign or getPubCert can use
 * them.
 */
public class HiCertSignService {
	private final String CONFIG_FILE = "app/cert/cert.properties";
	private Logger _log = HiLog.getLogger("IPOS.trc");
	protected CryptUtilImpl _impl = new CryptUtilImpl();
	
	private boolean _checkMerchantId = true;
	
	private String _crlFile = null;
	private String _rootCertFile = null;
	private String _serverCertFile = null;
	private String _priSignIndex = null;
	
	/**
	 * Created once per instance in the constructor; each sign and each verifySign call adds one
	 * timing.
	 */
	private IStat sign_stat = null;
	private IStat vsign_stat = null;
	
	public HiCertSignService(){
		sign_stat = HiStats.getState("CMERMCG1","","sign_stat","");
		vsign_stat = HiStats.getState("CMERMCG1","","vsign_stat","");
	}
	
	public boolean loadConfigFile() throws HiException{
		InputStream is = null;
		try {
			is = new FileInputStream(HiICSProperty.getWorkDir() + "/"+CONFIG_FILE);
			if (is == null)
				throw new HiException("213302",CONFIG_FILE);
					
			Properties prop = new Properties();			
			prop.load(is);
            
			is.close();
			
            // Each of the four properties is required: a blank value throws code 213307 with the
            // property name, and the trimmed value has its ${...} macros expanded.
            _crlFile = prop.getProperty("CRLFile");
            if(StringUtils.isBlank(_crlFile)) {
                throw new HiException("213307","CRLFile");
            }
            _crlFile = procParamMacro(_crlFile.trim());
            _log.debug("_crlFile:["+_crlFile+"]");
            
            _rootCertFile  = prop.getProperty("RootCertFile");
            if(StringUtils.isBlank(_rootCertFile)) {
                throw new HiException("213307","RootCertFile");
            }
            _rootCertFile = procParamMacro(_rootCertFile.trim());
            _log.debug("_rootCertFile:["+_rootCertFile+"]");
            
            _serverCertFile = prop.getProperty("ServerCertFile");
            if(StringUtils.isBlank(_serverCertFile)) {
                throw new HiException("213307","ServerCertFile");
            }
            _serverCertFile = procParamMacro(_serverCertFile.trim());
            _log.debug("_serverCertFile:["+_serverCertFile+"]");
            
            _priSignIndex = prop.getProperty("PriSignIndex");
            if(StringUtils.isBlank(_priSignIndex)) {
                throw new HiException("213307","PriSignIndex");
            }
            _priSignIndex = procParamMacro(_priSignIndex.trim());
            _log.debug("_priSignIndex:["+_priSignIndex+"]");
            
            // Only the exact text "false" turns off the certificate subject check; a missing key
            // or any other value leaves it on.
            String tmp = prop.getProperty("checkMerchantId");
            if ("false".equals(tmp))
            	_checkMerchantId = false;
            
		} catch (IOException e) {
			// A missing or unreadable file arrives here as IOException and is rethrown as code
			// 213319 naming the relative config path.
			throw new HiException("213319",CONFIG_FILE,e);
		}finally{
			try {
				// The stream may already be closed after load, and closing a FileInputStream again
				// has no effect.
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
     * <p>
     * 进行参数转换,以${...}括起来的,都要进行变量转换.
     * </p>
     *
     * @param param 字符串参数
     *
     * @return 完成转换的字符串
     */
    public static String procParamMacro(String param) {
        StringBuffer tmp = new StringBuffer();
        int lastIndex = 0;

        while (true) {
            // Worked case: for "a${X}b", idx1 is 1 and idx2 is 4, so "a" and the property value of
            // X are appended and lastIndex becomes 5. The next search finds no "${", and "b" is
            // appended after the loop.
            int idx1 = param.indexOf("${", lastIndex);
            int idx2 = param.indexOf("}", idx1 + 2);

            // A "${" with no later "}" ends the scan, so that remainder is copied unchanged by the
            // final append.
            if ((idx1 == -1) || (idx2 == -1)) {
                break;
            }

            tmp.append(param.substring(lastIndex, idx1));
            tmp.append(HiICSProperty.getProperty(param.substring(idx1 + 2, idx2)));
            lastIndex = idx2 + 1;
        }

        tmp.append(param.substring(lastIndex)); //拼装后部的部分
        return tmp.toString();
    }

    /**
     * <p>
     * 验签.
     * </p>
     *
     * @param hexCert 十六进制证书
     * @param indata 原始数据
     * @param signData 签名数据
     * @param merNo 商户编号
     * 
     * @return 如果签名验证通过,返回true,否则false.
     *
     * @throws com.security.bssp.ex.SecurityException 如果签名验证过程失败,则抛出该异常
     */
    public boolean verifySign(String hexCert,String indata,String signData,String merNo) throws com.security.bssp.ex.SecurityException{
    	long startTime = System.currentTimeMillis();
    	SystemOperation so = new SystemOperation();
    	MobileData md = new MobileData();
    	_log.debug("signData:["+signData+"],hexCert:["+hexCert+"],_crlFile:["+_crlFile+"],rootCertFile:["+_rootCertFile +"],inData:["+indata + "]");
    	md.setHexSignData(signData);
    	md.setHexCert(hexCert);
    	md.setCrlPath(_crlFile);
    	// With the merchant check on, the merchant number becomes the expected subject DN; a
    	// mismatch shows up as code -6 below.
    	if (_checkMerchantId)
    		md.setSubjectDN(merNo);
    	md.setRootPath(_rootCertFile);
    	md.setIndata(indata);
    	int _v = so.verify(md);
    	// The time is recorded for every result that returns, failures included.
    	vsign_stat.once(System.currentTimeMillis()-startTime);
    	// Only codes -2 to -6 are logged; any other nonzero code is silent but still makes the
    	// method return false.
    	switch (_v) {
    	case -6:
    		_log.warn("merchantId:["+merNo+"] verify DN failed!");
    		break;
    	case -5:
    		_log.warn("merchantId:["+merNo+"] cer past due");
    		break;
    	case -4:
    		_log.warn("merchantId:["+merNo+"] verify CRL failed!");
    		break;
    	case -3:
    		_log.warn("merchantId:["+merNo+"] verify root cer failed!");
    		break;
    	case -2:
    		_log.warn("merchantId:["+merNo+"] verify signature failed!");
    		break;
    	}
    	
    	
    	return _v == 0;
    }
    
    public String sign(String indata) throws com.security.bssp.ex.SecurityException{
    	long startTime = System.currentTimeMillis();
    	SystemOperation so = new SystemOperation();
    	MobileData md = new MobileData();
    	// Signs with the key selected by the configured index; the text from signFromEm is logged
    	// and returned as is.
    	md.setPriIndex(_priSignIndex);
    	md.setIndata(indata);
    	String tmp = so.signFromEm(md);
    	_log.info("CertSignData:["+tmp+"]");
    	
    	sign_stat.once(System.currentTimeMillis()-startTime);
    	return tmp;
    }
    
    public String getPubCert() throws com.security.bssp.ex.SecurityException, CertificateEncodingException {
    	CACrtCertTool ca = new CACrtCertTool(this._serverCertFile);
    	
    	_log.info("serverCertFile=["+this._serverCertFile+"]");
    	// Reads the configured server certificate on every call and returns its encoded bytes as a
    	// hex string.
    	return HexStringByte.byteToHex(ca.getCert().getEncoded());
    }
    
    public String getCrlFile() {
        return _crlFile;
    }

    public void setCrlFile(String file) {
        _crlFile = file;
    }

    public String getRootCertFile() {
    	return this._rootCertFile;
    }

    public void setRootCertFile(String certFile) {
    	this._rootCertFile = certFile;
    }
    
    public String getServerCertFile() {
    	return this._serverCertFile;
    }

    public void setServerCertFile(String certFile) {
    	this._serverCertFile = certFile;
    }
    
    public void setPriSignIndex(String priSignIndex) {
        _priSignIndex = priSignIndex;
    }

    public String getPriSignIndex() {
        return _priSignIndex;
    }
}
