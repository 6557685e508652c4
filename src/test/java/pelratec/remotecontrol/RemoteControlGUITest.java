package pelratec.remotecontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import pelratec.Gui;
import pelratec.Programs;
import pelratec.resources.Resources;
import pelratec.util.ConnectBox;
import pelratec.util.MessageBox;
import pelratec.util.Messages;
import pelratec.util.ReportBox;

/** The remote control drives a server of its own, as a user does; a visualizer connection watches. */
class RemoteControlGUITest
{
  /** Master clock, loop detector count and vehicles in the network, as the visualizer protocol reports them. */
  private static int[] watch(int aPort) throws Exception
  {
    try (Socket socket = new Socket("127.0.0.1", aPort)) {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      in.readUTF();
      out.writeInt(2);
      out.flush();
      assertEquals(0, in.readInt());
      out.writeInt(1);
      out.writeInt(0);
      out.writeInt(2);
      out.flush();
      in.readLong();
      in.readBoolean();
      int clock = in.readInt(), passed = 0;
      for (int i = in.readInt(); i > 0; i--) {
        in.readUTF();
        in.readInt();
        in.readInt();
        passed = in.readInt();
        in.readInt();
        in.readInt();
        in.readFloat();
        in.readFloat();
        in.readFloat();
      }
      int vehicles = in.readInt();
      out.writeInt(3);
      out.flush();
      in.readBoolean();
      return new int[] { clock, passed, vehicles };
    }
  }

  private static void chooseFile(String aDirectory, String aFile)
  {
    FileDialog dialog = Gui.window(FileDialog.class);
    dialog.setDirectory(aDirectory + "/");
    dialog.setFile(aFile);
    dialog.dispose();
  }

  @Test
  void drivesTheServerThroughEveryButton() throws Exception
  {
    int port;
    try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
    Process server = Programs.start("Pelratec", "--port=" + port);
    StringBuffer console = Programs.drain(server);
    Gui.until(() -> console.indexOf("Listening on TCP port") >= 0);
    try {
      new Resources().loadConfiguration();
      Resources.frcShowAboutBox = false;
      Resources.fMessages = new Messages("language-english.data");
      Gui.inBackground(() -> new RemoteControlGUI()).join();
      RemoteControlGUI gui = Gui.window(RemoteControlGUI.class);

      Gui.press("Connect");
      TextField portField = Gui.all(Gui.window(ConnectBox.class), TextField.class).get(1);
      portField.setText(String.valueOf(port));
      Gui.fire(portField, String.valueOf(port));
      Gui.press(ConnectBox.class, "OK");
      assertTrue(Gui.all(Gui.window(MessageBox.class), Label.class).stream().anyMatch(l -> l.getText().startsWith("Pelratec 2000 server")));
      Gui.press(MessageBox.class, "OK");

      Gui.press("Show connection log");
      String log = Gui.all(Gui.window(ReportBox.class), TextArea.class).get(0).getText();
      assertTrue(log.contains("connected (RC)"), log);
      Gui.press(ReportBox.class, "OK");

      Gui.press("Upload scenario");
      chooseFile(Path.of("").toAbsolutePath().toString(), "scenario.data");
      Button start = (Button)Gui.all(gui, Button.class).stream().filter(b -> b.getLabel().equals("Start / continue simulator")).findFirst().get();
      Gui.until(start::isEnabled);
      assertEquals(7*36000 + 30*600, watch(port)[0]);

      Gui.press("Set cycle hold time");
      TextField hold = Gui.all(Gui.window(SetCycleHoldTimeBox.class), TextField.class).get(0);
      hold.setText("0");
      Gui.fire(hold, "0");
      Gui.press(SetCycleHoldTimeBox.class, "OK");

      // ten simulated minutes bring about 400 vehicles past the entrance (1800 + 600 veh/h)
      Gui.press("Start / continue simulator");
      Gui.until(() -> { try { return watch(port)[0] > 7*36000 + 30*600 + 6000; } catch (Exception e) { return false; } });
      Gui.press("Stop simulator");
      int[] stopped = watch(port);
      int minutes = (stopped[0] - 7*36000 - 30*600) / 600;
      assertTrue(stopped[1] > 30*minutes && stopped[1] < 50*minutes, minutes + " min, " + stopped[1] + " vehicles");
      assertTrue(stopped[2] > 0);
      Gui.sleep(300);
      assertEquals(stopped[0], watch(port)[0]);

      Gui.press("Reset simulator");
      int[] reset = watch(port);
      assertEquals(7*36000 + 30*600, reset[0]);
      assertEquals(0, reset[2]);

      Gui.press("Shut down server");
      Gui.until(() -> !server.isAlive());
      assertTrue(Gui.fErrors.isEmpty(), Gui.fErrors.toString());
      EventQueue.invokeLater(gui::dispose);
    }
    finally {
      server.destroyForcibly();
    }
  }
}
