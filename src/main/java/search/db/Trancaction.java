/*
 * Collects procs through pushProc and runs them as one transaction on a single conn, either the
 * one given or a new one. It commits when all of them succeed. On the first SQLException it rolls
 * back, closes the conn and rethrows that exception. isComple makes execute one-shot.
 */
package search.db;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * procs统一事物组
 */

public class Trancaction {
	// 结果
	String result;
	ArrayList<proc> aryProc = new ArrayList<proc>(); // 从句集合
	boolean isComple = false;

	/**
	 * 使用新建的连接执行事务
	 * @throws SQLException
	 */
	public void execute() throws SQLException {
		execute(null);
	}
	
	/**
	 * @param pr
	 * 
	 */
	public void pushProc(proc pr) {
		aryProc.add(pr);
	}

	/**
	 * 在同一连接上执行所有尚未执行的proc并提交，出错时回滚并抛出异常；最后关闭连接，事务只执行一次
	 * 
	 * @throws SQLException
	 *             执行前先关闭尚未执行的proc自身的connection，使进入事务中的proc都与事务使用统一的conn
	 * 
	 */

	public void execute(conn ioconn) throws SQLException {
		// A second call returns at once, even when the first one failed.
		if(isComple)return;
		
		conn myconn = ioconn;
		SQLException ext = null; 
		if(myconn == null){
			myconn = new conn();
		}
		myconn.setAutoCommit(false); // 取消自动提交
		for (int i = 0; i < aryProc.size(); i++) {
			proc pr = aryProc.get(i); // 提取第i个SQL从句
			// 关闭本身从句所连接的connection，不使用proc自身建立的conn，内部proc尚未进行执行
			if(pr.connection != null && !pr.isExecuted) pr.connection.close();
		}
		try{
			for (int i = 0; i < aryProc.size(); i++) {
				proc pr = aryProc.get(i); // 提取第i个SQL从句
				// Procs that already ran are skipped and keep their own results.
				if(!pr.isExecuted) {
					pr.setOutconn(myconn); // 使用外部连接
					pr.executeEx();
				}
			}
			myconn.commit(); // 提交
		} catch (SQLException ex) {
			myconn.rollback();
			ext = ex;
		}finally{
			// Set in finally, so a failed run also counts as done.
			isComple = true;
			myconn.close();
		}
		
		if(ext!=null)throw ext;
	}
}
