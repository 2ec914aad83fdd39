/*
 * Course answer-question screen that runs only the base-class creation and setClassName, and sets
 * no layout of its own.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.os.Bundle;

import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;

public class OBCourseAnswerQuestionActivity extends OBServiceMainActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
	}
	
	
	
}
