/*
 * Holds one stored-procedure argument: its name, type code, value and direction (IN, OUT or
 * INOUT). All four are set by the constructor and can be changed by setters. proc0's addParam
 * overloads build these, storing int and float values as text.
 */
package search.db;

/**
 * <p>参数类，用于执行存储过程时传递参数</p>
 */
public class param {
	/**存储过程参数类型(整型)*/
	public static final int	TYPE_INT=4;
	/**存储过程参数类型(长整型)*/
	public static final int	TYPE_LONG=-10000;
	/**存储过程参数类型(数字)*/
	public static final int	TYPE_NUMBER=2;
	/**存储过程参数类型(字符串)*/
	public static final int	TYPE_VARCHAR2=12;
	/**存储过程参数类型(日期)*/
	public static final int	TYPE_DATE=93;
	/**存储过程参数IO类型(输入)*/
	public static final int	IN=1;
	/**存储过程参数IO类型(输出)*/
	public static final int	OUT=2;
	/**存储过程参数IO类型(输入输出)*/
	public static final int	INOUT=3;
	/**存储过程参数类型*/
	private int type;
	/**存储过程参数名称*/
	private String name;
	/**存储过程参数值*/
	private Object value;
	/**存储过程IO类型*/
	private int io;
	/**
	 * Nothing is checked: type and io take any int, not only the constants above, and value may be
	 * null.
	 */
	public param(String prName,int prType,Object prValue,int prIO){
		this.type=prType;
		this.name=prName;
		this.value=prValue;
		this.io=prIO;
	}
	public int getPrType() {
		return type;
	}
	public void setPrType(int prType) {
		this.type = prType;
	}
	public String getPrName() {
		return name;
	}
	public void setPrName(String prName) {
		this.name = prName;
	}
	public Object getPrValue() {
		return value;
	}
	public void setPrValue(Object prValue) {
		this.value = prValue;
	}
	public int getPrIO() {
		return io;
	}
	public void setPrIO(int prIO) {
		this.io = prIO;
	}
}
