/*
 * Walks one message through sending, a read by one recipient, the removal of the other recipient
 * and deletion, checking the recipient summary from getAcpHtmlByPid after each step.
 */
package com.dd.msg;

import static org.junit.Assert.*;

import org.junit.Test;

import search.db.Db;

public class cMessageTest {
	/**
	 * A recipient who has read the message shows as a link whose title holds the read time as
	 * yyyy-MM-dd HH:mm; this is a regex, hence the escaped parentheses.
	 */
	static final String LINK = "<a title=\"查阅时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\" href=\"javascript:void\\(0\\)\">甲</a>";

	@Test
	public void sendReadAndDelete() throws Exception {
		String k = Db.key(), u1 = k + "1", u2 = k + "2";
		Db.run("insert into t_user (s_id, s_name) values (?, ?)", u1, "甲");
		Db.run("insert into t_user (s_id, s_name) values (?, ?)", u2, "乙");
		cMessage m = new cMessage();
		m.setS_title("通知");
		m.setS_content("内容");
		m.setS_user_id(k);
		m.setS_state("0");
		m.addAcpUser(u1);
		m.addAcpUser(u2);
		m.send();
		assertNotNull(m.getP_id());
		// Both orders are accepted, since the test does not fix the order of recipients in the
		// summary.
		assertTrue(m.getAcpHtmlByPid().matches("甲,乙|乙,甲"));
		m.setCurAcpUser(u1);
		m.setReadByAcpuser();
		String html = m.getAcpHtmlByPid();
		assertTrue(html, html.matches("(乙,)?" + LINK + "(,乙)?") && html.contains("乙"));

		// delAcp works on the recipient row's own p_id, fetched here for the second user.
		m.setCurAcpPid(Db.one("select p_id from t_msg_acp where s_main_id = ? and s_acp_user = ?", m.getP_id(), u2));
		m.delAcp();
		assertTrue(m.getAcpHtmlByPid().matches(LINK));
		m.del();
		assertEquals("", m.getAcpHtmlByPid());
		// count(*) comes back as the string "0", so the main row is gone as well.
		assertEquals("0", Db.one("select count(*) from t_msg_main where p_id = ?", m.getP_id()));
	}
}
