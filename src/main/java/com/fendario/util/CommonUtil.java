package com.fendario.util;

import java.util.Collection;
import java.util.Map;

public class CommonUtil {

    /**
     * Null always gives false; a String gives false only for ""; a collection or map only when
     * empty; an array only when empty or one of its elements is empty; any other object gives true.
     */
    public static boolean isNotEmpty(Object obj) {
        boolean f = false;
        if (obj == null) {
            return f;
        }
        if (obj instanceof String) {
            return !"".equals(obj);
        } else if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() > 0;
        } else if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        } else if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        } else if (obj instanceof Object[]) {
            Object[] object = (Object[]) obj;
            if (object.length == 0) {
                return f;
            } else {
                for (int i = 0; i < object.length; i++) {
                    if (!isNotEmpty(object[i])) {
                        return f;
                    }
                }
                return true;
            }
        } else if (obj instanceof Object) {
            return obj != null;
        }
        return f;
    }

    public static boolean isEmpty(String string) {
        return StrUtil.isNull(string) ? true : (StrUtil.noVal(string) ? true
                : false);
    }

    /**
     * Null, an empty value, or the text "null" in any case all become "".
     */
    public static String convertStr(String string) {
        return CommonUtil.isEmpty(string) ? "" : ("null"
                .equalsIgnoreCase(string) ? "" : string);
    }

    /**
     * 判断字符串是否全为数字
     */
    public static final boolean isNumeric(String str) {
        // Null and blank strings give false; otherwise only the digits 0-9 pass, so " 12" with a
        // space fails.
        if (str == null || "".equals(str.trim()))
            return false;

        return str.matches("^[0-9]*$");
    }
}
