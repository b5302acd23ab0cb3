package com.dd;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class cBaseSvlt {
	public svlt_all sv = null;
	public PrintWriter out = null;
	public HttpServletRequest  request  = null;
	public HttpServletResponse response = null;
	public HttpServlet servlet = null;
	public HttpSession session = null;
	/**
	 * Filled by init, which appends without clearing, so a second init on the same object keeps
	 * the earlier names.
	 */
	public ArrayList<String> parametes = new ArrayList<String>();

	public void init(svlt_all a_sv,PrintWriter a_out,HttpServletRequest a_request,HttpServletResponse a_response)
	{
		sv       = a_sv;
		out      = a_out;
		request  = a_request;
		response = a_response;
		// getSession() creates a session when none exists.
		session = request.getSession();
		Enumeration<String> vparametes = request.getParameterNames();
		while (vparametes.hasMoreElements()) {
			parametes.add(vparametes.nextElement());
		}
	}
	
	public void setServlet(HttpServlet servlet) {
		this.servlet = servlet;
	}

	public HttpServlet getServlet() {
		return servlet;
	}


	public String getParameter(String sKey)
	{
		return request.getParameter(sKey);
	}
	
	public String[] getParameterValues(String sKey)
	{
		return request.getParameterValues(sKey);
	}
	
	// Calls each one-argument setter whose lowercased property name matches a request parameter
	public void bindBean(Object obj) throws BindTypeException
	{
		Method[] methods = obj.getClass().getMethods();
		for (int i=0; i<methods.length; i++) {
			Method m = methods[i];
			Class[] cc = m.getParameterTypes();
			if (m.getName().startsWith("set") && cc.length==1) {
				// The property name keeps the setter's case, and only the lookup lowercases it:
				// setUserName reads parameter username, so a parameter sent as userName would not
				// match.
				String param = m.getName().substring(3);
				if (haveParameter(param.toLowerCase())) {
					try {
						Class c = cc[0];
					
						if (c==String.class) {
							m.invoke(obj, new Object[]{getParameter(param.toLowerCase())});
						} else if (cc[0]==int.class) {
							String v = getParameter(param.toLowerCase());
							// A value that does not parse throws NumberFormatException, which the
							// catch below wraps.
							if (v!=null)
								m.invoke(obj, new Object[]{Integer.parseInt(v)});
						} else if (cc[0]==boolean.class) {
							String v = getParameter(param.toLowerCase());
							// Only the exact value 1 gives true; any other value that is present,
							// including an empty one, gives false.
							if ("1".equals(v)) {
								m.invoke(obj, new Object[]{new Boolean(true)});
							} else {
								m.invoke(obj, new Object[]{new Boolean(false)});
							}
						} else if (cc[0]==float.class) {
							String v = getParameter(param.toLowerCase());
							if (v!=null)
								m.invoke(obj, new Object[]{Float.parseFloat(v)});
						} else if (cc[0].isArray()) {
							String[] vv = getParameterValues(param.toLowerCase());
							m.invoke(obj, new Object[]{vv});
						}
					}
					catch(Exception e)
					{
						BindTypeException err = new BindTypeException("绑定变量类型出错......"+param);
						err.setErr(e);
						err.setErrInfo("绑定变量类型出错......"+param);
						throw err;
					}
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match against the names recorded by init.
	 */
	public boolean haveParameter(String param)
	{
		boolean f = false;
		for (int i=0;i<parametes.size();i++) {
			if (parametes.get(i).equals(param))
			{
				f = true;
				break;
			}
		}
		return f;
	}
	
	public abstract void todo();
}
