/*
 * Shares one conn with auto-commit off among every proc made by createProc, so their statements
 * run as one transaction until commit, rollback or close. Each of these three closes the conn and
 * sets the field to null, so the next createProc opens a fresh connection. A conn given to the
 * constructor is used as it is, with auto-commit left unchanged, and these methods close it too.
 */
package search.db;

import java.sql.SQLException;

/**
 * 管理一组数据库操作，提供有事物支持的对象
 * 当用户正常调用commit时，Tran的connection将被关闭并置空，
 * 这样当再次调用触发事件时重新创建一个全新的连接。
 * 
 * Tran与proc的使用模式类似，如果单次执行，可不使用事物管理，直接调用proc来进行执行
 */

public class Tran {
	private conn connection = null;
	public Tran(){
		
	}
	
	/**
	 * 当外部有公用conn需要传入，保证使用同一conn时创建Tran，所有在后续过程中使用的proc
	 * 可以即时共享事物中的对数据库的修改、防止无法验证自己对数据库的修改
	 * @param connection
	 */
	public Tran(conn connection){
		this.connection = connection;
	}
	
	/**
	 * 如果连接未被创建则创建全新的连接
	 * @throws SQLException
	 */
	private void ensureConnection() throws SQLException {
		if(connection  == null){
			connection = new conn();
			// Turning auto-commit off is what keeps the statements of several procs uncommitted
			// until commit.
			connection.setAutoCommit(false);
		}
	}
	
	/**
	 * 利用该Tran创建proc并保证proc使用共同的连接，连接在Tran被调用commit方法时关闭
	 * @return
	 * @throws SQLException
	 */
	
	
	public proc createProc() throws SQLException{
		return createProc(null);
	}
	/**
	 * 利用该Tran创建proc并保证proc使用共同的连接，连接在Tran被调用commit方法时关闭
	 * @param procname
	 * @return
	 * @throws SQLException
	 */
	public proc createProc(String procname) throws SQLException{
		// If opening the connection throws, the new proc is discarded and the exception reaches
		// the caller.
		proc pr = new proc(procname);
		ensureConnection();
		pr.setOutconn(connection);
		return pr;
	}	
	
	/**
	 * 提交Tran连接上的所有操作并关闭Tran连接，
	 * 后续的createProc仍旧可用，但是Tran会创建新的连接
	 * 此方法的作用是将所有的sql语句看作是一个事物来执行，保证所有语句都执行完成才会commit
	 * @throws SQLException
	 */
	public void commit() throws SQLException{
		if(connection!=null){
			connection.commit();
			connection.close();
			connection = null;
		}
	}
	
	/**
	 * 撤销连接上尚未提交的所有操作，并关闭连接
	 */
	public void rollback(){
		if(connection!=null)
		try {
			connection.rollback();
		} catch (SQLException ex) {
			ex.printStackTrace();
			System.out.println("回滚出错");
			
		} finally{
			// Runs in finally, so the conn is closed and cleared even when rollback fails.
			connection.close();
			connection = null;
		}
	}
	
	/**
	 * 不需要回滚直接关闭连接
	 */
	public void close(){
		if(connection!=null){
			connection.close();
			connection = null;
		}
		
	}
}
