/*
 * Adds nothing to the base response; only a no-argument constructor exists.
 */
package cn.com.obdarix.openchinese.dataresponse;

/**
 * 保存未结束的考试任务响应解析类
 */
public class SaveUnFinishExamTaskResultResponse extends JsonAndXmlBusinessResponse {

	public SaveUnFinishExamTaskResultResponse()
    {
        super(); 
    }

}
