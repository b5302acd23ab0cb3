/*
 * Checks three helpers of F: reading a config value by key from the database, the script that
 * gotoURL writes, and month-end and next-month-first date arithmetic.
 */
package pub;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import search.db.Db;

public class FTest {
	@Test
	public void getConfigField() throws Exception {
		// Db.key gives "T" plus the current nanoTime, so each run inserts a fresh psname and never
		// collides with rows left by earlier runs.
		String k = Db.key();
		Db.run("insert into t_sys_config (psname, svalue) values (?, ?)", k, "值");
		assertEquals("值", F.getConfigField(k));
		// The key with "x" appended was never inserted, so a missing key must give null.
		assertNull(F.getConfigField(k + "x"));
	}

	@Test
	public void gotoURLWithBuiltStrings() {
		StringWriter w = new StringWriter();
		// The strings are built with new, so they are distinct objects from any literal; the
		// expected script holds only if gotoURL compares them by content.
		F.gotoURL(new PrintWriter(w), "", new String("-1"), new String(""));
		assertEquals("\n<script language=\"javascript\">\nself.window.history.go(-1);\n</script>", w.toString());
	}

	@Test
	public void monthLastAndNextFirst() {
		// 2024 is a leap year, so February ends on the 29th; 2023 ends on the 28th.
		assertEquals("2024-02-29", F.getMonthLast("2024-02-10"));
		assertEquals("2023-02-28", F.getMonthLast("2023-02-10"));
		assertEquals("2023-12-31", F.getMonthLast("2023-12-05"));
		// Three months on from November 2023 crosses the year: the first of February 2024.
		assertEquals("2024-02-01", F.getNextFirst("2023-11-30", 3));
		// Negative offsets go back across the year: January 2024 minus one gives December 2023.
		assertEquals("2023-12-01", F.getNextFirst("2024-01-31", -1));
	}
}
