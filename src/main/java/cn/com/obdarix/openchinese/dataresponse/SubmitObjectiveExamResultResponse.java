/*
 * Has no fields or overrides; behaviour comes entirely from the base response.
 */
package cn.com.obdarix.openchinese.dataresponse;

/**
 * 提交客观考试记录响应解析类
 */
public class SubmitObjectiveExamResultResponse extends JsonAndXmlBusinessResponse {

	public SubmitObjectiveExamResultResponse()
    {
        super(); 
    }

}
