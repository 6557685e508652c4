package pelratec;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Label;
import java.nio.file.Path;

import pelratec.remotecontrol.RemoteControlGUI;
import pelratec.resources.Resources;
import pelratec.util.ConnectBox;
import pelratec.util.MessageBox;
import pelratec.util.Messages;

/** A simulation session as the README runs it: the server on port 4242, and the remote control that
  * connects to it and uploads scenario.data. */
public class Session
{
  public static Process fServer;
  public static StringBuffer fConsole;

  public static void startServer() throws Exception
  {
    fServer = Programs.start("Pelratec");
    fConsole = Programs.drain(fServer);
    // 4242 is the port the server announces when started without arguments.
    Gui.until(() -> fConsole.indexOf("Listening on TCP port 4242") >= 0);
  }

  /** Chooses a file in the file dialog that is showing. */
  public static void chooseFile(Path aDirectory, String aFile)
  {
    FileDialog dialog = Gui.window(FileDialog.class);
    dialog.setDirectory(aDirectory.toAbsolutePath() + "/");
    dialog.setFile(aFile);
    // Disposing ends the dialog's modal wait; the caller then reads the directory and file set
    // here.
    dialog.dispose();
  }

  public static Button button(java.awt.Container aWindow, String aLabel)
  {
    return Gui.all(aWindow, Button.class).stream().filter(b -> b.getLabel().equals(aLabel)).findFirst().get();
  }

  /** The remote control, connected to the server, with scenario.data uploaded. */
  public static RemoteControlGUI remoteControl() throws Exception
  {
    new Resources().loadConfiguration();
    // The about box would wait for a press before the tests could go on.
    Resources.frcShowAboutBox = false;
    Resources.fMessages = new Messages("language-english.data");
    // Built off the test thread; join waits until the constructor returns.
    Gui.inBackground(() -> new RemoteControlGUI()).join();
    RemoteControlGUI gui = Gui.window(RemoteControlGUI.class);
    Gui.press("Connect");
    Gui.press(ConnectBox.class, "OK");
    // The server's greeting in a message box proves the connection stands.
    if (!Gui.all(Gui.window(MessageBox.class), Label.class).stream().anyMatch(l -> l.getText().startsWith("Pelratec 2000 server")))
      throw new AssertionError("no server greeting");
    Gui.press(MessageBox.class, "OK");
    Gui.press("Upload scenario");
    chooseFile(Path.of(""), "scenario.data");
    // The start button turns enabled once the upload has finished.
    Gui.until(button(gui, "Start / continue simulator")::isEnabled);
    return gui;
  }
}
