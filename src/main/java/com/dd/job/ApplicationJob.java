/*
 * Publishes a value computed by a subclass into the servlet application scope, stored under a name
 * the subclass supplies. runJob always recomputes the value and stores it. getApplication returns
 * the stored value and computes it only when the attribute is missing. The servlet context comes
 * from setRequest or from the job runner through setSc.
 */
package com.dd.job;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public abstract class ApplicationJob extends cJobThread {
	String appName;
	HttpServletRequest request = null;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
		if (request != null)
			sc = request.getSession().getServletContext();
	}

	public void runJob() {
		// The name is resolved lazily: a value given to setAppName wins, otherwise the subclass's
		// thisAppName is used.
		if (appName == null || appName.equals("")) {
			appName = thisAppName();
		}

		Object s = getContent();

		updateApplication(s);
	}

	public Object getApplication() {
		if (appName == null || appName.equals("")) {
			appName = thisAppName();
		}

		Object s = null;
		// Without a name or a servlet context, nothing is read or written and null is returned.
		if (appName != null && !appName.equals("") && sc != null) {
			s = sc.getAttribute(appName);
			if (s == null) {
				s = getContent();
				updateApplication(s);
			}
		}
		return s;
	}

	public void updateApplication(Object sa) {
		if (appName != null && !appName.equals("") && sc != null)
			sc.setAttribute(appName, sa);
	}

	/*
	 * return:需要写入到ApplicationScope的字符串
	 */
	public abstract Object getContent();

	/*
	 * return:写入到ApplicationScope的变量名
	 */
	public abstract String thisAppName();

	public void setAppName(String appName) {
		this.appName = appName;
	}

}
