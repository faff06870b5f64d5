/*
 * Runs the main methods of HSxml and SimpleXmlObject with System.out captured, and checks the
 * values each prints after its XML. It also round-trips a Kinds object through HSxml toXml and
 * fromXml.
 */
package com.telberen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class XmlMainTest {
	/** main 打印的 XML 之后的各行 */
	private static String valuesPrinted(Runnable main) {
		// The real stream is kept so the finally block restores it even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// Dropping \r makes Windows line ends compare equal, and everything up to the last '>' is
		// cut off; output with no '>' is kept whole because lastIndexOf gives -1.
		String printed = bytes.toString().replace("\r", "");
		return printed.substring(printed.lastIndexOf('>') + 1).trim();
	}

	@Test
	public void hsxmlMainReadsBackWhatItWrote() {
		assertEquals("999\neee\n1.0\nasd\nfgh\n1.0\n1.0\n1.0", valuesPrinted(() -> HSxml.main(new String[0])));
	}

	/**
	 * none and sub are never set, so the round trip must leave them null.
	 */
	public static class Kinds {
		public char c;
		public byte b;
		public boolean on;
		public List<Integer> ints;
		public List<String> none;
		public HSxml.Test.Sub sub;
	}

	@Test
	public void hsxmlReadsBackCharsBytesBooleansBoxedListsAndLeavesNullFieldsNull() {
		Kinds kinds = new Kinds();
		kinds.c = 'q';
		kinds.b = 7;
		kinds.on = true;
		kinds.ints = Arrays.asList(3, 4);
		Kinds out = new HSxml().fromXml(new HSxml().toXml(kinds), Kinds.class);
		assertEquals('q', out.c);
		assertEquals(7, out.b);
		assertEquals(true, out.on);
		assertEquals(Arrays.asList(3, 4), out.ints);
		assertNull(out.none);
		assertNull(out.sub);
	}

	@Test
	public void simpleXmlObjectMainReadsBackWhatItWrote() {
		assertEquals("11.11\n0, nihao0\n1, nihao1\n2, nihao2",
				valuesPrinted(() -> SimpleXmlObject.main(new String[0])));
	}
}
