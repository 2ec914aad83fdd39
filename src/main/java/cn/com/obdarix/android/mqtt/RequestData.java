/*
 * Holds one request message and converts it to and from a text line. buildData writes a bracketed
 * header of eleven colon-separated fields, then data and apnsToken. parse reads the header back in
 * the same order and keeps the text after the first ']' as data, and parseData splits that text
 * into datas.
 */
package cn.com.obdarix.android.mqtt;

import java.util.LinkedList;
import java.util.List;

public class RequestData {
	int fromApp = 1;
	String fromAppKey = "";
	String fromToken = "";
	String fromUser = "";
	int toApp = 1;
	String toAppKey = "";
	String toToken = "";
	String toUser = "";
	String apnsToken = "";
	int sendtype = 0;
	int type = 0;
	int code = 0;
	String data = "";
	
	/**
	 * Set by parse: false when the text has no ']', otherwise true even if a header field failed
	 * to parse.
	 */
	boolean success = false;
	
	String content = "";
	
	List<String> datas;
	
	public String buildData(){
		// With type 1, code 2, data "x" and the other fields at their defaults, this gives
		// "[1:2:1::::1::::0]x:".
		return String.format("[%d:%d:%d:%s:%s:%s:%d:%s:%s:%s:%d]%s:%s", type,code,fromApp,fromAppKey,fromToken,fromUser,toApp,toAppKey,toToken,toUser,sendtype,data,apnsToken);
	}
	
	@Override
	public RequestData clone(){
		// Copies through the setters into a new instance; content, success and datas are not
		// copied, so the copy has datas null and success false.
		RequestData tmp = new RequestData();
		tmp.setFromApp(fromApp);tmp.setFromAppKey(fromAppKey); tmp.setFromToken(fromToken);tmp.setFromUser(fromUser);
		tmp.setToApp(toApp);tmp.setToAppKey(toAppKey); tmp.setToToken(toToken);tmp.setToUser(toUser);
		tmp.setType(type); tmp.setCode(code);tmp.setData(data);tmp.setSendtype(sendtype);
		tmp.setApnsToken(apnsToken);
		return tmp;
	}
	
	public void parse(String dataString){
		this.content = dataString;
		int index = dataString.indexOf("]");
		if(index<0){
             System.out.println("请求消息["+dataString+"]格式不正确，不能解析。");
             success = false;
		}else{
			try{
				// Drops the first character unchecked, taking it as the '['. Missing trailing
				// fields read as "" or 0, so "[1:2]x" sets fromApp to 0, not its field default 1.
				String info = dataString.substring(1, index);
				String[] fs = info.split(":");
				this.type = getInt(fs,0);
				this.code = getInt(fs,1);
				this.fromApp = getInt(fs,2);
				this.fromAppKey = getString(fs,3);
				this.fromToken = getString(fs,4);
				this.fromUser = getString(fs,5);
				this.toApp = getInt(fs,6);
				this.toAppKey = getString(fs,7);
				this.toToken = getString(fs,8);
				this.toUser = getString(fs,9);
				this.sendtype = getInt(fs, 10);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			this.data = dataString.substring(index+1);
			parseData(this.data);
			success = true;
		}
	}
	
	String getString(String[] strs,int index){
		return strs.length>index?strs[index]:"";
	}
	int getInt(String[] strs,int index){
		// Integer.valueOf throws NumberFormatException on empty or non-numeric text, which parse
		// catches.
		return strs.length>index?Integer.valueOf(strs[index]):0;
	}
	
	protected void parseData(String dataString){
		datas=new LinkedList<String>();
        try{
			// split drops trailing empty strings but keeps inner ones: "a::b:" gives a, "", b, and
			// empty data gives one empty entry.
			String[] fs = dataString.split(":");
			if(fs.length>0){
				for(String f:fs){
					datas.add(f);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public int getFromApp() {
		return fromApp;
	}
	public void setFromApp(int fromApp) {
		this.fromApp = fromApp;
	}
	public String getFromToken() {
		return fromToken;
	}
	public void setFromToken(String fromToken) {
		this.fromToken = fromToken;
	}
	public String getFromUser() {
		return fromUser;
	}
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	public int getToApp() {
		return toApp;
	}
	public void setToApp(int toApp) {
		this.toApp = toApp;
	}
	public String getToToken() {
		return toToken;
	}
	public void setToToken(String toToken) {
		this.toToken = toToken;
	}
	public String getToUser() {
		return toUser;
	}
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getFromAppKey() {
		return fromAppKey;
	}
	public void setFromAppKey(String fromAppKey) {
		this.fromAppKey = fromAppKey;
	}
	public String getToAppKey() {
		return toAppKey;
	}
	public void setToAppKey(String toAppKey) {
		this.toAppKey = toAppKey;
	}
	public String getApnsToken() {
		return apnsToken;
	}
	public void setApnsToken(String apnsToken) {
		this.apnsToken = apnsToken;
	}
	public String getContent() {
		return content;
	}

	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
	}
	
	public int getSendtype() {
		return sendtype;
	}
	public void setSendtype(int sendtype) {
		this.sendtype = sendtype;
	}
}
