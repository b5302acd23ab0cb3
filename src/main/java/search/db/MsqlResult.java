/*
 * Rewrites one select statement to fetch a single page of rows using SELECT TOP, and can also
 * count all of its rows. The caller sets sql, params (param objects in ? order), pageNum, rowNum
 * and id, then calls getResultSet. getResultSet first calls regxSql, which builds a NOT IN
 * subquery that skips the first (pageNum-1)*rowNum ids and also stores the select and from parts.
 * Only after that does getResultSet count the ? marks in those parts, to lay the parameters out
 * for the rewritten SQL, which repeats some of its text. getResultCount instead runs the SQL
 * unchanged and counts rows by reading every one.
 */
package search.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsqlResult {
	private String sql;
	private LinkedList params;
	/**
	 * 1-based page number; page 1 skips no rows.
	 */
	private int pageNum;
	private int rowNum;
	private String id;// 分组字段
	/**
	 * select and from are filled by regxSql with the text between the keywords, brackets restored,
	 * and read by getResultSet.
	 */
	private String select="";
	private String from="";
	/**
	 * getResultCount(). 是用来查询打开数据库后所打开的结果集合有多少条数据
	 * 在getResultCount().方法 里，首先获得sql语句和附加的参数，再创建proc，实行setNotProc（），参数放进proc(for循环)，最后将执行结果放到RowSet类中rs 
	 * 利用while循环在行中递增 最后返回count
	 * 
	 * @return
	 */
	public int getResultCount() throws SQLException {
		String psql = getSql();
		LinkedList parms = getParams();
		int count = 0;
		proc pr = new proc(psql);
		pr.setNotProc();
		// Parameters are bound in list order, matching the ? marks of the unchanged SQL.
		for (int i = 0; i < parms.size(); i++) {
			param prm = (param) parms.get(i);
			pr.addParam(prm.getPrName(), prm.getPrType(), prm.getPrValue(), prm
					.getPrIO());
		}
		rowSet rs = pr.executeRowSetEx();
		if(rs!=null){
		try {
			// Walks every row, so the cost grows with the whole result, not with one page.
			while (rs.next()) {
				count++;
			}
		} catch (SQLException e) {
			throw e;
		}
		}
		return count;
	}

	/**
	 * getResultSet(). 方法将返回一个 RowSet 对象
	 * 分页SQL由regxSql(getSql(), getPageNum(), getRowNum(), getId())生成，参数按其中?出现的顺序重新排列
	 * @return
	 */
	public rowSet getResultSet() throws SQLException {
		// Must come before getSelect and getFrom below, because regxSql is what fills select and
		// from for this SQL.
		String r_sql = regxSql(getSql(), getPageNum(), getRowNum(), getId());
		LinkedList params = getParams();
		// Works on a new list, so the entries appended below do not grow the caller's list.
		LinkedList params_new = new LinkedList();
		for (int i = 0; i < params.size(); i++) {
			params_new.add(params.get(i));
		}
		String select=getSelect();
		String from=getFrom();
		int num_select=0;
		int num_from=0;
		
		// Counting ? marks tells how many leading params belong to select and to from; e.g. select
		// "a, ?" with from "t" gives num_select 1 and num_from 0.
		for(int i=0;i<select.length();i++)
		{
			String temp_s=String.valueOf(select.charAt(i));
			if (temp_s.equals("?")) num_select++;
		}

		for(int i=0;i<from.length();i++)
		{
			String temp_s=String.valueOf(from.charAt(i));
			if (temp_s.equals("?")) num_from++;
		}
		
		proc pr = new proc(r_sql);
		pr.setNotProc();		
		
		// Example: sql "select a from t where b=? order by a" with params [p1], page 3, rowNum 10,
		// id a. This becomes "SELECT TOP 10 a from t where (a NOT IN (SELECT TOP 20 a FROM t where
		// b=? ORDER BY a)) and (b=?) ORDER BY a". With num_select 0 and num_from 0, p1 is bound
		// for the subquery and its copy for the outer where.
		if (num_from==0)
		{
			for (int i =0;i<num_select;i++)
			{
			param prm = (param) params_new.get(i);
			pr.addParam(prm.getPrName(), prm.getPrType(), prm
					.getPrValue(), prm.getPrIO());
			}
			
			// Appends a new param copied from each entry after the select ones. size is fixed
			// first, so the loop never reaches its own additions; the next loop then binds that
			// tail twice.
			int i=0;
			int size=params_new.size();
			int dg=params_new.size()-num_select;
			for(i=num_select;i<size;i++)
			{
				param param_in_get = (param) params_new.get(i);
				param param_new = new param(param_in_get.getPrName(),param_in_get.getPrType(),param_in_get.getPrValue(),param_in_get.getPrIO() );
				params_new.add(param_new);
			}
			
			for (i =num_select;i<params_new.size();i++) //new把select部分去掉
			{
			 param prm = (param) params_new.get(i);
			 pr.addParam(prm.getPrName(), prm.getPrType(), prm.getPrValue(), prm.getPrIO());
			}
		} else if (num_from>0)
		{
			// The from text appears in both the outer query and the subquery, so the from params
			// are bound again right after the select and from ones.
			for (int i =0;i<num_select+num_from;i++)
			{
			param prm = (param) params_new.get(i);
			pr.addParam(prm.getPrName(), prm.getPrType(), prm
					.getPrValue(), prm.getPrIO());
			}
			
			for (int i =num_select;i<num_select+num_from;i++)
			{
				param prm = (param) params_new.get(i);
				pr.addParam(prm.getPrName(), prm.getPrType(), prm
						.getPrValue(), prm.getPrIO());
			}			
			
			int num_where=num_select+num_from;
			int size=params_new.size();

			// Appends the same where param objects once more, and the loop below binds them twice:
			// once for the subquery's where and once for the outer "and".
			for(int i=num_where;i<size;i++)
			{
				params_new.add(params_new.get(i));
			}
			for (int i =num_where; i<params_new.size();i++) 
			{
				param prm = (param) params_new.get(i);
				pr.addParam(prm.getPrName(), prm.getPrType(), prm
						.getPrValue(), prm.getPrIO());
			}
		}

		return pr.executeRowSetEx();
	}
	
	/**
	 * 先把括号中的子句替换为占位符，再拆出select/from/where/group by/order by各部分，
	 * 生成 SELECT TOP ... NOT IN 形式的分页SQL，最后还原占位符，并更新select与from
	 * @param psql
	 * @param page
	 * @param rowNum
	 * @param id
	 * @return
	 */
	public String regxSql(String psql, int page, int rowNum, String id) {
		// The SQL keeps its case (the regex ignores case); the trailing ; anchors the regex.
		String sql = psql + ";";
		// Page 3 with rowNum 10 gives page_id 2, so the subquery skips the first 20 ids. Page 1
		// gives TOP 0, which skips nothing.
		int page_id = page - 1;
		ArrayList list = new ArrayList();
		int lenght = sql.length();
		// 得到所有的（）
		for (int i = 0; i < lenght; i++) {
			String temp_s = String.valueOf(sql.charAt(i));
			if (temp_s.equals("(")) {
				Index index = new Index();
				index.setI(i);
				index.setS("(");
				list.add(index);
			}
			if (temp_s.equals(")")) {
				Index index = new Index();
				index.setI(i);
				index.setS(")");
				list.add(index);
			}
		}
		String temp_sql = sql;
		ArrayList list2 = new ArrayList();
		String RepString_Num = "RepString_Num_"; // 替换字符串的头
		if (list.size() > 0) {
			// Keeps only the outermost groups: a bracket at depth 2 or more is removed, so the list
			// alternates ( and ) of sibling groups.
			int depth = 0;
			for (int i = 0; i < list.size(); i++) {
				Index index = (Index) list.get(i);
				if (index.getS().equals("(")) depth++;
				boolean inner = depth > 1;
				if (index.getS().equals(")")) depth--;
				// 嵌套在内的括号由外层的括号一并替换
				if (inner) list.remove(i--);
			}
		}
		// 从尾开始
		int i_reps = 0;
		// Pairs go (i-1, i) and are replaced from the last one backwards. Each replacement changes
		// only text from its own opening bracket on, so earlier positions stay valid. list2 takes
		// the text from the unchanged sql, so entry k belongs to placeholder k. E.g. "select
		// count(x) from t" becomes "select count RepString_Num_0  from t" with list2[0] = "(x)",
		// and a keyword inside brackets cannot split the pattern below.
		for (int i = list.size() - 1; i > 0; i--) {
			if (!(i % 2 == 0)) {
				Index index = (Index) list.get(i);
				int i2 = index.getI();
				int i1 = ((Index) list.get(i - 1)).getI();// 子句的开头
				list2.add(sql.substring(i1, i2 + 1));
				MsqlResult msql = new MsqlResult();
				temp_sql = msql.ReplaceString(temp_sql, i1, i2, RepString_Num
						+ i_reps);
				i_reps++;

			}
		}
		String s_select = ""; // 所有字段
		String s_from = "";
		String s_where = "";
		String s_ordey = "";
		// Starts as id, but a successful match always overwrites it with group 4, which is null
		// when the SQL has no group by.
		String s_group = id;
		// The lazy groups take the shortest text. Group 2 stops at the first where, group by,
		// order by or the added ";", and group 3 stops at the first group by, order by or ";".
		String regx = "select(.+?)from(.+?)(?:where(.+?))?(?:group\\s+by(.+?))?(?:order\\s+by(.+?))?;";
		Pattern pattern = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(temp_sql);
		boolean found = matcher.find();
		if (found) {
			for (int i = 1; i <= matcher.groupCount(); i++) {
				if (i == 1) {
					s_select = matcher.group(i);
					select=matcher.group(i);
				} else if (i == 2) {
					s_from = matcher.group(i);
					from=matcher.group(i);
				} else if (i == 3) {
					s_where = matcher.group(i);
				} else if (i == 4) {
					s_group = matcher.group(i);
				} else if (i == 5) {
					s_ordey = matcher.group(i);
				}
			}
		}
		String r_sql = "";
		// The outer query takes TOP rowNum rows whose id is not among the first page_id*rowNum
		// ids. The subquery repeats from, where, group by and order by so that both see the rows
		// in the same order.
		if (!s_select.equals("") && !s_from.equals("")) {
			r_sql += "SELECT TOP ";
			r_sql += rowNum;
			r_sql += " " + s_select + " ";
			r_sql += " from ";
			r_sql += s_from;
		}
		// The query takes one of four shapes, depending on whether where and group by are present.
		// When a where is present it is repeated after "and", so the outer rows meet it too.
		if (s_where == null || s_where.equals("")) {
			if ((!(s_group == null || s_group.equals("")))) {
				r_sql += " where ";
				r_sql += " (" + id + " NOT IN " + " (SELECT TOP "
						+ (page_id * rowNum) + " " + id;
				r_sql += " FROM " + s_from + " group by " + s_group;
				if (s_ordey != null && (!s_ordey.equals("")))
					r_sql += " ORDER BY " + s_ordey;
				r_sql += " ) )  ";
				r_sql += " group by " + s_group;
			} else {
				r_sql += " where ";
				r_sql += " (" + id + " NOT IN " + "  (SELECT TOP "
						+ (page_id * rowNum) + " " + id;
				r_sql += " FROM " + s_from;
				if (s_ordey != null && (!s_ordey.equals("")))
				{
					r_sql += " ORDER BY " + s_ordey;
				}
				r_sql += ") )  ";
			}
		} else {
			// where 语句与GroupBy 组合在一起使用时
			if ((!(s_group == null || s_group.equals("")))
					&& (s_where != null && (!s_where.equals("")))) {
				r_sql += " where ";
				r_sql += " (" + id + " NOT IN " + " (SELECT TOP "
						+ (page_id * rowNum) + " " + id;
				r_sql += " FROM " + s_from + " where " + s_where
						+ " group by " + s_group;
				if (s_ordey != null && (!s_ordey.equals("")))
					r_sql += " ORDER BY " + s_ordey;
				r_sql += " ) )  ";
				r_sql += " and (" + s_where + ") group by " + s_group;

			} else if (s_where != null && (!s_where.equals(""))
					&& (s_group == null || s_group.equals(""))) // 只有where 语句、没有Group by 时
			{
				r_sql += " where ";
				r_sql += " (" + id + " NOT IN " + " (SELECT TOP "
						+ (page_id * rowNum) + " " + id;
				r_sql += " FROM " + s_from + " where " + s_where;
				if (s_ordey != null && (!s_ordey.equals("")))
					r_sql += " ORDER BY " + s_ordey;
				r_sql += ") )  ";
				r_sql += " and (" + s_where + ")";

			}
		}
		// This final order by sorts the page itself.
		if (s_ordey != null && (!s_ordey.equals("")))
			r_sql += " ORDER BY " + s_ordey;
		// 还原
		for (int i = 0; i < list2.size(); i++) {
			// \\b keeps _1 from matching the start of _10; the group's text is taken literally.
			r_sql = r_sql.replaceAll(RepString_Num + i + "\\b", Matcher.quoteReplacement(list2.get(i)
					.toString()));
		}
	
		// select and from are restored the same way so getResultSet also counts ? marks inside
		// bracketed text.
		for (int i = 0; i < list2.size(); i++) {
			select = select.replaceAll(RepString_Num + i + "\\b", Matcher.quoteReplacement(list2.get(i)
					.toString()));
			setSelect(select);
		} //将select 更新
		
		for (int i = 0; i < list2.size(); i++) {
			from = from.replaceAll(RepString_Num + i + "\\b", Matcher.quoteReplacement(list2.get(i)
					.toString()));
			setFrom(from);
		}		//将from 更新
		return r_sql;
	}

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getSelect() {
		return select;
	}
	public void setSelect(String select) {
		this.select = select;
	}
	/**
	 * 将sql中下标i1到i2(含)的部分替换为" rep_num "，下标不合法时输出错误并返回null
	 * @return
	 */
	public String ReplaceString(String sql, int i1, int i2, String rep_num) {
		// 结果字符串，下标不合法时为null
		String newString = null;
		// 字符串的长度
		int length;
		// 指字符串长length赋值
		length = sql.length();

		// The placeholder is padded with spaces so it stays a separate word next to keywords; e.g.
		// "ab(cd)e" with i1 2, i2 5 and rep_num X gives "ab X e".
		if (i1 > i2) {
			System.out.println("错误:不允许i1>i2!");
		} else if (length < i1) {
			System.out.println("错误:length<i1!");
		} else if (length < i2 + 1) {
			System.out.println("错误:length<i2+1!");
		} else {
			newString = sql.substring(0, i1) + " " + rep_num + " "
					+ sql.substring(i2 + 1, length);
		}
		return newString;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public LinkedList getParams() {
		return params;
	}
	public void setParams(LinkedList params) {
		this.params = params;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getRowNum() {
		return rowNum;
	}
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

}
