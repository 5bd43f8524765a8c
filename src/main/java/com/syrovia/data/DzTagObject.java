/*
 * Models an XML element as a tree node and converts between XML and that tree. load walks a pull
 * parser recursively: attributes become leading Attribute children, an element holding only text
 * becomes a Property with that text, and one holding elements becomes a Container. save writes the
 * tree back through an XmlSerializer, indented when a line prefix is given and compact otherwise.
 * Lookups by name ignore case and return the first match.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzList;
import com.syrovia.common.StringValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Tag对象。<br>
 */
public class DzTagObject {
	/**
	 * 标签类型。
	 */
	public static enum Type {
		/**
		 * Attribute is an XML attribute kept as a child, Property is an element with a text value,
		 * and Container is an element with child elements.
		 */
		Attribute, Property, Container,
	}

	/** Xml文件换行符。<br> */
	public static final String XmlSerializerNewLine = "\r\n";

	/** Xml文件缩进符。<br> */
	public static final String XmlSerializerIndent = "    ";

	/** Tag名称。 */
	public final String TagName;

	/** Tag值。 */
	public String TagValue = null;

	/** Tag类型。 */
	public Type TagType = Type.Property;

	/** 子Tag列表。 */
	public DzList<DzTagObject> Children = null;

	/**
	 * 哈希函数<br>
	 */
	@Override
	public int hashCode() {
		// Hashes by name only; equals is not overridden, so two distinct nodes never compare equal
		// even when their hashes match.
		return TagName.hashCode();
	}

	/**
	 * 构造函数。<br>
	 * 
	 * @param tagName
	 *            标签名称。
	 */
	public DzTagObject(String tagName) {
		TagName = tagName;
	}

	/**
	 * 构造函数。<br>
	 * 
	 * @param tagName
	 *            标签名称。
	 * @param tagValue
	 *            标签值。
	 * @param tagType
	 *            标签类型。
	 */
	public DzTagObject(String tagName, String tagValue, Type tagType) {
		TagName = tagName;
		TagValue = tagValue;
		TagType = tagType;
	}

	/**
	 * 从xml文档中加载Tag树。<br>
	 * @param in xml解析器。
	 * @return 加载的Tag树，失败时返回null。
	 */
	public static DzTagObject load(XmlPullParser in) throws XmlPullParserException, IOException {
		// 跳过前面的非Tag部分，或者到达文档尾部；
		if (!nextUntil(in, XmlPullParser.START_TAG))
			return null;

		// 创建标签；
		DzTagObject tag = new DzTagObject(in.getName());

		// 读取属性；
		int count = in.getAttributeCount();
		// Attributes are added before any child element, which is the order save depends on.
		if (count > 0) {
			tag.Children = new DzList<DzTagObject>();
			for (int nIdx = 0; nIdx < count; nIdx++) {
				String name = in.getAttributeName(nIdx);
				String value = in.getAttributeValue(nIdx);
				tag.Children.add(new DzTagObject(name, value, Type.Attribute));
			}
		}

		int event = in.next();
		while (event == XmlPullParser.COMMENT)
			event = in.next();

		// 读取TagValue；
		switch (event) {
		// An element with no content, such as <a/>, gets an empty TagValue rather than null.
		case XmlPullParser.END_TAG:
			tag.TagValue = "";
			return tag;
		case XmlPullParser.TEXT:
			tag.TagValue = in.getText();
			if ((event = in.next()) == XmlPullParser.END_TAG)
				return tag;
			// Text followed by something other than the end tag is dropped, and event already
			// holds that next event, so the loop below handles it before calling next.
			tag.TagValue = null;
			break;
		default:
			break;
		}

		// 读取子Tag；
		while (true) {
			switch (event) {
			case XmlPullParser.START_TAG: {
				// The recursive call consumes the child up to its end tag, so the next() below
				// moves past it; a failed child aborts the whole load.
				DzTagObject child = load(in);
				if (child == null)
					return null;

				if (tag.Children == null)
					tag.Children = new DzList<DzTagObject>();
				tag.Children.add(child);
				tag.TagType = Type.Container;
				break;
			}
			case XmlPullParser.END_TAG:
			// Reaching the end of the document before the end tag still returns the partly built
			// tag.
			case XmlPullParser.END_DOCUMENT:
				return tag;
			case XmlPullParser.TEXT:
			case XmlPullParser.COMMENT:
				break;
			// Any other event makes the load fail with null.
			default:
				return null;
			}
			event = in.next();
		}
	}

	/**
	 * 从输入流读取Tag树。<br>
	 * @param in 输入流。
	 * @return 加载的Tag树，失败时返回null。
	 */
	public static DzTagObject load(InputStream in) throws XmlPullParserException, IOException {
		// The stream is not closed here; the caller owns it.
		if (in == null)
			return null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, "UTF-8");
			return load(xpp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从xml文件中加载Tag树。<br>
	 * @param fileName 文件名。
	 * @return 加载的Tag树，失败时返回null。
	 */
	public static DzTagObject load(String fileName) throws XmlPullParserException, IOException {
		if (TextUtils.isEmpty(fileName))
			return null;
		// The file is closed on return; a missing file gives null, while parse errors and other IO
		// errors propagate.
		try (FileInputStream in = new FileInputStream(fileName)) {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, "UTF-8");
			return load(xpp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从xml字符串中加载Tag树。<br>
	 * @param xml xml字符串。
	 * @return 加载的Tag树，失败时返回null。
	 */
	public static DzTagObject valueOf(String xml) {
		if (TextUtils.isEmpty(xml))
			return null;
		try {
			@SuppressWarnings("deprecation")
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(stream, "UTF-8");
			return load(xpp);
		} catch (Throwable tr) {
			// Rethrows any failure unchanged, including a checked XmlPullParserException, without
			// declaring it.
			throw sneakyThrow(tr);
		}
	}

	/**
	 * 将异常原样抛出，而无需声明受检异常。<br>
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
		// The cast is unchecked under erasure, so the original throwable is thrown as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(tr).
		throw (T) tr;
	}

	/**
	 * 将Tag树转换为xml字符串。<br>
	 * @return xml字符串，失败时返回null。
	 */
	@Override
	public String toString() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(stream, "UTF-8");
			xs.startDocument("UTF-8", true);
			// A null prefix gives compact output with no newlines or indent.
			if (!save(xs, null))
				return null;
			xs.endDocument();
			return stream.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 将Tag树保存到xml文档中。<br>
	 * @param out xml序列化器。
	 * @param linePrefix 行前缀，为null时不进行换行和缩进。
	 */
	public boolean save(XmlSerializer out, String linePrefix) throws IOException {
		// With a prefix, each element starts with it and ends with a newline, and children get the
		// prefix plus four spaces, so a root at "" has its children at "    ".
		if (linePrefix != null) {
			out.text(linePrefix);
		}
		out.startTag(null, TagName);
		if (Children != null) {
			for (DzTagObject child : Children) {
				// Only the leading run of Attribute children is written as attributes, so
				// attributes must come before element children.
				if (!child.isAttribute()) {
					break;
				}
				out.attribute(null, child.TagName, StringValue.nonNull(child.TagValue));
			}
		}

		// A Container must have non-null Children, since the loop below reads them directly.
		if (TagType == Type.Container) {
			if (linePrefix != null) {
				out.text(XmlSerializerNewLine);
			}

			String prefix = (linePrefix == null) ? null : linePrefix + XmlSerializerIndent;
			for (DzTagObject child : Children) {
				// Attributes were already written on the start tag, so they are skipped here.
				if (!child.isAttribute()) {
					if (!child.save(out, prefix))
						return false;
				}
			}

			if (linePrefix != null) {
				out.text(linePrefix);
			}
		} else {
			// Non-containers write TagValue as text, with null written as empty.
			out.text(StringValue.nonNull(TagValue));
		}

		out.endTag(null, TagName);
		if (linePrefix != null) {
			out.text(XmlSerializerNewLine);
		}

		return true;
	}

	/**
	 * 将Tag树保存到输出流。<br>
	 * @param out 输出流。
	 * @param linePrefix 行前缀，为null时不进行换行和缩进。
	 * @return 是否保存成功。
	 */
	public boolean save(OutputStream out, String linePrefix) throws IOException {
		if (out == null)
			return false;
		try {
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(out, "UTF-8");
			xs.startDocument("UTF-8", true);
			// A newline after the XML declaration puts the root element on its own line.
			if (linePrefix != null)
				xs.text(XmlSerializerNewLine);
			if (!save(xs, linePrefix))
				return false;
			xs.endDocument();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将Tag树保存到xml文件。<br>
	 * @param fileName 文件名。
	 * @return 是否保存成功。
	 */
	public boolean save(String fileName) throws IOException {
		if (TextUtils.isEmpty(fileName))
			return false;
		// Always indented from an empty prefix; the file is closed on return.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(out, "UTF-8");
			xs.startDocument("UTF-8", true);
			xs.text(XmlSerializerNewLine);
			if (!save(xs, ""))
				return false;
			xs.endDocument();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isAttribute() {
		return TagType == Type.Attribute;
	}

	/**
	 * 获取指定的属性值。<br>
	 * @param propName 属性名。
	 * @return 属性值，不存在时返回null。
	 */
	public String getProperty(String propName) {
		return getProperty(propName, true);
	}

	/**
	 * 获取指定的属性值。<br>
	 * @param propName 属性名。
	 * @param checkAttribute 是否同时查找xml属性。
	 * @return 属性值，不存在时返回null。
	 */
	public String getProperty(String propName, boolean checkAttribute) {
		if (Children == null)
			return null;
		if (TextUtils.isEmpty(propName))
			return null;
		for (DzTagObject child : Children) {
			switch (child.TagType) {
			// With checkAttribute true, Attribute falls through to the Property case and is
			// matched; Container children are always skipped.
			case Attribute:
				if (!checkAttribute)
					continue;
			case Property:
				break;
			default:
				continue;
			}
			if (propName.equalsIgnoreCase(child.TagName))
				return child.TagValue;
		}
		return null;
	}

	/**
	 * 获取Content属性值或TagValue。<br>
	 * @return Content属性值，为空时返回TagValue。
	 */
	public String getContent() {
		String xmlContent = getProperty("Content");
		// An empty Content value counts as missing, so TagValue is used instead.
		if (TextUtils.isEmpty(xmlContent))
			xmlContent = TagValue;
		return xmlContent;
	}

	/**
	 * Shared by every node that has no children; callers must not add to it.
	 */
	protected static final DzList<DzTagObject> sEmptyChildren = new DzList<DzTagObject>();

	/**
	 * 获取安全的子列表。<br>
	 * @return 子列表，没有子节点时返回空列表。
	 */
	public DzList<DzTagObject> safeChildren() {
		return Children == null ? sEmptyChildren : Children;
	}

	/**
	 * 获取指定名称的子节点。<br>
	 * @param tagName 子节点名称。
	 * @return 子节点，不存在时返回null。
	 */
	public DzTagObject getChild(String tagName) {
		if (Children == null)
			return null;
		if (TextUtils.isEmpty(tagName))
			return null;
		// Matches children of any type, attributes included.
		for (DzTagObject child : Children) {
			if (tagName.equalsIgnoreCase(child.TagName))
				return child;
		}
		return null;
	}

	/**
	 * 获取所有指定名称的子节点列表。<br>
	 * @param tagName 子节点名称。
	 * @return 子节点列表。
	 */
	public DzList<DzTagObject> getChildren(String tagName) {
		// Always returns a new list, empty rather than null.
		DzList<DzTagObject> children = new DzList<DzTagObject>();
		if (Children == null)
			return children;
		if (TextUtils.isEmpty(tagName))
			return children;
		for (DzTagObject child : Children) {
			if (tagName.equalsIgnoreCase(child.TagName))
				children.add(child);
		}
		return children;
	}

	/**
	 * 跳过直到某个事件。<br>
	 * 
	 * @return 是否到达该事件，到达文档尾部时返回false。
	 */
	public static boolean nextUntil(XmlPullParser xpp, int event) throws XmlPullParserException, IOException {
		int next = xpp.getEventType();
		// Starts from the current event, so a parser already on the target returns true without
		// moving.
		while (next != event) {
			if (next == XmlPullParser.END_DOCUMENT) {
				break;
			}
			next = xpp.next();
		}
		return next == event;
	}
}
