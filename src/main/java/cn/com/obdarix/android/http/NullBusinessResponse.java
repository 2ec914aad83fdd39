/*
 * Adds nothing to BusinessResponse; its public no-argument constructor lets
 * DefaultBusinessResponseCallBack create it by reflection.
 */
package cn.com.obdarix.android.http;

public class NullBusinessResponse  extends BusinessResponse{

	public NullBusinessResponse(String source){
		super(source);
	}
	
	public NullBusinessResponse(){
		 
	}

	
}
