/*
 * Pins how functions.getNoHtml turns br and P tags into newlines, drops other tags and escapes
 * quotes, and how htmlToCode turns entities back into text. Also pins how PageUrl splits a URL
 * into site root and page folder.
 */
package com.dd;

import static org.junit.Assert.*;

import org.junit.Test;

public class functionsTest {
	@Test
	public void getNoHtmlAndHtmlToCode() {
		assertEquals("a\nb\nc粗&quot;q&#039;", functions.getNoHtml("a<br>b<P>c<b class=\"x\">粗</b>\"q'"));
		assertEquals("<b> it \"q\"", functions.htmlToCode("&lt;b&gt;&nbsp;<i>it</i> \"q\""));
		assertNull(functions.getNoHtml(null));
	}

	@Test
	public void pageUrl() {
		PageUrl u = new PageUrl("http://www.example.com/lb/i/page.jsp?x=1");
		assertEquals("http://www.example.com", u.getWeburl());
		assertEquals("http://www.example.com/lb/i", u.getPageFolder());
		// With no path the folder falls back to the site root, and text that is no URL gives a
		// null root.
		assertEquals("http://www.example.com", new PageUrl("http://www.example.com").getPageFolder());
		assertNull(new PageUrl("no url").getWeburl());
	}
}
