/*
 * Sends HTTP requests and returns the response body as a stream. doPost sends a form-encoded map
 * through the Apache client. doPostUploadFile sends a file as the whole raw body.
 * doPostUploadFile2 writes a multipart/form-data body by hand over HttpURLConnection.
 * getContentType picks a MIME type from a file name, and inputStream2String drains a returned
 * stream into text. The methods share no state apart from the two timeout constants.
 */
package com.quatazo.web;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebTool 
{  
	/**
	 * In seconds; doPost multiplies it by 1000. Only doPost uses these two constants.
	 */
	public static final int REQUEST_TIMEOUT = 1*60;

	public static final int SO_TIMEOUT = 2*60;
 
	/**
	 * @param params Map<String--参数名称, String -->参数值>
	 * @param reqCharSet 请求字符编码
	 * @return
	 * @throws Exception
	 */
	public InputStream doPost(String path, Map<String, String> params, String reqCharSet) throws Exception
	{
		HttpPost hp = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		InputStream is = null;
		int statusCode = 0;
		// A null map sends an empty form body.
		if (params == null)
			params = new HashMap<String, String>();
		
		// A blank charset falls back to the JVM's file.encoding property.
		if (reqCharSet == null || reqCharSet.trim().length() == 0)
			reqCharSet = System.getProperty("file.encoding");
		hp = new HttpPost(path);
		List <NameValuePair> paramList = buildParam(params);
		hp.setEntity(new UrlEncodedFormEntity(paramList, reqCharSet));
		
		HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT * 1000);

		DefaultHttpClient hc = new DefaultHttpClient(httpParams); // create
		response = hc.execute(hp);
		statusCode = response.getStatusLine().getStatusCode();
		// On 200 the client is not shut down, because the returned stream still reads from its
		// connection; the caller must consume and close it.
		if (statusCode == HttpStatus.SC_OK)
		{
			entity = response.getEntity();
			is = entity.getContent();
		}
		else
		{
			// Non-200 responses release the connection before throwing, and the message carries
			// the code.
			hc.getConnectionManager().shutdown();
			throw new HttpException("statusCode=" + statusCode);
			
		}
		
		return is;
	}
	
	/**
	 * Builds one name/value pair per map entry, in the map's iteration order.
	 */
	private List<NameValuePair> buildParam(Map<String, String> params)
	{
		List <NameValuePair> paramsList = new ArrayList<NameValuePair>();
		Set<Map.Entry<String, String>> set = params.entrySet();
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();)
		{
			Map.Entry<String, String> paramMap = it.next();
			String paramName = paramMap.getKey();
			String paramValue = paramMap.getValue();
			paramsList.add(new BasicNameValuePair(paramName, paramValue));
		}
		return paramsList;
	}

	/**
	 * @param file 上传的文件
	 * @param reqCharSet 请求字符编码
	 * @return
	 * @throws Exception
	 */
	public InputStream doPostUploadFile(String path, String fileInputTagName, File file,
	   String reqCharSet) throws Exception
	{
		HttpPost hp = null;
		HttpClient hc = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		InputStream is = null;
		int statusCode = 0;
		String enc = null;
		
		// A null file returns null without sending anything.
		if (file == null)
			return null;
		if (reqCharSet == null || reqCharSet.trim().length() == 0)
			enc = System.getProperty("file.encoding");
		
		hp = new HttpPost(path);
		// The content type comes from the file name's ending; an unknown ending gives an empty
		// type.
		FileEntity fileEntity= new FileEntity(file, getContentType(file.getName()));
		hp.setEntity(fileEntity);
		// Default client with no timeouts set, unlike doPost.
		hc = new DefaultHttpClient(); // create
		response = hc.execute(hp);
		statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK)
		{
			entity = response.getEntity();
			is = entity.getContent();
		}
		else
		{
			throw new HttpException("statusCode=" + statusCode);
			
		}
		
		return is;
	}

	/**
	 * @param hs Map<String--参数名称, String -->参数值>
	 * @param file 上传的文件
	 * @param reqCharSet 请求字符编码
	 * @param resCharSet 返回字符编码
	 * @return
	 * @throws Exception
	 */
	public  InputStream doPostUploadFile2(String postPath, String fileInputTagName, File file,
		Map<String, String> hs, String reqCharSet, String resCharSet, String returnTag) throws Exception 
	{
		// 50 KB chunk size for copying the file into the request.
		int bufferSize = 50 * 1024;
		InputStream is = null;
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Each part starts with "--" plus this boundary, and the body ends with the boundary
		// followed by "--".
		String boundary = "---------------------------11538186919912";
		// A blank file field name becomes "upload".
		if (fileInputTagName == null || fileInputTagName.trim().length() == 0)
			fileInputTagName = "upload";
		if (reqCharSet == null || reqCharSet.trim().length() == 0)
			reqCharSet = System.getProperty("file.encoding");
		if (resCharSet != null && resCharSet.trim().length() == 0)
		{
		}
		// A blank path returns null before any connection is made.
		if (postPath == null || postPath.trim().length() == 0)
			return null;
		HttpURLConnection connection = null;
		try
		{
			URL postURL = new URL(postPath);
			connection = (HttpURLConnection) postURL.openConnection();
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			// Getting the output stream opens the connection; everything written after this
			// streams out as the request body.
			dos = new DataOutputStream(connection.getOutputStream());
			// 普通表单字段
			if (hs != null)
			{
				for (Map.Entry<String, String> m : hs.entrySet())
				{
					// Header lines go through writeBytes, which keeps only the low byte of each
					// char; the value itself is encoded as UTF-8.
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + m.getKey() + "\"" + lineEnd);
					// The leading CRLF ends the part's header block; the trailing one ends the
					// value.
					dos.write((lineEnd + m.getValue() + lineEnd).getBytes("utf-8"));
				}
			}
			// 文件字段
			if (file != null)
			{
				// A missing file returns null after the text fields are already written; the
				// request is never sent and the connection is dropped.
				if (!file.exists())
				{
					connection.disconnect();
					return null;
				}
				try
				{
					is = new FileInputStream(file);
				}
				catch (FileNotFoundException e)
				{
					connection.disconnect();
					return null;
				}
				// The file part header names the form field and the file name and gives its
				// content type.
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"" + fileInputTagName
						+ "\"; filename=\"" + file.getName() + "\"" + lineEnd);
				dos.writeBytes("Content-Type: " + getContentType(file.getName()) + lineEnd);
				dos.writeBytes(lineEnd);
				byte[] b = new byte[bufferSize];
				int n;
				// Copies the file in up to 50 KB chunks until read returns -1.
				while ((n = is.read(b, 0, bufferSize)) != -1)
				{
					dos.write(b, 0, n);
				}
				// Ends the file part before the closing delimiter.
				dos.writeBytes(lineEnd);
			}
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		}
		catch (IOException e)
		{
			// Any I/O failure while building the body is replaced by a new IOException whose
			// message carries the URL.
			throw new IOException("获取服务器信息出现异常,URL=[" + postPath + "]请确认请求URL是否正确或对方服务是否运行正常！");
		}
		finally
		{
			// Closes the file and flushes and closes the body stream whether or not the body
			// finished; errors here are ignored.
			try
			{
				if (is != null)
					is.close();
				if (dos != null)
					dos.flush();
				if (dos != null)
					dos.close();
			}
			catch (Exception e)
			{
			}
		}
		// This sends the request and waits for the response; it is outside the try, so its
		// IOException reaches the caller unchanged.
		return connection.getInputStream();
	} 
	
	/**
	 * Tests run in order and a later match overwrites an earlier one; endings are matched without
	 * the dot. Example: "Photo.JPEG" becomes "photo.jpeg", matches "jpeg" and gives image/jpeg. A
	 * null name throws NullPointerException.
	 */
	public static String getContentType(String name)
	{
		String lower = name.toLowerCase();
		String type = "";
		if (lower.endsWith("txt"))
			type = "text/plain";
		if (lower.endsWith("gif"))
			type = "image/gif";
		if (lower.endsWith("jpg"))
			type = "image/jpeg";
		if (lower.endsWith("jpeg"))
			type = "image/jpeg";
		if (lower.endsWith("jpe"))
			type = "image/jpeg";
		if (lower.endsWith("zip"))
			type = "application/zip";
		if (lower.endsWith("rar"))
			type = "application/rar";
		if (lower.endsWith("doc"))
			type = "application/msword";
		if (lower.endsWith("ppt"))
			type = "application/vnd.ms-powerpoint";
		if (lower.endsWith("xls"))
			type = "application/vnd.ms-excel";
		if (lower.endsWith("html"))
			type = "text/html";
		if (lower.endsWith("htm"))
			type = "text/html";
		if (lower.endsWith("tif"))
			type = "image/tiff";
		if (lower.endsWith("tiff"))
			type = "image/tiff";
		if (lower.endsWith("pdf"))
			type = "application/pdf";
		if (lower.endsWith("wav"))
			type = "audio/x-wav";
		if (lower.endsWith("mp3"))
			type = "audio/x-mpeg";
		return type;
	}
	
	/**
	 * Reads until end of stream and does not close it; the bytes are decoded with the platform
	 * default charset.
	 */
	public String inputStream2String(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
             // Bytes are gathered first and decoded once with the default charset, so a multibyte
             // character split across 4096-byte reads stays whole.
             out.write(b, 0, n);
        }
        return out.toString();	
	}
}
