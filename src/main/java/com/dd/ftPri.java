/*
 * Servlet filter that lets a request through only when the session holds a USERID and a stored
 * procedure grants that user the requested URI. Otherwise it forwards to the error page with code
 * NOTSESSION or NOTPRI. getSysButton0, a separate static helper, writes a script that hides
 * buttons tied to functions that none of the user's roles grant.
 */
package com.dd;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import search.db.param;
import search.db.proc;
import search.db.rowSet;

public class ftPri implements Filter 
{
	 public FilterConfig config = null;
	 /**
	  * Path within the web application; the error code is appended to it as a query string.
	  */
	 private String errpage = "/manage/error.jsp";
	 
	 public void setErrpage(String errpage) {
			this.errpage = errpage;
		}
	 public String getErrpage() {
			return this.errpage;
		}

	 public void init(FilterConfig filterConfig) throws ServletException 
	 {
	    this.config = filterConfig;
	 }

	 public void doFilter(ServletRequest request, ServletResponse response,
	      FilterChain chain) throws IOException, ServletException 
	 
	 {
		    HttpServletRequest myRequest = (HttpServletRequest)request;
		    boolean bb=true;
		    String userid = (String)myRequest.getSession().getAttribute("USERID");
		    // With no user in the session, the request is forwarded and the chain is not called.
		    if ( userid==null)
		    {
		    	config.getServletContext().
	      	    getRequestDispatcher(errpage+"?code=NOTSESSION").forward(request, response);  		    	
		    }
		    else
		    {
			    // Stored procedure reports through "ifp" whether the user may open this URI
			    proc pr = new proc("webmaster.p001");
			    pr.addParam("lvsp",Types.VARCHAR,myRequest.getRequestURI(),param.IN);
			    pr.addParam("lvsu",Types.VARCHAR,userid,param.IN);
			    // INOUT registers the output parameter, while IN is used for inputs.
			    pr.addParam("ifp",Types.VARCHAR, "", param.INOUT);
			    try 
			    {
			    	pr.executeEx();
			    	String ifp = (String)pr.getParam("ifp");
			    	// Only the exact string 1 grants access; null, any other value or a
			    	// SQLException denies it.
			    	if (ifp!=null && ifp.equals("1")) bb = true;
			    	else bb=false;
				} catch (SQLException e) 
				{
					bb=false;
					e.printStackTrace();
				}
		    	if (bb) 
		    	{
		    		chain.doFilter(request, response);   			
				}
		    	else 
		    	{
		    		// The request is forwarded here instead of going on down the chain.
		    		config.getServletContext().
		    		getRequestDispatcher(errpage+"?code=NOTPRI").forward(request, response);  
				}
		    }
	 }

	 public void destroy() 
	 {
		 
	 }
	 
	 // Writes a script hiding the page buttons the current user has no right to use
	 public static void getSysButton0(HttpServletRequest request,JspWriter out) throws IOException, SQLException
		{
			 String uri = request.getRequestURI();
			 String userid = (String)request.getSession().getAttribute("USERID");
			 // Selects the buttons for this URI whose fun_id appears in none of the roles the user
			 // belongs to. Parameters bind in order: the URI first, then the user id.
			 String sql = "select * from webmaster.t_sys_button where s_uri =?";
			 sql += " and fun_id not in (select fun_id from webmaster.t_sys_rolefun where role_id  in (select role_id from webmaster.t_sys_roleuser where user_id =?)) ";
			 proc pr = new proc(sql);
			 pr.addParam("1",Types.VARCHAR,uri,param.IN);
			 pr.addParam("2",Types.VARCHAR,userid,param.IN);
			 pr.setNotProc();
			 rowSet rs = pr.executeRowSetEx();			 
				 
			 out.println("<script language=\"javascript\">");
			 while (rs.next())
			 {
				 // Hides the element whose id equals the row's S_PAGE_ID.
				 out.println("document.getElementById(\"" + rs.getString("S_PAGE_ID") + "\").style.display=\"none\";");
			 }
			out.println("</script>"); 
		}
}
