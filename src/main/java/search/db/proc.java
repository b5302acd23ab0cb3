/*
 * Runs either a stored procedure or plain SQL text through the conn wrapper, binding positional
 * parameters from the inherited params list, collecting OUT values into hs and copying query
 * results into rowSet objects. It also fetches a single page of results for Oracle, MySQL and
 * MSSQL. Each run gets its connection from initConn and closes its statement. It closes the
 * connection only in auto-commit mode, so an outer transaction stays open. The outcome is kept in
 * runResult, errMsg (null or empty means success) and runTime; the Ex methods rethrow
 * SQLException, while the deprecated wrappers catch it and report through errMsg or a null result.
 * Paging methods first count rows, then derive pageCount with exePageCount, clamp the page number
 * and fetch only that page's rows.
 */
package search.db;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

import pub.F;

public class proc extends proc0 {
	/**
	 * Holds either a procedure name, wrapped into a JDBC call escape when getIsProc is true, or
	 * complete SQL text that is prepared as it is.
	 */
	private String procName;
	/**
	 * Elapsed milliseconds of the last execute call only; opening the connection and binding
	 * parameters happen outside the measured span.
	 */
	private long runTime;
	/**
	 * Starts non-empty so every success check, which accepts only null or an empty string, fails
	 * until a run actually clears it.
	 */
	private String errMsg = "还未运行";
	/**
	 * Filled by executeEx with OUT and INOUT values keyed by parameter name: VARCHAR as String
	 * (SQL null stored as an empty string) and NUMERIC as Float; other types are not copied. Read
	 * back through getParam.
	 */
	public Hashtable hs = new Hashtable();
	private boolean runResult = false;
	private boolean debugEnabled = false;
	public Connection connection = null;
	/**
	 * When set, initConn uses it ahead of connection; the paging count queries set it so the count
	 * runs on the caller's own conn.
	 */
	public conn outconn = null;
	/**
	 * Set in the finally blocks of executeCmdEx, executeEx and executeRowSetEx, even when the run
	 * fails; only executeEx checks it, so an instance runs executeEx at most once.
	 */
	public boolean isExecuted = false;

	public proc() {
		// Any exception from initialize is printed and swallowed, so construction never fails
		// here.
		refreshDbType();
		try {
			initialize();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The text is treated as SQL when its trimmed form has a space after position 1. For example,
	 * "select * from t" has its first space at index 6, so setNotProc is called; "my_proc" has
	 * none (-1) and is left as a procedure.
	 */
	public proc(String pname) {
		setProcname(pname);
		if (pname!=null && pname.trim().indexOf(" ")>1) setNotProc();
		refreshDbType();
	}

	public proc(Connection conn) {
		this.connection = conn;
	}

	public void setConnection(Connection con) {
		this.connection = con;
	}

	public proc(String pname, Connection conn) {
		this(pname);
		if (pname!=null && pname.trim().indexOf(" ")>1) {
			this.setNotProc();
		}
		this.connection = conn;
	}

	/**
	 * Marks the text as not a procedure whatever it contains, unlike the constructors, which
	 * decide by looking for a space.
	 */
	public void setSql(String sqltext) {
		setProcname(sqltext);
		setNotProc();
	}

	public String getErr() {
		return errMsg;
	}

	public proc(String pname,String dbType) {
		this(pname);
		if (pname!=null && pname.trim().indexOf(" ")>1) setNotProc();
		setDbType(dbType);
	}

	public String getProcname() {
		return procName;
	}

	public void setProcname(String procname) {
		this.procName = procname;
	}

	public int getParamCount()
	{
		return params.size();
	}

	/**
	 * Picks the connection in order: outconn as is, else a new conn wrapping connection, else a
	 * new conn built from getSDbs().
	 */
	public conn initConn() {
		return (outconn != null) ? outconn : ((connection == null) ? new conn(getSDbs()) : new conn(connection));
	}

	@Deprecated
	public boolean executeCmd2() {
		boolean success = false;
		conn con = initConn();
		if (procName == null) {
			errMsg = "SQL语句为空!";
			runResult = false;
		}
		else {
			CallableStatement cs = null;
			try {
				con.open();
				cs = con.getConn().prepareCall(procName);
				long n0 = new java.util.Date().getTime();
				cs.execute();
				long n1 = new java.util.Date().getTime();
				setNRunTime(n1 - n0);
				runResult = true;
				errMsg = "";
			}
			catch (Exception ex) {
				errMsg = "执行错误:" + ex.getMessage();
				System.out.println(errMsg);
				runResult = false;
				errMsg = "执行错误:" + ex.getMessage();
			}
			finally {
				if (cs != null) {
					try {
						cs.close();
					}
					catch (Exception ex1) {
						;
					}
				}
				try {
					// Closing only in auto-commit mode leaves a connection with an open
					// transaction to its owner.
					if (con.getAutoCommit()) con.close();
				}
				catch (Exception ex1) {
					;
				}
			}
			if (errMsg == null || errMsg.equals("")) {
				success = true;
			}
		}
		return success;
	}

	@Deprecated
	public boolean executeCmd() {
		boolean success = false;
		try {
			executeCmdEx();
		}
		catch (Exception ex) {
			runResult = false;
			errMsg = "执行错误:" + ex.getMessage();
			System.out.println(errMsg);
		}

		if (errMsg == null || errMsg.equals("")) {
			runResult = true;
			errMsg = "";
			success = true;
		}
		else {
			runResult = false;
		}
		return success;
	}
	/**
	 * Runs the text through a plain Statement with executeUpdate, so the params list is ignored
	 * and no placeholders are bound.
	 */
	public boolean executeCmdEx() throws SQLException {
		boolean success = false;
		conn con = initConn();
		if (procName == null) {
			errMsg = "SQL语句为空!";
		}
		else {
			Statement st = null;
			SQLException myErr = null;
			try {
				con.open();
				st = con.createStatement();
				long n0 = new java.util.Date().getTime();
				st.executeUpdate(procName);
				long n1 = new java.util.Date().getTime();
				setNRunTime(n1 - n0);
				errMsg = "";
				runResult = true;
			}
			catch (SQLException ex1) {
				runResult = false;
				errMsg = "执行错误:" + ex1.getMessage();
				System.out.println(errMsg);
				myErr = ex1;
			}
			finally {
				this.isExecuted = true; //标记已经执行过。
				if (st != null) {
					try {
						st.close();
					}
					catch (SQLException ex2) {
					}
				}
				if (con.getAutoCommit()) con.close();
				if (myErr != null) {
					// The statement, and in auto-commit mode the connection, are closed before the
					// saved SQLException is rethrown to the caller.
					throw myErr;
				}
			}
			if (errMsg == null || errMsg.equals("")) {
				runResult = true;
				errMsg = "";
				success = true;
			}
			else {
				runResult = false;
			}
		}
		return success;
	}

	@Deprecated
	public boolean execute() {
		boolean success = false;
		try {
			success = executeEx();
		}
		catch (Exception ex) {
			errMsg = "执行错误:" + ex.getMessage();
			ex.printStackTrace();
			runResult = false;
			System.out.println(errMsg);
		}

		if (errMsg == null || errMsg.equals("")) {
			runResult = true;
			errMsg = "";
			success = true;
		}
		else {
			runResult = false;
		}
		return success;
	}

	/**
	 * Builds the statement, binds all parameters with OUT registration, executes once and copies
	 * OUT/INOUT values into hs. It returns false at once if this instance already ran executeEx,
	 * executeCmdEx or executeRowSetEx.
	 */
	public boolean executeEx() throws SQLException {
		boolean success = false;
		if (this.isExecuted) return false;
		conn con = initConn();
		if (procName == null) {
			errMsg = "存储过程名为空!";
			runResult = false;
			success = runResult;
		}
		else {
			SQLException myErr = null;
			CallableStatement cs = null;
			try {
				con.open();
				String procstr = "";
				// One placeholder per parameter: three params give "?,?,?", and none gives an
				// empty list, so the call becomes "{call name()}".
				for (int i = 0; i < params.size(); i++) {
					if (i != 0) {
						procstr += ",";
					}
					procstr += "?";
				}
        String strSt = "";
				if (this.getIsProc())
					strSt = "{call " + procName + "(" + procstr + ")}";
				else
					strSt = this.procName;
				cs = con.getConn().prepareCall(strSt);
				// Binding needs the prepared statement, so it has to follow prepareCall.
				bindParams(cs); //保证SQL 语句在前，设置参数在后。
				long n0 = new java.util.Date().getTime();
				cs.execute();
				long n1 = new java.util.Date().getTime();
				setNRunTime(n1 - n0);
				// Index i + 1 matches the JDBC position of the i-th placeholder, so params order
				// must equal the procedure's argument order.
				for (int i = 0; i < params.size(); i++) {
					param pa = (param) params.get(i);
					if (pa.getPrIO() == param.OUT || pa.getPrIO() == param.INOUT) {

						if (pa.getPrType() == Types.VARCHAR) {
							if (cs.getString(i + 1) == null) {
								hs.put(pa.getPrName(), "");
							}
							else {
								hs.put(pa.getPrName(), cs.getString(i + 1));
							}
						}
						if (pa.getPrType() == Types.NUMERIC) {
							// Read with getFloat, because bindParams registered NUMERIC outputs as
							// FLOAT.
							hs.put(pa.getPrName(), new Float(cs.getFloat(i + 1)));

						}
					}
				}
				runResult = true;
				errMsg = "";
				// With auto-commit off, the connection stays open, because the caller owns the
				// transaction and closes it; the statement is closed in finally either way.

			}
			catch (SQLException ex1) {
				errMsg = "执行错误:" + ex1.getMessage();
				ex1.printStackTrace();
				runResult = false;
				System.out.println(errMsg);
				myErr = ex1;
			}
			finally {
				this.isExecuted = true; //标记已经执行过。
				if (cs != null) cs.close();
				if (con.getAutoCommit()) {
					con.close();
				}
				if (myErr != null) {
					throw myErr;
				}
			}
			if (errMsg == null || errMsg.equals("")) {
				runResult = true;
				errMsg = "";
				success = true;
			}
			else {
				runResult = false;
			}
		}
		return success;
	}

	/**
	 * Runs a query with input values only and copies its rows into a new rowSet, along with the
	 * SQL text and the elapsed time. On SQLException the statement and, in auto-commit mode, the
	 * connection are closed before rethrowing.
	 */
	public rowSet executeRowSetEx() throws SQLException {
		rowSet rowset = null;
		conn con = initConn();
		if (procName == null) {
			errMsg = "SQL语句为空或存储过程名为空!";
			runResult = false;
		}
		else {
			SQLException myErr = null;
			CallableStatement cs = null;
			try {
				con.open();
				String procstr = "";
				for (int i = 0; i < params.size(); i++) {
					if (i != 0) {
						procstr += ",";
					}
					procstr += "?";
				}
        String strSt = "";
        if (this.getIsProc())
					strSt = "{call " + procName + "(" + procstr + ")}";
				else
					strSt = procName;
				cs = con.getConn().prepareCall(strSt);
				// Passing false binds only NUMERIC and VARCHAR values and registers no OUT
				// parameters, because only the result set is read.
				bindParams(cs, false);
				long n0 = new java.util.Date().getTime();
				ResultSet rs = cs.executeQuery();
				long n1 = new java.util.Date().getTime();
        setNRunTime(n1 - n0);
				rowset = new rowSet();
				rowset.populate(rs);
				rowset.setSql(this.procName);
				rowset.setNRunTime(n1 - n0);
				errMsg = "";
				runResult = true;
			}
			catch (SQLException ex) {
				runResult = false;
				errMsg = "执行错误:" + ex.getMessage();
				System.out.println("SQLState:" + ex.getSQLState());
				ex.printStackTrace();
				System.out.println(errMsg);
				rowset = null;
				myErr = ex;
			}
			finally {
				this.isExecuted = true; //标记已经执行过。
				// Closing the statement closes its result set, whose rows the rowset has copied.
				if (cs != null) cs.close();
				if (con.getAutoCommit()) con.close();
				if (myErr != null) throw myErr;
			}
			return rowset;
		}
		// Reached only when procName is null; errMsg is set and no connection is opened.
		return rowset;
	}

	@Deprecated
	public rowSet executeRowSet() {
		rowSet rowset = null;
		try {
			rowset = executeRowSetEx();
		}
		catch (SQLException ex) {
			runResult = false;
			errMsg = "执行错误:" + ex.getMessage();
			ex.printStackTrace();
			System.out.println(errMsg);
		}
		return rowset;
	}

	public boolean isRunResult() {
		return runResult;
	}

	public boolean isIsDebug() {
		return debugEnabled;
	}

	public long getNRunTime() {
		return runTime;
	}

	public conn getOutconn() {
		return outconn;
	}

	public void setRunResult(boolean runResult) {
		this.runResult = runResult;
	}

	public void setIsDebug(boolean isDebug) {
		this.debugEnabled = isDebug;
	}

	public void setNRunTime(long nRunTime) {
		this.runTime = nRunTime;
	}

	public void setOutconn(conn outconn) {
		this.outconn = outconn;
	}

	/**
	 * Returns null for a name that executeEx did not store, including OUT params of types other
	 * than VARCHAR and NUMERIC.
	 */
	public Object getParam(String sn) {
		return hs.get(sn);
	}

	private void initialize() throws Exception {
	}

	@Deprecated
	public rowSet executePageRowSet() {
		rowSet rs = null;
		try {
			rs = executePageRowSetEx();
		}
		catch (SQLException ex1) {
			ex1.printStackTrace();
		}
		return rs;
	}

	/**
	 * Opens the connection once just to read the database type into dbType, then dispatches to the
	 * matching paging method; that method opens the connection again itself.
	 */
	public rowSet executePageRowSetEx() throws SQLException {
		conn con = initConn();
		con.open();
		this.setDbType(con.getDbType());
		if (con.getAutoCommit()) con.close();
		rowSet rs = null;
		if (debugEnabled) {
			System.out.println("数据库类型:" + this.getDbType());
		}
		SQLException myErr = null;
		try {
			// A null type, "oracle" and any unrecognised type all use the Oracle query; "mysql"
			// and "mssql" get their own methods.
			if (this.getDbType() == null || this.getDbType().equals("oracle")) {
				rs = executeOraclePageRowSet();
			}
			else {
				if (this.getDbType().equals("mysql")) {
					rs = executeMysqlRowSet();
				}
				else {
					if (this.getDbType().equals("mssql")) {
						rs = executeMssqlPageRowSet();
					}
					else {
						rs = executeOraclePageRowSet();
					}
				}
			}

		}
		catch (SQLException ex) {
			errMsg = "执行错误:" + ex.getMessage();
			ex.printStackTrace();
			runResult = false;
			System.out.println(errMsg);
			myErr = ex;
		}
		finally {
			if (myErr != null) throw myErr;
		}
		return rs;
	}

	/**
	 * Only prints a debug line and returns null; executeMssqlPageRowSet2 falls back to it when no
	 * key is set.
	 */
	public rowSet executeCommonPageRowSet() {
		if (debugEnabled) System.out.println("调用通用分页函数!");
		return null;
	}

	@Deprecated
	public rowSet executeMssqlPageRowSet() throws SQLException {
		long n0 = new java.util.Date().getTime();
		if (debugEnabled) {
			System.out.println("数据库类型:" + this.getDbType());
			System.out.println("开始MSSQL分页..........");
		}
		conn con = initConn();
		if (procName == null) {
			errMsg = "SQL语句为空或存储过程名为空!";
			runResult = false;
			throw new SQLException("SQL语句为空或存储过程名为空!");
		}
		else {
			SQLException myErr = null;
			try {
				con.open();
				String procstr = "";
				for (int i = 0; i < params.size(); i++) {
					if (i != 0) {
						procstr += ",";
					}
					procstr += "?";
				}
				String strSt = "";
				if (this.getIsProc())
					strSt = "{call " + procName + "(" + procstr + ")}";
				else
					strSt = this.procName;
				// A scroll-insensitive result set is required for the beforeFirst, last and getRow
				// moves used to count and rewind.
				CallableStatement cs = con.getConn().prepareCall(strSt, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				bindParams(cs, false);
				ResultSet rs = cs.executeQuery();
				// An empty result returns null and leaves rowCount, pageCount and page unchanged.
				if (rs != null && rs.next()) {
					rs.beforeFirst();
					long n1 = new java.util.Date().getTime();
					setNRunTime(n1 - n0);
					rowSet rowset = new rowSet();
					if (getRowCount() == 0) {
						// Moving to the last row makes getRow the total row count; the cursor is
						// then rewound before the rows are copied.
						rs.last();
						setRowCount(rs.getRow());
						rs.beforeFirst();
					}
					if (getPageCount() == 0) {
						exePageCount();
					}
					if (getPage() <= 1) {
						setPage(1);
					}
					if (getPage() > getPageCount()) setPage(getPageCount());
					if (debugEnabled) {
						System.out.println("每页" + getPageRow() + ",当前" + getPage() + "页");
					}

					rowset.setPageSize(getPageRow());
					// The first row of the page is (page - 1) * pageRow + 1; page 3 with 20 rows
					// per page starts copying at row 41.
					rowset.populate(rs, (getPage() - 1) * getPageRow() + 1);
					rowset.setSql(this.procName);
					rowset.setNRunTime(n1 - n0);
					rs.close();
					errMsg = "";
					runResult = true;
					cs.close();
					return rowset;
				}
				else {
					return null;
				}

			}
			catch (SQLException ex) {
				runResult = false;
				errMsg = "执行错误:" + ex.getMessage();
				ex.printStackTrace();
				System.out.println(errMsg);
				myErr = ex;
			}
			finally {
				if (con.getAutoCommit()) con.close();
				if (myErr != null) throw myErr;
			}
			return null; //此句永不运行。
		}

	}

	@Deprecated
	public rowSet executeMssqlPageRowSet2() throws SQLException {

		if (debugEnabled) {
			System.out.println("数据库类型:" + this.getDbType());
		}
		MsqlResult ms = new MsqlResult();

		ms.setSql(procName);
		ms.setPageNum(this.getPage());
		ms.setRowNum(this.getPageRow());
		rowSet rowset;
		if (this.getSKey() != null) {
			ms.setId(getSKey());
			ms.setParams(this.params);
			long n0 = new java.util.Date().getTime();
			rowset = ms.getResultSet();
			long n1 = new java.util.Date().getTime();
			setNRunTime(n1 - n0);
			rowset.setSql(this.procName);
			rowset.setNRunTime(n1 - n0);
			setRowCount(ms.getResultCount());
			if (getPageCount() == 0) {
				exePageCount();
				if (getPage() <= 1) {
					setPage(1);
				}
				if (getPage() > getPageCount()) setPage(getPageCount());
			}

		}
		else {
			rowset = executeCommonPageRowSet();
		}

		return rowset;
	}

	@Deprecated
	public rowSet executeOraclePageRowSet() throws SQLException {
		long n0 = new java.util.Date().getTime();
		if (debugEnabled) {
			System.out.println("数据库类型:" + this.getDbType());
		}
		conn con = initConn();
		if (procName == null) {
			errMsg = "存储过程名为空!";
			runResult = false;
			return null;
		}
		else {
			SQLException myErr = null;
			CallableStatement cs = null;
			try {
				con.open();
				String procstr = "";
				for (int i = 0; i < params.size(); i++) {
					if (i != 0) {
						procstr += ",";
					}
					procstr += "?";
				}
				this.setNotProc();
				//需要先统计总行数。
				if (this.getRowCount() == 0) {
					// The count query gets copies of all params in the same order, because it
					// contains the same placeholders as the original text.
					String sqlcount = "select count(*) from (" + procName + ")";
					proc pr_count = new proc(sqlcount);
					pr_count.setNotProc(); //不是存储过程。
					for (int i = 0; i < params.size(); i++) {
						param pa = (param) params.get(i);
						pr_count.addParam(pa.getPrName(), pa.getPrType(), pa.getPrValue(), pa.getPrIO());
					}
					pr_count.setOutconn(con); //与分页查询用同一连接。
					rowSet rs00 = null;
					try {
						rs00 = pr_count.executeRowSetEx();
					}
					finally {
						// In auto-commit mode the count closes the connection; a pooled one reopens.
						con.open();
					}
					// The single row of the count result holds the total in column 1.
					rs00.next();
					this.setRowCount(rs00.getInt(1));
				}
				//得出总行数后，要先生成总页数。
				if (this.getPageCount() == 0) {
					this.exePageCount();
				}
				// The page is clamped to 1..pageCount. With zero rows pageCount is 0, so the page
				// becomes 1 and is then set to 0.
				if (this.getPage() <= 1) {
					this.setPage(1);
				}
				if (this.getPage() > this.getPageCount()) this.setPage(this.getPageCount());
        String strSt = "";
        if (this.getIsProc())
					strSt = "{call " + procName + "(" + procstr + ")}";
				else {
					int p1,p2;
					// The window covers rownum values greater than p1 and up to p2. Page 2 with 10
					// rows gives p1 = 10 and p2 = 20, so rows 11 to 20 are returned.
					p1 = (this.getPage() - 1) * this.getPageRow();
					p2 = p1 + this.getPageRow();
					strSt = "select * from (select mytab.*,rownum myrow from (" + procName + ") mytab)  where myrow >" + p1 +
							" and myrow<=" + p2;
				}
				cs = con.getConn().prepareCall(strSt);
				bindParams(cs, false);
				ResultSet rs = cs.executeQuery();
				long n1 = new java.util.Date().getTime();
				setNRunTime(n1 - n0);
				rowSet rowset = new rowSet();
				rowset.setSql(strSt);
				rowset.setNRunTime(n1 - n0);
				rowset.populate(rs);
				rs.close();
				runResult = true;
				errMsg = "";
				return rowset;
			}
			catch (SQLException ex) {
				runResult = false;
				errMsg = "执行错误:" + ex.getMessage();
				System.out.println(errMsg);
				myErr = ex;
			}
			finally {
				if (cs != null) cs.close();
				if (con.getAutoCommit()) con.close();
				if (myErr != null) throw myErr;
			}
			return null; //此句永不运行。
		}
	}

	@Deprecated
	public rowSet executeMysqlRowSet() throws SQLException {
		long n0 = new java.util.Date().getTime();
		if (debugEnabled) {
			System.out.println("数据库类型:" + this.getDbType());
		}
		conn con = initConn();
		if (procName == null) {
			errMsg = "存储过程名为空!";
			runResult = false;
			return null;
		}
		else {
			SQLException myErr = null;
			CallableStatement cs = null;
			try {
				con.open();
				String procstr = "";
				for (int i = 0; i < params.size(); i++) {
					if (i != 0) {
						procstr += ",";
					}
					procstr += "?";
				}
				this.setNotProc();

				//需要先统计总行数。
				if (this.getRowCount() == 0) {
					// MySQL rejects a derived table without an alias, so the subquery is named
					// tttc.
					String sqlcount = "select count(*) from (" + procName + ") tttc";
					proc pr_count = new proc(sqlcount);
					pr_count.setNotProc(); //不是存储过程。
					for (int i = 0; i < params.size(); i++) {
						param pa = (param) params.get(i);
						pr_count.addParam(pa.getPrName(), pa.getPrType(), pa.getPrValue(), pa.getPrIO());
					}
					if (debugEnabled) {
						System.out.println("count sql:" + sqlcount);
					}
					pr_count.setOutconn(con); //与分页查询用同一连接。
					rowSet rs00 = null;
					try {
						rs00 = pr_count.executeRowSetEx();
					}
					finally {
						// In auto-commit mode the count closes the connection; a pooled one reopens.
						con.open();
					}
					rs00.next();
					this.setRowCount(rs00.getInt(1));
				}

				//得出总行数后，要先生成总页数。
				if (this.getPageCount() == 0) {
					this.exePageCount();
				}
				if (this.getPage() <= 1) {
					this.setPage(1);
				}
				if (this.getPage() > this.getPageCount()) this.setPage(this.getPageCount());
				String strSt = "";
				if (this.getIsProc())
					strSt = "{call " + procName + "(" + procstr + ")}";
				else {
					int p1,p2;
					p1 = (this.getPage() - 1) * this.getPageRow();
					// With zero rows the page is 0, so p1 would be -pageRow; clamping it to 0
					// keeps the LIMIT offset valid.
					if (p1 < 0) p1 = 0;
					p2 = p1 + this.getPageRow();
					// LIMIT offset,count: page 3 with 20 rows per page gives "limit 40,20", which
					// returns rows 41 to 60.
					strSt = this.procName + " limit " + p1 + "," + this.getPageRow();
					System.out.print("pagesql:" + strSt);
				}
				cs = con.getConn().prepareCall(strSt);
				bindParams(cs, false);
				ResultSet rs = cs.executeQuery();
				long n1 = new java.util.Date().getTime();
				setNRunTime(n1 - n0);
				rowSet rowset = new rowSet();
				rowset.setSql(strSt);
				rowset.setNRunTime(n1 - n0);
				rowset.populate(rs);
				rs.close();
				runResult = true;
				errMsg = "";
				return rowset;
			}
			catch (SQLException ex) {
				runResult = false;
				errMsg = "执行错误:" + ex.getMessage();
				System.out.println(errMsg);
				myErr = ex;
			}
			finally {
				if (cs != null) cs.close();
				if (con.getAutoCommit()) con.close();
				if (myErr != null) throw myErr;
			}
			return null; //此句永不运行。
		}
	}

	/**
	 * Ceiling division of rowCount by pageRow: 45 rows at 20 per page leave a remainder of 5,
	 * giving 3 pages; 40 rows give exactly 2. A pageRow of zero throws ArithmeticException.
	 */
	public void exePageCount() {
		int mod = this.getRowCount() % this.getPageRow();
		if (mod > 0) {
			this.setPageCount(this.getRowCount() / this.getPageRow() + 1);
		}
		else {
			this.setPageCount(this.getRowCount() / this.getPageRow());
		}
	}

	private void refreshDbType() {
		this.setDbType(getDbType());
	}

	/**
	 * Full binding, used by executeEx, which also reads OUT values back.
	 */
	private void bindParams(CallableStatement cs) throws NumberFormatException, SQLException {
		bindParams(cs, true);
	}

	// bb: also bind typed/CLOB values and register out parameters
	private void bindParams(CallableStatement cs, boolean bb) throws NumberFormatException, SQLException {
		if (bb) {
			for (int i = 0; i < params.size(); i++) {
				param pa = (param) params.get(i);

				// A NUMERIC value is set from its string even for OUT parameters; a null or empty
				// string becomes SQL NULL, and any other non-numeric text throws
				// NumberFormatException.
				if (pa.getPrType() == Types.NUMERIC) {
					String st1 = (String) pa.getPrValue();
					if (st1 == null || st1.equals("")) {
						cs.setNull(i + 1, Types.FLOAT);
					}
					else {
						cs.setFloat(i + 1, new Float((String) pa.getPrValue()).floatValue());
					}
					if (pa.getPrIO() == param.OUT || pa.getPrIO() == param.INOUT) {
						cs.registerOutParameter(i + 1, Types.FLOAT);
					}
				}
				if (pa.getPrType() == Types.VARCHAR) {
					if (pa.getPrIO() == param.IN || pa.getPrIO() == param.INOUT) {
						cs.setString(i + 1, (String) pa.getPrValue());
					}
					if (pa.getPrIO() == param.OUT || pa.getPrIO() == param.INOUT) {
						cs.registerOutParameter(i + 1, java.sql.Types.VARCHAR);
					}
				}
				// CLOB value passed as a character stream
				if (pa.getPrType() == param.TYPE_LONG) {
					// Passes the string's length as the stream length; a null value fails when
					// length is called.
					cs.setCharacterStream(i + 1,new StringReader((String)pa.getPrValue()),((String)pa.getPrValue()).length());
				}
				if (pa.getPrType() == Types.INTEGER) {
					if (pa.getPrIO() == param.IN || pa.getPrIO() == param.INOUT) {
						// Integer.parseInt rejects null, empty and non-numeric strings with
						// NumberFormatException, which propagates to the caller.
						cs.setInt(i + 1, Integer.parseInt((String) pa.getPrValue()));
					}
					if (pa.getPrIO() == param.OUT || pa.getPrIO() == param.INOUT) {
						cs.registerOutParameter(i + 1, java.sql.Types.INTEGER);
					}
				}
			}
		}
		else {
			// Input-only binding: VARCHAR values are set whatever the direction, and types other
			// than NUMERIC and VARCHAR are left unbound.
			for (int i = 0; i < params.size(); i++) {
				param pa = (param) params.get(i);
				if (pa.getPrType() == Types.NUMERIC) {
					String st1 = (String) pa.getPrValue();
					if (st1 == null || st1.equals("")) {
						cs.setNull(i + 1, Types.FLOAT);
					}
					else {
						cs.setFloat(i + 1, new Float((String) pa.getPrValue()).floatValue());
					}
				}
				if (pa.getPrType() == Types.VARCHAR) {
					cs.setString(i + 1, (String) pa.getPrValue());
				}
			}
		}
	}

	public void doTimeOut() {
		if (F.SQL_TIMEOUT_ENABLE) {
			// 如果使能
			if (this.getNRunTime() >= F.SQL_TIMEOUT_SEC) {
				// 如果超时。
			}
		}
	}

}
