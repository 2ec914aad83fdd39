/*
 * Declares only a no-argument constructor; all parsing is inherited from the base.
 */
package cn.com.obdarix.openchinese.dataresponse;

/**
 * 保存微课件的学习进度和时长解析类
 */
public class SetCoursewareStudyPointResponse extends JsonAndXmlBusinessResponse {

	public SetCoursewareStudyPointResponse()
    {
        super(); 
    }

}
