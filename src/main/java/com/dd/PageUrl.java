/*
 * Splits a page address into its site root and the folder that holds the page, both worked out
 * once in the constructor.
 */
package com.dd;

import java.net.MalformedURLException;
import java.net.URL;

public class PageUrl
{
	String fullurl = null;
	private String weburl;
	private String pageFolder;

	
	public PageUrl() 
	{
		
	}

	public PageUrl(String sweburl)
	{
		fullurl = sweburl;
		try{
			URL u = new URL(fullurl);
			weburl = "http://"+u.getHost();
			// An address with no path is its own folder; the scheme's // is not cut.
			pageFolder = (fullurl.lastIndexOf("/") > fullurl.indexOf("//") + 1) ? fullurl.substring(0,fullurl.lastIndexOf("/")) : fullurl;
		}catch(MalformedURLException e){
		
		}
	}
	
	public String getFullurl() {
		return fullurl;
	}
	public String getWeburl() {
		return weburl;
	}
	public String getPageFolder() {
		return pageFolder;
	}
	public void setFullurl(String fullurl) {
		this.fullurl = fullurl;
	}
	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
	public void setPageFolder(String pageFolder) {
		this.pageFolder = pageFolder;
	}
}
