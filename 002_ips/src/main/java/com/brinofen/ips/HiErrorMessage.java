/*
 * Carries the fields of an error reply: version, business type, partner, order, request serial,
 * message code and description. The code defaults to the system error code from HiIPSMessageCode,
 * so an instance sent without setters still has a code.
 */
package com.brinofen.ips;

public class HiErrorMessage {
   private String version_no;//版本编号
   private String biz_type;   //业务类型
   private String partner_id; //商户编号
   private String order_id;   //订单编号
   private String request_id; //请求流水
   private String message_code = HiIPSMessageCode.ERR_SYS_MT;//返回码+错误码
   /**
    * Empty rather than null until set.
    */
   private String message_desc = "";//返回描述+错误说明
   public String getVersion_no() {
      return version_no;
   }
   public void setVersion_no(String versionNo) {
      version_no = versionNo;
   }
   public String getBiz_type() {
      return biz_type;
   }
   public void setBiz_type(String bizType) {
      biz_type = bizType;
   }
   public String getPartner_id() {
      return partner_id;
   }
   public void setPartner_id(String partnerId) {
      partner_id = partnerId;
   }
   public String getOrder_id() {
      return order_id;
   }
   public void setOrder_id(String orderId) {
      order_id = orderId;
   }
   public String getRequest_id() {
      return request_id;
   }
   public void setRequest_id(String requestId) {
      request_id = requestId;
   }
   public String getMessage_code() {
      return message_code;
   }
   public void setMessage_code(String messageCode) {
      message_code = messageCode;
   }
   public String getMessage_desc() {
      return message_desc;
   }
   public void setMessage_desc(String messageDesc) {
      message_desc = messageDesc;
   }
   
}
