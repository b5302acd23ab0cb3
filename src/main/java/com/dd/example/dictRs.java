/*
 * Lists the pid and skeyname of each t_comm_sub row whose main_id equals the request parameter
 * main, ordered by nsort.
 */
package com.dd.example;

import java.sql.SQLException;
import java.sql.Types;

import search.db.param;
import search.db.proc;
import search.db.rowSet;

import com.dd.tag.baseTag;

/**
 * 示例结果类: rowset 标签 path="dictRs" 列出参数 main 所指字典的各项
 */
public class dictRs extends baseTag {
	public rowSet getRowSet() throws SQLException {
		proc pr = new proc("select pid, skeyname from t_comm_sub where main_id = ? order by nsort");
		pr.setNotProc();
		// The single placeholder is bound at position "1" as a VARCHAR input.
		pr.addParam("1", Types.VARCHAR, getParameter("main"), param.IN);
		return pr.executeRowSetEx();
	}
}
