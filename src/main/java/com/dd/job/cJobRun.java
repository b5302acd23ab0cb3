/*
 * Scheduler that reads job rows for one server from webmaster.t_sys_job and launches each row as
 * its own thread. intJob is the startup step: it resets rows left in state 1 back to 0, then
 * runinit starts the rows whose interval type is i. As a TimerTask, run picks the other rows whose
 * d_next has come, and run2 starts one job by id on demand. Each launched job is handed this
 * runner, so it can read isDebug.
 */
package com.dd.job;

import java.sql.SQLException;
import java.sql.Types;
import java.util.TimerTask;

import javax.servlet.ServletContext;

import search.db.param;
import search.db.proc;
import search.db.rowSet;

public class cJobRun extends TimerTask {

	/**
	 * Bound as the only parameter of the server queries; a null value matches no rows in c_svrname
	 * = ?.
	 */
	private String sServer;
	public cJobInit init = new cJobInit();
	public boolean isDebug = true;
	private ServletContext sc = null;

	public void setCJobInit(cJobInit init) {
		this.init = init;
	}

	public cJobInit getCJobInit() {
		return init;
	}

	public void setSServer(String sServer) {
		this.sServer = sServer;
	}

	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void setSc(ServletContext sc) {
		this.sc = sc;
	}

	public String getSServer() {
		return sServer;
	}

	public boolean isIsDebug() {
		return isDebug;
	}

	public ServletContext getSc() {
		return sc;
	}

	/*
	 * 初始化,重新设置没有执行完成的JOB状态为没有执行
	 */
	public void intJob() {
		// Rows for this server still in state 1 are set back to 0, so the queries below, which
		// pick only state 0, can start them again.
		String sql = "update webmaster.t_sys_job set c_state='0' where c_state = '1' and  c_svrname = ?";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1", Types.VARCHAR, sServer, param.IN);
		try {
			pr.executeEx();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// runinit runs even when the reset fails, since that exception is only printed.
		runinit();
	}

	/*
	 * 执行已经设置要随服务启动的任务(C_INTERVAL_TYPE='i')
	 */
	public void runinit() {
		if (isDebug) {
			System.out.println("开始查询任务:" + sServer);
		}

		if (isDebug)
			System.out.println("start server:" + sServer);
		String sql = "select * from webmaster.t_sys_job where c_state = '0' and C_INTERVAL_TYPE='i' and c_svrname = ?";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1", Types.VARCHAR, sServer, param.IN);

		rowSet rs;
		try {
			rs = pr.executeRowSetEx();
		} catch (SQLException ex1) {
			ex1.printStackTrace();
			return;
		}
		try {
			// Any exception on a row leaves the loop, so later rows in the same result are not
			// started in this call.
			while (rs.next()) {
				if (isDebug)
					System.out.println("开始JOB:" + rs.getString("P_JOB_ID") + ":"
							+ sServer);
				// The class named in C_CLASS must be on the classpath, have an accessible
				// no-argument constructor and extend cJobThread, or one of the catches below
				// fires.
				cJobThread job = (cJobThread) Class.forName(
						rs.getString("C_CLASS")).newInstance();
				job.setC_CLASS(rs.getString("C_CLASS"));
				job.setP_JOB_ID(rs.getString("P_JOB_ID"));
				job.setIfLog(rs.getString("IFLOG"));
				job.setC_NAME(rs.getString("C_NAME"));
				job.setC_PARAMETER(rs.getString("C_PARAMETER"));
				job.setJobRun(this);
				job.setSc(this.sc);
				// Each job gets a new thread, and this method returns without waiting for it.
				Thread t = new Thread(job);
				t.start();
			}
		} catch (SQLException ex) {
			System.out.println("SQL出错...");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			System.out.println("类路径找不到...");
			ex.printStackTrace();
		} catch (IllegalAccessException | ClassCastException ex) {
			System.out.println("转换出错...");
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			System.out.println("转换出错...");
			ex.printStackTrace();
		}
	}

	/**
	 * Called by the Timer on each tick. Rows with interval type i are excluded here because
	 * runinit starts them. d_next <= sysdate selects due rows; for example, d_next at 10:00 with
	 * sysdate at 10:05 is selected.
	 */
	public void run() {
		if (isDebug)
			System.out.println("定时检查任务:" + sServer);
		String sql = "select * from webmaster.t_sys_job where c_state = '0' and C_INTERVAL_TYPE<>'i' and d_next <=sysdate and c_svrname = ?";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1", Types.VARCHAR, sServer, param.IN);

		rowSet rs;
		try {
			rs = pr.executeRowSetEx();
		} catch (SQLException ex1) {
			ex1.printStackTrace();
			return;
		}
		try {
			while (rs.next()) {
				if (isDebug)
					System.out.println("开始JOB:" + rs.getString("P_JOB_ID") + ":"
							+ sServer);
				cJobThread job = (cJobThread) Class.forName(
						rs.getString("C_CLASS")).newInstance();
				job.setC_CLASS(rs.getString("C_CLASS"));
				job.setP_JOB_ID(rs.getString("P_JOB_ID"));
				job.setC_NAME(rs.getString("C_NAME"));
				job.setIfLog(rs.getString("IFLOG"));
				job.setC_PARAMETER(rs.getString("C_PARAMETER"));
				job.setJobRun(this);
				job.setSc(this.sc);
				Thread t = new Thread(job);
				t.start();
			}
		} catch (SQLException ex) {
			System.out.println("SQL出错...");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			System.out.println("类路径找不到...");
			ex.printStackTrace();
		} catch (IllegalAccessException | ClassCastException ex) {
			System.out.println("转换出错...");
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			System.out.println("转换出错...");
			ex.printStackTrace();
		}
	}

	/**
	 * 手工刷新运行专用
	 * 
	 * @param jobid
	 *            要执行的任务
	 */
	public void run2(String jobid) {
		// No server or interval filter applies here: any state-0 job with that id runs, and only
		// the first row is used.
		String sql = "select * from webmaster.t_sys_job where c_state = '0' and P_JOB_ID = ?";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1", Types.VARCHAR, jobid, param.IN);

		rowSet rs;
		try {
			rs = pr.executeRowSetEx();
		} catch (SQLException ex1) {
			ex1.printStackTrace();
			return;
		}
		try {
			if (rs.next()) {
				if (isDebug)
					System.out.println("开始JOB:" + rs.getString("P_JOB_ID"));
				cJobThread job = (cJobThread) Class.forName(
						rs.getString("C_CLASS")).newInstance();
				// Unlike the scheduled paths, IFLOG and the servlet context are not passed, so for
				// this job log() writes nothing and sc stays null.
				job.setC_CLASS(rs.getString("C_CLASS"));
				job.setP_JOB_ID(rs.getString("P_JOB_ID"));
				job.setC_NAME(rs.getString("C_NAME"));
				job.setC_PARAMETER(rs.getString("C_PARAMETER"));
				job.setJobRun(this);
				Thread t = new Thread(job);
				t.start();
			}
		} catch (SQLException ex) {
			System.out.println("SQL出错...");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			System.out.println("类路径找不到...");
			ex.printStackTrace();
		} catch (IllegalAccessException | ClassCastException ex) {
			System.out.println("转换出错...");
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			System.out.println("转换出错...");
			ex.printStackTrace();
		}
	}
}
