/*
 * Starts each launcher in a JVM of its own through Programs and checks only what it prints. The
 * checks cover the help text, the rejection of unknown languages, options and port numbers, the
 * server greeting in Dutch on a chosen port, the viewer's compliance report for a good and a
 * broken network, and the font listing.
 */
package pelratec;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LaunchersTest
{
  @Test
  void everyLauncherAnswersHelpAndRejectsWhatItDoesNotKnow() throws Exception
  {
    for (String program : new String[] { "Pelratec", "RemoteControl", "Visualizer", "NetworkModeler", "NetworkViewer", "Configurator" }) {
      assertTrue(Programs.run(program, "--help").contains("Usage : " + program), program);
      String language = Programs.run(program, "--language=Klingon");
      assertTrue(language.contains("Commandline error") && language.contains("[Klingon]"), program + ": " + language);
      // Configurator is left out of the unknown-option check; the test asserts nothing about how
      // it treats --bogus.
      if (!program.equals("Configurator")) {
        String bad = Programs.run(program, "--bogus");
        assertTrue(bad.contains("Commandline error") && bad.contains("[--bogus]"), program + ": " + bad);
      }
    }
    assertTrue(Programs.run("Pelratec", "--port=four").contains("Invalid portnumber [four]"));
  }

  @Test
  void serverListensOnTheChosenPortInTheChosenLanguage() throws Exception
  {
    int port;
    // The probe socket takes a free port and releases it before the server starts, so the server
    // can bind that port.
    try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
    String output = Programs.outputUntil(Programs.start("Pelratec", "--language=Dutch", "--port=" + port), "TCP-poort");
    assertTrue(output.contains("Dit programma draait in het Nederlands."), output);
    assertTrue(output.contains("Luistert op TCP-poort " + port + "."), output);
  }

  @Test
  void viewerOpensAGoodNetworkAndReportsABrokenOne(@TempDir Path aDir) throws Exception
  {
    String good = Programs.outputUntil(Programs.start("NetworkViewer"), "Launching");
    assertTrue(good.contains("The network complies."), good);

    Path broken = aDir.resolve("broken.data");
    // In the link line, the fields after the name are the node count and the node IDs. Changing "2
    // 1 3" to "2 77 3" makes link 1 refer to node 77, which the network does not contain.
    Files.writeString(broken, Files.readString(Path.of("network.data")).replace("\"Highway west\" 2 1 3", "\"Highway west\" 2 77 3"));
    String report = Programs.run("NetworkViewer", "--network=" + broken);
    assertTrue(report.contains("Error, the network does not comply.") && report.contains(" => Link 1 names node 77"), report);
    // A network that does not comply must stop the viewer before it launches.
    assertFalse(report.contains("Launching"), report);

    assertTrue(Programs.run("NetworkViewer", "--network=" + aDir.resolve("none.data")).contains("File error"));
  }

  @Test
  void listFontsPrintsTheAwtFonts() throws Exception
  {
    String fonts = Programs.run("ListFonts");
    assertTrue(fonts.contains(" => Dialog") && fonts.contains(" => Monospaced"), fonts);
  }
}
