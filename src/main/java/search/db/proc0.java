package search.db;

import java.util.LinkedList;

/**
 * Settings for a paged query or procedure call. Defaults are 10 rows per page, page 1, procedure
 * mode, and no data source name or key.
 */
public class proc0 {
	private String dbType;/**数据库类型*/
	private String orderSql;/**排序字符串*/
	private int pageRow;/**每页记录行数*/
	private int rowCount;/**总记录行数*/
	private int page;/**当前页号*/
	private int pageCount;/**总页数*/
	private boolean isProc;/**是否是存储过程*/
	private String sDbs;
	/**
	 * Public and untyped. Elements are param objects when added through addParam, kept in the
	 * order they were added.
	 */
	public LinkedList params;/**存储参数*/
	private String sKey;
	/**
	 * 添加参数
	 * @param prName 参数名称
	 * @param prType 参数类型
	 * @param prValue 参数值(常量)
	 * @param prIO 参数IO类型(输入/输出)
	 */
	public void addParam(String prName,int prType,Object prValue,int prIO){
		params.add(new param(prName,prType,prValue,prIO));
	}
	/**
	 * 添加参数(int)
	 * @param prName 参数名称
	 * @param prType 参数类型
	 * @param n 参数值(常量)
	 * @param prIO 参数IO类型(输入/输出)
	 */
	public void addParam(String prName,int prType,int n,int prIO){
		// The int and float overloads keep the value as text, the form bindParams reads.
		params.add(new param(prName,prType,String.valueOf(n),prIO));
	}
	/**
	 * 添加参数(float)
	 * @param prName 参数名称
	 * @param prType 参数类型
	 * @param f 参数值(常量)
	 * @param prIO 参数IO类型(输入/输出)
	 */
	public void addParam(String prName,int prType,float f,int prIO){
		params.add(new param(prName,prType,String.valueOf(f),prIO));
	}
	public proc0() {
		this.pageRow=10;
		this.rowCount=0;
		this.page=1;
		this.pageCount=0;
		this.isProc=true;
		this.sDbs=null;
		params=new LinkedList();
		sKey=null;
	}
	/**
	 * pageCount and rowCount are only stored here. Nothing keeps them consistent with pageRow, so
	 * callers must set them together.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getPageCount() {
		return this.pageCount;
	}
	public void setPage(int page) {
		this.page = page;
	}
	/**
	 * Text that cannot be parsed, including null, resets the page to 1. Numeric text is not range
	 * checked, so 0 or a negative page passes through.
	 */
	public void setPage(String s) {
		try{
			page=Integer.parseInt(s);
		}
		catch(Exception e){
			page=1;
		}
	}
	public int getPage() {
		return page;
	}
	public int getPageRow() {
		return pageRow;
	}
	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}
	public int getRowCount() {
		return rowCount;
	}
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public String getDbType() {
		return dbType;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	public String getOrderSql() {
		return orderSql;
	}
	public void setOrderSql(String orderSql) {
		this.orderSql = orderSql;
	}
	public void setIsProc(boolean b){
		this.isProc=b;
	}
	public void setNotProc(){
		this.isProc=false;
	}
	public boolean getIsProc(){
		return this.isProc;
	}
	public String getSDbs(){
		return sDbs;
	}
	public void setSDbs(String sDbs){
		this.sDbs=sDbs;
	}
	public String getSKey(){
		return sKey;
	}
	public void setSKey(String sKey){
		this.sKey=sKey;
	}
}
