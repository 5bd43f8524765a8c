/*
 * Round-trips a small XML label through DzTagObject: it is parsed from a string, written with
 * toString, saved to a stream and to a file, and each result is loaded back and given the same
 * checks. check covers case-insensitive lookups, properties read from attributes or simple child
 * elements, containers, repeated children, comments and empty elements.
 */
package com.syrovia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DzTagObjectTest {
	static final String XML = "<Label id=\"7\" Content=\"\"><!-- c --><Name>Box</Name><Size w=\"40\">30</Size>"
			+ "<Items><Item>a</Item><!-- c --><Item>b</Item><Empty/></Items><Item>c</Item></Label>";

	static void check(DzTagObject root) {
		assertEquals("Label", root.TagName);
		assertEquals(DzTagObject.Type.Container, root.TagType);
		assertEquals("7", root.getProperty("ID"));
		// With false the id attribute is not found, yet the Name child element on the next line
		// still is, despite the different case.
		assertNull(root.getProperty("id", false));
		assertEquals("Box", root.getProperty("name", false));
		// A container is no property.
		assertNull(root.getProperty("Items"));
		// The root's Content attribute is empty, and the size child is read by getContent from its
		// element text.
		assertEquals("30", root.getChild("size").getContent());
		assertEquals("40", root.getChild("Size").getProperty("w"));
		DzTagObject items = root.getChild("Items");
		assertEquals(DzTagObject.Type.Container, items.TagType);
		assertEquals(2, items.getChildren("item").size());
		// The comment between the two Item elements is not counted as a child.
		assertEquals("b", items.getChildren("Item").get(1).TagValue);
		assertEquals("", items.getChild("Empty").TagValue);
		// getChildren looks at direct children only, so the Item elements inside Items are not
		// counted.
		assertEquals(1, root.getChildren("Item").size());
		assertNull(root.getChild("Missing"));
	}

	@Test
	public void loadsSavesAndLoadsAgain() throws Exception {
		DzTagObject root = DzTagObject.valueOf(XML);
		check(root);
		// A non-empty Content property wins over TagValue.
		DzTagObject content = DzTagObject.valueOf("<A Content=\"c\">v</A>");
		assertEquals("c", content.getContent());

		// Parsing the output of toString must give the same tree again.
		check(DzTagObject.valueOf(root.toString()));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		root.save(stream, "");
		check(DzTagObject.load(new ByteArrayInputStream(stream.toByteArray())));

		File file = File.createTempFile("tags", ".xml");
		// Counting the entries of /proc/self/fd, which exists only on Linux, detects file
		// descriptors left open by save or load.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		root.save(file.getPath());
		check(DzTagObject.load(file.getPath()));
		// Both file streams are closed again.
		assertEquals(open, fds.list().length);
		// Loading a missing file returns null instead of throwing.
		assertNull(DzTagObject.load(new File(file.getParent(), "missing.xml").getPath()));
		file.delete();
	}
}
