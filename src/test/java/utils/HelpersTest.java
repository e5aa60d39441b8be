/*
 * Unit tests for three helpers run under Robolectric: Dates converting between strings and Date in
 * the Common formats, ConnectionManager fetching from a JDK HttpServer on the loopback address,
 * and FileCacheJson keeping one text per URL. The tests share no state; the HTTP test owns its
 * server from start to stop.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import common.Common;
import connection.ConnectionManager;
import imageloader.FileCacheJson;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void datesConvertBothWaysAndShiftTheCursor() throws ParseException {
		// The string is day first, 5 March 2014, as the API form 2014-03-05 and the date form
		// 05/03/2014 below confirm.
		Date d = Dates.StringToDate("05-03-2014 21:30:15", Common.FULL_GUION);
		assertEquals("05-03-2014 21:30:15", Dates.dateToString(d, Common.FULL_GUION));
		assertEquals("2014-03-05T21:30:15", Dates.dateToString(d, Common.API));
		assertEquals("21:30", Dates.dateToString(d, Common.ONLY_TIME));
		assertEquals("05/03/2014", Dates.dateToString(d, Common.ONLY_DATE));
		assertEquals(d, Dates.StringToDate("20140305213015", Common.FULL_NO_GUION));
		// modify returns the shifted time as an API string: one second more gives :16, one minute
		// less gives 21:29.
		assertEquals("2014-03-05T21:30:16", Dates.modify(d, Common.SECONDS, 1));
		assertEquals("2014-03-05T21:29:15", Dates.modify(d, Common.MINUTES, -1));
		// 3723000 ms is 3723 s, that is 1 h, 2 min and 3 s, hence {1, 2, 3}.
		assertArrayEquals(new int[] { 1, 2, 3 }, Dates.getTimeInt(3723000));
	}

	@Test(expected = ParseException.class)
	public void datesRefuseAnotherFormat() throws ParseException {
		Dates.StringToDate("2014-03-05T21:30:15", Common.FULL_GUION);
	}

	@Test
	public void connectionManagerReturnsTheBodyOnlyOnSuccess() throws IOException {
		// Port 0 lets the system choose a free port, read back below through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Only the path /ok is answered with 200 and a JSON body; any other path gets 404
				// with the body no.
				boolean ok = ex.getRequestURI().getPath().equals("/ok");
				byte[] body = (ok ? "{\"a\":1}" : "no").getBytes("UTF-8");
				ex.sendResponseHeaders(ok ? 200 : 404, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("{\"a\":1}", ConnectionManager.getExecuteHttp(base + "/ok"));
			// A 404 gives null rather than its body, even through the retrying call.
			assertNull(ConnectionManager.executeHttpGetWithRetry(base + "/missing"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fileCacheKeepsOneTextPerUrl() {
		FileCacheJson cache = new FileCacheJson(RuntimeEnvironment.getApplication());
		assertNull(cache.getStringFromFile("http://a.example/x"));
		cache.setStringToFile("uno", "http://a.example/x");
		cache.setStringToFile("dos", "http://a.example/y");
		// A fresh instance reads the first entry, so the text outlives the object that wrote it,
		// and writing the second URL left it in place.
		assertEquals("uno", new FileCacheJson(RuntimeEnvironment.getApplication()).getStringFromFile("http://a.example/x"));
		assertEquals("dos", cache.getStringFromFile("http://a.example/y"));
	}
}
