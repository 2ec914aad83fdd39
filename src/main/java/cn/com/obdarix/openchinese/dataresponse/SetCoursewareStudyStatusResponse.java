/*
 * Inherits all parsing unchanged and offers only a no-argument constructor.
 */
package cn.com.obdarix.openchinese.dataresponse;

/**
 * 记录课件学习状态响应解析类
 */
public class SetCoursewareStudyStatusResponse extends JsonAndXmlBusinessResponse {

	public SetCoursewareStudyStatusResponse()
    {
        super(); 
    }

}
