package com.lanvebex.cloud_checker.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exercises the static utility classes directly: ODT file lookup, the latency probe and its
 * timeout flag, the proxy authenticator, model-name mapping, file encryption round trip and the
 * Java version check.
 */
class UtilsTest {

	@Test
	void odtValuesComeFromTheFileAndAMissingKeyGivesEmptyValues(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("ODTGraphicCardData.json"), "{\"vendor\": \"Dell Inc.\", \"Name\": [\"GPU A\", \"GPU B\"]}");
		// The ODT folder is static and must be set before the reader is built. Mode is on only
		// when the named file is in that folder, as the ODTOSData.json check at the end shows.
		Utils_ODTSystems.setODTDirPath(dir.toString());
		Utils_ODTSystems odt = new Utils_ODTSystems("ODTGraphicCardData.json");
		assertTrue(odt.isODTModeEnabled());
		assertEquals("Dell Inc.", odt.get("vendor"));
		assertEquals(List.of("GPU A", "GPU B"), odt.getList("Name"));
		// A missing key read as a single value gives "", not null.
		assertEquals("", odt.get("model"));
		List<String> missing = odt.getList("DriverVersion");
		assertTrue(missing.isEmpty());
		// The empty list for a missing key accepts additions without throwing.
		missing.add("callers may add");
		assertTrue(odt.getArray("ErrorLogs").isEmpty());
		assertFalse(new Utils_ODTSystems("ODTOSData.json").isODTModeEnabled());
	}

	@Test
	void latencyIsTheConnectTimeAndMinusOneOverTheLimitOrOnFailure() throws Exception {
		// Port 0 takes a free port. A backlog of 1 lets a few unaccepted connections fill the
		// queue.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String port = "" + server.getLocalPort();
			double latency = Utils_NetworkLatency.Compute("127.0.0.1", port);
			assertTrue(latency >= 0 && latency < 350, "" + latency);
			assertFalse(Utils_NetworkLatency.isTimeOutReached());
			// Nobody accepts: once the backlog is full, a connect waits past the limit.
			List<Socket> backlog = new ArrayList<>();
			double overLimit = 0;
			// At most ten extra connections are held open. The loop stops at the first -1.
			for (int i = 0; i < 10 && overLimit != -1; i++) {
				backlog.add(new Socket("127.0.0.1", server.getLocalPort()));
				overLimit = Utils_NetworkLatency.Compute("127.0.0.1", port);
			}
			assertEquals(-1, overLimit);
			assertTrue(Utils_NetworkLatency.isTimeOutReached());
			for (Socket s : backlog) {
				s.close();
			}
		}
		// The port is taken and then released, so nothing listens on it and the connection is
		// refused.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertEquals(-1, Utils_NetworkLatency.Compute("127.0.0.1", "" + closed));
		// A refused connection also gives -1 but leaves the timeout flag false, which tells
		// refusal apart from timeout.
		assertFalse(Utils_NetworkLatency.isTimeOutReached());
	}

	@Test
	void proxyCredentialsAreAnsweredWithTheirOwnPassword() throws Exception {
		Utils_NetworkConfigureConnection.setProxyCredentials("stubuser", "stubpass");
		// requestPasswordAuthentication asks the default Authenticator, so setProxyCredentials
		// must have installed one.
		PasswordAuthentication answer = Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3128, "http",
				"stub", "basic", null, Authenticator.RequestorType.PROXY);
		assertEquals("stubuser", answer.getUserName());
		assertEquals("stubpass", new String(answer.getPassword()));
		// Requests from a server rather than a proxy get no credentials.
		assertEquals(null, Authenticator.requestPasswordAuthentication("127.0.0.1", null, 443, "https", "stub", "basic", null,
				Authenticator.RequestorType.SERVER));
	}

	@Test
	void eachModelGetsItsOwnMarketingNames() {
		Utils_ComputerSystem_MappingTableConfiguration mapping = new Utils_ComputerSystem_MappingTableConfiguration();
		assertEquals(List.of("Precision 5680"), mapping.GetMappingDataForModel("Precision 5680"));
		// A long vendor model string maps to its shorter marketing name.
		assertEquals(List.of("ZBook Power G10"), mapping.GetMappingDataForModel("HP ZBook Power 16 inch G10 Mobile Workstation PC"));
	}

	@Test
	void aLogEncryptedToANewFileDecryptsBack(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("log"), "STARTED CLOUD CHECKER");
		Utils_Crypto.encrypt(dir.resolve("log").toString(), dir.resolve("log.enc").toString());
		assertTrue(Files.exists(dir.resolve("log.enc")));
		Utils_Crypto.decrypt(dir.resolve("log.enc").toString(), dir.resolve("log.dec").toString());
		assertEquals("STARTED CLOUD CHECKER", Files.readString(dir.resolve("log.dec")));
	}

	@Test
	void theRunningJavaMatchingTheSpecPasses() {
		// java.version is restored in finally, so later tests in this JVM see the real value.
		String version = System.getProperty("java.version");
		try {
			// "8.0.401" must pass and "1.8.0_400" must fail.
			System.setProperty("java.version", "8.0.401");
			assertTrue(new Utils_xCAD_JAVABitMode().getJava());
			System.setProperty("java.version", "1.8.0_400");
			assertFalse(new Utils_xCAD_JAVABitMode().getJava());
		} finally {
			System.setProperty("java.version", version);
		}
	}
}
