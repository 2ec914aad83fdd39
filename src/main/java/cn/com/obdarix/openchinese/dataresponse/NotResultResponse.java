/*
 * Adds no parsed fields; relies wholly on the base response handling.
 */
package cn.com.obdarix.openchinese.dataresponse;

public class NotResultResponse extends JsonAndXmlBusinessResponse{

	public NotResultResponse() {
		super();
	}
	
	public NotResultResponse(String content)
    {
        super(content);        
    }
}
