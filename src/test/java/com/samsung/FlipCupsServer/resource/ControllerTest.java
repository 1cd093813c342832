/*
 * Starts an embedded Jetty server with the web app on a free port and writes a sample file into a
 * fixed images directory before any test runs. Each test sends GET requests to the print or
 * getjobstate endpoint through get, which returns the status code and the parsed JSON body.
 * printerOf asks CUPS which printer took a job, so tests can check where a print landed. After the
 * tests, the server stops and the sample file is deleted.
 */
package com.samsung.FlipCupsServer.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

import org.codehaus.jettison.json.JSONObject;
import org.cups4j.CupsClient;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls both endpoints over HTTP on the web app deployed from src/main/webapp, against the CUPS
 * server that .ci/cups-setup starts ("Office Printer" the default, "Lobby Printer" beside it).
 */
public class ControllerTest {
	static Server server;
	static String base;
	/**
	 * Fixed path that the print tests name by file name only; start writes it and stop deletes it.
	 */
	static Path image = Paths.get("/Applications/NetPrinting/images/controller-test.txt");

	@BeforeClass
	public static void start() throws Exception {
		Files.write(image, "FlipCupsServer test page\n".getBytes(StandardCharsets.UTF_8));
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Makes the web app's class loader look in the test classpath first.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		Files.deleteIfExists(image);
	}

	/** Answers the status code and the JSON body of a GET on base + path. */
	static Object[] get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		int code = connection.getResponseCode();
		// HttpURLConnection throws on getInputStream for error codes, so 4xx and 5xx bodies are
		// read from the error stream.
		InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		// The \A delimiter makes next() return the whole body as one token; an empty body throws
		// NoSuchElementException.
		try (Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A")) {
			return new Object[] { code, new JSONObject(scanner.next()) };
		}
	}

	static String printerOf(int jobid) throws Exception {
		String url = new CupsClient().getJobAttributes(jobid).getPrinterURL().toString();
		// Keeps the text after the last slash, so a printer URL ending in /Lobby yields Lobby.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void printsOnTheDescribedPrinterAndReportsTheJobState() throws Exception {
		Object[] printed = get("print/1/Lobby%20Printer/controller-test.txt");
		assertEquals(200, printed[0]);
		int jobid = ((JSONObject) printed[1]).getInt("jobid");
		assertTrue(jobid > 0);
		assertEquals("Lobby", printerOf(jobid));

		Object[] state = get("getjobstate/" + jobid + "/Lobby%20Printer");
		assertEquals(200, state[0]);
		int jobstate = ((JSONObject) state[1]).getInt("jobstate");
		// Accepts any value from 3 to 9, since the job may still be queued or already finished
		// when queried.
		assertTrue("jobstate " + jobstate, jobstate >= 3 && jobstate <= 9);
	}

	@Test
	public void anUnknownDescriptionPrintsOnTheDefaultPrinter() throws Exception {
		Object[] printed = get("print/2/No%20Such%20Printer/controller-test.txt");
		assertEquals(200, printed[0]);
		assertEquals("Office", printerOf(((JSONObject) printed[1]).getInt("jobid")));
	}

	@Test
	public void aFileOutsideTheBaseDirectoryOrMissingIsNotPrinted() throws Exception {
		// The slashes are sent as %2F so the path that climbs out of the base directory arrives as
		// one segment.
		for (String filename : new String[] { "..%2F..%2F..%2Fetc%2Fhostname", "missing.txt" }) {
			Object[] printed = get("print/1/Lobby%20Printer/" + filename);
			assertEquals(filename, 500, printed[0]);
			assertEquals(filename, -1, ((JSONObject) printed[1]).getInt("jobid"));
		}
	}

	@Test
	public void anUnknownJobAnswers500() throws Exception {
		// A job id this large is expected not to exist on the test CUPS server.
		Object[] state = get("getjobstate/999999/Lobby%20Printer");
		assertEquals(500, state[0]);
		assertEquals(-1, ((JSONObject) state[1]).getInt("jobstate"));
	}
}
