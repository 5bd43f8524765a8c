/*
 * An ArrayList subclass with no members of its own; serialVersionUID fixes its serialized form.
 */
package com.syrovia.common;

import java.util.ArrayList;

/**
 * DzTagObject 使用的列表类型。<br>
 */
public class DzList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
