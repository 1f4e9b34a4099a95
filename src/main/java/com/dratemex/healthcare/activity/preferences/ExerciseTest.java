/*
 * Plain holder for one ranking row; it offers only getters, and the step count is text rather than
 * a number.
 */
package com.dratemex.healthcare.activity.preferences;

/**
 * 今日运动排行的一行: 用户、姓名、步数 (如 "1234步")
 */
public class ExerciseTest {
	private String userId;
	private String user_name;
	private String exerciseSteps;

	public String getUserId()
	{
		return userId;
	}

	public String getUser_name()
	{
		return user_name;
	}

	public String getExerciseSteps()
	{
		return exerciseSteps;
	}
}
