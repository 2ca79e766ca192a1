/*
 * Holds a user name and password in static fields, read from or written to a Properties object
 * obtained from PropertyLoad for a fixed path. The instance setters change the same static fields,
 * so every instance shares one value. Exceptions while loading are swallowed, leaving the previous
 * values in place.
 */
package com.fendario.common;

import android.content.Context;

import com.fendario.config.PropertyLoad;

import java.util.Properties;

public class AutoLogin {
	private static final String USERNAMEPRO = "suite.android.userName";
	private static final String PASSWORDPRO = "suite.android.password";

	private static String userName = "";
	private static String passWord = "";
	
    private static String path    = "/data/data/com.fendario.config/common.properties";

	public static String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		AutoLogin.userName = userName;
	}

	public static String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		AutoLogin.passWord = passWord;
	}

	/**
	 * On any failure both fields keep what they held before; missing properties give "".
	 */
	public static void getAutoLogin(Context context) {

		try {
			Properties properties = PropertyLoad.getProperties(context, path);
			userName = properties.getProperty(USERNAMEPRO, "");
			passWord = properties.getProperty(PASSWORDPRO, "");

		} catch (Exception e) {

		}

	}

	/**
	 * The values are set on the Properties object PropertyLoad returns; any exception is ignored.
	 */
	public static void SetAutoLogin(Context context, String userName,
			String passWord) {
		try {
			Properties properties = PropertyLoad.getProperties(context, path);
			properties.setProperty(USERNAMEPRO, userName);
			properties.setProperty(PASSWORDPRO, passWord);
		} catch (Exception e) {

		}

	}

}
