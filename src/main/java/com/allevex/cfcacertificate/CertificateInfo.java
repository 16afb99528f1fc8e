/*
 * Holds a string-only snapshot of an SDK certificate for display or transfer. The copy constructor
 * first blanks every field, then copies the serial number, DNs, CN and base64 content as they are.
 * Validity dates are formatted through DateTimeUtils, and the certificate type becomes "SM2",
 * "RSA" or "UNKNOWN". Version is not among the copied values, so after copying it keeps its init
 * value unless setVersion is called.
 */
package com.allevex.cfcacertificate;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.util.Constants;

import com.raldetec.asch.universalkit.datetimeutils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public class CertificateInfo {

    private String SerialNumber;
    public void setSerialNumber(String serialNumber) {
        this.SerialNumber = serialNumber;
    }
    public String getSerialNumber() {
        return SerialNumber;
    }


    private String IssuerDN;
    public String getIssuerDN() {
        return IssuerDN;
    }
    public void setIssuerDN(String issuerDN) {
        IssuerDN = issuerDN;
    }


    private String SubjectDN;
    public String getSubjectDN() {
        return SubjectDN;
    }
    public void setSubjectDN(String subjectDN) {
        SubjectDN = subjectDN;
    }


    private String SubjectCN;
    public String getSubjectCN() {
        return SubjectCN;
    }
    public void setSubjectCN(String subjectCN) {
        SubjectCN = subjectCN;
    }


    private String NotAfter;
    public String getNotAfter() {
        return NotAfter;
    }
    /**
     * Takes a Date but stores its formatted text, using DateTimeUtils' default format via the
     * one-argument get.
     */
    public void setNotAfter(Date notAfter) {
        NotAfter = get(notAfter);
    }


    private String NotBefore;
    public String getNotBefore() {
        return NotBefore;
    }
    public void setNotBefore(Date notBefore) {
        NotBefore = get(notBefore);
    }


    private String Version;
    public String getVersion() {
        return Version;
    }
    public void setVersion(String version) {
        Version = version;
    }


    private String CertType;
    public String getCertType() {
        return CertType;
    }
    /**
     * Takes the SDK enum and stores only its mapped name, so the original enum value is not kept.
     */
    public void setCertType(Constants.CERT certType) {
        CertType = getCertType(certType);
    }


    private String ContentBase64;
    public String getContentBase64() {
        return ContentBase64;
    }
    public void setContentBase64(String contentBase64) {
        ContentBase64 = contentBase64;
    }


    /**
     * Chained assignment sets all nine fields to the same empty string, so no getter returns null
     * after either constructor.
     */
    private void init(){
        SerialNumber =
                IssuerDN =
                        SubjectDN =
                                SubjectCN =
                                        NotAfter =
                                                NotBefore =
                                                        Version =
                                                                CertType =
                                                                        ContentBase64 =
                                                                                "";
    }
    public CertificateInfo(){
        init();
    }
    /**
     * init runs first so any field the certificate does not supply, such as Version, still holds a
     * non-null value.
     */
    public CertificateInfo(CFCACertificate certificate){
        init();

        this.setSerialNumber(certificate.getSerialNumber());
        this.setIssuerDN(certificate.getIssuerDN());
        this.setSubjectDN(certificate.getSubjectDN());
        this.setSubjectCN(certificate.getSubjectCN());
        this.setNotAfter(certificate.getNotAfter());
        this.setNotBefore(certificate.getNotBefore());
        this.setCertType(certificate.getCert());
        this.setContentBase64(certificate.getContentBase64());
    }


    private String get(Date Time){
        return DateTimeUtils.get(getCalendar(Time));
    }
    private String get(Date Time,String FormatString){
        return DateTimeUtils.get(getCalendar(Time),FormatString);
    }
    /**
     * Calendar.getInstance uses the default time zone and locale, so the formatted dates follow
     * the device settings.
     */
    private Calendar getCalendar(Date date){
        Calendar ret = Calendar.getInstance();
        ret.setTime(date);
        return ret;
    }
    /**
     * Only SM2 and RSA are recognised; every other enum value maps to "UNKNOWN".
     */
    private String getCertType(Constants.CERT cert){
        if(cert.equals(Constants.CERT.SM2)){
            return ("SM2".toUpperCase());
        } else if (cert.equals(Constants.CERT.RSA)) {
            return ("RSA".toUpperCase());
        } else {
            return ("UNKNOWN".toUpperCase());
        }
    }
}
