/*
 * Builds dictionary lookup SQL over a main table and a sub table, and renders the returned
 * code/name rows as an HTML select list or as radio buttons. The static getDictHtml2 path uses
 * getDictSql, which always emits the rownum form. The instance getDictHtml path uses getDtSql,
 * which opens a connection to choose a top 1 form for mssql and the rownum form otherwise. Owner
 * and table names are static, so a setter called on any instance changes the SQL that every
 * instance and every static method builds.
 */
package com.dd;

import java.sql.SQLException;

import search.db.conn;
import search.db.rowSet;



public class dict
{
    /**
     * When non-empty, it is prefixed to both table names, e.g. webmaster.t_comm_main.
     */
    static String sOwner="webmaster";
    static String sTable="t_comm_main";
    static String sTableSub="t_comm_sub";
	
	
	public dict()
	{
	

	}

    public static String getDictHtml2(String dictName, int showModel, String valueName, String defaultValue, String orgName)
    {
    	return getDictHtml2(dictName,showModel,valueName,defaultValue,orgName,true);
    }

	
	public String getDictHtml(String dictName, int showModel, String valueName, String defaultValue)
	{
		return getDictHtml(dictName,showModel,valueName,defaultValue,null,true);
	}
	
	public String getDictHtml(String dictName, int showModel, String valueName, String defaultValue,boolean bb)
	{
		return getDictHtml(dictName,showModel,valueName,defaultValue,null,bb);
	}
	
	public String getDictHtml(String dictName, int showModel, String valueName, String defaultValue, String orgName)
	{
		return getDictHtml(dictName,showModel,valueName,defaultValue,orgName,true);
	}
    
    public static String getDictHtml2(String dictName, int showModel, String valueName, String defaultValue, String orgName,boolean bb)
    {

    	String strSql = null;
    	String strHtml = "";
    	strSql = getDictSql(dictName);

    	// Keeps only the part after the last dot, so a valueName of form.sex yields the field name
    	// sex.
    	if (valueName.lastIndexOf(".")>-1)
    	{
    		valueName = valueName.substring(valueName.lastIndexOf(".")+1,valueName.length());
    	}
    	
		// Only modes 1 (select) and 2 (radio) produce output; 3, 4 and any other value return an
		// empty string without querying.
		if (showModel != 3  && showModel != 4)
		{
			// A SQLException is swallowed, so the caller gets whatever HTML was built before the
			// failure, possibly an empty string.
			try{
				  rowSet rs = new rowSet(strSql);
				  if (showModel==1)
					{
						strHtml += "<select id=\""+valueName+"\" name=\""+valueName+"\" class=\"input1\">";
						// bb adds a blank first option, so nothing is preselected unless
						// defaultValue matches a code.
						if (bb)
						{
							strHtml += "<option value=\"\"></option>";
						}
						while(rs.next())
						{
							String C=new String();
							String N=new String();
							C = new String(rs.getString("C"));
							N = new String(rs.getString("N"));
							
							strHtml += "<option value=\""+C+"\"";
							// The row whose code equals defaultValue is marked selected; a null
							// default selects none.
							if(defaultValue!=null && defaultValue.equals(C))
							strHtml += " selected";
							strHtml += ">"+N+"</option>\n";
						}
						strHtml += "</select>";
					}
	    	    
					if (showModel==2)
					{
						while(rs.next())
						{
							String C=new String();
							String N=new String();
			
							C = new String(rs.getString("C"));
							N = new String(rs.getString("N"));
							strHtml += "<input type=\"radio\" name=\""+valueName+"\" value=\""+C+"\"";
							if(defaultValue!=null&&defaultValue.equals(C))
								strHtml += " checked ";
							strHtml += ">";
							strHtml += N+"\n";
						}
					}
			}catch(SQLException e){}
		}
		return strHtml;
	}
    
	
     /**
      * Renders the same way as getDictHtml2, but the SQL comes from getDtSql, so each call first
      * opens and closes a database connection.
      */
     public String getDictHtml(String dictName, int showModel, String valueName, String defaultValue, String orgName,boolean bb)
     {

     	String strSql = null;
     	String strHtml = "";
     	strSql = getDtSql(dictName);
      
     	if (valueName.lastIndexOf(".")>-1)
     	{
     		valueName = valueName.substring(valueName.lastIndexOf(".")+1,valueName.length());
     	}
     	
		if (showModel != 3  && showModel != 4)
		{
			try{
				  rowSet rs = new rowSet(strSql);
				  if (showModel==1)
					{
						strHtml += "<select id=\""+valueName+"\" name=\""+valueName+"\" class=\"input1\">";
						if (bb)
						{
							strHtml += "<option value=\"\"></option>";
						}
						while(rs.next())
						{
							String C=new String();
							String N=new String();
							C = new String(rs.getString("C"));
							N = new String(rs.getString("N"));
							
							strHtml += "<option value=\""+C+"\"";
							if(defaultValue!=null && defaultValue.equals(C))
							strHtml += " selected";
							strHtml += ">"+N+"</option>\n";
						}
						strHtml += "</select>";
					}
	    	    
					if (showModel==2)
					{
						while(rs.next())
						{
							String C=new String();
							String N=new String();
			
							C = new String(rs.getString("C"));
							N = new String(rs.getString("N"));
							strHtml += "<input type=\"radio\" name=\""+valueName+"\" value=\""+C+"\"";
							if(defaultValue!=null&&defaultValue.equals(C))
								strHtml += " checked ";
							strHtml += ">";
							strHtml += N+"\n";
						}
					}
			}catch(SQLException e){}
		}
		return strHtml;
	}
	
	public static String getDictSql(String dictName)
	{
		// Doubles single quotes before the name is placed inside a literal. dictName must be
		// non-empty, because its first character is read.
		String eDictName = quoteLiteral(dictName);
		String tableM=sTable;
		String tableS=sTableSub;
		if (sOwner!=null && !sOwner.equals(""))
		{
			tableM = sOwner+"."+tableM;
			tableS = sOwner+"."+tableS;
		}
		String strSql;
		// A leading "@" means the main dictionary id is given directly
		if (eDictName != null && eDictName.substring(0,1).equals("@"))
		{
   		// Example: @12 gives where MAIN_ID = '12'. Otherwise the name is matched against CNNAME in
   		// the main table, and rownum=1 limits the subquery to one row.
   		strSql = "select a.PID c,a.SKEYNAME n "+
   			       "from "+tableS+" A where MAIN_ID = '"+eDictName.substring(1)+"' "+
   			       " order by nsort";
		} 
		else 
		{

       		strSql = "select a.PID c,a.SKEYNAME n "+
        	       "from "+tableS+" A where MAIN_ID = (select PID from "+tableM+
        	       " where rownum=1 and CNNAME='"+eDictName+"') "+
        	       " order by nsort";

		}
		return strSql;
	}
	
	public String getDtSql(String dictName)
	{
		// The connection is opened only to read dbType and is closed before any SQL is built.
		conn myconn = new conn();
		myconn.open();
		String dbtype = myconn.dbType;
		myconn.close();

		String eDictName = quoteLiteral(dictName);
		String tableM=sTable;
		String tableS=sTableSub;
		if (sOwner!=null && !sOwner.equals(""))
		{
			tableM = sOwner+"."+tableM;
			tableS = sOwner+"."+tableS;
		}
		String strSql;
		// mssql limits the subquery with select top 1; every other database type uses the rownum
		// form.
		if ("mssql".equals(dbtype)) {
			if (eDictName != null && eDictName.substring(0,1).equals("@")) {
				strSql = "select a.PID c,a.SKEYNAME n "+
				       "from "+tableS+" A where MAIN_ID = '"+eDictName.substring(1)+"' "+
				       " order by nsort";
			} 
			else 
			{
				strSql = "select a.PID c,a.SKEYNAME n "+
				       "from "+tableS+" A where MAIN_ID = (select top 1 PID from "+tableM+
				       " where CNNAME='"+eDictName+"') "+
				       " order by nsort";
		}
	} 
	else 
	{
		if (eDictName != null && eDictName.substring(0,1).equals("@"))
		{
	  		strSql = "select a.PID c,a.SKEYNAME n "+
	  			       "from "+tableS+" A where MAIN_ID = '"+eDictName.substring(1)+"' "+
	  			       " order by nsort";
		} 
		else 
		{
      		strSql = "select a.PID c,a.SKEYNAME n "+
       	       "from "+tableS+" A where MAIN_ID = (select PID from "+tableM+
       	       " where rownum=1 and CNNAME='"+eDictName+"') "+
       	       " order by nsort";
		}
	}
    return strSql;
}
	
	/**
	 * Example: O'Brien becomes O''Brien; null stays null.
	 */
	private static String quoteLiteral(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
	
	public String getFieldSql(String dictName,String fieldName,String fieldName2,String tabname)
	{
		String strSql;
		// Builds a scalar subquery column for a select list, ending in a comma. Example:
		// getFieldSql("sex","xb") gives (select n from (<dictionary SQL>) where c=a.xb and
		// rownum=1) xb,
		strSql = "("+
		"select n from ("+getDtSql(dictName) +")"+
		" where c="+tabname+"."+fieldName+" and rownum=1) "+fieldName2+",";
		return strSql;
	}
	
	public String getFieldSql(String dictName,String fieldName,String fieldName2)
	{
		return getFieldSql(dictName,fieldName,fieldName2,"a");
	}	
	
	public String getFieldSql(String dictName,String fieldName)
	{
		return getFieldSql(dictName,fieldName,fieldName,"a");
	}	
	
	/**
	 * Assigns the static field, so the change applies to all instances and to getDictSql.
	 */
	public void setSOwner(String owner)
	{
		sOwner = owner;
	}

	public void setSTable(String table)
	{
		sTable = table;
	}

	public void setSTableSub(String table)
	{
		sTableSub = table;
	}
	
	public String getSOwner()
	{
		return sOwner;
	}

	public String getSTable()
	{
		return sTable;
	}

	public String getSTableSub()
	{
		return sTableSub;
	}


}
