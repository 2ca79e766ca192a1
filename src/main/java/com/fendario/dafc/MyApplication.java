/*
 * Application object that, in onCreate, builds a lookup table of home-page menu buttons and
 * exposes it through getHippo_menuMap. Each key is an identity prefix plus a menu key, and putMenu
 * creates every entry, using one text for both name and title. Teacher, student and parent each
 * get seven entries keyed _1 to _7. Four further teacher entries are keyed by count names and open
 * pages under a different feature.
 */
package com.fendario.dafc;

import android.app.Application;

import com.fendario.common.Menu;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * 实习/教学首页的菜单，键为身份前缀（teacher_、student_、parent_）加服务器返回的菜单键
	 */
	private Map<String, Menu> hippo_menuMap = new HashMap<String, Menu>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so readers always see the map
		// already filled.
		initHippoMenu();
	}

	/**
	 * Returns the field itself, so every caller shares, and can change, the same map.
	 */
	public Map<String, Menu> getHippo_menuMap() {
		return hippo_menuMap;
	}

	private void initHippoMenu() {
		//教师
		putMenu("teacher_1", R.drawable.menu_log, "日志批阅", "androidHippo", "teacherLogList", "false", "log");
		putMenu("teacher_2", R.drawable.menu_log, "周记批阅", "androidHippo", "teacherWeeklyList", "false", "weekly");
		putMenu("teacher_3", R.drawable.menu_log, "总结批阅", "androidHippo", "teacherSummaryList", "false", "summary");
		// Arguments in order are: icon drawable, label, feature, action, hiddenNum as the text
		// "true" or "false", and logType. This entry opens androidHippo/teacherSignList with its
		// count hidden, while teacher entries 1, 2, 3, 5 and 7 show counts.
		putMenu("teacher_4", R.drawable.menu_sign, "签到记录", "androidHippo", "teacherSignList", "true", "sign");
		putMenu("teacher_5", R.drawable.menu_sign, "请假审批", "androidHippo", "teacherLeaveList", "false", "leave");
		putMenu("teacher_6", R.drawable.menu_score, "实习成绩", "androidHippo", "teacherScoreList", "true", "score");
		putMenu("teacher_7", R.drawable.menu_message, "消息", "androidHippo", "messageList", "false", "message");
		//学生
		putMenu("student_1", R.drawable.menu_log, "实习日志", "androidHippo", "studentLogList", "true", "log");
		// For students, and likewise for parents, every entry hides its count except the message
		// entry.
		putMenu("student_2", R.drawable.menu_log, "实习周记", "androidHippo", "studentWeeklyList", "true", "weekly");
		putMenu("student_3", R.drawable.menu_log, "实习总结", "androidHippo", "studentSummaryList", "true", "summary");
		putMenu("student_4", R.drawable.menu_sign, "签到", "androidHippo", "studentSign", "true", "sign");
		putMenu("student_5", R.drawable.menu_sign, "请假", "androidHippo", "studentLeaveList", "true", "leave");
		putMenu("student_6", R.drawable.menu_score, "实习成绩", "androidHippo", "studentScore", "true", "score");
		putMenu("student_7", R.drawable.menu_message, "消息", "androidHippo", "messageList", "false", "message");
		//家长
		putMenu("parent_1", R.drawable.menu_log, "实习日志", "androidHippo", "parentLogList", "true", "log");
		putMenu("parent_2", R.drawable.menu_log, "实习周记", "androidHippo", "parentWeeklyList", "true", "weekly");
		putMenu("parent_3", R.drawable.menu_log, "实习总结", "androidHippo", "parentSummaryList", "true", "summary");
		putMenu("parent_4", R.drawable.menu_sign, "签到记录", "androidHippo", "parentSignList", "true", "sign");
		putMenu("parent_5", R.drawable.menu_sign, "请假记录", "androidHippo", "parentLeaveList", "true", "leave");
		putMenu("parent_6", R.drawable.menu_score, "实习成绩", "androidHippo", "parentScore", "true", "score");
		putMenu("parent_7", R.drawable.menu_message, "消息", "androidHippo", "messageList", "false", "message");
		//教师课程首页的待办（数量来自getWaitDoWork）
		putMenu("teacher_testCount", R.drawable.menu_score, "测验", "androidSkills", "teacherTestList", "false", "test");
		// These keys end in Count, unlike the numbered ones, and open pages under androidSkills
		// instead of androidHippo.
		putMenu("teacher_taskCount", R.drawable.menu_task, "作业", "androidSkills", "teacherTaskList", "false", "task");
		putMenu("teacher_assignCount", R.drawable.menu_task, "批阅", "androidSkills", "teacherAssignList", "false", "assign");
		putMenu("teacher_questionCount", R.drawable.menu_message, "答疑", "androidSkills", "teacherQuestionList", "false", "question");
	}

	private void putMenu(String key, int src, String name, String feature, String action,
			String hiddenNum, String logType) {
		// name fills both Menu.name and Menu.title. A repeated key replaces the earlier entry,
		// because HashMap.put overwrites it.
		hippo_menuMap.put(key, new Menu(src, name, name, feature, action, hiddenNum, logType));
	}
}
