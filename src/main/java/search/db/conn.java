/*
 * Wraps one JDBC connection, taken either lazily from a JNDI DataSource (pooled mode) or handed in
 * by the caller. open connects only in pooled mode and only while no connection is held. close
 * closes and clears it, so the next open fetches a fresh one. getRowSet opens, runs a query,
 * copies the rows into a cached row set and closes, so the returned rows outlive the connection.
 * dbType starts as "oracle", and checkDbtype changes it from the driver name after each connect.
 */
package search.db;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class conn {

	CachedRowSetImpl myRowSet;/**查询结果集*/
	private String dataSourceName;/**ds名称*/

	public String dbType;/**数据库类型*/
	Connection myConn;/**连接*/
	boolean isPool;/**是否使用连接池*/

	/**
	 * Pooled with the default JNDI name; nothing connects until open is called.
	 */
	public conn() {
		this.myConn=null;
		this.dataSourceName="java:comp/env/jdbc/OracleDS";
		this.dbType="oracle";
		isPool=true;
	}
/**
 * 构造函数,设定ds名称
 * @param dbs ds名称
 */
	public conn(String dbs) {
		this.myConn=null;
		this.dataSourceName="java:comp/env/jdbc/OracleDS";
		this.dbType="oracle";
		// A null or empty name keeps the default.
		if (dbs != null && !dbs.equals("")) {
			this.dataSourceName = dbs;
		}
		isPool=true;
	}
	/**
	 * 用于非web环境的构造函数
	 * @param con
	 */
	public conn(Connection con) {
		this.myConn=null;
		this.dataSourceName="java:comp/env/jdbc/OracleDS";
		this.dbType="oracle";
		// Not pooled: open never replaces this connection, and after close the wrapper holds none.
		this.isPool=false;
		this.myConn=con;
		this.checkDbtype();
	}

	public void setAutoCommit (boolean b)
		throws SQLException
	{
		// Only this transaction method opens first; getAutoCommit, commit and rollback use myConn
		// as it stands, so open must have run before them.
		open();
		myConn.setAutoCommit (b);
	}

	public boolean getAutoCommit ()throws SQLException
	{
		return myConn.getAutoCommit ();
	}


	public void commit ()throws SQLException
	{
		myConn.commit ();
	}

	public void rollback ()throws SQLException
	{
		myConn.rollback ();
	}

	public CachedRowSetImpl getRowSet(String sql) {

		Statement stmt;
		int i = 0;
		ResultSet rs=null;
		try {
			open();
			stmt = myConn.createStatement();
			rs = stmt.executeQuery(sql);
			myRowSet = new CachedRowSetImpl();
			myRowSet.populate(rs);
		}
		catch (Exception ex) {
			System.out.println("打开rowSet时出错,出错信息:" + ex.getMessage());
			System.out.println("sql如下:");
			System.out.println(sql);
		}
		finally{
			if(i!=0){
				try{rs.close();}catch(Exception e){}
			}
			close();
		}
		return myRowSet;
	}

	/**
	 * Matches on the driver name only. Any driver not listed here leaves dbType unchanged. If the
	 * metadata cannot be read, the connection is closed and released, so open can connect again.
	 */
	public void checkDbtype(){
		//根据得到的connection确定dbType
		try{
			if (myConn.getMetaData().getDriverName().equals("SQLServer") || myConn.getMetaData().getDriverName().equals("Microsoft SQL Server JDBC Driver 2.0"))
				dbType = "mssql";
			if (myConn.getMetaData().getDriverName().startsWith("JDBC-ODBC Bridge"))
				dbType = "mssql";
			if (myConn.getMetaData().getDriverName().startsWith("MySQL"))
				dbType="mysql";
		}
		catch (SQLException ex) {
			System.out.println("检查数据库类型失败...");
			close();
			ex.printStackTrace();
		}
	};

	public void loadDbType(){
	}

	public void open() {
		// Both conditions must hold; otherwise open does nothing.
		if (isPool == true && myConn==null) {

			Context ctx = null;

			try {

				ctx = new InitialContext();

				if (ctx == null) {
					throw new Exception("Boom - No Context");
				}

				DataSource ds = (DataSource) ctx.lookup(dataSourceName);
				if (ds != null) {
					myConn = ds.getConnection();
				}
				checkDbtype();
			}
			catch (Exception e) {
				System.out.print("初始化连接池出错:"+e.getMessage());
				e.printStackTrace();
				// Clears any half-made connection so a later open tries again.
				close();
				if (ctx != null) {
						try {
								ctx.close();
						}
						catch (NamingException ee) {
						}
				}
			}
		}
	}

	public Connection getConn() {
		return myConn;
	}

	public Statement createStatement(){
		Statement statement;
		try{
			// Does not open first; with no connection the failure is caught and null is returned.
			statement=myConn.createStatement();
		}
		catch(Exception ex){
			System.out.println("初始化sta失败:"+ex.getMessage());
			ex.printStackTrace();
			statement=null;
		}
		return statement;
	}

	public void close() {
		if (myConn!=null) {
			try {
				myConn.close();
				myConn=null;
			}
			catch (Exception ex) {
				System.out.print("释放连接池出错!出错信息:"+ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	public void setDbType(String dbTypes) {
		this.dbType = dbTypes;
	}

	public String getDbType() {
		return this.dbType;
	}


}
