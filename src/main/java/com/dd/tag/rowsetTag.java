/*
 * Iterating JSP tag. doStartTag copies the page objects into public fields, parses the parameter
 * attribute into hb, then builds the view bt, a baseTag or a subclass named by basePath plus path,
 * whose init runs the query. The body is evaluated once per row, with bt.isRepeat advancing the
 * cursor before each pass, and nested fieldTag and PageValueTag instances read from bt and the
 * page context. A failure while building bt is kept in err, which keeps the body from running and
 * is printed in debug mode. doEndTag closes bt and clears this handler's request state.
 */
package com.dd.tag;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>Title: 循环类</p>
 * <p>Description: 循环类</p>
 *          父类标签
 *
 * 其中 path为结果类，必须继承 baseTag类。
 * 正常调用顺序为
 *
 *  1 doStartTag() 初始化
 *  2 doInitBody() 检查是否有非循环体 跳过0
 *  3 doAfterBody() 检查是否还有循环体需要执行 2
 *  4 doEndTag() 结束标签时调用 6
 *
 *   路径+类名 baseTag 这个这父类，所有的数据库，初始化均执行在baseTag.init( this )部份
 *
 *   当路径不设置，或查询语句为空时，将会返回一个空的baseTag tag
 *   baseTag的接口方法
 *   isRepeat 检查主方法中的rs中是有下一条记录的
 *   getField 取得主方法中的rs中的字段的数据
 *   doStartTag() 初始化调用，判断这个标签是否还需要循环调用
 */

public class rowsetTag
    extends TagSupport {

  private String parameter;
  private String debug;
  private String rowsetId;
  public PageContext page = null;
  private boolean debugOn = false;
  public JspWriter out = null;
  /**
   * Package prefix for path; defaultRs replaces it.
   */
  private String basePath = "com.dd.mytag";
  private String path = null;
  public baseTag bt = null;
  /**
   * Key and value each need at least one character, and text after a second equals sign is
   * dropped, so a=b=c gives key a and value b.
   */
  private String paramPattern = "(.[^=]*)=(.[^=]*)"; //编译表达式
  Pattern pattern = Pattern.compile(paramPattern);
  /**
   * Parameter map rebuilt on every doStartTag and read by baseTag.getParameter.
   */
  public Hashtable hb = null;
  /**
   * Set when building bt fails; a non-null value keeps the body from running.
   */
  String err = null;
  public HttpServletRequest request = null;
  public HttpSession session = null;
  private String sql = null;

  public void close() {
    out = null;
    if (hb != null) {
      hb.clear();
    }
    hb = null;
    bt = null;
    err = null;
    request = null;
    session = null;
    page = null;
  }

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  public String getBasePath() {
    return basePath;
  }

  /**
   * For example, parameter type=1;name=abc gives {type=1, name=abc}. A piece with no value such as
   * x= is skipped, surrounding spaces are kept, and a repeated key keeps its last value.
   */
  public void initParameter() {
    hb = null;
    hb = new Hashtable();
    if (parameter != null) {
      String[] sp = parameter.split(";");
      for (int i = 0; i < sp.length; i++) {
        Matcher m = pattern.matcher(sp[i]);
        if (m.find()) {
          hb.put(m.group(1), m.group(2));
        }
      }
    }
  }

  public void initBt()
      throws ClassNotFoundException, IllegalAccessException,
      InstantiationException, SQLException {
    // With no path a plain baseTag is used, which still runs sql but adds no markup.
    if (this.path == null || this.path.equals("")) {
      bt = new baseTag();
    }
    else {
      // With basePath com.dd.mytag and path list, the class com.dd.mytag.list is loaded and needs
      // a public no-argument constructor. A class that is not a baseTag throws ClassCastException,
      // which doStartTag does not catch.
      bt = (baseTag) ( (baseTag) Class.forName(this.basePath + "." + this.path).
                      newInstance());
    }
    bt.init(this);
  }

  public int doStartTag() throws JspException {
    // These must be set before initBt, because baseTag.init copies request, session and page from
    // this tag.
    page = pageContext;
    request = (HttpServletRequest) pageContext.getRequest();
    session = pageContext.getSession();
    out = this.pageContext.getOut();
    // Parsed before initBt so getParameter already works while the view initialises.
    this.initParameter();
    try {
      this.initBt();
    }
    catch (ClassNotFoundException ex1) {
      err = "class路径出错..." + ex1.getMessage();
      ex1.printStackTrace();
    }
    catch (InstantiationException ex) {
      err = "class初始化出错..." + ex.getMessage();
      ex.printStackTrace();
    }
    catch (IllegalAccessException ex) {
      err = "class初始化出错..." + ex.getMessage();
      ex.printStackTrace();
    }
    catch (SQLException ex) {
      err = "SQL执行出错..." + ex.getMessage();
      ex.printStackTrace();
    }
    try {
      int i = SKIP_BODY;
      if (debugOn) {
        out.println("<!--标签开始解析-->");
      }
      String str = bt.doStartTag();
      if (str != null) {
        out.print(bt.doStartTag());
      }
      // isRepeat moves onto the first row here, so fields in the first body pass read row one. For
      // three rows this gives one pass from here and two EVAL_BODY_AGAIN returns from doAfterBody.
      if (bt.isRepeat() && err == null) {
        i = EVAL_BODY_INCLUDE;
      }
      if (debugOn && err != null) {
        out.print("出错了:" + err);
      }
      return i;
    }
    catch (java.lang.Exception ex) {
      // If bt is null because class loading failed, the resulting exception lands here and the
      // body is skipped.
      ex.printStackTrace();
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    try {
      String str = bt.doEndTag();
      if (str != null) {
        out.print(bt.doEndTag());
      }
    }
    catch (java.lang.Exception ex1) {
      ex1.printStackTrace();
    }
    finally {
      // bt may be null when building it failed. close then clears this handler's per-request
      // state, so a reused handler holds no old request objects.
      if (this.bt != null) this.bt.close();
      this.close();
    }
    return EVAL_PAGE;
  }

  /**
   * Advances the cursor the same way doStartTag does, and returns 1 only when a row is current and
   * no error was recorded.
   */
  public int doInitBody() {
    int i = SKIP_BODY;
    try {
      if (bt.isRepeat() && err == null) {
        i = 1;
      }
    }
    catch (SQLException ex) {
    }
    return i;
  }

  /**
   * A SQLException while moving the cursor ends the loop silently.
   */
  public int doAfterBody() {
    int i = SKIP_BODY;
    try {
      if (bt.isRepeat() && err == null) {
        i = EVAL_BODY_AGAIN;
      }
    }
    catch (SQLException ex) {
    }
    return i;
  }

  public void setIsDebug(boolean isDebug) {
    this.debugOn = isDebug;
  }

  /**
   * 初始化对象的基路径
   */
  public void setSBasePath(String SBasePath) {
    this.basePath = SBasePath;
  }

  /**
   * 结果类名字
   * @param path String
   */
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * 传入的参入表达式
   * @param parameter String
   */
  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  /**
   * 调试模式是否开启
   * @param debug String
   */
  public void setDebug(String debug) {
    this.debug = debug;
    // Only the exact text true turns debug on; any other value leaves the current setting
    // unchanged.
    if (debug != null && debug.equals("true")) {
      this.debugOn = true;
    }
  }

  /**
   * 自定义的SQL语句
   * @param sql String
   */
  public void setSql(String sql) {
    this.sql = sql;
  }

  /**
   * 与rt环境的ID
   * @param id String
   */
  public void setId(String id) {
    // Stored in rowsetId, which getId returns; setPageValue uses it as the id for this tag's page
    // values.
    this.rowsetId = id;
  }

  /**
   * 是否开启调试模式
   * @return boolean
   */
  public boolean isIsDebug() {
    return debugOn;
  }

  /**
   * 基本类路径
   * @return String
   */
  public String getSBasePath() {
    return basePath;
  }

  /**
   * 类路径
   * @return String
   */
  public String getPath() {
    return path;
  }

  /**
   * 参数表达式
   * @return String
   */
  public String getParameter() {
    return parameter;
  }

  /**
   * 返回debug
   * @return String
   */
  public String getDebug() {
    return debug;
  }

  /**
   * 数本查询语句
   * @return String
   */
  public String getSql() {
    return sql;
  }

  /**
   * 相关ID
   * @return String
   */
  public String getId() {
    return rowsetId;
  }

  /**
   * 返回结果类
   * @return baseTag
   */
  public baseTag getView() {
    // Null after doEndTag, because close clears bt.
    return bt;
  }
}
