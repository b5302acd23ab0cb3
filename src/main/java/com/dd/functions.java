/*
 * Text helpers for HTML. getNoHtml turns break and paragraph tags into newlines, escapes quotes
 * and strips the remaining tags; htmlToCode runs it and then decodes common entities back to
 * characters. getNoHtml2 only prints image sources, and getHtml fetches the text at a URL.
 */
package com.dd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class functions
{
	/**
	 * Matches a < followed by at least one character up to the next >, so an empty <> is left in
	 * place.
	 */
	public static Pattern pt0          = Pattern.compile("<(.[^>]*)>",Pattern.CASE_INSENSITIVE);
	public static Pattern pt_html_br   = Pattern.compile("<br.[^>]*>",Pattern.CASE_INSENSITIVE);
	public static Pattern pt_html_p    = Pattern.compile("<p.[^>]*>",Pattern.CASE_INSENSITIVE);
	public static Pattern pt_html_nbsp = Pattern.compile("&nbsp;",Pattern.CASE_INSENSITIVE);

	public static String htmlToCode(String ss)
	{
		String s = ss;
		if (s==null) 
		{	
			s=null;
		}
		else
		{
			// Tags are stripped before entities are decoded, so text written as &lt;b&gt; survives
			// as a literal <b>. The quotes escaped by getNoHtml are turned back into quote
			// characters here.
			s = getNoHtml(s);
			s = s.replaceAll("&lt;", "<");
			s = s.replaceAll("&gt;", ">");
			s = s.replaceAll("&quot;", "\"");
			s = s.replaceAll("&#039;", "'");
			s = s.replaceAll("&nbsp;", " ");
		}
		return s;
	}
	
	public static String getNoHtml(String ss)
	{
		String s = ss;
		if (s==null) 
		{	
			s=null;
		}
		else
		{
			// Only these exact spellings become newlines; variants such as <br /> or <p class=x>
			// are simply removed by pt0.
			s = s.replaceAll("<br>", "\n");
			s = s.replaceAll("<br/>", "\n");
			s = s.replaceAll("<BR>", "\n");
			s = s.replaceAll("<BR/>", "\n");
			s = s.replaceAll("<p>", "\n");
			s = s.replaceAll("<P>", "\n");
			s = s.replaceAll("\"", "&quot;");
			s = s.replaceAll("'", "&#039;");
			
			s = pt0.matcher(s).replaceAll("");
		}
		return s;
	}

	public static String getNoHtml2(String ss)
	{
		String s = ss;
		if (s==null) 
		{	
			s=null;
		}
		else
		{
			Pattern pp = Pattern.compile("<img.*?src=[\"|'](.*?)[\"|'].*?>",Pattern.CASE_INSENSITIVE);
			Matcher m1 = pp.matcher(s);
			// Prints each image source given in double or single quotes to standard output; the
			// input is returned unchanged.
			while (m1.find())
			{
				System.out.println("img:"+m1.group(1));
			}
		}
		return s;
	}
	
	
	
	public static String getHtml(String url) throws MalformedURLException, IOException
	{
		String s = "";
		URL u = new URL(url);
		// Uses the platform default charset and closes the stream after the last line. Each line
		// gets "\r\n" appended, the last one included.
		BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));

		String inputLine;
		while ((inputLine=in.readLine())!=null)
		 {
			s += inputLine+"\r\n";
		 }
		in.close();
		return s;
	}
	
	
	
	/**
	 * Runs getNoHtml2 on a sample, printing its image sources and then the string itself.
	 */
	public static void main(String[] args)
	{
		String s = "ab<img src=\"news/pic/1215598693051.jpg\">cde<img id=ubb_img src='/news/pic/1215598693058.jpg'><br>aeAB地有<table>表格</table>在在CDE<P>Eekkee";
		System.out.println(getNoHtml2(s));
	}
}
