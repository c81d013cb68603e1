/*
 * Gathers details about the Windows machine it runs on for a VDI check. The constructor runs five
 * collectors in order; each reads WMI through PowerShell, the registry or an OS model, and stores
 * an HTML fragment in one of the private string fields. Each collector catches its own exceptions,
 * so a failure leaves only its own field at the empty string it starts with, and the rest still
 * run. The AbstractModel overrides read those fields later: setCheckValue joins the model, OS and
 * graphics fragments, and setCheckStatus picks OK or warning from Main.azure_vdi_support.
 */
package com.lanvebex.cloud_checker.model;

import com.lanvebex.cloud_checker.Main;
import com.lanvebex.cloud_checker.utils.Utils_BrowserVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_VDI extends AbstractModel {
	/** The logging facility. */
	private static final Logger logger = LoggerFactory.getLogger(Model_VDI.class);

	/**
	 * The outer catch runs only if a collector lets an exception escape, so a failure normally
	 * shows up as that collector's own error log and an empty field.
	 */
	public Model_VDI() throws IOException, InterruptedException {
		try {
			logger.info("Started VDI Tests");
			GetVDIManufacturer();
			GetVDIModel();
			GetVDIName();
			GetVDIOS();
			GetVDIGCDetails();
		} catch (Exception e) {
			logger.error("Exception in VDI model, check skipped :" + e.getMessage());
		}
	}

	/**
	 * Takes the first non-blank line of the WMI Manufacturer property, and reads
	 * SystemManufacturer from the BIOS registry key only when that gives nothing. The stored
	 * result is '<u>Manufacturer</u>: value<br>', or an empty string when both sources fail.
	 */
	public void GetVDIManufacturer() throws IOException, InterruptedException {
	    try {
	        String output = null;

	        // Method 1: Try PowerShell query
	        try {
	            ProcessBuilder pb = new ProcessBuilder("powershell.exe", "/c",
	                    "Get-WmiObject -Class Win32_ComputerSystem | Select-Object -ExpandProperty Manufacturer");

	            Process p = pb.start();
	            p.waitFor();

	            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	            String line;
	            while ((line = br.readLine()) != null) {
	                if (!line.trim().isEmpty()) {
	                    output = line.trim();
	                    break;
	                }
	            }
	            br.close();
	        } catch (Exception e) {
	            logger.warn("Primary PowerShell method failed", e);
	        }

	        // Method 2: Try Registry query if output is empty
	        if (output == null || output.isEmpty()) {
	            try {
	                Process fallbackProcess = Runtime.getRuntime().exec(
	                        "reg query \"HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\BIOS\" /v SystemManufacturer");

	                BufferedReader regReader = new BufferedReader(new InputStreamReader(fallbackProcess.getInputStream()));
	                String line;
	                while ((line = regReader.readLine()) != null) {
	                    if (line.contains("SystemManufacturer")) {
	                        // A reg query value line holds the name, type and data separated by
	                        // runs of spaces. For example, '    SystemManufacturer    REG_SZ
	                        // Some Vendor Ltd' trims and splits into [SystemManufacturer, REG_SZ,
	                        // Some Vendor Ltd]. Splitting on two or more spaces keeps the single
	                        // spaces inside the data.
	                        String[] parts = line.trim().split("\\s{2,}"); // split on 2+ spaces
	                        if (parts.length >= 3) {
	                            output = parts[2].trim();
	                            break;
	                        }
	                    }
	                }
	                regReader.close();
	            } catch (Exception e) {
	                logger.warn("Fallback registry method failed", e);
	            }
	        }

	        // Final check: Store the result in class variable
	        if (output != null && !output.isEmpty()) {
	            VDIManufacturer = "<u>Manufacturer</u>: " + output + "<br>";
	            logger.debug("VDIManufacturer: {}", VDIManufacturer);
	        } else {
	            VDIManufacturer = "";
	            logger.debug("VDIManufacturer: NULL");
	        }

	    } catch (Exception e) {
	        logger.error("Exception in GetVDIManufacturer()", e.fillInStackTrace());
	    }
	}

	
	/**
	 * Reports the WMI Model string as the hypervisor. VDIModel also carries the heading sentence,
	 * so it must stay first in the text that setCheckValue joins.
	 */
	public void GetVDIModel() throws IOException, InterruptedException {
		try {
			ProcessBuilder pb = new ProcessBuilder("powershell.exe", "/c",
					"(Get-WmiObject -Class Win32_ComputerSystem).Model");
			Process p = pb.start();
			// Closing the child's standard input means it cannot block waiting for input before
			// waitFor returns.
			p.getOutputStream().close();
			p.waitFor();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			ArrayList<String> outputArray = new ArrayList<String>();
			String line = "";
			while ((line = br.readLine()) != null) {
				outputArray.add(line);
			}
			br.close();
			// Only the first output line is used, cut at its first run of four spaces. If there is
			// no output at all, get(0) throws, the catch logs it, and VDIModel stays empty.
			String output = outputArray.get(0).split("    ")[0];
			if (output != null) {
				VDIModel = "A few details about the detected configuration are as below:<br><u>Hypervisor</u>: "
						+ output + "<br>";
				logger.debug("VDIModel: {}", VDIModel);
			} else {
				VDIModel = "";
				logger.debug("VDIModel: {}", "NULL");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * Drops each part that is null. Caption C, release R and architecture A give '<u>Guest VM</u>:
	 * C, Version R (A) <br>'. With all three null, only '<br>' remains.
	 */
	public void GetVDIOS() {
		try {
			Model_ComputerSystem_OS pModel_ComputerSystem_OS = new Model_ComputerSystem_OS();
			String _OSCaption = pModel_ComputerSystem_OS.getCaption();
			if (_OSCaption == null) {
				_OSCaption = "";
			} else {
				_OSCaption = "<u>Guest VM</u>: " + _OSCaption + ",";
			}
			String _OSArchitecture = pModel_ComputerSystem_OS.getArchitecture();
			if (_OSArchitecture == null) {
				_OSArchitecture = "";
			} else {
				_OSArchitecture = " (" + _OSArchitecture + ") ";
			}
			String _OSReleaseId = pModel_ComputerSystem_OS.getReleaseNumber();
			if (_OSReleaseId == null) {
				_OSReleaseId = "";
			} else {
				_OSReleaseId = " Version " + _OSReleaseId;
			}
			VDIOS = _OSCaption + _OSReleaseId + _OSArchitecture + "<br>";
			logger.debug("VDIOS: {}", VDIOS);
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	public void GetVDIName() throws IOException, InterruptedException {
		String output = "";
		try {
			ProcessBuilder pb = new ProcessBuilder("powershell.exe", "/c", "(Get-WmiObject Win32_ComputerSystem).Name");
			Process p = pb.start();
			p.getOutputStream().close();
			p.waitFor();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			ArrayList<String> outputArray = new ArrayList<String>();
			String line = "";
			while ((line = br.readLine()) != null) {
				outputArray.add(line);
			}
			br.close();
			output = outputArray.get(0).split("    ")[0];
			if (output != null) {
				VDIName = "<u>Name</u>: " + output + "<br>";
				logger.debug("VDIName: {}", VDIName);
			} else {
				VDIName = "";
				logger.debug("VDIName: {}", "NULL");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * Runs two separate video controller queries, one for descriptions and one for driver
	 * versions, and pairs their results by line index. This relies on both queries listing the
	 * controllers in the same order.
	 */
	public void GetVDIGCDetails() throws IOException {
		try {
			Runtime gcruntime = Runtime.getRuntime();
			String gccmd = "cmd /c powershell \"Get-WmiObject win32_videocontroller | select -ExpandProperty Description\"";
			Process gcproc = gcruntime.exec(gccmd);
			gcproc.getOutputStream().close();
			InputStream gcinputstream = gcproc.getInputStream();
			InputStreamReader gcinputstreamreader = new InputStreamReader(gcinputstream);
			BufferedReader gcbufferedreader = new BufferedReader(gcinputstreamreader);
			StringBuilder gceverything = new StringBuilder();
			String gcline = "";
			// No waitFor is used here; the loop reads until the process closes its output, which
			// also collects every line.
			while ((gcline = gcbufferedreader.readLine()) != null) {
				gceverything.append(gcline + "\n");
			}
			// split the output into lines
			String[] gcarr = gceverything.toString().split("\n");
			// x ends as the index of the last line containing NVIDIA, or 0 when no line does, in
			// which case the first controller is reported.
			int x = 0;
			for (int i = 0; i < gcarr.length; i++) {
				if (gcarr[i].contains("NVIDIA")) {
					x = i;
				}
			}
			String gc = gcarr[x];
			if (gc != null) {
				VDIGC = "<u>Graphic Card</u>: " + gc + "<br>";
				logger.debug("VDIGC: {}", VDIGC);
			} else {
				VDIGC = "";
				logger.debug("VDIGC: {}", "NULL");
			}

			Runtime vruntime = Runtime.getRuntime();
			String vcmd = "cmd /c powershell \"Get-WmiObject win32_videocontroller | select -ExpandProperty DriverVersion\"";
			Process vproc = vruntime.exec(vcmd);
			vproc.getOutputStream().close();
			InputStream vinputstream = vproc.getInputStream();
			InputStreamReader vinputstreamreader = new InputStreamReader(vinputstream);
			BufferedReader vbufferedreader = new BufferedReader(vinputstreamreader);
			StringBuilder veverything = new StringBuilder();
			String vline = "";
			while ((vline = vbufferedreader.readLine()) != null) {
				veverything.append(vline + "\n");
			}
			// split the output into lines
			String[] varr = veverything.toString().split("\n");
			// For descriptions ['Basic Display', 'NVIDIA Grid'], x is 1, so versions ['1.0',
			// '2.0'] give '2.0'. If the version query returns fewer than x+1 lines, varr[x]
			// throws, and the catch leaves VDIGCVersion empty while VDIGC is already set.
			String version = varr[x];
			if (version != null) {
				VDIGCVersion = "<u>vGPU Driver</u>: " + version + "<br>";
				logger.debug("VDIGCVersion: {}", VDIGCVersion);
			} else {
				VDIGCVersion = "";
				logger.debug("VDIGCVersion: {}", "NULL");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	@Override
	public void setCheckName() {
		this._name = "<img src=\"data:image/png;base64,"
				+ "iVBORw0KGgoAAAANSUhEUgAAACkAAAApCAYAAACoYAD2AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAE6SURBVFhHY/wPBAyDHDBB6UENhoQjEdH98gZDxYq3DPv/gXkDB5jYGJoiTBncxaF8IICH5NtrHwfegSDw7xfDjmuvoRwIgIfk2/0nGbwu/AEL8rIyMUixgJn0A3/+Mdz8DWFaGagx9DuKQjhAgNWR0S7WDHm6YCb9wOULDOZ7voKZ6I4czd3UAqOOpBYYdSS1wKgjqQVGHUktMOpIaoFRR1ILjDqSWmDUkdQCo46kFhgSjhy6XdqBBji7tMJa/AyOgyHymdgYPLQQDgQBxFgQ0eA1w6a5txhaP0G5xAI+QYZtyVoMwlAuKWA0d1MLDK0iCC/48IBhzb63DPtf/WL4/O8fw/2fDAy/oFKkAGF2JgYRJiYGBTFuhlAnHQZdAagEAUCcI5FGvKgFSBm5G0bRPcBgNHdTBzAwAAC8UHchSO7QwwAAAABJRU5ErkJggg=="
				+ "\" alt=\"\" />" + "<div>Hardware and Software Configurations</div>";
	}

	@Override
	public void setCheckValue() {
		// A collector that failed contributes an empty string, so the block still renders with the
		// remaining parts. The text is stored under key '1', the key that the status and
		// specification maps also use.
		List<String> _valueList1 = new ArrayList<String>();
		Utils_BrowserVersion.initializeBrowserVersions();
		this._VDI = "<b>Virtual Desktop Infrastructure (VDI) is detected on your machine </b><br>" + VDIModel
				+ VDIOS + VDIGC + VDIGCVersion
				+ "<br>Refer to the list of <a href=\"https://www.vendor.example/support/hardware-and-software/certified-configurations-for-vdi\" target=\"_blank\">Certified Configurations for VDI</a> and confirm if your workstation belongs to the certified list";
		_valueList1.add(this._VDI);
		this._valueMap.put("1", _valueList1);
	}

	@Override
	protected void setCheckStatus() {
		// Neither branch changes AbstractModel._globalStatus; the warning branch carries a blank
		// message.
		if (Main.azure_vdi_support) {
			List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(AbstractModel.status_ok,
					"Result is OK to provide support on Azure VDI Machines (Microsoft Corporate Virtual Machines)");
			_statusList1.add(statusMap);
			this._statusMap.put("1", _statusList1);
		} else {
			List<Map<String, String>> _statusList1 = new ArrayList<Map<String, String>>();
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(AbstractModel.status_warning, " ");
			_statusList1.add(statusMap);
			this._statusMap.put("1", _statusList1);
		}
	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add(
				"<a href=\"https://www.vendor.example/support/hardware-and-software/certified-configurations-for-vdi\" target=\"_blank\">Certified Configurations for VDI</a>");
		this._specificationsMap.put("1", _specificationsList1);
	}

	/**
	 * Every collector field starts empty, so a collector that fails before assigning still leaves
	 * a value that concatenates cleanly in setCheckValue.
	 */
	private String VDIManufacturer = "";

	private String VDIModel = "";

	private String VDIName = "";

	private String VDIOS = "";

	private String VDIGC = "";

	private String VDIGCVersion = "";

	private String _VDI = "";

}
