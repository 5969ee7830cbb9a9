// Stand-in for the certificate library's com.security.bssp.ext.MobileData: the input of a sign or verify call.
package com.security.bssp.ext;

public class MobileData {
    String hexSignData, hexCert, crlPath, subjectDN, rootPath, indata, priIndex;

    public void setHexSignData(String hexSignData) { this.hexSignData = hexSignData; }
    public void setHexCert(String hexCert) { this.hexCert = hexCert; }
    public void setCrlPath(String crlPath) { this.crlPath = crlPath; }
    public void setSubjectDN(String subjectDN) { this.subjectDN = subjectDN; }
    public void setRootPath(String rootPath) { this.rootPath = rootPath; }
    public void setIndata(String indata) { this.indata = indata; }
    public void setPriIndex(String priIndex) { this.priIndex = priIndex; }
}
