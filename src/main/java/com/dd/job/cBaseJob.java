/*
 * Plain bean whose fields mirror the job definition columns that cJobRun copies onto each
 * cJobThread: id, name, class name, parameter string, progress and logging flag. Each setter
 * stores its value unchanged.
 */
package com.dd.job;

public class cBaseJob {
	private String p_job_id;
	private String c_NAME;
	private String c_CLASS;
	private String c_PARAMETER;
	private float jobProcess;
	/**
	 * In cJobThread, only the value "1" turns logging on.
	 */
	private String ifLog;

	public void setP_job_id(String p_job_id) {
		this.p_job_id = p_job_id;
	}

	public void setC_NAME(String c_NAME) {
		this.c_NAME = c_NAME;
	}

	public void setC_CLASS(String c_CLASS) {
		this.c_CLASS = c_CLASS;
	}

	public void setC_PARAMETER(String c_PARAMETER) {
		this.c_PARAMETER = c_PARAMETER;
	}

	public void setJobProcess(float jobProcess) {
		this.jobProcess = jobProcess;
	}

	public void setIfLog(String ifLog) {
		this.ifLog = ifLog;
	}

	public String getP_job_id() {
		return p_job_id;
	}

	public String getC_NAME() {
		return c_NAME;
	}

	public String getC_CLASS() {
		return c_CLASS;
	}

	public String getC_PARAMETER() {
		return c_PARAMETER;
	}

	public float getJobProcess() {
		return jobProcess;
	}

	public String getIfLog() {
		return ifLog;
	}
}
