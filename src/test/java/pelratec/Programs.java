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
    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(aMainClass);
    for (String a : aArguments) command.add(a);
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  /** What the program printed until a line held aText, or until it ended; it is stopped then. */
  public static String outputUntil(Process aProcess, String aText) throws Exception
  {
    StringBuffer output = new StringBuffer();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(aProcess.getInputStream()))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          synchronized (output) { output.append(line).append('\n'); }
          if (aText != null && line.contains(aText)) return;
        }
      }
      catch (Exception e) { }
    });
    reader.setDaemon(true);
    reader.start();
    reader.join(30000);
    aProcess.destroyForcibly().waitFor();
    synchronized (output) { return output.toString(); }
  }

  /** What a program printed from start to end. */
  public static String run(String aMainClass, String... aArguments) throws Exception
  {
    return outputUntil(start(aMainClass, aArguments), null);
  }
}
