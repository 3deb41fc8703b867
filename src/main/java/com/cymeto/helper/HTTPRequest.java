/*
 * Provides two blocking helpers that send a POST to a full URL and return the response as text. A
 * non-200 reply is read from the error stream instead, and any exception turns the result into the
 * string "IOEXP". The two differ only in timeouts and in how a successful body is read. Both do
 * network I/O on the calling thread, so Android callers must run them off the main thread.
 */
package com.cymeto.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HTTPRequest extends Thread
{
	/**
	 * Uses five-second connect and read timeouts. Lines are joined with no separator, so a body of
	 * "a\nb" comes back as "ab". A timeout, another I/O error or any other exception, such as a
	 * null error stream, gives "IOEXP".
	 */
	public static String getResponse(String str)	{
		HttpURLConnection httpConn = null;
		String res = "";
		BufferedReader in = null;
		String temp = "";
		try {
		    URL url = new URL(str);
		    httpConn = (HttpURLConnection) url.openConnection();
		    httpConn.setReadTimeout(5000);
		    httpConn.setConnectTimeout(5000);
		    httpConn.setRequestMethod("POST");
		    httpConn.setDoInput(true);
		    if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)	{
		    	in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			    while ((temp = in.readLine()) != null) {
			        res += temp;
			    }
		    } 
		    else {
		    	in = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
		    	while ((temp = in.readLine()) != null) {
			        res += temp;
			    }
		    }
		} 
		catch (SocketTimeoutException ste){
			res = "IOEXP";
		} 
		catch (IOException ex) {
			res = "IOEXP";
		} 
		catch (Exception e) {
			res = "IOEXP";
		} 
		finally{
			// Errors while closing are swallowed, so the result is still returned. So is
			// disconnect on a connection that was never opened, which leaves httpConn null when
			// the URL fails to parse.
			try{
				if(in != null)
					in.close();
				httpConn.disconnect();
			} catch(Exception ex){}

		}
		return res;
	}
	
	
	/**
	 * Same contract with 40-second timeouts; a 200 body is read in 1024-byte chunks, each turned
	 * into text separately with the platform charset.
	 */
	public static String getResponseLongTimeout(String str)
	{
			HttpURLConnection httpConn = null;
			String res = "";
			InputStream in = null;
			try {
				URL url = new URL(str);
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setReadTimeout(40000);
				httpConn.setConnectTimeout(40000);
				httpConn.setRequestMethod("POST");
				httpConn.setDoInput(true);
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					in = httpConn.getInputStream();
					int temp = -1;
					byte b[] = new byte[1024];
					while ((temp = in.read(b)) > 0) {
						System.out.println("length=" + temp);
						// A full chunk uses the whole buffer, and a short one copies only the
						// bytes read; a 1500-byte body yields 1024 and then 476 bytes.
						if (temp == 1024) {
							res += new String(b);
						} else {
							byte c[] = new byte[temp];
							System.arraycopy(b, 0, c, 0, temp);
							res += new String(c);
						}
					}
				} else {
					BufferedReader in1 = new BufferedReader(new InputStreamReader(
							httpConn.getErrorStream()));
					String temp1 = "";
					while ((temp1 = in1.readLine()) != null) {
						res += temp1;
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				res = "IOEXP";
			} catch (Exception e) {
				res = "IOEXP";
			} finally {
				try {
					if (in != null)
						in.close();
					httpConn.disconnect();
				} catch (Exception ex) {
				}
			}
			return res;
		}
}
