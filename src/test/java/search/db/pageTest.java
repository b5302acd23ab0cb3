/*
 * Checks proc's paging over 25 seeded rows, MsqlResult.regxSql's rewrite of a select into a TOP n
 * ... NOT IN (SELECT TOP m ...) query, and that an Oracle-style paging error reaches the caller.
 */
package search.db;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;

public class pageTest {
	/**
	 * One key per class load, shared by the seeding block and every page query, so only this run's
	 * 25 rows match.
	 */
	static String k = Db.key();

	static {
		try {
			// lpad pads the number to two digits, so ordering by psname gives 01..25 in numeric
			// order; without it "10" would sort before "2".
			Db.run("insert into t_sys_config (psname, svalue) select ? || lpad(seq, 2, '0'), seq from seq_1_to_25", k);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * For any n the asserts fix 25 rows over 3 pages and a current page of 3, so pages hold 10, 10
	 * and 5 rows and a requested page past the end is set back to the last.
	 */
	static String page(int n) throws Exception {
		proc pr = new proc("select psname, svalue from t_sys_config where psname like ? order by psname");
		pr.addParam("1", param.TYPE_VARCHAR2, k + "%", param.IN);
		pr.setPage(n);
		rowSet rs = pr.executePageRowSetEx();
		String s = "";
		while (rs.next()) s += rs.getString("svalue") + ",";
		assertEquals(25, pr.getRowCount());
		assertEquals(3, pr.getPageCount());
		assertEquals(3, pr.getPage());
		return s;
	}

	@Test
	public void lastPageAndPastTheEnd() throws Exception {
		assertEquals("21,22,23,24,25,", page(3));
		// Page 9 is beyond the 3 pages and still returns the last page's rows.
		assertEquals("21,22,23,24,25,", page(9));
	}

	@Test
	public void regxSqlTopNotIn() {
		MsqlResult m = new MsqlResult();
		// Page 3 of size 10 skips (3-1)*10 = 20 keys, so the inner query is TOP 20; the where is
		// repeated in both parts and the order by is kept.
		assertEquals("SELECT TOP 10 id,name from t_a where (id NOT IN (SELECT TOP 20 id FROM t_a where s=? ORDER BY id) ) and ( s=? ) ORDER BY id",
				m.regxSql("select id,name from t_a where s=? order by id", 3, 10, "id").replaceAll("\\s+", " "));
		// a bracketed subquery is kept whole and counted in the select part
		assertEquals("SELECT TOP 5 id, (select n from b where b.k=a.k) bn from t_a a where (id NOT IN (SELECT TOP 5 id FROM t_a a) ) ",
				m.regxSql("select id,(select n from b where b.k=a.k) bn from t_a a", 2, 5, "id").replaceAll("\\s+", " "));
		// an or in the where stays inside the outer condition
		assertEquals("SELECT TOP 10 id from t_a where (id NOT IN (SELECT TOP 10 id FROM t_a where a=? or b=? ORDER BY id) ) and ( a=? or b=? ) ORDER BY id",
				m.regxSql("select id from t_a where a=? or b=? order by id", 2, 10, "id").replaceAll("\\s+", " "));
		// a group holding two sibling groups is masked whole, with its inner from and where
		String bn = "(select y from c where z in (select z from d where z in (1)) and w in (2)) m";
		assertEquals("SELECT TOP 10 id, " + bn + " from t_a where (id NOT IN (SELECT TOP 10 id FROM t_a) ) ",
				m.regxSql("select id, " + bn + " from t_a", 2, 10, "id").replaceAll("\\s+", " "));
		// eleven groups, the first holding a $: each is put back whole, in its place
		String w = "s in ('$')" + " and a in (0)".repeat(10);
		// The expected text keeps the $ literal and all ten "and a in (0)" groups, in order, in
		// both the inner and the outer where.
		assertEquals("SELECT TOP 10 id from t_a where (id NOT IN (SELECT TOP 10 id FROM t_a where " + w + " ) ) and ( " + w + " )",
				m.regxSql("select id from t_a where " + w, 2, 10, "id").replaceAll("\\s+", " "));
	}

	@Test
	public void oracleCountErrorIsThrown() throws Exception {
		// The column does not exist, so executeOraclePageRowSet must throw an SQLException naming
		// it.
		proc pr = new proc("select nocol from t_sys_config");
		try {
			pr.executeOraclePageRowSet();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("nocol"));
		}
	}
}
