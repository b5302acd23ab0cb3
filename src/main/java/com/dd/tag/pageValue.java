/*
 * Holds one stored page value: the rowset id it belongs to, a key and the value.
 * baseTag.setPageValue keeps these in the ssvv list and PageValueTag reads them.
 */
package com.dd.tag;

public class pageValue
{
  private String tid;
  private String key;
  private String value;
  public pageValue()
  {
  }
  public pageValue( String tid, String key, String value )
  {
    this.tid = tid;
    this.key = key;
    this.value = value;
  }
  public void setV( String value )
  {
    this.value = value;
  }
  public void setKey( String key )
  {
    this.key = key;
  }
  public void setTid( String tid )
  {
    this.tid = tid;
  }
  public String getV()
  {
    return value;
  }
  public String getKey()
  {
    return key;
  }
  public String getTid()
  {
    return tid;
  }
}
