/*
 * Holds a database owner name, starting as webmaster, with a getter and a setter.
 */
package com.dd.job;

public class cJobInit {
	private String dbOwner = "webmaster"; // 数据库用户

	public cJobInit() {
	}

	public void setDbOwner(String dbOwner) {
		this.dbOwner = dbOwner;
	}

	public String getDbOwner() {
		return dbOwner;
	}

}
