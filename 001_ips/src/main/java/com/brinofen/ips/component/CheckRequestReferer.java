/*
 * Reads the first Referer header of the servlet request held in the message head. It cuts out the
 * host part between the scheme and the first ':' or '/', and stores it in the body field named by
 * REF_URL. Returns 0 when such a delimiter was found, and 1 when the header is absent or has no
 * ':' or '/' after the scheme.
 */
package com.brinofen.ips.component;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ips.HiSignService;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * @功能:<br>
 * 检查本次请求是否带有发送来源(Referer),并把发送来源解析为域名存入指定字段。
 */
public class CheckRequestReferer {

	private HiSignService	signService	= null;
	private Logger			log			= HiLog.getLogger("MCG_IPOS_Referer.trc");

	public CheckRequestReferer() throws HiException {

		signService = new HiSignService(log);
	}

	/**
	 * @param argsMap
	 *            ATL配置参数<br>
	 */
	public int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {

		boolean check = false;
		HiMessage msg = ctx.getCurrentMsg();
		String referer = "";
		int start;

		// 取得HTTP请求
		HttpServletRequest request = (HttpServletRequest) msg.getObjectHeadItem("_WEB_REQUEST");
		// 从请求取得发送来源为key的内容
		Enumeration headerValues = request.getHeaders("Referer");
		// 检查取出的内容是否为空
		if (headerValues.hasMoreElements()) {
			check = true;
			referer = (String) headerValues.nextElement();
			log.info("referer:" + referer);

			start = 0;
			if (StringUtils.indexOf(referer, "https://") == 0)
				start = 8;
			else if (StringUtils.indexOf(referer, "http://") == 0) {
				start = 7;
			}
			int end = 0;

			if (StringUtils.indexOf(referer, ":", start) != -1)
				end = StringUtils.indexOf(referer, ":", start);
			else if (StringUtils.indexOf(referer, "/", start) != -1)
				end = StringUtils.indexOf(referer, "/", start);
			else {
				check = false;
			}

			// 只取域名部分
			referer = StringUtils.substring(referer, start, end);

			HiETF root = msg.getETFBody();
			String tmp = HiArgUtils.getStringNotNull(argsMap, "REF_URL");
			root.setChildValue(tmp, referer);

		} else {
			check = false;
		}

		return check ? 0 : 1;
	}
}
