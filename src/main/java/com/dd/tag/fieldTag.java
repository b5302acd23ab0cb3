/*
 * JSP tag nested directly inside a rowsetTag that prints one column of the row the parent's cursor
 * currently points at, wrapped in whatever the view's doRowStartTag and doRowEndTag return. It
 * keeps no cursor of its own, so the row it shows depends on the parent having called isRepeat for
 * this pass of the body.
 */
package com.dd.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>Title: 字段显示标签</p>
 */

public class fieldTag
    extends TagSupport {
  private String fieldName;
  public JspWriter out = null;
  baseTag bt = null;
  rowsetTag parent = null;
  public fieldTag() {
  }

  /**
   * 取得字段名
   * @return String
   */
  public String getField() {
    return fieldName;
  }

  /**
   * 设置字段名
   * @param field String
   */
  public void setField(String field) {
    fieldName = field;
  }

  public int doStartTag() throws JspException {
    out = this.pageContext.getOut();
    String value = null;
    try {
      // The direct parent must be a rowsetTag; otherwise the cast fails, the error is only logged
      // and nothing is printed.
      parent = (rowsetTag) getParent();
      bt = parent.bt;
      value = bt.doRowStartTag();
      if (value != null) {
        out.print(bt.doRowStartTag());
      }
      if (fieldName != null) {
        value = bt.getField(fieldName);
        // JspWriter prints a null value as the text null.
        out.print(value);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    try {
      // Uses the bt found in doStartTag; if that step failed, the error raised here is logged as
      // well.
      String value = bt.doRowEndTag();
      if (value != null)
        out.print(bt.doRowEndTag());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    out = null;

    return 0;
  }
}
