/*
 * Holds one menu button: icon resource, label, title, the feature/action pair that names the page
 * it opens, a hidden-count flag and a log type. The constructor sets every value once, and the
 * getters only read them, since there are no setters.
 */
package com.fendario.common;

/**
 * 菜单按钮：图标、名称、标题、打开的网页（feature/action）、是否隐藏消息数、日志类型
 */
public class Menu {
	private int src;
	private String name;
	private String title;
	private String feature;
	private String action;
	private String hiddenNum;
	private String logType;

	public Menu(int src, String name, String title, String feature, String action,
			String hiddenNum, String logType) {
		this.src = src;
		this.name = name;
		this.title = title;
		this.feature = feature;
		this.action = action;
		this.hiddenNum = hiddenNum;
		this.logType = logType;
	}

	public int getSrc() {
		return src;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getFeature() {
		return feature;
	}

	public String getAction() {
		return action;
	}

	/**
	 * "true"时隐藏消息数
	 */
	public String getHiddenNum() {
		return hiddenNum;
	}

	public String getLogType() {
		return logType;
	}
}
