/*
 * Stores and reads login-related strings in one private SharedPreferences file through static
 * methods. The preferences object and its editor are shared static state that init fills.
 * readLocalFileInfo, writeLocalFileInfo and removeLocalFileInfo call init themselves when either
 * field is null, so callers need not call it first. clear works on its own fresh editor and
 * removes a fixed set of keys.
 */
package com.fendario.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description :（登陆信息的存储与读取）
 * @ClassName : AccessSSOKeeper.java
 */
public class AccessSSOKeeper {
    /**
     * Every method here opens this same file name, so all keys share one store.
     */
    private static final String PREFERENCES_NAME = "suite_sso";

    /**
     * Once set, these fields are reused for all later calls, so the context passed on the first
     * lazy init is the one the store stays bound to.
     */
    public static SharedPreferences prdferences = null;
    public static SharedPreferences.Editor editor = null;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        prdferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        editor = prdferences.edit();
    }

    /**
     * read存内存参数（获取）
     *
     * @param context
     * @param key
     * @return
     */
    public static String readLocalFileInfo(Context context, String key) {
        if (null == prdferences || null == editor) {
            init(context);
        }
        // A key that was never written comes back as "", not null.
        return prdferences.getString(key, "");
    }

    /**
     * read存内存参数（删除）
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean removeLocalFileInfo(Context context, String key) {
        if (null == prdferences || null == editor) {
            init(context);
        }
        // The boolean from commit is ignored, so this returns true whether or not the write
        // succeeded.
        editor.remove(key);
        editor.commit();
        return true;
    }

    /**
     * write存内存参数（写入）
     *
     * @param context
     * @param key
     * @param value
     */
    public static void writeLocalFileInfo(Context context, String key,
                                          String value) {
        if (null == prdferences || null == editor) {
            init(context);
        }
        // commit writes synchronously, so a read right after sees the new value.
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * clearAll存内存参数（一键清除）
     *
     * @param context
     */
    public static void clear(Context context) {
        // A null context makes this a no-op instead of throwing.
        if (context == null)
            return;
        // Builds its own editor rather than using the static one, and removes only the seven keys
        // below; any other key in the file is kept.
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("userPwd");
        editor.remove("userKey");
        editor.remove("userName");
        editor.remove("userIdentity");
        editor.remove("identity");
        editor.remove("practiceKey");
        editor.remove("checkUpdate");
        editor.commit();
    }
}
