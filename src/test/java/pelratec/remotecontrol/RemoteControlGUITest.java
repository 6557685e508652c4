package pelratec.remotecontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelratec.Gui;
import pelratec.Session;
import pelratec.resources.Resources;
import pelratec.util.ConnectBox;
import pelratec.util.MessageBox;
import pelratec.util.ReportBox;

/** The remote control drives a server of its own, as a user does; a visualizer connection watches. */
class RemoteControlGUITest
{
  /** Master clock, loop detector count and vehicles in the network, as the visualizer protocol
    * reports them to a client that asks for data without naming any links first. */
  private static int[] watch() throws Exception
  {
    try (Socket socket = new Socket("127.0.0.1", 4242)) {
      // A timeout makes a stuck server fail the test instead of hanging it.
      socket.setSoTimeout(20000);
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      in.readUTF();
      out.writeInt(2);
      out.flush();
      assertEquals(0, in.readInt());
      out.writeInt(2);
      out.flush();
      in.readLong();
      in.readBoolean();
      int clock = in.readInt(), passed = 0;
      // Each loop detector record is read whole so the vehicle count after them lines up; passed
      // keeps the fourth field of the last record.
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

  /** Whether the message box that is showing holds this text. */
  private static boolean shows(String aText)
  {
    return Gui.all(Gui.window(MessageBox.class), Label.class).stream().anyMatch(l -> l.getText().contains(aText));
  }

  @Test
  void drivesTheServerThroughEveryButton(@TempDir Path aDir) throws Exception
  {
    Session.startServer();
    Process server = Session.fServer;
    try {
      RemoteControlGUI gui = Session.remoteControl();

      // a port typed without Enter is the one connected to
      Gui.press("Disconnect");
      Gui.press("Connect");
      TextField port = Gui.all(Gui.window(ConnectBox.class), TextField.class).get(1);
      // Port 1 is only typed, not entered, and connecting there must fail.
      port.setText("1");
      Gui.press(ConnectBox.class, "OK");
      assertTrue(shows("Error, failed to connect"));
      Gui.press(MessageBox.class, "OK");
      Gui.press("Connect");
      Gui.all(Gui.window(ConnectBox.class), TextField.class).get(1).setText("4242");
      Gui.press(ConnectBox.class, "OK");
      Gui.press(MessageBox.class, "OK");

      // a route from node 3 straight to the exit skips the link that joins them
      Path unjoined = aDir.resolve("unjoined.data");
      // The route's node list drops node 5, going from four nodes to three, so the upload must be
      // rejected.
      Files.writeString(unjoined, Files.readString(Path.of("scenario.data")).replace("2 600 0 90 1  100 4 3 5 7 8", "2 600 0 90 1  100 3 3 7 8"));
      Gui.press("Upload scenario");
      Session.chooseFile(aDir, "unjoined.data");
      assertTrue(shows("the route from node 3 (link 3) is not connected"));
      Gui.press(MessageBox.class, "OK");

      Gui.press("Show connection log");
      String log = Gui.all(Gui.window(ReportBox.class), TextArea.class).get(0).getText();
      assertTrue(log.contains("connected (RC)"), log);
      Gui.press(ReportBox.class, "OK");

      // a client that never names its protocol holds up the next one for a while only
      try (Socket silent = new Socket("127.0.0.1", 4242)) {
        // 7*36000 + 30*600 = 270000 ticks, 07:30 at 36000 ticks an hour.
        assertEquals(7*36000 + 30*600, watch()[0]);
      }

      Gui.press("Set cycle hold time");
      TextField hold = Gui.all(Gui.window(SetCycleHoldTimeBox.class), TextField.class).get(0);
      // 5 is entered, then 0 is only typed; the 0 is what must count.
      hold.setText("5");
      Gui.fire(hold, "5");
      hold.setText("0");
      Gui.press(SetCycleHoldTimeBox.class, "OK");
      assertEquals(0, Resources.fsimCycleHoldTime);

      // ten simulated minutes bring about 400 vehicles past the entrance (1800 + 600 veh/h)
      Gui.press("Start / continue simulator");
      // Waits for more than 6000 ticks, ten simulated minutes, past the start time.
      Gui.until(() -> { try { return watch()[0] > 7*36000 + 30*600 + 6000; } catch (Exception e) { return false; } });
      Gui.press("Stop simulator");
      Gui.sleep(200);
      int[] stopped = watch();
      int minutes = (stopped[0] - 7*36000 - 30*600) / 600;
      // 2400 veh/h is 40 a minute, and 30 to 50 a minute allows for random gaps.
      assertTrue(stopped[1] > 30*minutes && stopped[1] < 50*minutes, minutes + " min, " + stopped[1] + " vehicles");
      assertTrue(stopped[2] > 0);
      Gui.sleep(300);
      // An unchanged clock after a pause shows the simulator really stopped.
      assertEquals(stopped[0], watch()[0]);

      Gui.press("Reset simulator");
      int[] reset = watch();
      assertEquals(7*36000 + 30*600, reset[0]);
      assertEquals(0, reset[2]);

      Gui.press("Shut down server");
      Gui.until(() -> !server.isAlive());
      assertTrue(Gui.fErrors.isEmpty(), Gui.fErrors.toString());
      EventQueue.invokeLater(gui::dispose);
    }
    finally {
      // Killed in finally so a failing test does not leave a server holding port 4242.
      server.destroyForcibly();
    }
  }
}
