/*
 * Builds request URLs as the base address plus ?proc= and the procedure's name, followed by one
 * &-joined parameter for each data string.
 */
package com.calsavan.http;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SendManager {
	// instance
	private static SendManager instance;
	public static SendManager getInstance() {
		if(instance == null) {
			instance = new SendManager();
			instance.init();
		}
		return instance;
	}
	
	private static final String CHARSET_NAME   = "UTF-8";
	/**
	 * Read once from a system property, with a fixed default when the property is unset.
	 */
	private static final String HTTP_URL       = System.getProperty("longthanh.http_url", "http://203.0.113.10:8080/vtn/version_2");
	
	private void init() {
	}
	
	/**
	 * Returns null if the built text does not form a URL.
	 */
	public URL get(Procedure proc, String ...data) {
		URL retval = null;
		String spec = format(proc, data);
		try {
			retval = new URL(spec);
		} catch (MalformedURLException e) {	}
		return retval;
	}
	
	private String format(Procedure proc, String ...data) {
		String def = String.format("?proc=%s", proc.name());
		String url = "";
		for (String str : data) {
			url += "&";
			url += encode(str);
		} 
		return HTTP_URL + def+url;
	}
	
	/**
	 * Only values of the form key=value are encoded, in UTF-8: "q=a b" becomes "q=a+b", while
	 * "a=b=c" or a bare "flag" passes through raw.
	 */
	private String encode(String str) {
		String encoded = str;
		String[] token = str.split("=");
		if (token.length == 2) {
			try {
				encoded = token[0] + "=" + URLEncoder.encode(token[1], CHARSET_NAME);
			} catch (UnsupportedEncodingException e) {
				encoded = str;
			}
		}
		return encoded;
	}
}
