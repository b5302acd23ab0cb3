package search.db;

import java.sql.SQLException;

/** Test helper: a fresh key, and SQL with VARCHAR parameters run through proc. */
public class Db {
	public static String key() {
		// nanoTime makes each key differ per call, so repeated runs never collide on psname.
		return "T" + System.nanoTime();
	}

	static proc pr(String sql, String... v) {
		proc pr = new proc(sql);
		// Every value is bound as a VARCHAR IN with an empty name, in the order given.
		for (String s : v) pr.addParam("", param.TYPE_VARCHAR2, s, param.IN);
		return pr;
	}

	public static void run(String sql, String... v) throws SQLException {
		pr(sql, v).executeEx();
	}

	public static String one(String sql, String... v) throws SQLException {
		rowSet rs = pr(sql, v).executeRowSetEx();
		// No row gives null.
		return rs.next() ? rs.getString(1) : null;
	}
}
