/*
 * Starts the launcher's Tomcat once for the class on a free port. Each test fetches seconds.jsp
 * with a different sst query and compares the whole body, whitespace included, with the markup it
 * expects.
 */
package launcher;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renders the secondOptions tag in the launcher's Tomcat with each value of sst.
 */
public class SecondOptionsTagTest {
	private static int port;

	@BeforeClass
	public static void startTomcat() throws Exception {
		// Port 0 makes the OS choose a free port. The socket is closed straight away so Tomcat can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the forked test JVM ends Tomcat when it exits
		WebLauncher.start(port, new File("src/main/webapp"));
	}

	/**
	 * Fails unless the status is 200, and decodes the whole body as UTF-8.
	 */
	private static String fetch(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/seconds.jsp" + query)
				.openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/**
	 * Builds the 60 options for 0 to 59. Each value is the plain number and each label is padded
	 * to two digits, so 7 gives value "7" and label "07".
	 */
	private static String options() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			sb.append("<option value=\"").append(i).append("\">").append(i < 10 ? "0" : "").append(i)
					.append("</option>");
		}
		return sb.toString();
	}

	@Test
	public void trueRendersThroughOptionTag() throws Exception {
		// The two expected bodies differ only in where the blank "\r\n  " lines fall around the
		// options, which shows which branch the page took for sst.
		assertEquals("<select name=\"second\">\r\n\r\n  \r\n    " + options() + "\r\n  \r\n  \r\n</select>\n",
				fetch("?sst=true"));
	}

	@Test
	public void falseOrMissingRendersPlainMarkup() throws Exception {
		String plain = "<select name=\"second\">\r\n\r\n  \r\n  \r\n    " + options() + "\r\n  \r\n</select>\n";
		assertEquals(plain, fetch("?sst=false"));
		// A missing sst renders the same markup as sst=false.
		assertEquals(plain, fetch(""));
	}
}
