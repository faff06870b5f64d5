package com.telberen.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class XmlMainTest {
	/** main 打印的 XML 之后的各行 */
	private static String valuesPrinted(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString().replace("\r", "");
		return printed.substring(printed.lastIndexOf('>') + 1).trim();
	}

	@Test
	public void hsxmlMainReadsBackWhatItWrote() {
		assertEquals("999\neee\n1.0\nasd\nfgh\n1.0\n1.0\n1.0", valuesPrinted(() -> HSxml.main(new String[0])));
	}

	@Test
	public void simpleXmlObjectMainReadsBackWhatItWrote() {
		assertEquals("11.11\n0, nihao0\n1, nihao1\n2, nihao2",
				valuesPrinted(() -> SimpleXmlObject.main(new String[0])));
	}
}
