/*
 * Serializable record of one SQL statement with its parameter list and two times, rtime and
 * runtime, kept through plain setters and getters.
 */
package search.db;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 记录SQL执行超时信息（SQL语句、预编译参数、执行时间）的类
 */

public class TimeOut implements Serializable{

	/**
	 * Static, so it is shared by all instances and never serialized anyway.
	 */
	static transient String OUTPATH = "D:\\tfb\\trc"; // 磁盘输出目录

	String sqlString = null;
	long runtime=0;
	LinkedList params = null;
	long rtime = 0L;

	public TimeOut() {
		super();
	}

	public void setParams(LinkedList params) {
		this.params = params;
	}

	public void setRtime(long rtime) {
		this.rtime = rtime;
	}

	/**
	 * The int argument widens to the long field.
	 */
	public void setRuntime(int runtime) {
		this.runtime = runtime;
	}

	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;
	}

	public LinkedList getParams() {
		return params;
	}

	public long getRtime() {
		return rtime;
	}

	public long getRuntime() {
		return runtime;
	}

	public String getSqlString() {
		return sqlString;
	}

	public static void output(TimeOut to) {
	}
	
}
