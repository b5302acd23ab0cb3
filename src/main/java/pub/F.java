/*
 * Static helpers shared by page and data code. They copy a URL's content into a local file, turn
 * comma lists into characters or membership tests, convert strings, and write a script that alerts
 * and redirects the browser. They also do yyyy-mm-dd date arithmetic and read one setting from
 * t_sys_config. The date helpers build on each other: getGcFromString parses the text into a
 * GregorianCalendar and getSfromGc formats one back, and the month helpers go through that pair.
 * SQL_TIMEOUT_SEC and SQL_TIMEOUT_ENABLE are public mutable settings that nothing in this class
 * reads.
 */
package pub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.GregorianCalendar;

import javax.servlet.jsp.JspWriter;

import search.db.proc;
import search.db.rowSet;

/**
 * 共通公共类与方法集
 */
public class F {
	
	public static float SQL_TIMEOUT_SEC=3;//SQL超时输出时间，单位秒
	public static boolean SQL_TIMEOUT_ENABLE=true;
	
	/**
	 * Copies the resource at surl into sfilename inside sforder, creating the folder first.
	 * Returns true only when the whole copy finished and both streams were closed. After a
	 * malformed URL or any I/O error the trace is printed and false is returned.
	 */
	public static boolean download(String surl,String sforder,String sfilename)
	{
		boolean result=false;
		try {
			URL url=new URL(surl);
			FilterInputStream in=(FilterInputStream)url.openStream();
			File Folder=new File(sforder);
			if(!Folder.exists()) {
			    	// mkdirs also creates missing parent folders.
			    	Folder.mkdirs();
			} //如果文件夹不存在 则建立新文件夹 
			File fileOut=new File(sforder+"\\"+sfilename);
			FileOutputStream out=new FileOutputStream(fileOut);
			// Copies in 1 KB chunks. read reports how many bytes arrived, so only bytes 0..c-1 are
			// written, and -1 ends the loop.
			byte[] bytes = new byte[1024]; 
			int c; 
			while ((c = in.read(bytes)) != -1) out.write(bytes, 0, c); 
			in.close(); 
			out.close(); 
			result=true;
		} catch (MalformedURLException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		return result;
	}
	
	/**
	 * Each comma-separated decimal number becomes one char, e.g. "65,66" gives "AB". Null gives
	 * null. Any piece that is not an int, including the empty piece in "65,,66", makes the whole
	 * result null. The char cast keeps only the low 16 bits of larger numbers.
	 */
	public static String ddUncode(String s1)
	{
		if(s1==null)return null;
		try{
			String s2="";
			String[] strs1=s1.split(",");
			for(int i=0;i<strs1.length;i++)
			{
				char c=(char)Integer.parseInt(strs1[i]);
				s2+=c;
			}
			return s2;
		}catch(Exception e)
		{
			return null;
		}
	}
	
	//-------------------------------------------------------------
	/**
	 * @purpose 判断输入型sValue是否在以逗号隔开的sTestValue字段中,如果输入为null则返回false
	 * @param sTestValue 用逗号分隔的值集合
	 * @param sValue 要判断的值
	 */
	public static boolean isInStr(String sTestValue,String sValue){
		boolean bResult=false;
		if(sValue==null||sTestValue==null)return bResult;
		// Each piece is compared exactly and case-sensitively, so "a,b" holds "b" but not " b".
		// split drops trailing empty pieces, so "a," does not hold "".
		String[] strs=sTestValue.split(",");
		for(int i=0;i<strs.length;i++){
			if(sValue.equals(strs[i]))return true;
		}
		return bResult;
	}
	
	// 字符串的空转换
	public static String nvl(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	// 编码转换ISO -> GBK
	public static String isoToGBK(String str) {
		String temp_p = null;
		try {
			// Takes the chars back to their ISO-8859-1 bytes and decodes those bytes as GBK. Any
			// exception, such as an unsupported charset, leaves null.
			temp_p = (str == null) ? null : new String(str.getBytes("ISO8859_1"), "GBK");
		} catch (Exception localException) {
		}
		return temp_p;
	}

	// 画面跳转(aStr=提示信息内容, bStr=跳转URL地址, cStr=跳转Frame名称)
	public static void gotoURL(JspWriter out, String aStr, String bStr,
			String cStr) {
		String temp_p = "self";
		try {
			// Each of cStr, aStr and bStr counts as absent only when it is exactly the empty
			// string; otherwise it is written into the script as given.
			if (!"".equals(cStr)) {
				temp_p = cStr;
			}

			out.write("\n");
			out.write("<script language=\"javascript\">\n");
			if (!"".equals(aStr)) {
				out.write("alert(\"" + aStr + "\");\n");
			}
			if (!"".equals(bStr)) {
				// "-1" goes back in the history; any other address replaces the location.
				if ("-1".equals(bStr)) {
					out.write(temp_p + ".window.history.go(-1);\n");
				} else {
					out.write(temp_p + ".window.location.replace(\"" + bStr
							+ "\");\n");
				}
			}
			out.write("</script>");

		} catch (Exception localException) {
		}
	}
	/**
	 * Writes the same script as the JspWriter overload, to a PrintWriter instead.
	 */
	public static void gotoURL(PrintWriter out, String aStr, String bStr,
			String cStr) {
		String temp_p = "self";
		try {
			if (!"".equals(cStr)) {
				temp_p = cStr;
			}

			out.write("\n");
			out.write("<script language=\"javascript\">\n");
			if (!"".equals(aStr)) {
				out.write("alert(\"" + aStr + "\");\n");
			}
			if (!"".equals(bStr)) {
				if ("-1".equals(bStr)) {
					out.write(temp_p + ".window.history.go(-1);\n");
				} else {
					out.write(temp_p + ".window.location.replace(\"" + bStr
							+ "\");\n");
				}
			}
			out.write("</script>");

		} catch (Exception localException) {
		}
	}
	
	/**
	 * @purpose
	 *   获取现在日期
	 * @return yyyy-mm-dd形式的日期
	 */
	public static String getNowDate(){
		GregorianCalendar ini_gc = new GregorianCalendar();
		return getSfromGc(ini_gc);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * @purpose
	 *    根据传入的日期返回当月第一天
	 * @param ss
	 * @return yyyy-mm-01形式的日期
	 */
	public static String getMonthFirst(String ss){
		// Keeps the first eight chars "yyyy-mm-" and appends 01, so the input must carry a
		// zero-padded month.
		return ss.substring(0,8)+"01";
	}
	
	//---------------------------------------------------------
	/**
	 * @purpose
	 *   根据传入的日期返回该月最后一天	
	 * @param ss
	 * @return yyyy-mm-dd形式的日期
	 */
	public static String getMonthLast(String ss){
		NumberFormat af = NumberFormat.getInstance();
 		af.setMaximumFractionDigits(0);
 		af.setMinimumFractionDigits(0);
 		af.setMinimumIntegerDigits(2);

		GregorianCalendar n_gc = getGcFromString(ss);

		// getActualMaximum gives the real month length: 28 or 29 for February depending on the
		// leap year, otherwise 30 or 31. af then pads it to two digits.
		int last = n_gc.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		return ss.substring(0,8)+ af.format(last);
	}
	//--------------------------------------------------------
	/**
	 * 根据传入的日期返回该月最后一天的日(dd)
	 * @param ss
	 * @return dd形式的日
	 */
	public static String getMonthLastDay(String ss)
	{
		// Chars 8 and 9 of the yyyy-mm-dd result are the day.
		return getMonthLast(ss).substring(8,10);
	}
	
	//-----------------------------------------------------------
	/**
	 * @purpose
	 *	根据传入的日期和整数，返回该时间的若干个月后的第一天
	 * @param ss
	 * @param n
	 * @return yyyy-mm-01形式的日期
	 */
	public static String getNextFirst(String ss,int n){
		// Starting from day 01 means add(MONTH, n) never has to clamp the day. n may be negative:
		// month 1 with n = -1 gives month 12 of the year before.
		String tt = getMonthFirst(ss);
		GregorianCalendar gc = getGcFromString(tt);
		gc.add(GregorianCalendar.MONTH,n);
		
		return getMonthFirst(getSfromGc(gc));
	}
	
	/**
	 * Returns svalue of the first t_sys_config row whose psname matches, bound as a VARCHAR
	 * parameter. It returns null when no row matches, when the query fails (the trace is printed),
	 * or when reading the row fails.
	 */
	public static String getConfigField(String psname){
		String result = null;
		String sql="select svalue from t_sys_config where psname = ? and rownum =1";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1",java.sql.Types.VARCHAR,psname,1);
		
		rowSet rs;
		try {
			rs = pr.executeRowSetEx();
		} catch (SQLException e1) {
			e1.printStackTrace();
			return result;
		}
		try {
			if(rs.next())result = rs.getString("svalue");
		} catch (SQLException e) {
		}
		
		return result;
	}
	/**
	 * Performs the same lookup as getConfigField, but as an instance method, so it needs an F
	 * object.
	 */
	public String getConfigField2(String psname){
		String result = null;
		String sql="select svalue from t_sys_config where psname = ? and rownum =1";
		proc pr = new proc(sql);
		pr.setNotProc();
		pr.addParam("1",java.sql.Types.VARCHAR,psname,1);
		
		rowSet rs;
		try {
			rs = pr.executeRowSetEx();
		} catch (SQLException e1) {
			e1.printStackTrace();
			return result;
		}
		try {
			if(rs.next())result = rs.getString("svalue");
		} catch (SQLException e) {
		}
		
		return result;
	}
	
	/**
	 * @purpose
	 *   根据传入的日期(yyyy-mm-dd)返回对应的日历对象
	 * @param str
	 * @return GregorianCalendar
	 */
	
	public static GregorianCalendar getGcFromString(String str){
		NumberFormat af = NumberFormat.getInstance();
 		af.setMaximumFractionDigits(0);
 		af.setMinimumFractionDigits(0);
 		af.setMinimumIntegerDigits(2);
		GregorianCalendar n_gc = null;

		// Reads fixed positions, so the text must be zero-padded yyyy-mm-dd: chars 0-3 are the
		// year, 5-6 the month and 8-9 the day. Anything after char 9 is ignored, and a shorter or
		// non-numeric string throws. M-1 is needed because GregorianCalendar counts months from 0.
		int Y =Integer.parseInt(str.substring(0,4));
		int M =Integer.parseInt(str.substring(5,7));
		int D =Integer.parseInt(str.substring(8,10));
		
		n_gc = new GregorianCalendar(Y,M-1,D);
		return n_gc;
	
	}
	/** getSfromGc()
	 * @purpose
	 *    根据传入的日历返回yyyy-mm-dd形式的日期
	 * @param gc
	 * @return yyyy-mm-dd形式的日期
	 */
	public static String getSfromGc(GregorianCalendar gc){
		NumberFormat af = NumberFormat.getInstance();
 		af.setMaximumFractionDigits(0);
 		af.setMinimumFractionDigits(0);
 		af.setMinimumIntegerDigits(2);
		// MONTH is 0-based, hence the +1. af pads month and day to two digits so the result parses
		// again with getGcFromString; e.g. month index 0 and day 5 give "-01-05".
		String madeDate = String.valueOf(gc.get(GregorianCalendar.YEAR));
		madeDate+="-"+af.format(gc.get(GregorianCalendar.MONTH)+1);
		madeDate+="-"+af.format(gc.get(GregorianCalendar.DATE));
		return madeDate;
	}
	
}
