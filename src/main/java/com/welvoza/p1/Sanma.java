/*
 * Holds one "address:port" entry with a text rating that defaults to "500".
 */
package com.welvoza.p1;

public class Sanma {
	static final String TAG = "Sanma";

	private String _url = "";
	private String _addr = "";

	private String _port = "0";
	private String _rait = "500";
	public Sanma() {
	}
	public Sanma(String strUrl) {
		_url = strUrl;
		// Only exactly two parts set address and port, so "host:80" splits, but "a:b:c" keeps ""
		// and "0".
		String parts[] = strUrl.split(":");
		if(parts.length == 2) _addr = parts[0];
		if(parts.length == 2) _port = parts[1];
	}

	public String getUrl(){
		return _url;
	}
	public String getAddr(){
		return _addr;
	}
	public String getPort(){
		return _port;
	}
	public String getRait(){
		return _rait;
	}
	public void setRait(String rait){
		_rait = rait;
	}

}
