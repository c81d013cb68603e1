/*
 * Starts the program through StandIn, the way users do, with a machine profile, command-line
 * options and sometimes extra environment such as JAVA_OPTS or STUB_MAIN. Tests answer named
 * dialogs with keystrokes, then check the exit code, the output, the CSV, the report, the files
 * written and the commands the program ran. The helpers at the end supply the local host name used
 * in output file names, locate the debug log, and write a hosts file with chosen entries removed.
 */
package com.lanvebex.cloud_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The program's options, run as users start it, on the stand-ins. */
class MainTest {

	@Test
	void plainRunWritesTheReportZipAndCsvAndOpensTheReport() throws Exception {
		// Without -silent, the report is opened through rundll32 with a file: URL. The silent run
		// in the next test must not do this.
		StandIn run = StandIn.start("certified", "-accept", "-z");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.csv().contains("GLOBAL_STATUS,OK"), run.csv());
		// No TEMPLATE_ marker may be left in the report, so every placeholder must have been
		// filled.
		assertFalse(run.report().contains("TEMPLATE_"));
		// The zip is named after the local host name, which is why host() is needed here.
		assertTrue(Files.exists(run.cloud().resolve("zipfile/CloudChecker_" + host() + ".zip")));
		assertTrue(run.commands().contains("rundll32 url.dll,FileProtocolHandler file:"), run.commands());
	}

	@Test
	void silentRunDoesNotOpenTheReport() throws Exception {
		StandIn run = StandIn.start("certified", "-silent", "-t", "-z");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.csv().contains("GLOBAL_STATUS,OK"));
		assertFalse(run.commands().contains("rundll32"));
	}

	@Test
	void sRunsWithoutTheSplash() throws Exception {
		StandIn run = StandIn.start("certified", "-s", "-t", "-z");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.commands().contains("rundll32 url.dll,FileProtocolHandler file:"), run.commands());
	}

	@Test
	void helpPrintsTheUsageTableAndExits1() throws Exception {
		// Help exits with code 1 before any work starts, so no cloud output directory is created.
		StandIn run = StandIn.start("certified", "-h").answer("Help Options", "Return");
		assertEquals(1, run.waitFor());
		assertTrue(run.output().contains("usage: cloud-checker"));
		assertFalse(Files.exists(run.cloud()));
	}

	@Test
	void unknownOptionWarnsAndExits1() throws Exception {
		StandIn run = StandIn.start("certified", "-nosuchoption").answer("Warning", "Return");
		assertEquals(1, run.waitFor());
		assertTrue(run.output().contains("usage: cloud-checker"));
	}

	@Test
	void debugLogIsEncryptedAtTheEndAndDecryptedWithF() throws Exception {
		StandIn run = StandIn.start("certified", "-silent", "-t", "-d");
		assertEquals(0, run.waitFor(), run.output());
		Path log = logIn(run.work.resolve("C:/tmp"));
		// The log is read as ISO-8859-1 because that charset maps every byte, whereas a UTF-8 read
		// would fail on encrypted bytes. A plain-text start banner must not be found.
		assertFalse(Files.readString(log, java.nio.charset.StandardCharsets.ISO_8859_1).contains("STARTED CLOUD CHECKER"));
		// The decrypted copy is written next to the work directory, named after it with
		// ".decrypted" appended.
		Path out = run.work.getParent().resolve(run.work.getFileName() + ".decrypted");
		StandIn decrypt = StandIn.start("certified", "-f", log.toString(), "-o", out.toString());
		assertEquals(0, decrypt.waitFor(), decrypt.output());
		assertTrue(Files.readString(out).contains("ENDED CLOUD CHECKER"));
		// Decrypting with -f and -o runs no checks, so no cloud directory appears.
		assertFalse(Files.exists(decrypt.cloud()));
	}

	@Test
	void logGoesToTheLPathAndDebugNeedsCTmp() throws Exception {
		Path log = StandIn.ROOT.resolve("target/standin/l-option.log");
		StandIn run = StandIn.start("odt", "-silent", "-t", "-z", "-l", log.toString());
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(Files.readString(log).contains("Logger level"));
		// With -d, the odt profile is expected to show a Warning dialog and exit 1, whereas the
		// certified profile with -d exits 0 and writes its log under C:/tmp.
		StandIn debug = StandIn.start("odt", "-silent", "-t", "-d").answer("Warning", "Return");
		assertEquals(1, debug.waitFor());
	}

	@Test
	void pCopiesTheZipAndCsvToTheDirectory() throws Exception {
		Path dir = Files.createDirectories(StandIn.ROOT.resolve("target/standin/p-option"));
		StandIn run = StandIn.start("certified", "-silent", "-t", "-z", "-p", dir.toString());
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(Files.exists(dir.resolve("CloudChecker_" + host() + ".zip")));
		assertTrue(Files.exists(dir.resolve(host() + ".csv")));
	}

	@Test
	void uAsksForTheCountryAndTheRunEnds() throws Exception {
		// The country dialog is answered by typing B, moving focus with Tab, and pressing space.
		// The report must then name Brazil.
		StandIn run = StandIn.start("certified", "-silent", "-accept", "-z", "-u").answer("Select Country", "type:B", "Tab", "space");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("from \"Brazil\" Geo Datacenter"), run.report());
	}

	@Test
	void geoPicksTheDatacenterByNameAndRefusesAnUnknownOne() throws Exception {
		StandIn run = StandIn.start("certified", "-silent", "-t", "-z", "-geo", "Japan");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("from \"Japan\" Geo Datacenter"));
		// An unknown datacenter name raises an ERROR dialog and exit code 1.
		StandIn unknown = StandIn.start("certified", "-silent", "-t", "-z", "-geo", "Atlantis").answer("ERROR", "Return");
		assertEquals(1, unknown.waitFor());
	}

	@Test
	void withoutGeolocationTheDefaultEuropeIsUsedAfterAWarning() throws Exception {
		// Removing the geolocation and DSLS hosts makes getGeolocationCountry return "". Because
		// this run uses -s rather than -silent, Default_DC_Warning shows its dialog, the default
		// Europe is used, and DSLS fails.
		Path hosts = withoutHosts("geolocation-db.com", "eu1-dsls.platform.example");
		StandIn run = StandIn.start("certified", Map.of("JAVA_OPTS", "-Djdk.net.hosts.file=" + hosts), "-s", "-accept", "-z")
				.answer("Warning", "Return");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("done with default datacenter \"Europe\""));
		assertTrue(run.csv().contains("DSLS,KO"), run.csv());
	}

	@Test
	void withoutItsOwnHostNameTheReportIsStillWritten() throws Exception {
		// The base hosts file is copied unchanged, so it lacks the line for this machine's name
		// that withoutHosts adds. The report is then expected under the name "localhost".
		Path hosts = StandIn.ROOT.resolve("target/standin/hosts-without-this-machine");
		Files.createDirectories(hosts.getParent());
		Files.copy(StandIn.ROOT.resolve("stubs/servers/hosts"), hosts, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		StandIn run = StandIn.start("certified", Map.of("JAVA_OPTS", "-Djdk.net.hosts.file=" + hosts), "-silent", "-t", "-z");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(Files.exists(run.cloud().resolve("CloudChecker_localhost.html")));
	}

	@Test
	void theNetworkSecurityAndWebSocketChecksRunOnTheirOwn() throws Exception {
		// STUB_MAIN runs a single model class as the entry point, so each check can be run without
		// the rest of the program.
		StandIn security = StandIn.start("certified", Map.of("STUB_MAIN", "com.lanvebex.cloud_checker.model.Model_NetworkSecurity"));
		assertEquals(0, security.waitFor(), security.output());
		StandIn socket = StandIn.start("certified", Map.of("STUB_MAIN", "com.lanvebex.cloud_checker.model.Model_WebSocket"));
		assertEquals(0, socket.waitFor(), socket.output());
		assertTrue(socket.output().contains("Websocket Test Done On URL: https://tenant-euw.platform.example:443"), socket.output());
	}

	@Test
	void privateTenantUsesThePrivateCloudEndpoints() throws Exception {
		StandIn run = StandIn.start("certified", "-silent", "-t", "-z", "-private", "R1132100000001");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("from Private Cloud Datacenter (Europe Geo)"));
		assertTrue(run.csv().contains("Connection to Cloud Environment,OK"), run.csv());
		assertTrue(run.csv().contains("Network Performances,OK"), run.csv());
	}

	@Test
	void ipShowsThePublicAddress() throws Exception {
		StandIn run = StandIn.start("certified", "-silent", "-t", "-z", "-ip");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("Public IP Address</span></div>192.0.2.10"));
	}

	@Test
	void proxyCredentialsFromTheCommandLineOpenTheProxy() throws Exception {
		Map<String, String> proxy = Map.of("JAVA_OPTS", "-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=3128");
		// The first run passes credentials with -pu and -pp, which
		// Utils_NetworkConfigureConnection hands to the proxy authenticator, so no dialog should
		// appear.
		StandIn run = StandIn.start("certified", proxy, "-silent", "-t", "-z", "-pu", "stubuser", "-pp", "stubpass");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.csv().contains("Connection to Cloud Environment,OK"), run.csv());
		assertTrue(run.report().contains("Bandwidth: "));
		StandIn asked = StandIn.start("certified", proxy, "-silent", "-t", "-z")
				.answer("Authentication required", "type:stubuser", "Tab", "type:stubpass", "Tab", "space");
		assertEquals(0, asked.waitFor(), asked.output());
		assertTrue(asked.csv().contains("Connection to Cloud Environment,OK"), asked.csv());
		StandIn refused = StandIn.start("certified", proxy, "-silent", "-t", "-z");
		// The prompt may come back several times. Each time it is dismissed without credentials,
		// and the cloud connection row must then be KO.
		while (refused.cancels("Authentication required")) {
			refused.answer("Authentication required", "Tab", "Tab", "Tab", "space");
		}
		assertEquals(0, refused.waitFor(), refused.output());
		assertTrue(refused.csv().contains("Connection to Cloud Environment,KO"), refused.csv());
	}

	@Test
	void aAsksForTheDaysOfErrorLogs() throws Exception {
		StandIn run = StandIn.start("odt", "-silent", "-t", "-z", "-a").answer("Antivirus Error Logs Scanning", "Return");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("Last 1 days log have been checked"), run.report());
	}

	@Test
	void azureVdiSupportGivesTheNotice() throws Exception {
		StandIn run = StandIn.start("vdi", "-silent", "-t", "-z", "-azure_vdi_support");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("Azure VDI Machine flag"));
		assertTrue(run.csv().contains("Hardware and Software Configurations,OK"), run.csv());
	}

	@Test
	void aNewerVersionIsOfferedAndDownloadingEndsTheRun() throws Exception {
		// This writes a version file at the path of the published version URL. "12.10" against the
		// v12.1 the report names is newer: 12 equals 12, then 10 > 1.
		Path overlay = StandIn.ROOT.resolve("stubs/.state/overlay/www.3ds.com/support/cloud/eligibility/CloudCheckerVersion.json");
		Files.createDirectories(overlay.getParent());
		Files.writeString(overlay, "{\"version\": \"12.10\"}");
		try {
			// Return on the update dialog picks the default answer. The run must then open the
			// download page and exit with code 1.
			StandIn download = StandIn.start("certified", "-t", "-z", "-s").answer("Update available", "Return");
			assertEquals(1, download.waitFor());
			assertTrue(download.commands().contains("rundll32 url.dll,FileProtocolHandler https://www.3ds.com/support/cloud/eligibility"));
			// In silent mode the newer version is only noted, and the run finishes normally.
			StandIn keep = StandIn.start("certified", "-silent", "-t", "-z");
			assertEquals(0, keep.waitFor(), keep.output());
			assertTrue(keep.report().contains("More recent than v12.1 is downloadable"));
		} finally {
			// Deleting the file in finally means later tests see no newer version, even if an
			// assertion fails.
			Files.delete(overlay);
		}
	}

	@Test
	void computeResultReturnsTheChecksAsJson() throws Exception {
		// STUB_CLASSPATH passes the test classpath so that the ComputeResult helper class can be
		// found.
		StandIn run = StandIn.start("certified", Map.of("STUB_MAIN", ComputeResult.class.getName(), "STUB_CLASSPATH",
				System.getProperty("java.class.path")));
		assertEquals(0, run.waitFor(), run.output());
		// The result is the first output line that starts with "[{", that is, the JSON array.
		// orElseThrow fails the test if no such line appears.
		String json = run.output().lines().filter(l -> l.startsWith("[{")).findFirst().orElseThrow();
		assertTrue(json.contains("\"category\":\"Desktop Apps\""), json);
		assertTrue(json.contains("\"category\":\"Connection to Cloud Environment\""), json);
	}

	@Test
	void odtModeTakesTheMachineDataFromTheJsonFiles() throws Exception {
		StandIn run = StandIn.start("odt", "-silent", "-t", "-z");
		assertEquals(0, run.waitFor(), run.output());
		assertTrue(run.report().contains("Windows 11 Enterprise 64-bit<br>Version: 24H2"), run.report());
		assertTrue(run.report().contains("from \"Japan\" Geo Datacenter"));
		assertTrue(run.report().contains("Faulting module path : C:\\Program Files\\SentinelOne"));
	}

	/**
	 * The local host name, used in the zip and CSV names.
	 */
	static String host() throws Exception {
		return java.net.InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Returns the first file whose name starts with "CloudEligibilitydDebug", or throws if there
	 * is none. The try block closes the directory listing.
	 */
	static Path logIn(Path dir) throws Exception {
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(f -> f.getFileName().toString().startsWith("CloudEligibilitydDebug")).findFirst().orElseThrow();
		}
	}

	static Path withoutHosts(String... names) throws Exception {
		Path hosts = StandIn.ROOT.resolve("target/standin/hosts-" + names.length);
		Files.createDirectories(hosts.getParent());
		Files.write(hosts, Stream.concat(Files.readAllLines(StandIn.ROOT.resolve("stubs/servers/hosts")).stream()
				.filter(l -> Stream.of(names).noneMatch(n -> l.endsWith(" " + n))), Stream.of("127.0.0.1 " + host())).toList());
		return hosts;
	}
}
