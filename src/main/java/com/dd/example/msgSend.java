/*
 * Binds request parameters into a cMessage, adds each acp value as a recipient, sends it, then
 * prints the message id and recipients. Binding errors and any other failure are printed rather
 * than thrown.
 */
package com.dd.example;

import com.dd.BindTypeException;
import com.dd.cBaseSvlt;
import com.dd.msg.cMessage;

/**
 * 示例: /svlt/com.dd.example.msgSend 按请求参数(s_title, s_content, s_user_id ...)绑定短信,
 * 发给每个 acp 参数所列的人
 */
public class msgSend extends cBaseSvlt {
	public void todo() {
		cMessage m = new cMessage();
		try {
			bindBean(m);
			String[] acp = getParameterValues("acp");
			// Without any acp parameter getParameterValues gives null; the null test skips the
			// loop.
			for (int i = 0; acp != null && i < acp.length; i++)
				m.addAcpUser(acp[i]);
			m.send();
			out.print("已发送,消息号:" + m.getP_id() + ",接收人:" + m.getAcpHtmlByPid());
		} catch (BindTypeException e) {
			out.print(e.getErrInfo());
		} catch (Exception e) {
			out.print("发送出错:" + e.getMessage());
		}
	}
}
