package com.solvovex.framework.util;

import java.text.NumberFormat;

import org.springframework.beans.propertyeditors.CustomNumberEditor;
import org.springframework.util.NumberUtils;
import org.springframework.util.StringUtils;

/**
 * Spring's CustomNumberEditor, except that with allowEmpty an empty text binds as 0 rather than
 * null, since it is registered for the primitives int and double.
 */
public class MyCustomNumberEditor extends CustomNumberEditor {

	private final Class<? extends Number> numberClass;
	private final boolean allowEmpty;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MyCustomNumberEditor(Class numberClass, NumberFormat numberFormat, boolean allowEmpty) {
		super(numberClass, numberFormat, allowEmpty);
		this.numberClass = numberClass;
		this.allowEmpty = allowEmpty;
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (allowEmpty && !StringUtils.hasText(text)) {
			setValue(NumberUtils.convertNumberToTargetClass(0, numberClass));
		} else {
			super.setAsText(text);
		}
	}
}
