/*
 * Checks proc with plain SQL and with a stored procedure, with varchar, number, int and float
 * parameters, its refusal to run twice, and how SQL errors are kept: thrown by the Ex methods,
 * returned as false or held in getErr by the others. rowSet and conn.getRowSet are checked as
 * other ways to read a query.
 */
package search.db;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;

public class procTest {
	static final String INS = "insert into t_sys_config (psname, svalue) values (?, ?)";

	@Test
	public void plainSqlWithVarcharAndNumericParams() throws Exception {
		String k = Db.key();
		Db.run(INS, k, "42");
		// svalue is stored as text; to_number lets the NUMBER parameter "42" match it.
		proc pr = new proc("select psname, svalue from t_sys_config where psname = ? and to_number(svalue) = ?");
		pr.addParam("1", param.TYPE_VARCHAR2, k, param.IN);
		pr.addParam("2", param.TYPE_NUMBER, "42", param.IN);
		rowSet rs = pr.executeRowSetEx();
		assertTrue(rs.next());
		assertEquals("42", rs.getString("svalue"));
		// The key is fresh, so exactly one row matches.
		assertFalse(rs.next());
	}

	@Test
	public void procedureOutValue() throws Exception {
		// The uri is built from the fresh key, so the fun, role and user rows below are unique to
		// this run.
		String k = Db.key(), uri = "/manage/" + k + ".jsp";
		// These three rows link user "u"+k through role k to the page uri.
		Db.run("insert into t_sys_fun (fun_id, s_name, s_uri) values (?, ?, ?)", k, "页面", uri);
		Db.run("insert into t_sys_rolefun (role_id, fun_id) values (?, ?)", k, k);
		Db.run("insert into t_sys_roleuser (role_id, user_id) values (?, ?)", k, "u" + k);
		// A user holding the role gets "1" back; a user without it gets "0".
		assertEquals("1", p001(uri, "u" + k));
		assertEquals("0", p001(uri, "other"));
	}

	static String p001(String uri, String user) throws SQLException {
		// The text is a procedure name rather than SQL; the parameter names lvsp, lvsu and ifp are
		// passed as given.
		proc pr = new proc("webmaster.p001");
		pr.addParam("lvsp", param.TYPE_VARCHAR2, uri, param.IN);
		pr.addParam("lvsu", param.TYPE_VARCHAR2, user, param.IN);
		// ifp is INOUT, starting empty; its value after the call is read back with getParam.
		pr.addParam("ifp", param.TYPE_VARCHAR2, "", param.INOUT);
		assertTrue(pr.executeEx());
		return (String) pr.getParam("ifp");
	}

	@Test
	public void executeCmdExAndOneRunOnly() throws Exception {
		// T_CMD is a fixed key, so any earlier row is removed before the insert.
		Db.run("delete from t_sys_config where psname = ?", "T_CMD");
		proc pr = Db.pr(INS, "T_CMD", "a");
		assertTrue(pr.executeEx());
		// a second run would fail on the key; it is refused instead
		assertFalse(pr.executeEx());
		assertTrue(new proc("update t_sys_config set svalue = 'b' where psname = 'T_CMD'").executeCmdEx());
		assertEquals("b", Db.one("select svalue from t_sys_config where psname = ?", "T_CMD"));
	}

	@Test
	public void intAndFloatParams() throws Exception {
		String k = Db.key();
		// Db.pr binds only the key; the value is added as an int, 41.
		proc pr = Db.pr(INS, k);
		pr.addParam("2", param.TYPE_INT, 41, param.IN);
		assertTrue(pr.executeEx());
		pr = Db.pr("select svalue from t_sys_config where psname = ? and to_number(svalue) = ?", k);
		// A float 41f bound as NUMBER still matches to_number('41').
		pr.addParam("2", param.TYPE_NUMBER, 41f, param.IN);
		assertTrue(pr.executeRowSetEx().next());
	}

	@Test
	public void rowSetAndConnGetRowSet() throws Exception {
		String sql = "select svalue from t_sys_config where psname = 'T_ROWSET'";
		Db.run("delete from t_sys_config where psname = ?", "T_ROWSET");
		Db.run(INS, "T_ROWSET", "v");
		rowSet rs = new rowSet(sql);
		// A query that succeeds leaves getErr empty rather than null.
		assertEquals("", rs.getErr());
		assertTrue(rs.next());
		assertEquals("v", rs.getString("svalue"));
		// conn.getRowSet returns the JDK's CachedRowSetImpl, read here by column index.
		com.sun.rowset.CachedRowSetImpl crs = new conn().getRowSet(sql);
		assertTrue(crs.next());
		assertEquals("v", crs.getString(1));
	}

	@Test
	public void sqlErrorsAreKept() throws Exception {
		proc pr = new proc("select nocol from t_sys_config where psname = ?");
		pr.addParam("1", param.TYPE_VARCHAR2, "x", param.IN);
		try {
			pr.executeRowSetEx();
			fail();
		} catch (SQLException e) {
			// The kept message starts with the prefix "执行错误:" and contains the driver's text
			// naming the column; getErr is also the assert message, so it shows on failure.
			assertTrue(pr.getErr(), pr.getErr().startsWith("执行错误:") && pr.getErr().contains("nocol"));
		}
		// executeCmd, unlike the Ex methods, reports the missing table by returning false instead
		// of throwing.
		assertFalse(new proc("delete from nosuchtable where 1 = 1").executeCmd());
		// A rowSet built from bad SQL does not throw: isRunResult is false and the error text is
		// in getErr.
		rowSet rs = new rowSet("select nocol from t_sys_config");
		assertFalse(rs.isRunResult());
		assertTrue(rs.getErr().contains("nocol"));
	}
}
