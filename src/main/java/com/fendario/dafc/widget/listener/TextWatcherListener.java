/*
 * Keeps an EditText's weighted length within a limit. After each edit it removes characters before
 * the cursor until the text fits, then updates a hint with how many units remain. ASCII characters
 * weigh half a unit and other characters one.
 */
package com.fendario.dafc.widget.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 用于限制输入字符长度
 */
public class TextWatcherListener implements TextWatcher {
    private int editStart;
    private int editEnd;
    private EditText et_targetView;
    private TextView et_showTips;
    private int max_length;

    private TextWatcherListener() {
    }

    /**
     * Each call gives a new watcher bound to its own views and limit.
     */
    public static TextWatcherListener getInstance(EditText targetView, TextView showTips, int max) {

        TextWatcherListener textWatcherImpl = new TextWatcherListener();
        textWatcherImpl.et_targetView = targetView;
        textWatcherImpl.et_showTips = showTips;
        textWatcherImpl.max_length = max;
        return textWatcherImpl;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        // The selection is saved first because the deletions below move it, and the cursor is
        // restored from these copies.
        editStart = et_targetView.getSelectionStart();
        editEnd = et_targetView.getSelectionEnd();
        // 先去掉监听器，否则会出现栈溢出
        et_targetView.removeTextChangedListener(this);
        // 注意这里只能每次都对整个EditText的内容求长度，不能只对删除的或增加的字符求长度
        // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
        while (calculateLength(s.toString()) > max_length) { // 当输入字符个数超过限制的大小时，进行截断操作
            // Deletes the character just before the cursor, one per pass, until the text fits;
            // with the cursor at 0 the text is cut from its end.
            if (editStart == 0) {
                editStart = editEnd = s.length();
            }
            s.delete(editStart - 1, editEnd);
            // 新光标所在位置
            editStart--;
            editEnd--;
        }
        // Puts the cursor back where the last deleted character was. For example, with max 1, text
        // "中中" and the cursor at 2, one pass deletes index 1 and leaves the cursor at 1.
        et_targetView.setSelection(editStart);
        // 恢复监听器
        et_targetView.addTextChangedListener(this);
        setLeftCount();
    }
    /**
     * Counts codes 1 to 126 as 0.5 and everything else as 1, then rounds half up: "abc" gives 1.5,
     * reported as 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    private void setLeftCount() {
        // With max 10 and text "abc", the hint reads 8 remaining.
        et_showTips.setText("还可以输入"
                + String.valueOf((max_length - getInputCount()) ) + "个字");
    }

    private long getInputCount() {
        return calculateLength(et_targetView.getText().toString());
    }
}
