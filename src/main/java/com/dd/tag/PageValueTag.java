/*
 * JSP tag that prints values that baseTag.setPageValue stored in the page-scope ssvv list,
 * matching the rowset id and key without regard to case. It prints nothing unless key is set and
 * the list already exists, so it must appear after the rowset tag whose doStartTag stored the
 * value, such as rowCount.
 */
package com.dd.tag;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class PageValueTag
    extends TagSupport {
  private String rsid = null;
  private String key = null;

  public PageValueTag() {
  }

  public int doStartTag() throws JspException {
    try {
      if (pageContext.getAttribute("ssvv") != null && key != null) {
        String rsid2 = rsid;
        // Only a null rsid falls back to public, the id setPageValue uses for a rowset without an
        // id.
        if (rsid == null) {
          rsid2 = "public";
        }
        ArrayList tb = (ArrayList) pageContext.getAttribute("ssvv");
        for (int i = 0; i < tb.size(); i++) {
          pageValue pv = (pageValue) tb.get(i);
          if (pv.getTid().equalsIgnoreCase(rsid2)
              && pv.getKey().equalsIgnoreCase(key)) {
            // Prints every match, but setPageValue keeps one entry per id and key, so normally at
            // most one is printed.
            pageContext.getOut().print(pv.getV());
          }
        }

      }
    }
    catch (Exception ex) {
      // Errors, such as a list entry of another type, are only logged, and the tag still skips its
      // body.
      ex.printStackTrace();
    }
    return SKIP_BODY;
  }

  /**
   * rowset 的id标签
   * @param rsid String
   */
  public void setRsid(String rsid) {
    this.rsid = rsid;
  }

  /**
   * pagevalue的键值
   * @param key String
   */
  public void setKey(String key) {
    this.key = key;
  }

  public String getRsid() {
    return rsid;
  }

  public String getKey() {
    return key;
  }

}
