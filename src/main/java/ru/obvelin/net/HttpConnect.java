package ru.obvelin.net;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * One browser session: cookies are kept between its own requests, the referer and added headers
 * go with each later request, and GetData returns the last response's body. A request that fails
 * leaves an empty body.
 */
public class HttpConnect
{
	// The JVM's proxy, resolver and trust-store settings apply.
	private CloseableHttpClient	client		= HttpClients.createSystem();
	private List<Header>		headers		= new ArrayList<Header>();
	// Charset of posted form fields
	private String				encoding	= "utf-8";
	private byte[]				data		= new byte[0];
	
	public void SetEncoding(String charset)
	{
		encoding = charset;
	}
	
	public void SetReferer(String url)
	{
		addHeader("Referer", url);
	}
	
	public void addHeader(String name, String value)
	{
		headers.add(new BasicHeader(name, value));
	}
	
	/**
	 * Requests url followed by s.
	 */
	public void SendRequest(String url, String method, String s)
	{
		data = new byte[0];
		try
		{
			Execute(new HttpGet(url + s));
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Posts the list url-encoded, or as multipart/form-data with "MULTIPART_POST".
	 */
	public void SendRequest(String url, String method, List<BasicNameValuePair> list)
	{
		data = new byte[0];
		try
		{
			HttpPost post = new HttpPost(url);
			if (method.equals("MULTIPART_POST"))
			{
				MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName(encoding));
				for (BasicNameValuePair pair : list)
					builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", encoding));
				post.setEntity(builder.build());
			}
			else
				post.setEntity(new UrlEncodedFormEntity(list, encoding));
			Execute(post);
		}
		catch (Exception e)
		{
		}
	}
	
	public byte[] GetData()
	{
		return data;
	}
	
	private void Execute(HttpRequestBase request) throws IOException
	{
		for (Header header : headers)
			request.addHeader(header);
		data = EntityUtils.toByteArray(client.execute(request).getEntity());
	}
}
