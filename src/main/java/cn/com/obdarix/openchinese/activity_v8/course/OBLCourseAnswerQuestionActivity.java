/*
 * Course question-answer screen whose only work is to register itself through setClassName when it
 * is created.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.os.Bundle;

import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;

public class OBLCourseAnswerQuestionActivity extends OBServiceMainActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
	}
	
	
}
