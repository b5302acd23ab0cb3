/*
 * Holds one search request together with its outcome. The request side covers the keyword, search
 * modes, ordering, client, image flag and paging. The outcome side covers the row count, result
 * text and elapsed time. No value is checked or derived here; each getter returns exactly what its
 * setter stored.
 */
package search.web;

/**
 * <p>
 * QUERY类，存储查询条件
 * </p>
 */

public class query {
	private String keyword; /** 关键字 */
	private String stype; /** 查询模式 */
	private int ntype; /** 查询搜索类型 */
	private String order; /** 排序方式 */
	private long searchTime; /** 查询耗时 */
	private String sifImage; /** 是否显示图片 */
	private String orderType; /** 排序类型 */
	private String clientType; /** 客户端ID */
	private String searchType; /** 搜索类型 */
	private int rowCount; /** 记录行数 */
	private String result; /** 查询结果 */
	private int pageSize; /** 每页行数 */
	private int pageNumber; /** 当前页数 */

	/**
	 * Paging starts at page 1 with 10 rows per page; all other fields stay null or zero until they
	 * are set.
	 */
	public query() {
		pageSize = 10;
		pageNumber = 1;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setStype(String stype) {
		this.stype = stype;
	}
	public void setNtype(int ntype) {
		this.ntype = ntype;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
	/**
	 * The image flag is exposed through setSifimg and getSifimg, so bean property lookups must use
	 * the name sifimg rather than the field name.
	 */
	public void setSifimg(String sifimg) {
		this.sifImage = sifimg;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	public String getKeyword() {
		return keyword;
	}
	public String getStype() {
		return stype;
	}
	public int getNtype() {
		return ntype;
	}
	public String getOrder() {
		return order;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public int getRowCount() {
		return rowCount;
	}
	public String getResult() {
		return result;
	}
	public long getSearchTime() {
		return searchTime;
	}
	public String getSifimg() {
		return sifImage;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getClientType() {
		return clientType;
	}
	public String getSearchType() {
		return searchType;
	}
}
