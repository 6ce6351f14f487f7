/*
 * Sends form-encoded POST requests to two endpoints under ServerAddr and returns the response body
 * as text. Both public methods build name-value pairs and pass them to GetResultFromNet. They turn
 * any protocol or I/O failure into an empty string, so callers cannot tell a failure from an empty
 * reply.
 */
package com.ixvanex.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NetCore {

	public static String ServerAddr = "http://www.tempserver.example:8080/CpuTemp-Android/";
	
	/**
	 * Built from ServerAddr when each instance is constructed, so later changes to the static
	 * ServerAddr affect only instances made afterwards.
	 */
	private final String UploadCpuTempTestDataAddr = ServerAddr + "UploadCpuTempTestData";
	private final String GetCpuTempConfigAddr = ServerAddr + "GetCpuTempConfig";
	
	/**
	 * Uses a new client per call and shuts its connections down after reading; only a 200 reply
	 * yields a body, and any other status returns an empty string.
	 */
	private String GetResultFromNet(String url, List<NameValuePair> param) 
			throws ClientProtocolException, IOException{
		
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse httpResponse = httpClient.execute(httpPost);
		String strResult = "";
		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			InputStream inStream = httpResponse.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
			String line = null;
			while((line = in.readLine()) != null){
				// Each line gets \r\n appended, so a one-line reply ok comes back as ok followed
				// by \r\n.
				strResult += line + "\r\n" ;
			}
			in.close();
		}
		httpClient.getConnectionManager().shutdown();
		Log.e("http result ", strResult);
		return strResult;
		
	}
	
	public String UploadCpuTempTestData(String json_data){
		Log.e("http post data:  ", json_data);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Appending an empty string sends a null json_data as the text null.
		param.add(new BasicNameValuePair("json_data", json_data + ""));
		
		String result = "";
		try {
			result = GetResultFromNet(UploadCpuTempTestDataAddr, param);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public String GetCpuTempConfig(String model, 
			String release_version, 
			String device_version, 
			String kernel_version, 
			Long last_time,
			String imei){
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("model", model));
		param.add(new BasicNameValuePair("release_version", release_version));
		param.add(new BasicNameValuePair("device_version", device_version));
		param.add(new BasicNameValuePair("kernel_version", kernel_version));
		// A null last_time is likewise sent as the text null.
		param.add(new BasicNameValuePair("last_time", last_time + ""));
		param.add(new BasicNameValuePair("imei", imei));
		
		String result = "";
		try {
			result= GetResultFromNet(GetCpuTempConfigAddr, param);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
