/*
 * Holds one internal short message and its recipient list, and stores it through Oracle stored
 * procedures whose names and owning schema come from the public init field. send calls the
 * main-table procedure in INSERT mode and takes the generated key back from the INOUT lvP_ID
 * parameter into pId. It then calls saveCurAcpMsg once per entry in acpUsers, staging each name in
 * curAcpUser. The read-marking and delete methods pass the same parameter shapes with other
 * lv_ProcMode values, so the fields they send (pId, curAcpUser, curAcpPid, state) must be set
 * first. getAcpHtmlByPid instead runs a plain SQL query over the recipient table and renders the
 * rows as an HTML fragment.
 */
package com.dd.msg;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import search.db.param;
import search.db.proc;
import search.db.rowSet;

/**
 * 后台数据库的接口是oracle存储过程,请自行设计自己的接口
*/

public class cMessage {
	
	/**
	 * 短信主键
	*/
	private String pId;
	
	/**
	 * 短信标题
	*/
	private String title;
	
	/**
	 * 短信内容
	*/
	private String content;
	
	/**
	 * 发送人
	*/
	private String userId;
	
	/**
	 * 发送日期
	*/
	private String pubDate;
	
	/**
	 * 短信类型
	*/
	private String type;
	/**
	 * 短信级别
	 */
	private String level;
	/**
	 * 是否需要回复
	 */
	private String ifReply;
	/**
	 * 短信状态
	 */
	private String state;
	/**
	 * 短信发送表所有人员
	 */
	private ArrayList acpUsers = new ArrayList();
	/**
	 * 当前接收人
	 */
	private String curAcpUser;
	/**
	 * 当前短信接收表记录主键
	 */
	private String curAcpPid;
	/**
	 * 初始化参数
	 */
	public cMessageInit init = new cMessageInit();
	/**
	 * 构建类
	*/
	public cMessage() {}
	
	/**
	 * 设置短信序列号
	 */
	public void setP_id(String p_id){
		pId = p_id;
	}
	/**
	 * 设置标题
	 */
	public void setS_title(String s_title){
		title = s_title;
	}
	/**
	 * 设置短信内容
	 */
	public void setS_content(String s_content){
		content = s_content;
	}
	/**
	 * 设置发送人
	 */
	public void setS_user_id(String s_user_id){
		userId = s_user_id;
	}
	/**
	 * 设置发送日期
	 */
	public void setD_pub(String d_pub){
		pubDate = d_pub;
	}
	/**
	 * 设置短信类型
	 */
	public void setS_type(String s_type){
		type=s_type;
	}
	/**
	 * 设置短信级别
	 */
	public void setS_level(String s_level){
		level = s_level;
	}
	/**
	 * 设置是否需要回复
	 */
	public void setS_if_reply(String s_if_reply){
		ifReply = s_if_reply;
	}
	/**
	 * 设置发送消息的状态
	 */
	public void setS_state(String s_state){
		state = s_state;
	}
	/**
	 * 设置sendto的账号们
	 */
	public void setAcAcp(ArrayList acAcp){
		// Stores the caller's list itself, not a copy, so later addAcpUser calls and send see and
		// change that same list object.
		acpUsers  = acAcp;
	}
	/**
	 * 设置当前sendto账号
	 */
	public void setCurAcpUser(String curAcpUser){
		this.curAcpUser = curAcpUser;
	}
	/**
	 * 设置当前消息sendto表的主键
	 */
	public void setCurAcpPid(String curAcpPid){
		this.curAcpPid = curAcpPid;
	}
	
	/**
	 * 取得序列号
	 */
	public String getP_id(){
		return pId;
	}
	/**
	 * 取得短信标题
	 */
	public String getS_title(){
		return title;
	}
	/**
	 * 取得短信内容
	 */
	public String getS_content(){
		return content;
	}
	/**
	 * 取得发送人
	 */
	public String getS_user_id(){
		return userId;
	}
	/**
	 * 取得发送日期
	 */
	public String getD_pub(){
		return pubDate;
	}
	/**
	 * 取得短信发送类型
	 */
	public String getS_type(){
		return type;
	}
	/**
	 * 取得短信的级别
	 */
	public String getS_level(){
		return level;
	}
	/**
	 * 取得短信的是否需要回复
	 */
	public String getS_if_reply(){
		return ifReply;
	}
	/**
	 * 取得短信的状态
	 */
	public String getS_state(){
		return state;
	}
	/**
	 * sendto的所有账号们
	 */
	public ArrayList getAcAcp(){
		return acpUsers;
	}
	/**
	 * 取得当前sendto的账号
	 */
	
	public String getCurAcpUser(){
		return curAcpUser;
	}
	/**
	 * 取得当前消息sendto表的主键
	 */
	public String getCurAcpPid(){
		return curAcpPid;
	}
	
	/**
	 * Duplicates are kept, so an id added twice gets one recipient procedure call per occurrence
	 * when send runs.
	 */
	public void addAcpUser(String s){
		acpUsers.add(s);
	}
	
	/**
	 * 短信保存发送
	 */
	public void send() throws Exception {
		// An empty or null owner leaves the procedure name unqualified; with the cMessageInit
		// defaults the call becomes WEBMASTER.P_T_MSG_MAIN.
		String procedure = init.getProcMain();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			procedure = init.getDbOwner() + "."	+ procedure;
		proc pr = new proc(procedure);
		// lvP_ID is INOUT: the key the procedure hands back replaces pId below, and the recipient
		// rows need that key as their main id.
		pr.addParam("lvP_ID", Types.VARCHAR, pId, param.INOUT);
		pr.addParam("lvS_TITLE", Types.VARCHAR, title, param.IN);
		pr.addParam("lvS_CONTENT", Types.VARCHAR, content, param.IN);
		pr.addParam("lvS_USER_ID", Types.VARCHAR, userId, param.IN);
		pr.addParam("lvD_PUB", Types.VARCHAR, pubDate, param.IN);
		pr.addParam("lvS_TYPE", Types.VARCHAR, type, param.IN);
		pr.addParam("lvS_LEVEL", Types.VARCHAR, level, param.IN);
		pr.addParam("lvS_IF_REPLY", Types.VARCHAR, ifReply, param.IN);
		pr.addParam("lvS_STATE", Types.VARCHAR, state, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, "INSERT", param.IN);
		boolean nRe = pr.executeEx();
		// A failed main insert throws before any recipient is written.
		if (!nRe)
			throw new Exception("保存短信表时出错:" + pr.getErr());
		// Must run before the loop, because saveCurAcpMsg passes pId as lvS_MAIN_ID.
		pId = (String) pr.getParam("lvP_ID");
		// With an empty list only the main record is saved. The loop stops at the first failing
		// recipient, and later recipients are never attempted; afterwards curAcpUser holds the
		// last name processed.
		for(int i=0;i<acpUsers.size();i++){
			curAcpUser = (String)acpUsers.get(i);
			saveCurAcpMsg();
		}
	}

	
	/**
	 * 保存当前接收人的短信
	 * 当前命令要保存的值为curAcpUser
	 */
	public void saveCurAcpMsg() throws Exception{
		// Can also be called on its own to add one recipient to an existing message, as long as
		// pId and curAcpUser are set; the recipient key goes in empty and read and reply values go
		// in as empty strings.
		String procedure = init.getProcAcp();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			procedure = init.getDbOwner() + "." + procedure;
		proc pr = new proc(procedure);
		pr.addParam("lvP_ID", Types.VARCHAR, "", param.INOUT);
		pr.addParam("lvS_MAIN_ID", Types.VARCHAR, pId, param.IN);
		pr.addParam("lvS_ACP_USER", Types.VARCHAR, curAcpUser, param.IN);
		pr.addParam("lvD_READ", Types.VARCHAR, "", param.IN);
		pr.addParam("lvD_REPLY", Types.VARCHAR, "", param.IN);
		pr.addParam("lvS_STATE", Types.VARCHAR, state, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, "INSERT", param.IN);
		boolean nRe = pr.executeEx();
		if (!nRe)
			throw new Exception("保存接表时出错(user:"+curAcpUser+"):" + pr.getErr());
	}
	/**
	* 按接收表主键设置已读
	* 接收表的主键需要设置
	*/
	public void setReadByAcpId() throws Exception{
		// curAcpPid must be set, since it fills the INOUT key slot under mode READBYID; pId,
		// curAcpUser and state are passed along as they stand.
		String procedure = init.getProcAcp();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			procedure = init.getDbOwner() + "." + procedure;
		proc pr = new proc(procedure);
		pr.addParam("lvP_ID", Types.VARCHAR, curAcpPid, param.INOUT);
		pr.addParam("lvS_MAIN_ID", Types.VARCHAR, pId, param.IN);
		pr.addParam("lvS_ACP_USER", Types.VARCHAR, curAcpUser, param.IN);
		pr.addParam("lvD_READ", Types.VARCHAR, "", param.IN);
		pr.addParam("lvD_REPLY", Types.VARCHAR, "", param.IN);
		pr.addParam("lvS_STATE", Types.VARCHAR, state, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, "READBYID", param.IN);
		boolean nRe = pr.executeEx();
		if (!nRe)
			throw new Exception("设置短信接收表已读时出错:" + pr.getErr());
	}
	/**
	 * 按主键+用户设置已读
	 * 主键需要设置<br>
	 */
	public void setReadByAcpuser() throws Exception{
		// Unlike setReadByAcpId, the key slot is left empty and pId with curAcpUser are sent under
		// mode READ, the pairing the method's own comment describes.
		String procedure = init.getProcAcp();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			procedure = init.getDbOwner() + "." + procedure;
		proc pr = new proc(procedure);
		pr.addParam("lvP_ID", Types.VARCHAR, "", param.INOUT);
		pr.addParam("lvS_MAIN_ID", Types.VARCHAR, pId, param.IN);
		pr.addParam("lvS_ACP_USER", Types.VARCHAR, curAcpUser, param.IN);
		pr.addParam("lvD_READ", Types.VARCHAR, "", param.IN);
		pr.addParam("lvD_REPLY", Types.VARCHAR, "", param.IN);
		pr.addParam("lvS_STATE", Types.VARCHAR, state, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, "READ", param.IN);
		boolean nRe = pr.executeEx();
		if (!nRe)
			throw new Exception("设置短信接收表已读时出错(user:"+curAcpUser+"):" + pr.getErr());
	}

	/**
	 * 删除短信主表
	*/
	public void del() throws Exception {
		// Sends the same main-table fields as send but with mode DEL, so pId must hold the key.
		// This method makes no recipient-table call; delAcp handles those rows one at a time
		// through curAcpPid.
		String procedure = init.getProcMain();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			procedure = init.getDbOwner() + "."
					+ procedure;
		proc pr = new proc(procedure);
		pr.addParam("lvP_ID", Types.VARCHAR, pId, param.INOUT);
		pr.addParam("lvS_TITLE", Types.VARCHAR, title, param.IN);
		pr.addParam("lvS_CONTENT", Types.VARCHAR, content, param.IN);
		pr.addParam("lvS_USER_ID", Types.VARCHAR, userId, param.IN);
		pr.addParam("lvD_PUB", Types.VARCHAR, pubDate, param.IN);
		pr.addParam("lvS_TYPE", Types.VARCHAR, type, param.IN);
		pr.addParam("lvS_LEVEL", Types.VARCHAR, level, param.IN);
		pr.addParam("lvS_IF_REPLY", Types.VARCHAR, ifReply, param.IN);
		pr.addParam("lvS_STATE", Types.VARCHAR, state, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, "DEL", param.IN);
		boolean nRe = pr.executeEx();
		if (!nRe){
			throw new Exception("删除短信表时出错:" + pr.getErr());
		}
	}
	/**
	 * 删除短信接收表记录
	 */
	public void delAcp() throws Exception {
		String procedure = init.getProcAcp();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			procedure = init.getDbOwner() + "." + procedure;
		proc pr = new proc(procedure);
		pr.addParam("lvP_ID", Types.VARCHAR,curAcpPid, param.INOUT);
		pr.addParam("lvS_MAIN_ID", Types.VARCHAR, pId, param.IN);
		pr.addParam("lvS_ACP_USER", Types.VARCHAR, curAcpUser, param.IN);
		pr.addParam("lvD_READ", Types.VARCHAR, "", param.IN);
		pr.addParam("lvD_REPLY", Types.VARCHAR, "", param.IN);
		pr.addParam("lvS_STATE", Types.VARCHAR, state, param.IN);
		pr.addParam("lv_ProcMode", Types.VARCHAR, "DEL", param.IN);
		boolean nRe = pr.executeEx();
		if (!nRe){
			throw new Exception("删除短信接收表时出错:" + pr.getErr());
		}
	}
	/**
	 * 取到短信接收表的内容，直接输出html代码
	 * 要求设置短信主表的主键<br>
	 * 		取到值后，按人名+查阅时间的形式生成超级连接<br>
	 * 		没有查阅的只是人名<br>
	 */
	public String getAcpHtmlByPid(){
		// Returns an empty string when pId has no recipient rows, and whatever was built so far if
		// a SQLException interrupts the loop.
		String s = "";
		String tablename = init.getAcpTalbe();
		if (init.getDbOwner() != null && !init.getDbOwner().equals(""))
			tablename = init.getDbOwner() + "."	+ tablename;
		try {
			// The subquery looks up each recipient's display name in webmaster.t_user, and dd is
			// D_READ formatted as year-month-day hour:minute for the tooltip.
			String sql = "select a.*,to_char(a.D_READ,'yyyy-mm-dd hh24:mi') dd,(select s_name from webmaster.t_user where s_id = a.S_ACP_USER) acpname ";
			sql += " from " + tablename;
			// Only pId is bound as a parameter. Oracle puts nulls first in a descending sort, so
			// unread recipients come before read ones, and the most recent reads follow.
			sql += " a  where 1=1 and S_MAIN_ID=? order by D_READ desc";
			proc pr = new proc(sql);
			pr.setNotProc();
			pr.addParam("1", Types.VARCHAR, pId, param.IN);
			rowSet rs = pr.executeRowSetEx();
			while(rs.next()){
				// The comma goes before every entry except the first; three rows give
				// name,name,name.
				if(!s.equals(""))
					s += ",";
				// A non-null D_READ marks a read recipient, whose name becomes a dead link with
				// the read time in its title; unread names stay plain text.
				if(rs.getString("D_READ")!=null){
					s += "<a title=\"查阅时间:"+escapeHtml(rs.getString("dd"))+"\" href=\"javascript:void(0)\">"+escapeHtml(rs.getString("acpname"))+"</a>";
				}else{
					s += escapeHtml(rs.getString("acpname"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 将文本转换为html实体
	 */
	private static String escapeHtml(String v){
		// null passes through unchanged. Otherwise each of the five HTML-special characters
		// becomes an entity, so a<b"c gives a&lt;b&quot;c.
		if (v == null)
			return null;
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
