/*
 * Checks the two transaction helpers. Procs made by a Tran share its uncommitted work until commit
 * or rollback, and every execute method runs on that same connection. A Trancaction runs its
 * pushed procs as one unit that either all insert or none do. Counts are read through Db, which
 * uses its own proc outside either transaction, so they only see committed rows.
 */
package search.db;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;

public class TranTest {
	static final String INS = "insert into t_sys_config (psname, svalue) values (?, ?)";
	static final String COUNT = "select count(*) from t_sys_config where psname like ?";

	/**
	 * Binds key and value to the two placeholders and returns the same proc, so a call can be
	 * chained straight into executeEx.
	 */
	static proc ins(proc pr, String k, String v) {
		pr.addParam("1", param.TYPE_VARCHAR2, k, param.IN);
		pr.addParam("2", param.TYPE_VARCHAR2, v, param.IN);
		return pr;
	}

	@Test
	public void tranCommitsTogetherAndRollsBack() throws Exception {
		String k = Db.key();
		Tran t = new Tran();
		assertTrue(ins(t.createProc(INS), k + "a", "1").executeEx());
		assertTrue(ins(t.createProc(INS), k + "b", "2").executeEx());
		// Both inserts have run, but Db.one's separate query still sees none of them before
		// commit.
		assertEquals("0", Db.one(COUNT, k + "%"));
		t.commit();
		// After commit both rows appear together.
		assertEquals("2", Db.one(COUNT, k + "%"));

		// The same Tran is reused after commit; a row inserted and then rolled back must be gone.
		String r = Db.key();
		assertTrue(ins(t.createProc(INS), r, "1").executeEx());
		t.rollback();
		assertEquals("0", Db.one(COUNT, r));
	}

	@Test
	public void tranKeepsItsConnectionThroughEveryExecute() throws Exception {
		// T_TRAN is a fixed key, so a row left over from an earlier run is deleted first, or the
		// insert would fail on the duplicate.
		Db.run("delete from t_sys_config where psname = ?", "T_TRAN");
		Tran t = new Tran();
		assertTrue(t.createProc("insert into t_sys_config (psname, svalue) values ('T_TRAN', '1')").executeCmdEx());
		assertTrue(t.createProc("update t_sys_config set svalue = '2' where psname = 'T_TRAN'").executeCmd2());
		// paging counts the Tran's own uncommitted row
		proc pg = t.createProc("select psname from t_sys_config where psname = 'T_TRAN'");
		// The row count of 1 is only possible if the paging count query runs on the Tran's
		// connection, where the uncommitted row exists; the same holds for the Oracle-style paging
		// below.
		assertTrue(pg.executePageRowSetEx().next());
		assertEquals(1, pg.getRowCount());
		pg = t.createProc("select psname from t_sys_config where psname = 'T_TRAN'");
		assertTrue(pg.executeOraclePageRowSet().next());
		assertEquals(1, pg.getRowCount());
		t.rollback();
		assertEquals("0", Db.one(COUNT, "T_TRAN"));
	}

	@Test
	public void trancactionAllOrNothingOnce() throws Exception {
		String k = Db.key();
		Trancaction tr = new Trancaction();
		tr.pushProc(ins(new proc(INS), k + "a", "1"));
		// The same key k+"a" is pushed twice, so the second insert hits a duplicate and execute
		// throws.
		tr.pushProc(ins(new proc(INS), k + "a", "2"));
		try {
			tr.execute();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("Duplicate"));
		}
		// A second execute on the failed Trancaction neither throws nor inserts: the count stays
		// 0, so the first row was rolled back and the queue is not run again.
		tr.execute();
		assertEquals("0", Db.one(COUNT, k + "%"));

		tr = new Trancaction();
		tr.pushProc(ins(new proc(INS), k + "a", "1"));
		tr.pushProc(ins(new proc(INS), k + "b", "2"));
		// With distinct keys both inserts go through: count 2.
		tr.execute();
		assertEquals("2", Db.one(COUNT, k + "%"));
	}
}
