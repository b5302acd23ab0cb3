/*
 * Base class for a job run on its own thread. run brackets the subclass's runJob with two steps:
 * doBegin, which inserts a log row and keeps its id, and doEnd, which closes that row with
 * jobState and result. Before runJob, initParam turns the C_PARAMETER string into params. log and
 * setJobPrcess write against the log id from doBegin, so they belong inside runJob. jr must be set
 * before run, because doBegin and doEnd read its debug flag.
 */
package com.dd.job;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import search.db.param;
import search.db.proc;

public abstract class cJobThread implements Runnable {

	private String jobID;// JOB ID
	private String cName;// JOB名称
	private String cClass;// JOB class
	private String cParameter;// JOB 参数
	private float jobProcess; // JOB 进度
	private String ifLog;

	public cJobRun jr = null; // 任务调用者
	private String jobLogId = null;// 任务LOG ID

	protected ServletContext sc = null;
	/**
	 * Each pair needs at least one character on each side of the =; see initParam for examples.
	 */
	private String paramPattern = "(.[^=]*)=(.[^=]*)";
	Pattern p = Pattern.compile(paramPattern);
	/**
	 * 参数列表
	 */
	public Hashtable params = new Hashtable();
	/**
	 * Built with appendResult and sent as C_RESULT by doEnd.
	 */
	public String result = null; // 任务执行过程中的结果附加值
	/**
	 * Stays "1" unless the subclass calls setJobstate, and doEnd sends whatever value it holds.
	 */
	private String jobState = "1"; // 1:成功 0:执行出错

	/**
	 * Writes only when ifLog is exactly "1"; a failed save is printed and the job continues.
	 */
	public void log(String s) {
		if ("1".equals(ifLog)) {
			LogItem l = new LogItem();
			l.setJobid(jobLogId);
			l.setContent(s);
			try {
				l.save();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Example: starting from null, "a" then "b" gives "ab"; once result is set, a null argument
	 * appends the text null.
	 */
	public void appendResult(String s) {
		if (result == null)
			result = s;
		else
			result += s;
	}

	/**
	 * 任务开始
	 */
	public void doBegin() {
		String procedure = "WEBMASTER.P_T_SYS_JOB_LOG";
		proc pr = new proc(procedure);
		String P_LOG_ID = "";
		String C_JOB_ID = this.jobID;
		String D_BEGIN = "";
		String D_END = "";
		String C_STATE = "";
		String C_RESULT = "";
		String PROCMODE = "INSERT";
		// P_LOG_ID is an INOUT placeholder; in INSERT mode the procedure returns the new log id
		// through it, and that id is read back below.
		pr.addParam("lvP_LOG_ID", Types.VARCHAR, P_LOG_ID, param.INOUT);
		pr.addParam("lvC_JOB_ID", Types.VARCHAR, C_JOB_ID, param.IN);
		pr.addParam("lvD_BEGIN", Types.VARCHAR, D_BEGIN, param.IN);
		pr.addParam("lvD_END", Types.VARCHAR, D_END, param.IN);
		pr.addParam("lvC_STATE", Types.VARCHAR, C_STATE, param.IN);
		pr.addParam("lvC_RESULT", Types.VARCHAR, C_RESULT, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, PROCMODE, param.IN);
		try {
			pr.executeEx();
			// If the call fails, jobLogId stays null and later log and progress writes carry a
			// null id.
			this.jobLogId = (String) pr.getParam("lvP_LOG_ID");
			if (this.jr.isIsDebug()) {
				System.out.println("BEGIN JOB_LOG_ID:" + this.jobLogId);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			if (this.jr.isIsDebug()) {
				System.out.println("任务初始化出错:" + pr.getErr());
			}
		}
	}

	public void doEnd() {
		String procedure = "WEBMASTER.P_T_SYS_JOB_LOG";
		proc pr = new proc(procedure);
		String P_LOG_ID = this.jobLogId;
		String C_JOB_ID = this.jobID;
		String D_BEGIN = "";
		String D_END = "";
		String C_STATE = this.jobState;
		String C_RESULT = this.result;
		// ENDJOB mode passes the log id from doBegin together with the final state and result.
		String PROCMODE = "ENDJOB";
		pr.addParam("lvP_LOG_ID", Types.VARCHAR, P_LOG_ID, param.INOUT);
		pr.addParam("lvC_JOB_ID", Types.VARCHAR, C_JOB_ID, param.IN);
		pr.addParam("lvD_BEGIN", Types.VARCHAR, D_BEGIN, param.IN);
		pr.addParam("lvD_END", Types.VARCHAR, D_END, param.IN);
		pr.addParam("lvC_STATE", Types.VARCHAR, C_STATE, param.IN);
		pr.addParam("lvC_RESULT", Types.VARCHAR, C_RESULT, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, PROCMODE, param.IN);
		if (this.jr.isIsDebug()) {
			System.out.println("END JOB_LOG_ID:" + this.jobLogId);
		}
		try {
			pr.executeEx();
		} catch (SQLException ex) {
			ex.printStackTrace();
			if (this.jr.isIsDebug()) {
				System.out.println("任务结束操作出错:" + pr.getErr());
			}
		}
	}

	public abstract void runJob();

	public void initParam() {
		if (this.cParameter != null) {
			// Example: "a=1;b=2" gives params a→1 and b→2. "x=" does not match and is skipped,
			// "k=v=w" stores k→v, and a repeated key keeps the last value.
			String[] s = this.cParameter.split(";");
			for (int i = 0; i < s.length; i++) {
				Matcher m = p.matcher(s[i]);
				if (m.find()) {
					this.params.put(m.group(1), m.group(2));
				}
			}
		}
	}

	public void run() {
		// Order matters: doBegin supplies the log id that log and setJobPrcess use, and initParam
		// fills params before runJob reads them. doEnd is skipped if runJob throws.
		doBegin();
		initParam();
		runJob();
		doEnd();
	}

	public void setJobRun(cJobRun jr) {
		this.jr = jr;
	}

	public void setP_JOB_ID(String p_JOB_ID) {
		this.jobID = p_JOB_ID;
	}

	public void setC_NAME(String c_NAME) {
		this.cName = c_NAME;
	}

	public void setC_CLASS(String c_CLASS) {
		this.cClass = c_CLASS;
	}

	public void setC_PARAMETER(String c_PARAMETER) {
		this.cParameter = c_PARAMETER;
	}

	public void setC_job_log_id(String c_job_log_id) {
		jobLogId = c_job_log_id;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setJobstate(String jobstate) {
		this.jobState = jobstate;
	}

	/**
	 * 设置任务执行进度
	 * 
	 * @param jobPrcess
	 *            任务执行进度
	 */
	public void setJobPrcess(float jobPrcess) {
		// The progress value is sent as a string and converted by to_number in SQL; for example,
		// 0.5f becomes "0.5". It updates a row only once doBegin has set jobLogId.
		this.jobProcess = jobPrcess;
		String sql = "update webmaster.T_SYS_JOB_LOG set fprocess = to_number(?) where P_LOG_ID =?";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1", Types.VARCHAR, String.valueOf(this.jobProcess), param.IN);
		pr.addParam("2", Types.VARCHAR, this.jobLogId, param.IN);
		try {
			pr.executeEx();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public void setSc(ServletContext sc) {
		this.sc = sc;
	}

	public void setIfLog(String ifLog) {
		this.ifLog = ifLog;
	}

	public String getP_JOB_ID() {
		return this.jobID;
	}

	public String getC_NAME() {
		return this.cName;
	}

	public String getC_CLASS() {
		return this.cClass;
	}

	public String getC_PARAMETER() {
		return this.cParameter;
	}

	public String getC_job_log_id() {
		return jobLogId;
	}

	public String getResult() {
		return result;
	}

	public String getJobstate() {
		return jobState;
	}

	public float getJobPrcess() {
		return this.jobProcess;
	}

	public ServletContext getSc() {
		return sc;
	}

	public String getIfLog() {
		return ifLog;
	}

	public String getParam(String s) {
		// A key absent from the parameter string gives null.
		return params == null ? null : (String) params.get(s);
	}
}
