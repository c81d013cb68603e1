/*
 * Runs the packaged program as a child process through stubs/run, with a machine profile and extra
 * arguments. A test starts a run, answers or watches its windows with the xdotool command, then
 * waits for it to exit and reads what it left behind. Files go in a per-run work folder plus two
 * sibling files: the merged console output and the command log whose path stubs/run receives in
 * STUB_LOG. Reading the CSV or HTML report only makes sense after waitFor, once the program has
 * written them.
 */
package com.lanvebex.cloud_checker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test helper: starts the packaged program with stubs/run on a machine profile, answers its
 * windows with xdotool, and reads what it wrote.
 */
final class StandIn {

	/**
	 * The JVM's working directory, made absolute. Every path here resolves from it.
	 */
	static final Path ROOT = Path.of("").toAbsolutePath();
	/**
	 * Shared by all runs, so two runs of the same profile get distinct folders, for example "p-1"
	 * and "p-2".
	 */
	private static final AtomicInteger runs = new AtomicInteger();

	final Path work;
	final Path log;
	final Path output;
	private final Process process;

	private StandIn(Path work, Process process) {
		this.work = work;
		// Log and output sit beside the work folder, not inside it: work "target/standin/p-1"
		// gives "target/standin/p-1.commands" and "target/standin/p-1.out".
		this.log = Path.of(work + ".commands");
		this.output = Path.of(work + ".out");
		this.process = process;
	}

	static StandIn start(String profile, Map<String, String> env, String... args) throws IOException {
		Path work = ROOT.resolve("target/standin/" + profile + "-" + runs.incrementAndGet());
		// Only the parent folder is created here. The work folder itself is left to the process.
		Files.createDirectories(work.getParent());
		List<String> command = Stream.concat(Stream.of(ROOT.resolve("stubs/run").toString(), profile), Stream.of(args))
				.collect(Collectors.toList());
		// Stderr is merged into stdout, so output() shows both streams in the order they were
		// written.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(work + ".out"));
		builder.environment().put("STUB_WORK", work.toString());
		builder.environment().put("STUB_LOG", work + ".commands");
		// Caller entries are added last, so they replace STUB_WORK or STUB_LOG if they use the
		// same key.
		builder.environment().putAll(env);
		return new StandIn(work, builder.start());
	}

	static StandIn start(String profile, String... args) throws IOException {
		return start(profile, Map.of(), args);
	}

	/** Waits for a window whose title holds the text, points into it and presses the keys ("type:" types text). */
	StandIn answer(String title, String... keys) throws Exception {
		// Up to 600 polls, about 200 ms apart plus xdotool time. The loop stops early if the
		// program exits, which ends in the AssertionError below.
		for (int i = 0; i < 600 && process.isAlive(); i++) {
			String ids = xdotool("search", "--onlyvisible", "--name", title).trim();
			if (!ids.isEmpty()) {
				String id = ids.split("\\s+")[0];
				Thread.sleep(1000);
				// Parses the KEY=value lines of --shell output into integers. A window that
				// vanished gives no such lines.
				Map<String, Integer> geometry = xdotool("getwindowgeometry", "--shell", id).lines()
						.filter(l -> l.contains("=")).collect(Collectors.toMap(l -> l.split("=")[0], l -> Integer.parseInt(l.split("=")[1])));
				if (!geometry.containsKey("X")) {
					// The skipped attempt still uses one of the 600 polls.
					continue; // closed meanwhile
				}
				// Clicks 10 pixels below the top edge, halfway across. With X=100, WIDTH=400 and
				// Y=50 the click lands at (300, 60), which focuses the window before the keys are
				// sent.
				xdotool("mousemove", "" + (geometry.get("X") + geometry.get("WIDTH") / 2), "" + (geometry.get("Y") + 10), "click", "1");
				for (String key : keys) {
					// "type:abc" becomes "xdotool type abc". Any other key string goes to "xdotool
					// key" unchanged.
					xdotool(key.startsWith("type:") ? "type" : "key", key.replaceFirst("^type:", ""));
				}
				return this;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no window \"" + title + "\"; output:\n" + output());
	}

	/** Whether a window whose title holds the text shows up before the program ends; one just answered has a second to close. */
	boolean cancels(String title) throws Exception {
		// The pause lets a window answered just before close, so it is not counted again.
		Thread.sleep(1000);
		// There is no time limit. The loop ends only when a window matches or the program exits.
		while (process.isAlive()) {
			if (!xdotool("search", "--onlyvisible", "--name", title).isBlank()) {
				return true;
			}
			Thread.sleep(200);
		}
		return false;
	}

	private static String xdotool(String... args) throws Exception {
		// Stderr is merged, so xdotool's error text comes back as output. Its exit code is not
		// checked.
		Process p = new ProcessBuilder(Stream.concat(Stream.of("xdotool"), Stream.of(args)).collect(Collectors.toList()))
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	int waitFor() throws Exception {
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			// After five minutes the run is killed and the test fails with its output.
			process.destroyForcibly();
			throw new AssertionError("still running; output:\n" + output());
		}
		return process.exitValue();
	}

	String output() throws IOException {
		// ISO-8859-1 maps every byte to a character, so reading cannot fail on bytes that are not
		// valid text.
		return Files.readString(output, StandardCharsets.ISO_8859_1);
	}

	/** The commands the program ran that the profile could not answer, and the URIs it opened. */
	String commands() throws IOException {
		// No log file means nothing was recorded, which gives the empty string.
		return Files.exists(log) ? Files.readString(log) : "";
	}

	String csv() throws IOException {
		return read("tmp/cloud", ".csv");
	}

	String report() throws IOException {
		return read("tmp/cloud", ".html");
	}

	Path cloud() {
		return work.resolve("tmp/cloud");
	}

	String read(String dir, String ending) throws IOException {
		try (Stream<Path> files = Files.list(work.resolve(dir))) {
			// Takes the first matching file in Files.list order. If the folder is missing,
			// Files.list throws before this point.
			Path file = files.filter(f -> f.toString().endsWith(ending)).findFirst()
					.orElseThrow(() -> new AssertionError("no " + ending + " in " + dir));
			return Files.readString(file, StandardCharsets.ISO_8859_1);
		}
	}
}
