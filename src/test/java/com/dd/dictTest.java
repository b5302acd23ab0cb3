/*
 * Checks that dict and dict2 render one dictionary as a select list or a radio list, found either
 * by its display name or by its main id. In dict a plain value is a name and "@" marks a main id.
 * In dict2 a plain value is a main id and "@" marks a name. The class fixture inserts one main row
 * and two sub rows under a fresh key and deletes them afterwards.
 */
package com.dd;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import search.db.Db;

public class dictTest {
	/**
	 * k comes from Db.key(), so each run uses its own rows, and name carries k so the name lookup
	 * can only hit this dictionary.
	 */
	static String k = Db.key(), name = "性别" + k;
	static final String SELECT = "<select id=\"sex\" name=\"sex\" class=\"input1\">";
	static final String OPTIONS = "<option value=\"1\">男</option>\n<option value=\"2\" selected>女</option>\n</select>";
	static final String RADIOS = "<input type=\"radio\" name=\"sex\" value=\"1\" checked >男\n<input type=\"radio\" name=\"sex\" value=\"2\">女\n";

	@BeforeClass
	public static void rows() throws Exception {
		Db.run("insert into t_comm_main (pid, cnname) values (?, ?)", k, name);
		String sub = "insert into t_comm_sub (pid, main_id, skeyname, nsort) values (?, ?, ?, ?)";
		// The "2" row is inserted first, so the expected output, with option 1 before option 2,
		// shows the options are not listed in insert order.
		Db.run(sub, "2", k, "女", "2");
		Db.run(sub, "1", k, "男", "1");
	}

	@AfterClass
	public static void clean() throws Exception {
		Db.run("delete from t_comm_sub where main_id = ?", k);
		Db.run("delete from t_comm_main where pid = ?", k);
	}

	@Test
	public void dictByNameAndByMainId() {
		dict d = new dict();
		// Type 1 gives a select, and this call form adds an empty first option that the trailing
		// false in the next call leaves out. "bean.sex" still yields id and name "sex".
		assertEquals(SELECT + "<option value=\"\"></option>" + OPTIONS, d.getDictHtml(name, 1, "bean.sex", "2"));
		assertEquals(SELECT + OPTIONS, d.getDictHtml("@" + k, 1, "sex", "2", false));
		assertEquals(RADIOS, dict.getDictHtml2(name, 2, "sex", "1", null));
		// Type 3 renders as the empty string.
		assertEquals("", d.getDictHtml(name, 3, "sex", "1"));
	}

	@Test
	public void dict2ByMainIdAndByName() throws Exception {
		dict2 d = new dict2();
		assertEquals(SELECT + "<option value=\"\"></option>" + OPTIONS, d.getDictHtml(k, 1, "a.sex", "2", true));
		assertEquals(RADIOS, d.getDictHtml("@" + name, 2, "sex", "1"));
		assertTrue(d.getDictHtml(k, 2).contains("value=\"1\">男\n"));
	}
}
