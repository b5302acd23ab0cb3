package search.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class pageTest {
	static String k = Db.key();

	static {
		try {
			Db.run("insert into t_sys_config (psname, svalue) select ? || lpad(seq, 2, '0'), seq from seq_1_to_25", k);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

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
		assertEquals("21,22,23,24,25,", page(9));
	}

	@Test
	public void regxSqlTopNotIn() {
		MsqlResult m = new MsqlResult();
		assertEquals("SELECT TOP 10 id,name from t_a where (id NOT IN (SELECT TOP 20 id FROM t_a where s=? ORDER BY id) ) and s=? ORDER BY id",
				m.regxSql("select id,name from t_a where s=? order by id", 3, 10, "id").replaceAll("\\s+", " "));
		// a bracketed subquery is kept whole and counted in the select part
		assertEquals("SELECT TOP 5 id, (select n from b where b.k=a.k) bn from t_a a where (id NOT IN (SELECT TOP 5 id FROM t_a a) ) ",
				m.regxSql("select id,(select n from b where b.k=a.k) bn from t_a a", 2, 5, "id").replaceAll("\\s+", " "));
	}
}
