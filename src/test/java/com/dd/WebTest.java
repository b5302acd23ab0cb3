package com.dd;

import static org.junit.Assert.*;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dd.job.cJobRun;

import search.db.Db;

/** The web part in Jetty on src/main/webapp (its web.xml and dd.tld), on the MariaDB of .ci/db.sh. */
public class WebTest {
	static Server server;
	static WebAppContext ctx;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		// ex_cfg (example.sql) left running by an earlier start: intJob sets it back, the timer then runs it
		Db.run("update t_sys_job set c_state='1', d_next=sysdate - 1 where p_job_id='ex_cfg'");
		// Old log rows are cleared so ended() only sees rows from this run.
		Db.run("delete from t_sys_job_log where c_job_id in ('ex_cfg','t_init','t_run2')");
		Db.run("delete from t_sys_job where p_job_id in ('t_init','t_run2','t_bad')");
		// The tests expect t_init to run in the start-up pass, and t_run2 (server web9) to run
		// only through run2.
		Db.run("insert into t_sys_job (p_job_id,c_class,c_parameter,iflog,c_state,c_interval_type,c_svrname) values"
				+ " ('t_init','com.dd.example.cfgJob','key=t_key','0','0','i','web1'),"
				+ " ('t_run2','com.dd.example.cfgJob','key=t_key','0','0','m','web9')");
		// A fresh t_key value that the timer test reads back as a context attribute.
		Db.run("delete from t_sys_config where psname='t_key'");
		Db.run("insert into t_sys_config values ('t_key','初始值')");
		// Port 0 takes a free port. base is read from the connector after start.
		server = new Server(0);
		ctx = new WebAppContext("src/main/webapp", "/");
		// one page of the tests' own beside the web app's: a rowset whose class comes from the request
		Path t = Files.createTempDirectory("webtest");
		Files.writeString(t.resolve("t_rowset.jsp"), "<%@ taglib uri=\"/WEB-INF/dd.tld\" prefix=\"dd\" %>"
				+ "<dd:rowset path='<%= request.getParameter(\"p\") %>' basePath=\"com.dd.example\" parameter=\"main=gz\"><dd:field field=\"pid\"/>,</dd:rowset>");
		// The temp dir is added as a second base, so t_rowset.jsp is served with the app's dd.tld.
		ctx.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", t.toString()}));
		// JSP as the container would set it up; JNDI here is the tests' (see jndi.properties), on the same database
		ctx.setAttribute("org.apache.tomcat.InstanceManager", new SimpleInstanceManager());
		ctx.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent e) {
				try {
					new JettyJasperInitializer().onStartup(null, e.getServletContext());
				} catch (ServletException x) {
					throw new IllegalStateException(x);
				}
			}
		});
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Removes the test job rows so the next run starts from the same state.
		Db.run("delete from t_sys_job where p_job_id in ('t_init','t_run2','t_bad')");
	}

	static HttpClient client() {
		// Each client has its own cookie store, so each one is a separate session.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	static HttpResponse<String> get(HttpClient c, String path) throws Exception {
		return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> post(HttpClient c, String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// kv alternates name and value. A repeated name sends several values. Only values are
		// URL-encoded.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		return c.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** waits for a job's log row to be closed and gives its state */
	static String ended(String job) throws Exception {
		// Polls 100 times at 200 ms, about 20 s. Gives null if the log row never closes.
		for (int i = 0; i < 100; i++) {
			String s = Db.one("select c_state from t_sys_job_log where c_job_id=? and d_end is not null", job);
			if (s != null)
				return s;
			Thread.sleep(200);
		}
		return null;
	}

	@Test
	public void ftPriGuardsManagePages() throws Exception {
		HttpClient c = client();
		// The same client goes with no session, then as guest, then as admin, through its cookies.
		assertTrue(get(c, "/manage/msg.jsp").body().contains("(NOTSESSION)"));
		get(c, "/example.jsp?uid=guest");
		assertTrue(get(c, "/manage/msg.jsp").body().contains("(NOTPRI)"));
		get(c, "/example.jsp?uid=admin");
		String page = get(c, "/manage/msg.jsp").body();
		assertTrue(page, page.contains("value=\"admin\"") && page.contains("id=\"btnSend\""));
		assertTrue(page.contains("document.getElementById(\"btnDel\").style.display=\"none\";"));
		assertFalse(page.contains("getElementById(\"btnSend\")"));
	}

	@Test
	public void svltAllDispatchesToTheNamedHandler() throws Exception {
		String r = post(client(), "/svlt/com.dd.example.msgSend", "s_title", "开工通知", "s_content", "明早八点",
				"s_user_id", "admin", "acp", "u1", "acp", "u2").body();
		assertTrue(r, r.startsWith("已发送,消息号:"));
		// The message id is the digits between the prefix and the first comma.
		String pid = r.replaceAll("已发送,消息号:(\\d+),.*", "$1");
		assertEquals("开工通知|admin", Db.one("select s_title || '|' || s_user_id from t_msg_main where p_id=?", pid));
		assertEquals("2", Db.one("select count(*) from t_msg_acp where s_main_id=?", pid));
		// The receiver order isn't fixed.
		assertTrue(r, r.endsWith("接收人:张三,李四") || r.endsWith("接收人:李四,张三"));
	}

	/** binds the request into a bean the way a handler's bindBean does, and prints it */
	public static class BindSvlt extends cBaseSvlt {
		public void todo() {
			Bean b = new Bean();
			try {
				bindBean(b);
				out.print(b.name + "|" + b.userName + "|" + b.age + "|" + b.ok + "|" + b.rate + "|" + String.join(",", b.tags));
			} catch (BindTypeException e) {
				out.print(e.getErrInfo() + "|" + e.getErr().getClass().getSimpleName());
			}
		}
	}

	public static class Bean {
		String name, userName;
		int age = -1;
		boolean ok = true;
		float rate;
		String[] tags = {};
		public void setAge(int v) { age = v; }
		public void setName(String v) { name = v; }
		public void setOk(boolean v) { ok = v; }
		public void setRate(float v) { rate = v; }
		public void setTags(String[] v) { tags = v; }
		public void setUserName(String v) { userName = v; }
	}

	@Test
	public void bindBeanBindsLowerCaseParametersByType() throws Exception {
		String r = post(client(), "/svlt/com.dd.WebTest$BindSvlt", "name", "王五", "userName", "x", "age", "42", "ok", "true",
				"rate", "1.5", "tags", "a", "tags", "b").body();
		// userName is sent but stays null, and the repeated tags bind as an array.
		assertEquals("王五|null|42|false|1.5|a,b", r);
		// Fields that are not sent keep the bean's defaults.
		assertEquals("null|null|-1|true|0.0|", post(client(), "/svlt/com.dd.WebTest$BindSvlt", "ok", "1").body());
	}

	@Test
	public void tagsListRowsFieldsAndRowCount() throws Exception {
		String p = get(client(), "/example.jsp").body();
		assertTrue(p, p.matches("(?s).*<td>\\d+</td><td>工种</td>.*"));
		assertTrue(p.contains("<td>1</td>"));
		assertTrue(p, p.contains("<li>1:水电工</li>\n\n<li>2:木工</li>\n\n<li>3:泥瓦工</li>\n\n<li>4:油漆工</li>"));
		assertTrue(p.contains("共 4 项"));
		// a class that cannot be loaded leaves the rowset empty, and the pooled tag lists again on its next use
		HttpClient c = client();
		// An unloadable class still gives 200, and the next request through the same tag lists
		// normally.
		assertEquals(200, get(c, "/t_rowset.jsp?p=NoSuch").statusCode());
		assertEquals("1,2,3,4,", get(c, "/t_rowset.jsp?p=dictRs").body().trim());
		assertTrue(p, p.contains("<option value=\"2\" selected>木工</option>"));
	}

	@Test
	public void jobsRunFromTheServletsTimer() throws Exception {
		ServletContext sc = ctx.getServletContext();
		// intJob: the start-up job ran and cached its config value
		assertEquals("1", ended("t_init"));
		assertEquals("初始值", sc.getAttribute("t_key"));
		// the timer: ex_cfg, due, was set back by intJob, logged, reported progress and moved on
		assertEquals("1", ended("ex_cfg"));
		String log = Db.one("select p_log_id from t_sys_job_log where c_job_id='ex_cfg'");
		// 100 is the progress set by cfgJob.runJob.
		assertEquals(100, Float.parseFloat(Db.one("select fprocess from t_sys_job_log where p_log_id=?", log)), 0);
		assertEquals("已缓存配置:sitename", Db.one("select s_content from t_job_log_item where c_log_id=?", log));
		// State back to 0, and the next run moved into the future.
		assertEquals("0|1", Db.one("select c_state || '|' || (case when d_next > sysdate then 1 else 0 end) from t_sys_job where p_job_id='ex_cfg'"));
		assertEquals("师傅上门示例", sc.getAttribute("sitename"));
		assertTrue(get(client(), "/example.jsp").body().contains("<title>师傅上门示例</title>"));
		// run2: one job by id, whatever its server
		svlt_all sv = (svlt_all) ((ServletHolder.Wrapper) ctx.getServletHandler().getServlet("svlt_all").getServlet()).getWrapped();
		sv.jr.run2("t_run2");
		assertEquals("1", ended("t_run2"));
		// a due row naming a class that is no job ends the pass without an exception, so the timer lives on
		Db.run("insert into t_sys_job (p_job_id,c_class,iflog,c_state,c_interval_type,c_svrname,d_next) values"
				+ " ('t_bad','java.lang.String','0','0','m','web8',sysdate - 1)");
		cJobRun jr = new cJobRun();
		jr.setSServer("web8");
		// The test passes if run() returns without throwing.
		jr.run();
	}

	@Test
	public void errorPaths() throws Exception {
		HttpClient c = client();
		// a name that is no handler fails as the servlet's error, naming it
		HttpResponse<String> e = get(c, "/svlt/com.dd.NoSuch");
		assertEquals(500, e.statusCode());
		assertTrue(e.body(), e.body().contains("/com.dd.NoSuch"));
		// A loadable class that is no cBaseSvlt fails the same way.
		assertEquals(500, get(c, "/svlt/java.lang.String").statusCode());
		// No path info at all is also a 500.
		assertEquals(500, get(c, "/svlt").statusCode());
		// a bad value stops binding with BindTypeException
		String r = post(c, "/svlt/com.dd.WebTest$BindSvlt", "age", "四十", "name", "x").body();
		// Binding stops at the first bad value, and the message names the field as Age.
		assertEquals("绑定变量类型出错......Age|NumberFormatException", r);
	}
}
