/*
 * Holds one character position and the bracket found there, for pairing parentheses in regxSql.
 */
package search.db;

class Index {
	//下标
	private int index;
    //内容
	private String symbol;
	
    public int getI() {
		return index;
	}
	public void setI(int index) {
		this.index = index;
	}
	public String getS() {
		return symbol;
	}
	public void setS(String symbol) {
		this.symbol = symbol;
	}

}
