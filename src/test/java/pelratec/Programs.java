package pelratec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Starts a program of this project in a JVM of its own, from the repository root, as its README does. */
public class Programs
{
  public static Process start(String aMainClass, String... aArguments) throws Exception
  {
    List<String> command = new ArrayList<String>();
    // Uses the same java binary and class path as the test run.
    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(aMainClass);
    for (String a : aArguments) command.add(a);
    // Error output is merged, so the collected text includes error messages.
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  /** Collects what the program prints, from now on, as it prints it. */
  public static StringBuffer drain(Process aProcess)
  {
    StringBuffer output = new StringBuffer();
    // Read on a thread of its own so a chatty program never blocks on a full pipe. StringBuffer
    // allows appending and reading at once.
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(aProcess.getInputStream()))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) output.append(line).append('\n');
      }
      catch (Exception e) { }
    });
    reader.setDaemon(true);
    reader.start();
    return output;
  }

  /** What the program printed until it printed aText, or until it ended; it is stopped then. */
  public static String outputUntil(Process aProcess, String aText) throws Exception
  {
    StringBuffer output = drain(aProcess);
    long end = System.currentTimeMillis() + 30000;
    while (aProcess.isAlive() && (aText == null || output.indexOf(aText) < 0) && System.currentTimeMillis() < end) Thread.sleep(50);
    // A short grace period for output in transit, then any program still running is killed.
    aProcess.waitFor(2, java.util.concurrent.TimeUnit.SECONDS);
    aProcess.destroyForcibly().waitFor();
    return output.toString();
  }

  /** What a program printed from start to end. */
  public static String run(String aMainClass, String... aArguments) throws Exception
  {
    return outputUntil(start(aMainClass, aArguments), null);
  }
}
