/*
 * A cached row set that fills itself from a SQL query; the constructors that take a query run it
 * at once. open wraps the given connection in a conn, or makes a pooled one when none is given,
 * then runs the query and copies the rows in with populate. On success runResult is true and sErr
 * is empty; on failure runResult is false and sErr holds the exception message.
 */
package search.db;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class rowSet extends CachedRowSetImpl{
	private boolean runResult;/**执行状态*/
	private long nRunTime;/**执行耗时*/
	String sErr;/**错误信息*/
	String sql;/**执行的sql字符串*/
	String sDbms;
	public rowSet() throws SQLException{
		sErr="还未运行";
	}
	public rowSet(String s) throws SQLException{
		sErr="还未运行";
		sql=s;
		open();
	}
	public rowSet(String s,String dbms) throws SQLException{
		sErr="还未运行";
		sql=s;
		sDbms=dbms;
		open();
	}
	public rowSet(String s,Connection con) throws SQLException{
		sErr="还未运行";
		sql=s;
		open(con);
	}
	public String getErr(){
		return sErr;
	}
	public void open(){
		open(null);
	}
	public void open(Connection con){
		conn myConn;
		if (con==null){
			myConn=new conn();
			myConn.open();
		}
		else{
			myConn=new conn(con);
		}
		ResultSet rs=null;
		try {
			Statement stmt = myConn.getConn().createStatement();
			// Only executeQuery is timed, in milliseconds; populate is not included.
			long n0=new Date().getTime();
			rs=stmt.executeQuery(sql);
			long n1=new Date().getTime();
			setNRunTime(n1-n0);
			populate(rs);
			stmt.close();
			runResult=true;
			sErr="";
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("查询出错:"+ex.getMessage());
			System.out.println(sql);
			runResult=false;
			sErr=ex.getMessage();
		}
		finally{
			if (rs!=null) {
				try {
					rs.close();
				}
				catch (Exception ex) {}
			}
			// Runs for a supplied connection too, so con is closed by the time open returns.
			myConn.close();
		}
	}
	public String getSql(){
		return sql;
	}
	public boolean isRunResult(){
		return runResult;
	}
	public long getNRunTime(){
		return nRunTime;
	}
	public void setSql(String s){
		sql=s;
	}
	public void setRunResult(boolean runResult){
		this.runResult=runResult;
	}
	public void setNRunTime(long nRunTime){
		this.nRunTime=nRunTime;
	}
	public void appendSql(String s){
		sql=sql+s;
	}
}
