/*
 * Value object for one job log line. save passes the log id and the text to a stored procedure;
 * itemId is held but not sent.
 */
package com.dd.job;

import java.sql.SQLException;
import java.sql.Types;

import search.db.param;
import search.db.proc;

public class LogItem {
	private String jobId;
	private String content;
	private String itemId;

	public LogItem() {
	}

	public void setJobid(String jobid) {
		this.jobId = jobid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setItemid(String itemid) {
		this.itemId = itemid;
	}

	public String getJobid() {
		return jobId;
	}

	public String getContent() {
		return content;
	}

	public String getItemid() {
		return itemId;
	}

	/**
	 * jobId here is the log-run id that cJobThread.log sets, not the job definition id.
	 */
	public void save() throws SQLException {
		String procname = "webmaster.p_t_job_log_item";
		proc pr = new proc(procname);
		pr.addParam("jobid", Types.VARCHAR, jobId, param.INOUT);
		pr.addParam("s", Types.VARCHAR, content, param.INOUT);
		pr.executeEx();
	}
}
