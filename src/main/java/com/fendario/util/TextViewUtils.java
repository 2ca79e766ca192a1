/*
 * Adds a shared filter to an EditText that strips spaces from typed or pasted text, keeping the
 * EditText's existing filters.
 */
package com.fendario.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class TextViewUtils {

	/**
	 * 去掉输入内容中的空格
	 */
	private static final InputFilter SPACE_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String input = source.subSequence(start, end).toString();
			// Returning null accepts the input unchanged; only the plain space character is
			// removed, not tabs or other whitespace.
			if (input.contains(" ")) {
				return input.replace(" ", "");
			}
			return null;
		}
	};

	/**
	 * 禁止 EditText 输入空格（保留已有的过滤器，如长度限制）
	 */
	public static void setEditTextInhibitInputSpace(EditText editText) {
		InputFilter[] filters = editText.getFilters();
		for (InputFilter f : filters) {
			// This identity check makes repeat calls harmless, so the shared filter is added only
			// once.
			if (f == SPACE_FILTER) {
				return;
			}
		}
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = SPACE_FILTER;
		editText.setFilters(newFilters);
	}
}
