/*
 * A rowsetTag whose view classes are looked up under com.jh.mytag instead of com.dd.mytag.
 */
package com.dd.tag;

/**
 * <p>Title: 默认循环表类</p>
 * 系统默认循环对象
 */

public class defaultRs
    extends rowsetTag {
  public defaultRs() {
    this.setBasePath("com.jh.mytag"); ;
  }
}
