package com.dd;

import java.io.IOException;
import java.util.Timer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dd.job.cJobRun;

/**
 * 总控servlet: /svlt/类全名 新建该cBaseSvlt子类处理请求;
 * 启动时按init-param jobServer(任务服务器名)与jobInterval(秒)定时运行cJobRun
 */
public class svlt_all extends HttpServlet {
	public cJobRun jr = null;
	private Timer timer = null;

	public void init() throws ServletException {
		String sServer = getInitParameter("jobServer");
		// jobInterval must be present and numeric or parseLong makes init fail; for example, 30
		// gives 30000 ms as both delay and period.
		long n = Long.parseLong(getInitParameter("jobInterval")) * 1000;
		jr = new cJobRun();
		jr.setSServer(sServer);
		jr.setSc(getServletContext());
		jr.intJob();
		// As a daemon, the timer thread does not keep the JVM alive.
		timer = new Timer("cJobRun-" + sServer, true);
		timer.schedule(jr, n, n);
	}

	public void destroy() {
		if (timer != null) timer.cancel();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Set before any parameter is read, so form values decode as UTF-8.
		request.setCharacterEncoding("UTF-8");
		String name = request.getPathInfo();
		cBaseSvlt s;
		try {
			// substring(1) drops the leading slash. A null path, unknown class or non-cBaseSvlt
			// class all end as ServletException naming the path.
			s = (cBaseSvlt) Class.forName(name.substring(1)).newInstance();
		} catch (Exception ex) {
			throw new ServletException("处理类初始化出错:" + name, ex);
		}
		response.setContentType("text/html;charset=UTF-8");
		s.setServlet(this);
		s.init(this, response.getWriter(), request, response);
		s.todo();
	}
}
