/*
 * Starts a tool class of this package as a separate Java program and records its exit status and
 * everything it printed, so tests can check programs that end by exiting the JVM. run builds the
 * child's command line and waits for the child to finish; the child enters at main here, which
 * removes the tool's class name from the front of the arguments and passes the rest to that tool.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;

import tr.gov.quabeto.kep.signature.norverix.TestLicence;

/**
 * Test fixture: runs a command-line tool as its user does, {@code java <tool> args}, in a child JVM (the tools call
 * System.exit) with the tests' class path, JVM flags and environment (surefire's SOFTHSM2_CONF, LD_LIBRARY_PATH,
 * HOME), in a working directory, settings given as system properties ("hsm.pin=123456"). The child starts at this
 * class's main, which installs the test licence and a console log before it calls the tool's main.
 */
public final class ToolRun {

    /**
     * The status the child process ended with, as returned by Process.waitFor.
     */
    public final int exit;

    /**
     * Standard output and standard error together, because the error stream is redirected into the
     * output, decoded as UTF-8.
     */
    public final String out;

    private ToolRun(int aExit, String aOut) {
        exit = aExit;
        out = aOut;
    }

    /** Runs the tool (a class of this package) in aDir; aEnv adds to the environment, aSettings are "key=value". */
    public static ToolRun run(Path aDir, Map<String, String> aEnv, String aInput, List<String> aSettings, String aTool, String... aArgs)
            throws Exception {
        // Uses the java launcher of the same installation that runs the tests.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Copies the current JVM's own launch flags so the child runs under the same settings.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        aSettings.forEach(setting -> command.add("-D" + setting));
        // Prefers the class path surefire passes as a property and falls back to java.class.path
        // when that property is not set; ToolRun comes before the tool name so the child enters at
        // ToolRun.main.
        command.addAll(List.of("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                ToolRun.class.getName(), "tr.gov.quabeto.kep.signature.norverix.file." + aTool));
        command.addAll(Arrays.asList(aArgs));
        ProcessBuilder builder = new ProcessBuilder(command).directory(aDir.toFile()).redirectErrorStream(true);
        builder.environment().putAll(aEnv);
        Process process = builder.start();
        // All input is written and stdin is closed before any output is read, so a tool reading to
        // end of input gets end-of-stream; an empty string gives it end-of-stream at once.
        process.getOutputStream().write(aInput.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Reads to end of output before waitFor, so the child is not left blocked on a full output
        // pipe while the parent waits.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new ToolRun(process.waitFor(), out);
    }

    public static void main(String[] aArgs) throws Exception {
        TestLicence.install();
        BasicConfigurator.configure();
        // The cast to Object passes the copied array as the single String[] parameter rather than
        // spreading it as varargs; an invocation with no arguments fails on aArgs[0].
        Class.forName(aArgs[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(aArgs, 1, aArgs.length));
    }
}
