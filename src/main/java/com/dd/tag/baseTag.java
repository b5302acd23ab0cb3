/*
 * Base view for rowsetTag. init takes the request objects from the parent tag, runs the parent's
 * sql as a plain query and records the row count as a page value. After that the parent drives the
 * cursor through isRepeat while fieldTag reads columns with getField. Subclasses loaded by
 * rowsetTag.initBt can override getRowSet or the four do*Tag hooks, and the tags print any
 * non-null string those hooks return around the output. The page-context ssvv list carries values
 * such as rowCount to PageValueTag.
 */
package com.dd.tag;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import search.db.proc;
import search.db.rowSet;

/**
 * <p>基础标签类 </p>
 */

public class baseTag {
  private String pageSize;
  private String pageNumber;
  private String rowCount;
  public rowsetTag rt = null;

  public rowSet rs = null;

  public HttpServletRequest request = null;
  public HttpSession session = null;
  public PageContext page = null;

  public baseTag() {
  }

  /**
   * Drops every reference taken in init; rowsetTag.doEndTag calls it so nothing from the request
   * outlives the tag.
   */
  public void close() {
    rs = null;
    request = null;
    session = null;
    page = null;
    rt = null;
  }

  public String getParameter(String name) {
    // Reads the key=value pairs that rowsetTag.initParameter parsed from the parameter attribute.
    // rt must already be set by init, and an unknown name gives null.
    if (rt.hb != null) {
      return (String) rt.hb.get(name);
    }
    else {
      return null;
    }
  }

  public void init(rowsetTag parent) throws SQLException {
    rt = parent;
    request = rt.request;
    session = rt.session;
    page = rt.page;
    rs = getRowSet();
    // Counts rows by jumping to the last row and reading its position, then rewinds so the first
    // isRepeat lands on row one; 25 rows store rowCount 25 under this rowset's id.
    if (rs != null) {
      rs.last();
      int rowc = rs.getRow();
      rs.beforeFirst();
      setPageValue("rowCount", String.valueOf(rowc));
    }
    // In debug mode the query time and SQL are written as an HTML comment, and a write failure is
    // ignored.
    if (rt.isIsDebug() && rs != null) {
      try {
        rt.out.print("<!--运行时间:" + rs.getNRunTime() + "毫秒;SQL语句是:" + rs.getSql() + " -->");
      }
      catch (IOException ex) {
      }
    }
  }

  /**
   * Each call advances the cursor by one row, so callers must call it exactly once per row; true
   * means a row is now current.
   */
  public boolean isRepeat() throws SQLException {
    if (rs != null) {
      return rs.next();
    }
    else {
      return false;
    }
  }

  public String getField(String field) {
    //rowset 取得结果集的字段值
    if (field == null) {
      return null;
    }
    else {
      String result = "";
      try {
        // The pseudo field rowid returns the cursor position from getRow instead of a column
        // value.
        if (field.equalsIgnoreCase("rowid")) { //返回游标ID
          result = String.valueOf(rs.getRow());
        }
        else {
          result = rs.getString(field);
        }
      }
      catch (SQLException ex) {
        ex.printStackTrace();
        // A read error comes back as the printed text instead of being thrown, so one bad field
        // name does not stop the page.
        result = "读取字段出错:" + ex.getMessage();
      }
      return result;
    }
  }

  /**
   * Returns null when the parent has no sql, which leaves rs null and makes isRepeat false, so the
   * body never runs.
   */
  public rowSet getRowSet() throws SQLException {
    rowSet mrs = null;
    //取得rowset ,由init调用
    if (rt.getSql() == null || rt.getSql().equals("")) {
      return null;
    }
    proc pr = new proc(rt.getSql());
    pr.setNotProc();
    mrs = pr.executeRowSetEx();
    return mrs;
  }

  /**
   * These default hooks return null, so rowsetTag and fieldTag print nothing extra unless a
   * subclass overrides them.
   */
  public String doStartTag() {

    //取得开始标签 返回一个字串
    return null;

  }

  public String doEndTag() {
    //取得结束标签 返回一个字串
    return null;

  }

  public String doRowStartTag() {
    //取得游标+1开始标签
    return null;

  }

  public String doRowEndTag() {
    //取得游标+1结束标签
    return null;

  }

  public void setPageSize(int pageSize) {
    setPageSize(String.valueOf(pageSize));
  }

  /**
   * A null size falls back to 10 and is copied into a page-scope attribute; page must already be
   * set by init.
   */
  public void setPageSize(String pageSize) {
    this.pageSize = pageSize;
    if (this.pageSize == null)
      this.pageSize = "10";
    page.setAttribute("pageSize", this.pageSize,
                      javax.servlet.jsp.PageContext.PAGE_SCOPE);
  }

  public void setRowCount(int rowCount) {
    setRowCount(String.valueOf(rowCount));
  }

  public void setRowCount(String rowCount) {
    this.rowCount = rowCount;
    page.setAttribute("rowCount", this.rowCount,
                      javax.servlet.jsp.PageContext.PAGE_SCOPE);
  }

  public void setPageNumber(int pageNumber) {
    setPageNumber(String.valueOf(pageNumber));
  }

  public void setPageNumber(String pageNumber) {
    this.pageNumber = pageNumber;
    // A null page number falls back to 1 before being stored.
    if (this.pageNumber == null)
      this.pageNumber = "1";
    page.setAttribute("pageNumber", this.pageNumber,
                      javax.servlet.jsp.PageContext.PAGE_SCOPE);
  }

  public String getPageSize() {
    return pageSize;
  }

  public String getRowCount() {
    return rowCount;
  }

  public String getPageNumber() {
    return pageNumber;
  }

  public void setPageValue(String key, String value) {
    String rsid = rt.getId();
    // A rowset without an id shares the public slot.
    if (rsid == null || rsid.equals("")) {
      rsid = "public";
    }
    if (key != null) {
      pageValue pv = new pageValue(rsid, key, value);
      // The list is created on the first write and is shared by every rowset tag on the same page.
      if (page.getAttribute("ssvv") == null) {
        page.setAttribute("ssvv", new ArrayList());
      }
      ArrayList tb = (ArrayList) page.getAttribute("ssvv");
      // Walks backwards so that removing an element does not shift the entries still to be
      // checked.
      for (int i = tb.size() - 1; i >= 0; i--) { // 同一rsid与key只保留新值
        pageValue old = (pageValue) tb.get(i);
        if (old.getTid().equalsIgnoreCase(rsid) && old.getKey().equalsIgnoreCase(key)) tb.remove(i);
      }
      tb.add(pv);
    }
  }
}
