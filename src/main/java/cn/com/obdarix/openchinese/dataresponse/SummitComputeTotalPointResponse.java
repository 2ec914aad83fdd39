/*
 * Only a no-argument constructor; parsing is left to the base class.
 */
package cn.com.obdarix.openchinese.dataresponse;

public class SummitComputeTotalPointResponse extends JsonAndXmlBusinessResponse {
	 public SummitComputeTotalPointResponse()
	    {
	        super(); 
	    }

}
