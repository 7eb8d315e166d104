/*
 * Starts BlastScope's main class in a child JVM that uses the test's own java binary and class
 * path, with the given folder as its working directory. run waits for the child to exit and
 * returns its code and both streams, read as UTF-8. fixtures copies classpath resources into a
 * folder, read loads a whole file, and all collects regex captures.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the program as a user does: its main class in a child JVM, in a given working directory.
 */
public class ProgramRun {
	public final int exitCode;
	public final String out;
	public final String err;

	private ProgramRun(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	public static ProgramRun run(File dir, String... args) throws IOException, InterruptedException {
		// Headless mode lets the child draw images with no display.
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), BlastScope.class.getName()));
		command.addAll(Arrays.asList(args));
		// Output goes to files in dir rather than pipes, so a large output cannot block the child
		// before waitFor returns; each run in the same dir overwrites them.
		File outFile = new File(dir, ".stdout");
		File errFile = new File(dir, ".stderr");
		Process process = new ProcessBuilder(command).directory(dir)
				.redirectOutput(outFile).redirectError(errFile).start();
		int exitCode = process.waitFor();
		return new ProgramRun(exitCode, read(outFile), read(errFile));
	}

	/** Copies test fixtures into dir. */
	public static void fixtures(File dir, String... names) throws IOException {
		for (String name : names) {
			// The leading slash looks the name up from the classpath root.
			try (InputStream in = ProgramRun.class.getResourceAsStream("/" + name)) {
				Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Every match of group 1 of regex in text. */
	public static List<String> all(String regex, String text) {
		List<String> found = new ArrayList<>();
		Matcher m = Pattern.compile(regex).matcher(text);
		// regex must have a capturing group, since only group 1 is kept.
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}
}
