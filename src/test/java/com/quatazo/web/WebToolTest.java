/*
 * Checks WebTool's uploads against an in-process HttpServer that answers /up with 200 and any
 * other path with 404, echoing the request's content type and body joined by "|". doPostUploadFile
 * sends the file's raw bytes with a type taken from its extension. doPostUploadFile2 sends
 * multipart form data with a fixed boundary. Also pins getContentType's extension mapping and
 * inputStream2String's UTF-8 decoding.
 */
package com.quatazo.web;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** WebTool's uploads against a local server that echoes the content type and body it got. */
public class WebToolTest {

	@Test
	public void uploads_send_the_file() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 uses the system default.
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hs.createContext("/", ex -> {
			// The handler reads the whole body, so the echo is exactly what was sent.
			byte[] b = (ex.getRequestHeaders().getFirst("Content-Type") + "|" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/up") ? 200 : 404, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
		hs.start();
		String url = "http://127.0.0.1:" + hs.getAddress().getPort() + "/up";
		File f = File.createTempFile("face", ".jpg");
		Files.write(f.toPath(), "图片内容".getBytes(StandardCharsets.UTF_8));
		WebTool wt = new WebTool();
		try {
			// The plain upload sends only the file bytes, with image/jpeg taken from the .jpg
			// suffix.
			assertEquals("image/jpeg|图片内容", wt.inputStream2String(wt.doPostUploadFile(url, "f", f, null)));
			String r = wt.inputStream2String(wt.doPostUploadFile2(url, "face", f, Collections.singletonMap("uid", "张三"), null, null, null));
			assertTrue(r, r.startsWith("multipart/form-data;boundary=---------------------------11538186919912|"));
			assertTrue(r, r.contains("name=\"uid\"\r\n\r\n张三\r\n"));
			assertTrue(r, r.contains("name=\"face\"; filename=\"" + f.getName() + "\"\r\n"));
			assertTrue(r, r.contains("\r\n\r\n图片内容\r\n-----------------------------11538186919912--"));
			// A null file, a blank URL and a missing file each make the call return null without
			// throwing; a 404 status throws an HttpException carrying the code.
			assertNull(wt.doPostUploadFile(url, "f", null, null));
			assertNull(wt.doPostUploadFile2(" ", "f", f, null, null, null, null));
			assertNull(wt.doPostUploadFile2(url, "f", new File(f.getPath() + ".gone"), null, null, null, null));
			try {
				wt.doPostUploadFile(url + "x", "f", f, null);
				fail("a status other than 200 throws");
			} catch (org.apache.http.HttpException e) {
				assertEquals("statusCode=404", e.getMessage());
			}
		} finally {
			// Runs even when an assertion fails, so the server is stopped at once and the temp
			// file removed.
			hs.stop(0);
			f.delete();
		}
	}

	@Test
	public void content_type_and_stream_text() throws Exception {
		// The lookup ignores case, maps xhtml to text/html, and returns "" for an unknown
		// extension.
		assertEquals("image/jpeg", WebTool.getContentType("A.JPG"));
		assertEquals("text/html", WebTool.getContentType("page.xhtml"));
		assertEquals("application/pdf", WebTool.getContentType("a.pdf"));
		assertEquals("", WebTool.getContentType("a.bin"));
		assertEquals("中文 text", new WebTool().inputStream2String(new ByteArrayInputStream("中文 text".getBytes())));
		// 6000 bytes: the character at bytes 4095-4097 is read in two pieces
		String zh = "中".repeat(2000);
		// Each character is three bytes, so 1365 whole ones fill bytes 0 to 4094 and the next
		// starts at 4095. It must still decode whole across the break.
		assertEquals(zh, new WebTool().inputStream2String(new ByteArrayInputStream(zh.getBytes(StandardCharsets.UTF_8))));
	}
}
