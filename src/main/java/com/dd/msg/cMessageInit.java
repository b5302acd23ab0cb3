/*
 * Holds the schema owner, table names and stored procedure names that cMessage uses to build its
 * calls, with defaults that each instance's setters can override. cMessage reads the owner and
 * both procedure names for its procedure calls and the recipient table name for its HTML query.
 * Setting the owner to null or empty makes those names unqualified.
 */
package com.dd.msg;

/**
 * 初始化类
 *
 */
public  class cMessageInit{
	
	/**
	 * 服务端短信表所有者
	*/
	private String dbOwner = "WEBMASTER";
	
	/**
	 * 服务端短信表名
	*/
	private String msgTable = "T_MSG_MAIN";
	
	/**
	 * 服务端短信接收表名
	*/
	private String acpTable = "T_MSG_ACP";
	
	/**
	 * 操作短信主表的存储过程
	*/
	private String procMain = "P_T_MSG_MAIN";
	
	/**
	 * 操作短信接收表的存储过程
	*/
	private String procAcp = "P_T_MSG_ACP";
	
	public String getDbOwner(){
		return this.dbOwner;
	}
	public String getMsgTable(){
		return this.msgTable;
	}
	public String getAcpTalbe(){
		return this.acpTable;
	}
	public String getProcMain(){
		return this.procMain;
	}
	public String getProcAcp(){
		return this.procAcp;
	}
	
	public void setDbOwner(String dbOwner){
		this.dbOwner = dbOwner;
	}
	public void setMsgTable(String msgTable){
		this.msgTable = msgTable;
	}
	public void setAcpTalbe(String acpTalbe){
		this.acpTable = acpTalbe;
	}
	public void setProcMain(String procMain){
		this.procMain = procMain;
	}
	public void setProcAcp(String procAcp){
		this.procAcp = procAcp;
	}
}
