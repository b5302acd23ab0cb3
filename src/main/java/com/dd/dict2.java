/*
 * Renders dictionary entries as an HTML select list or as radio buttons, like dict, but keeps
 * table and column names in public instance fields so each object can target a different schema.
 * getDictHtml builds SQL with getDtSql, runs it through rowSet and passes the rows to getXiala or
 * getDx. Unlike dict, a SQLException here reaches the caller.
 */
package com.dd;

import java.sql.SQLException;

import search.db.rowSet;


public class dict2 {
	/**
	 * Null or empty means the table names are used without an owner prefix.
	 */
	public String sOwner = null;
	public String sTable = "t_comm";
	public String sTableSub = "t_comm_sub";
	public String sDictKey = "pid";
	public String sDictName = "cnname";
	public String sValueKey = "pid";
	public String sValueDict = "main_id";
	public String sValueName = "skeyname";
	public String sValueSort = "nSort";
	
	public String getDictHtml(String dictName, int showModel,
			String valueName, String defaultValue) throws SQLException {
		return getDictHtml(dictName, showModel, valueName, defaultValue, false);
	}
	
	public String getDictHtml(String dictName, int showModel, String valueName)
			throws SQLException {
		return getDictHtml(dictName, showModel, valueName, null, false);
	}
	
	public String getDictHtml(String dictName, int showModel)
	throws SQLException {
		return getDictHtml(dictName, showModel, null, null, false);
	}
	
	public String getDictHtml(String dictName, int showModel,
			String valueName, String defaultValue, boolean bb)
			throws SQLException {
		String strHtml = "";
		String sql = getDtSql(dictName);
		// The two-argument overload passes a null valueName, which is left as it is.
		if (valueName != null && valueName.lastIndexOf(".") > -1) {
			valueName = valueName.substring(valueName.lastIndexOf(".") + 1,
					valueName.length());
		}
		// Modes other than 1 and 2 return an empty string without querying.
		if (showModel == 1) {
			rowSet rs = new rowSet(sql);
			strHtml = getXiala(rs, valueName, defaultValue, bb);
		} else if (showModel == 2) {
			rowSet rs = new rowSet(sql);
			strHtml = getDx(rs, valueName, defaultValue);
		}
		return strHtml;
	}
	
	/**
	 * Emits one radio input per row, checked where the code equals defaultValue, followed by the
	 * name text.
	 */
	public String getDx(rowSet rs, String valueName, String defaultValue)
			throws SQLException {
		String strHtml = "";
		while (rs.next()) {
			String C = new String();
			String N = new String();
			C = new String(rs.getString("c"));
			N = new String(rs.getString("n"));
			strHtml += "<input type=\"radio\" name=\"" + valueName
					+ "\" value=\"" + C + "\"";
			
			if (defaultValue != null && defaultValue.equals(C))
				strHtml += " checked ";
			strHtml += ">";
			strHtml += N + "\n";
		}
		return strHtml;
	}

	/**
	 * bb adds a blank first option; with a null valueName, the id and name attributes contain the
	 * text null.
	 */
	public String getXiala(rowSet rs, String valueName, String defaultValue,
			boolean bb) throws SQLException {
		String strHtml = "";
		strHtml += "<select id=\"" + valueName + "\" name=\"" + valueName
				+ "\" class=\"input1\">";
		if (bb) {
			strHtml += "<option value=\"\"></option>";
		}
		while (rs.next()) {
			String C = new String();
			String N = new String();
			C = new String(rs.getString("c"));
			N = new String(rs.getString("n"));

			strHtml += "<option value=\"" + C + "\"";
			if (defaultValue != null && defaultValue.equals(C))
				strHtml += " selected";
			strHtml += ">" + N + "</option>\n";
		}
		strHtml += "</select>";
		return strHtml;
	}
	
	
	public String getDtSql(String dictName) {
		String strSql = "";

		String tableM = sTable;
		String tableS = sTableSub;
		if (sOwner != null && !sOwner.equals("")) {
			tableM = sOwner + "." + tableM;
			tableS = sOwner + "." + tableS;
		}
		
		// "b" yields an empty query; a leading "@" looks the dictionary up by name
		if (dictName.equals("b"))
			;
		else if (dictName != null && dictName.startsWith("@"))
		{
			// Example with the default fields and no owner: @Sex gives select a.pid as
			// c,a.skeyname as n from t_comm_sub a where main_id = (select pid from t_comm where
			// cnname='Sex') order by nSort.
			strSql = "select a."+sValueKey+" as  c,a."+sValueName+" as n from " + tableS + " a"
					+ " where "+sValueDict+" = "
					+ "(select "+sDictKey+" from " + tableM + " where  "
					+ sDictName + "='" + quoteLiteral(dictName.substring(1)) + "') " + " order by "+sValueSort;
		} else {
			// Otherwise dictName is used as the main_id value itself.
			strSql = "select a."+sValueKey+" as  c,a."+sValueName+" as n from " + tableS + " a "
					+ " where "+sValueDict+" = "
					+ "'" + quoteLiteral(dictName) + "' " + " order by "+sValueSort;
		}
		return strSql;
	}
	
	private static String quoteLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	
}
