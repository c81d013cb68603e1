/*
 * Runs a set of diagnostic checks in parallel, gathers the resulting model objects into a static
 * list in a fixed order, and then renders them as a view, a CSV file in the temp directory, or a
 * JSON array. loadModels must run before displayView, displayViewJson or PopulateCSV, because
 * those only read modelList. Each worker task builds one or more models, calls update on each, and
 * logs its timing. On failure a task clears the shared AbstractModel._globalStatus flag and the
 * other tasks carry on. Flags set during the run decide which models are listed: VDIflag picks the
 * machine check, while flag_SW, caddetected and AbstractModel._nativeappdetected pick the
 * connector checks.
 */
package com.lanvebex.cloud_checker;

import com.lanvebex.cloud_checker.model.AbstractModel;
import com.lanvebex.cloud_checker.model.Model_3DEXPERIENCELauncher;
import com.lanvebex.cloud_checker.model.Model_BrowserVersion;
import com.lanvebex.cloud_checker.model.Model_ComputerSystem;
import com.lanvebex.cloud_checker.model.Model_Connection;
import com.lanvebex.cloud_checker.model.Model_DSLS;
import com.lanvebex.cloud_checker.model.Model_DSLSNetworkSettings;
import com.lanvebex.cloud_checker.model.Model_DownloadLinks;
import com.lanvebex.cloud_checker.model.Model_InternetSettings;
import com.lanvebex.cloud_checker.model.Model_JAVAVersion;
import com.lanvebex.cloud_checker.model.Model_LocalNetworkAccess;
import com.lanvebex.cloud_checker.model.Model_NetworkPerformances;
import com.lanvebex.cloud_checker.model.Model_NetworkSecurity;
import com.lanvebex.cloud_checker.model.Model_PreviousInstallations;
import com.lanvebex.cloud_checker.model.Model_Proxy;
import com.lanvebex.cloud_checker.model.Model_SOLIDWORKSConnected;
import com.lanvebex.cloud_checker.model.Model_SWConnectedValue;
import com.lanvebex.cloud_checker.model.Model_SWConnected_Seperation;
import com.lanvebex.cloud_checker.model.Model_VDI;
import com.lanvebex.cloud_checker.model.Model_xCAD_AllCheck;
import com.lanvebex.cloud_checker.model.Model_xCAD_Seperation;
import com.lanvebex.cloud_checker.utils.Utils_NetworkConfigureConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Controller {
	private static Logger logger = LoggerFactory.getLogger(Controller.class);
	private ExecutorService executorService = Executors.newFixedThreadPool(4); // Adjust thread pool size as needed
	/**
	 * Incremented by every task on both its success and failure paths, from several pool threads.
	 * It is read only for the final debug log.
	 */
	private int taskcounter = 0;
	/**
	 * startTime, endTime and duration are shared by all tasks. Each task writes startTime and
	 * endTime and then derives duration in milliseconds by dividing nanoseconds by 1,000,000.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private long threadStartTime = 0;
	private long threadEndTime = 0;
	private long duration = 0;
	/**
	 * Set only in the xCAD branch of the previous-installations task. loadModels reads it
	 * afterwards to decide whether the Java model and the xCAD models are listed.
	 */
	private boolean caddetected = false;
	/**
	 * Set from Model_SWConnectedValue.getSWConnected(). It picks between the SWConnected chain and
	 * the xCAD chain, both while the task runs and when modelList is filled.
	 */
	private boolean flag_SW = false;
	/**
	 * Filled only by displayViewJson.
	 */
	public static JSONArray finalJsonArray = new JSONArray();
	private boolean javaCheckCalled = false;
	/**
	 * Each model field is assigned by one worker task. A field whose constructor throws, or whose
	 * branch is not taken, stays null.
	 */
	Model_VDI model_VDI;
	Model_ComputerSystem model_GraphicCard;
	Model_BrowserVersion model_BrowserVersion;
	Model_NetworkPerformances model_Network_Performance;
	Model_Connection model_Connection;
	Model_DSLS model_DSLS;
	Model_DSLSNetworkSettings model_DSLSNetworkSettings;
	Model_Proxy model_Proxy;
	Model_InternetSettings model_InternetSettings;
	Model_DownloadLinks model_DownloadLinks;
	Model_LocalNetworkAccess model_LocalNetworkAccess;
	Model_NetworkSecurity model_NetworkSecurity;
	Model_3DEXPERIENCELauncher model_3dExperienceLauncher;
	Model_PreviousInstallations model_PreviousInstallations;
	Model_SWConnectedValue Model_SWConnectedValue;
	Model_SWConnected_Seperation model_SWConnected_Seperation;
	Model_SOLIDWORKSConnected model_SOLIDWORKSConnected;
	Model_xCAD_AllCheck Model_xCAD_AllCheck;
	Model_xCAD_Seperation model_xCAD_Seperation;
	Model_JAVAVersion model_javaVersion;

	/**
	 * Only logs; the thread pool that does the work is created inside loadModels.
	 */
	public Controller() {
		logger.debug("Controller empty constructor invoked");
	}

	/**
	 * VDIflag becomes true when the manufacturer string contains either of the two vendor names (a
	 * case-sensitive match). It becomes false when the string is null or matches neither. If
	 * anything throws, VDIflag keeps its previous value and the global status is cleared instead.
	 */
	public void isVDI() throws IOException, InterruptedException {
		try {
			String manufacturer = getManufacturer();
			if (manufacturer == null)
				VDIflag = false;
			else if (manufacturer.contains("VMware") || manufacturer.contains("Citrix"))
				VDIflag = true;
			else
				VDIflag = false;
		} catch (Exception e) {
			logger.error("Exception:" + e.getMessage());
			logger.error("", e.fillInStackTrace());
			AbstractModel._globalStatus = false;
		}
	}

	/**
	 * The four queries run in a fixed order, and the first one that returns non-blank text wins;
	 * its trimmed text is returned. Because each query is wrapped by safeCall, a query that throws
	 * counts as empty and the next one still runs. Null comes back only when all four fail or
	 * return blank.
	 */
	private static String getManufacturer() {
		List<Supplier<String>> commands = Arrays.asList(() -> safeCall(PowerShellFallbacks::tryPowerShell),
				() -> safeCall(PowerShellFallbacks::tryWmic), () -> safeCall(PowerShellFallbacks::tryRegQuery),
				() -> safeCall(PowerShellFallbacks::trySystemInfo));

		for (Supplier<String> cmd : commands) {
			String result = cmd.get();
			if (result != null && !result.trim().isEmpty()) {
				return result.trim();
			}
		}

		logger.error("All manufacturer detection methods failed.");
		return null;
	}

	/**
	 * Turns any exception from the action into a null result plus a warning, so the loop in
	 * getManufacturer moves on to the next fallback.
	 */
	private static String safeCall(Callable<String> action) {
		try {
			return action.call();
		} catch (Exception e) {
			logger.warn("Fallback command failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Each method runs one Windows command, parses its standard output, and returns the
	 * manufacturer text or null.
	 */
	class PowerShellFallbacks {

		public static String tryPowerShell() throws IOException, InterruptedException {
			// ExpandProperty makes PowerShell print the bare value with no header, so the first
			// non-empty line is the answer.
			ProcessBuilder pb = new ProcessBuilder("powershell.exe", "/c",
					"Get-WmiObject -Class Win32_ComputerSystem | Select-Object -ExpandProperty Manufacturer");
			return runAndGetFirstLine(pb);
		}

		public static String tryWmic() throws IOException, InterruptedException {
			ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", "wmic computersystem get manufacturer");
			// The wmic output starts with a header line. Every line containing "manufacturer" in
			// any case is dropped, so the first remaining line is taken as the value.
			return runAndGetNonEmptyLines(pb).stream()
					.filter(line -> !line.toLowerCase().contains("manufacturer"))
					.findFirst()
					.orElse(null);
		}

		public static String tryRegQuery() throws IOException, InterruptedException {
			ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c",
					"reg query \"HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\BIOS\" /v SystemManufacturer");
			// The matching output line has the form "SystemManufacturer REG_SZ value", and the
			// text after REG_SZ is taken. A matching line without REG_SZ makes index 1 throw,
			// which safeCall reports as a failed fallback.
			return runAndGetNonEmptyLines(pb).stream()
					.filter(line -> line.contains("SystemManufacturer"))
					.map(line -> line.split("REG_SZ")[1].trim())
					.findFirst()
					.orElse(null);
		}

		public static String trySystemInfo() throws IOException, InterruptedException {
			ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c",
					"systeminfo | findstr /C:\"System Manufacturer\"");
			// findstr keeps only the "System Manufacturer" line, and the text after the first
			// colon is trimmed. For example, "System Manufacturer:   ABC" gives "ABC". Only the
			// text between the first and second colon survives.
			return runAndGetNonEmptyLines(pb).stream()
					.map(line -> line.split(":")[1].trim())
					.findFirst()
					.orElse(null);
		}

		// Utility: capture all non-empty lines from a command's output
		private static List<String> runAndGetNonEmptyLines(ProcessBuilder pb)
				throws IOException, InterruptedException {
			// Waits for the process to exit before reading its standard output. Standard error is
			// never read.
			Process p = pb.start();
			p.waitFor();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			return br.lines().filter(line -> !line.trim().isEmpty()).collect(Collectors.toList());
		}

		// Utility: return the first non-empty line or null
		private static String runAndGetFirstLine(ProcessBuilder pb)
				throws IOException, InterruptedException {
			// An empty list, meaning no output or only blank lines, maps to null, which
			// getManufacturer treats as a failed query.
			List<String> lines = runAndGetNonEmptyLines(pb);
			return lines.isEmpty() ? null : lines.get(0).trim();
		}
	}

	/**
	 * Submits nine tasks to a fresh pool and waits up to ten minutes for them to finish. It then
	 * appends the built models to the static modelList, so repeated calls append again.
	 */
	public void loadModels() throws IOException, InterruptedException {
		logger.info("Loading model classes\n");

		// The core size equals the processor count and the maximum is twice that. Because a
		// SynchronousQueue holds nothing, each submit needs a free or new thread. Past the
		// maximum, CallerRunsPolicy runs the task on this thread. With 2 processors (maximum 4)
		// and the first four tasks still busy, the fifth runs here and blocks the remaining
		// submits until it ends.
		int coreCount = Runtime.getRuntime().availableProcessors();
		int maxThreadCount = coreCount * 2;

		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(coreCount,                      // core pool size
				maxThreadCount,                   // max pool size
				10,                                // keep-alive time when idle threads are terminated
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy() // fallback if thread pool is saturated
		);
		// Every single-model task follows the same pattern: construct, update, log the elapsed
		// milliseconds, and count. On an exception it logs, clears _globalStatus and still counts.
		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_NetworkSecurity = new Model_NetworkSecurity();
				model_NetworkSecurity.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_NetworkSecurity()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
		});

		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_DSLS = new Model_DSLS();
				model_DSLS.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_DSLS()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
		});

		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_DSLSNetworkSettings = new Model_DSLSNetworkSettings();
				model_DSLSNetworkSettings.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_DSLSNetworkSettings()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
		});

		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_PreviousInstallations = new Model_PreviousInstallations();
				model_PreviousInstallations.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_PreviousInstallations()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
			{
				// Runs on the same worker right after the previous-installations model, whether or
				// not that model succeeded. The SWConnected, xCAD and Java checks are therefore
				// sequential with respect to it.
				try {

					startTime = System.nanoTime();
					Model_SWConnectedValue = new Model_SWConnectedValue();

					// Flag to check SOLIDWORKS Design is present or not
					flag_SW = Model_SWConnectedValue.getSWConnected();
					// update runs after getSWConnected has been read, so the flag reflects the
					// freshly constructed object.
					Model_SWConnectedValue.update();

					if (flag_SW) {

						model_SWConnected_Seperation = new Model_SWConnected_Seperation();
						model_SWConnected_Seperation.update();

						logger.debug("_nativeappdetected:" + AbstractModel._nativeappdetected);

						// SOLIDWORKSConnected runs only when no native app was detected by the
						// separation check just above, and the modelList add uses the same
						// condition.
						if (!AbstractModel._nativeappdetected) {
							try {

								// startTime is reset here. When this inner check runs, the
								// Model_SWConnectedValue time logged below covers only the period
								// from this point.
								startTime = System.nanoTime();
								model_SOLIDWORKSConnected = new Model_SOLIDWORKSConnected();
								model_SOLIDWORKSConnected.update();
								endTime = System.nanoTime();
								duration = (endTime - startTime) / 1000000;
								logger.info("\"model_SOLIDWORKSConnected()\" execution time = {} ms\n", duration);
								taskcounter++;
							} catch (Exception e) {
								logger.error("Exception: " + e.getMessage());
								logger.error("", e.fillInStackTrace());
								// Unlike the other handlers, this one leaves _globalStatus
								// untouched, so a failure here does not turn the overall result to
								// failed.
								taskcounter++;
							}
						}
						endTime = System.nanoTime();
						duration = (endTime - startTime) / 1000000;
						logger.info("\"Model_SWConnectedValue()\" execution time = {} ms\n", duration);
						taskcounter++;
					}

					else {

						// This branch is taken when getSWConnected returned false, so
						// model_SWConnected_Seperation and model_SOLIDWORKSConnected are not built
						// in it.
						logger.info("No SW Design App found, confirming if other xCAD connectors are present");

						try {
							startTime = System.nanoTime();
							Model_xCAD_AllCheck = new Model_xCAD_AllCheck();
							// caddetected is read before update. It controls both the Java version
							// check below and whether the xCAD models are added to modelList. If
							// this block throws, caddetected keeps its previous value.
							caddetected = Model_xCAD_AllCheck.getcaddetected();
							Model_xCAD_AllCheck.update();

							javaCheckCalled = true;

							if (caddetected) {
								model_xCAD_Seperation = new Model_xCAD_Seperation();
								model_xCAD_Seperation.update();
								endTime = System.nanoTime();
								duration = (endTime - startTime) / 1000000;
								logger.info("\"Model_xCAD_AllCheck()\" execution time = {} ms\n", duration);
								taskcounter++;
							} else {
								logger.info("No  Legacy CAD Software found");
								taskcounter++;
							}
						}

						catch (Exception e) {

							logger.error("Exception Next: " + e.getMessage());
							logger.error("", e.fillInStackTrace());
							taskcounter++;
						}
					}

					// The same !caddetected condition guards adding model_javaVersion to
					// modelList. The two must stay in step, or a null entry is listed.
					if (!caddetected) {

						// When the SWConnected branch was taken, caddetected was not touched in
						// this call, so the Java check runs in that case as well.
						logger.debug("Separate Java Version check is beign added below installation check");
						startTime = System.nanoTime();
						model_javaVersion = new Model_JAVAVersion();
						model_javaVersion.update();
						endTime = System.nanoTime();
						duration = (endTime - startTime) / 1000000;
						logger.info("\"Model_JAVAVersion()\" execution time = {} ms\n", duration);
					}
				}

				catch (Exception e) {

					// A failure anywhere in this chain (for example in the Model_SWConnectedValue
					// constructor) skips every later step, and their fields stay null.
					logger.error("Exception Next: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}
			}

		});

		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_Network_Performance = new Model_NetworkPerformances();
				model_Network_Performance.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_NetworkPerformances()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
		});

		// isVDI sets VDIflag. This same flag later chooses between model_VDI and model_GraphicCard
		// in modelList, so only the model built here is listed.
		threadPoolExecutor.submit(() -> {
			try {
				// isVDI catches its own failures. This catch covers only the checked exceptions in
				// its signature, and the branch below always runs using whatever VDIflag now
				// holds.
				isVDI();
			} catch (Exception e1) {
				logger.error("", e1.fillInStackTrace());
			}
			if (VDIflag) {
				logger.info("VDI Configuration Detected\n");

				try {
					startTime = System.nanoTime();
					model_VDI = new Model_VDI();
					model_VDI.update();
					endTime = System.nanoTime();
					duration = (endTime - startTime) / 1000000;
					logger.info("\"Model_VDI()\" execution time = {} ms\n", duration);
					taskcounter++;
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}
			} else {
				try {
					startTime = System.nanoTime();
					model_GraphicCard = new Model_ComputerSystem();
					model_GraphicCard.update();
					endTime = System.nanoTime();
					duration = (endTime - startTime) / 1000000;
					logger.info("\"Model_ComputerSystem()\" execution time = {} ms\n", duration);
					taskcounter++;
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}
			}
			{
				// The browser and proxy checks run after the machine check on the same worker,
				// whichever branch was taken.
				try {
					startTime = System.nanoTime();
					model_BrowserVersion = new Model_BrowserVersion();
					model_BrowserVersion.update();
					endTime = System.nanoTime();
					duration = (endTime - startTime) / 1000000;
					logger.info("\"Model_BrowserVersion()\" execution time = {} ms\n", duration);
					taskcounter++;
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}
			}

			{
				try {
					startTime = System.nanoTime();
					model_Proxy = new Model_Proxy();
					model_Proxy.update();
					endTime = System.nanoTime();
					duration = (endTime - startTime) / 1000000;
					logger.info("\"Model_Proxy()\" execution time = {} ms\n", duration);
					taskcounter++;
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}

			}

		});

		// Model_InternetSettings is built and updated here, but it is not among the models added
		// to modelList below.
		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_InternetSettings = new Model_InternetSettings();
				model_InternetSettings.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_InternetSettings()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
		});

		// Its own task, so the connection check overlaps with the others.
		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_Connection = new Model_Connection();
				model_Connection.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_Connection()\" execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
		});

		threadPoolExecutor.submit(() -> {
			try {
				startTime = System.nanoTime();
				model_DownloadLinks = new Model_DownloadLinks();
				model_DownloadLinks.update();
				endTime = System.nanoTime();
				duration = (endTime - startTime) / 1000000;
				logger.info("\"Model_DownloadLinks()\" ended & execution time = {} ms\n", duration);
				taskcounter++;
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
				AbstractModel._globalStatus = false;
				taskcounter++;
			}
			{
				// The local-network and launcher checks run one after another on this worker,
				// after the download-links check, and each has its own try so one failure does not
				// stop the next.
				try {
					startTime = System.nanoTime();
					model_LocalNetworkAccess = new Model_LocalNetworkAccess();
					model_LocalNetworkAccess.update();
					endTime = System.nanoTime();
					duration = (endTime - startTime) / 1000000;
					logger.info("\"Model_LocalNetworkAccess()\" ended & execution time = {} ms\n", duration);
					taskcounter++;
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}
			}
			{
				try {
					startTime = System.nanoTime();
					model_3dExperienceLauncher = new Model_3DEXPERIENCELauncher();
					model_3dExperienceLauncher.update();
					endTime = System.nanoTime();
					duration = (endTime - startTime) / 1000000;
					logger.info("\"Model_3DEXPERIENCELauncher\" execution time = {} ms\n", duration);
					taskcounter++;
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
					AbstractModel._globalStatus = false;
					taskcounter++;
				}
			}
		});

		// Shutdown executor
		threadPoolExecutor.shutdown();
		// shutdown accepts no further submits, but tasks already running or accepted still
		// complete.
		logger.debug("All task submitted to thread and Total threads available: " + maxThreadCount);

		// Wait for all tasks to complete
		logger.debug("Waiting for all task to get completed");
		try {
			// Every task has a 10 minute budget in total. If it is exceeded, the queued tasks are
			// logged and the JVM exits, so modelList is never filled.
			if (!threadPoolExecutor.awaitTermination(10, TimeUnit.MINUTES)) {
				List<Runnable> shutdownNow = threadPoolExecutor.shutdownNow();
				if (shutdownNow != null && !shutdownNow.isEmpty() && shutdownNow.size() > 0) {
					logger.debug("Printing all unexcuted tasks:");
					for (Runnable r : shutdownNow) {
						logger.debug("Unfinished tasks:" + r.toString());
						logger.debug("Unfinished tasks:" + r);
					}
				}
				logger.error("Executor did not terminate in the specified time. Some Task got stuck for long time");
				// Forcing exit if it's taking too long
				logger.debug("Terminating the executions");
				System.exit(1);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt status for the caller. Execution then falls through and lists
			// whatever models were built, some possibly null.
			threadPoolExecutor.shutdownNow();
			Thread.currentThread().interrupt();
			logger.error("Thread was interrupted.");
		}
		logger.debug("Total task completed: " + taskcounter);
		logger.debug("Main Thread processing started again");

		logger.debug("stating to fill in all collected details");
		// Order matters because PopulateCSV writes only the first nine non-null entries. With no
		// SWConnected and no CAD detected, exactly nine are listed: machine, browser, performance,
		// connection, DSLS, DSLS network, launcher, previous installations and Java.
		if (VDIflag) {
			modelList.add(model_VDI);
		} else {
			modelList.add(model_GraphicCard);
		}
		modelList.add(model_BrowserVersion);
		modelList.add(model_Network_Performance);
		modelList.add(model_Connection);
		modelList.add(model_DSLS);
		modelList.add(model_DSLSNetworkSettings);
		modelList.add(model_3dExperienceLauncher);
		modelList.add(model_PreviousInstallations);

		if (!caddetected) {
			modelList.add(model_javaVersion);
		}

		// The SWConnected path lists the separation model, then model_SOLIDWORKSConnected only
		// under the same native-app condition that built it, then the value model. When neither
		// flag is set, no connector models are added.
		if (flag_SW) {
			modelList.add(model_SWConnected_Seperation);

			if (!AbstractModel._nativeappdetected) {
				modelList.add(model_SOLIDWORKSConnected);
			}

			modelList.add(Model_SWConnectedValue);

		} else if (caddetected) {

			modelList.add(model_xCAD_Seperation);

			modelList.add(Model_xCAD_AllCheck);

		}

		logger.info("Finished loading model classes");

	}

	/**
	 * Writes the CSV first, then adds one view row per model in modelList order, then passes the
	 * three static status flags and finalizes the view. Errors from finalizeView are logged, not
	 * rethrown.
	 */
	public void displayView() throws Exception {
		logger.info("Calling view generator");
		final View view = new View();
		view.initializeView();

		PopulateCSV();

		final Iterator<AbstractModel> itrOnModelList = modelList.iterator();

		while (itrOnModelList.hasNext()) {

			final AbstractModel modelClass = itrOnModelList.next();
			if (modelClass != null)
				view.fillViewWithData(modelClass.getCheckName(), modelClass.getSpecifications(),
						modelClass.getCheckValue(), modelClass.getCheckStatus());
			else {
				logger.debug("Model Class is null: " + modelClass);
				// A null entry is not drawn; instead the whole list is dumped with indexes so the
				// missing model can be identified.
				IntStream.range(0, modelList.size()).forEach(index -> {
					logger.debug(index + " -> " + modelList.get(index));
				});
			}
		}
		view.setGlobalStatus(AbstractModel._globalStatus);

		view.setGlobalBrowserStatus(AbstractModel._browserGlobalStatus);

		view.setHardwareGLobalStatusStatus(AbstractModel._hardwareGLobalStatus);

		try {

			view.finalizeView();
		} catch (final Exception e) {

			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

	}

	/**
	 * Builds one JSON object per non-null model in modelList order and returns the static array
	 * itself, not a copy.
	 */
	public JSONArray displayViewJson() throws Exception {
		logger.info("Calling view generator");
		final View view = new View();
		JSONObject json = new JSONObject();
		String key = "";
		final Iterator<AbstractModel> itrOnModelList = modelList.iterator();
		while (itrOnModelList.hasNext()) {

			final AbstractModel modelClass = itrOnModelList.next();

			// A null entry comes from a model whose constructor threw. It is skipped, as in
			// displayView.
			if (modelClass == null)
				continue;
			json = view.fillViewWithJsonData(modelClass.getCheckName(), modelClass.getSpecifications(),
					modelClass.getCheckValue(), modelClass.getCheckStatus());

			if (modelClass.getCheckName().contains("Hardware and Software Configurations")) {
				key = "Hardware and Software Configurations";
			} else {
				key = "NewCheck";
			}

			// finalJsonArray is static, so entries accumulate across calls and instances.
			finalJsonArray.add(json);
		}
		return finalJsonArray;
	}

	/**
	 * Only the user name is logged; both values are handed to the utility class for later
	 * connections.
	 */
	public void setProxyCredential(String user, String password) {
		logger.debug("Set Proxy Creedential user: {}", user);
		Utils_NetworkConfigureConnection.setProxyCredentials(user, password);
	}

	/**
	 * Populate Diagnostic for Cloud Checklist in CSV format
	 */
	public void PopulateCSV() throws IOException {

		// Any failure, including an unresolvable host name or an unwritable file, is logged here,
		// and no exception reaches the caller.
		try {

			logger.info("Started populating the .csv file");

			// The local host name serves both as the CSV file name and as the MACHINE_NAME row.
			InetAddress addr = InetAddress.getLocalHost();

			String ComputerName = addr.getHostName().toString();

			// Starts as OK and can only change to KO, never back.
			String overallCheckStatus = "OK";
			String file = "";
			File testTmpdir = new File(_tmpdir);
			if (testTmpdir.canWrite()) {
				// The temp directory string is concatenated directly, so it must end with a
				// separator. For example, "C:\Temp\" and host "PC1" give "C:\Temp\cloud\PC1.csv".
				// If the directory is not writable, file stays empty and the FileWriter below
				// throws into the outer catch.
				file = _tmpdir + "cloud" + File.separator + ComputerName.toString() + ".csv";
			} else {
				logger.error("Unable to write in temp directory \"{}\"", _tmpdir);
			}

			// Each row is preceded by the line separator rather than followed by one, so the
			// header is not terminated until the first check row is written.
			FileWriter outputfile = new FileWriter(file);
			outputfile.write("MACHINE_NAME:, " + ComputerName + System.getProperty("line.separator"));
			outputfile.write(System.getProperty("line.separator"));
			outputfile.write("CHECK" + "," + "STATUS");
			Iterator<AbstractModel> itrOnModelListcsv = modelList.iterator();
			int i = 0;
			// This caps the CSV at the first nine modelList entries. Any SOLIDWORKS or xCAD
			// entries after the ninth are omitted.
			int numChecksincsv = 9;
			logger.debug("Final Result For CSV:");
			while (itrOnModelListcsv.hasNext()) {
				final AbstractModel modelClasscsv = itrOnModelListcsv.next();
				// A null entry (a model whose constructor threw) is skipped and not counted.
				if (modelClasscsv == null)
					continue;
				i = i + 1;
				// Removes HTML tags non-greedily, so "<b>Browser</b> check" becomes "Browser
				// check". The &egrave; entity is replaced by a plain e so the CSV holds plain
				// text.
				String checkName = modelClasscsv.getCheckName().replaceAll("<.*?>", "");
				if (checkName.contains("&egrave;")) {
					checkName = checkName.replaceAll("&egrave;", "e");
				}

				// The status text is mapped in priority order: anything containing "ko" becomes KO
				// and forces the overall result to KO. Otherwise "warning" becomes Warning, except
				// that a check whose name contains "browser" and whose status also contains "ok"
				// becomes OK. Everything else becomes OK.
				String checkStatus = modelClasscsv.getCheckStatus().toString();
				if (checkStatus.contains("ko")) {
					checkStatus = "KO";
					overallCheckStatus = "KO";
				}

				else if (checkStatus.contains("warning")) {
					if (checkName.toLowerCase().contains("browser") && checkStatus.toLowerCase().contains("ok")) {
						checkStatus = "OK";
					} else {
						checkStatus = "Warning";
					}
				} else
					checkStatus = "OK";

				outputfile.write(System.getProperty("line.separator"));
				outputfile.write(checkName + "," + checkStatus);
				// Stops after the ninth written row; i counts only non-null models.
				if (i == numChecksincsv) {
					break;
				}
			}
			outputfile.write("\nGLOBAL_STATUS," + overallCheckStatus);
			outputfile.close();

			logger.info("DONE populating the .csv file at location: " + file.toString());
		} catch (Exception e) {
			// The message is logged at debug level and the stack trace at error level, and the
			// method returns normally.
			logger.debug("" + e.getMessage());
			logger.error("", e.fillInStackTrace());

		}
	}

	/**
	 * List of objects to hold Model classes.
	 */
	private static List<AbstractModel> modelList = new ArrayList<AbstractModel>();
	/**
	 * Read once when the class loads, from the standard java.io.tmpdir property.
	 */
	private static final String _tmpdir = System.getProperty("java.io.tmpdir");

	/**
	 * Written by the machine-check worker through isVDI and read by the main thread after the pool
	 * has finished, both in loadModels and when choosing the listed model.
	 */
	Boolean VDIflag = false;

	/**
	 * get logger information
	 */
	public static Logger getLogger() {
		// Returns the shared static logger used by every instance.
		return logger;
	}

	/**
	 * Set logger
	 */
	public void setLogger(Logger log) {
		// Replaces the static logger, so the change affects every Controller instance and the
		// static helpers such as getManufacturer.
		logger = log;
	}

}
