/*
 * Runs the visualizer against a live session server. connect() starts the server, starts its
 * simulation from the remote control, opens a VisualizerGUI without its about box and connects,
 * waiting until "Stop viewing" is enabled. The tests share that connection and the static
 * Resources it fills, so each leaves it connected and viewing: the logging test reconnects after
 * its disconnect and the tracking test turns tracking mode off again. stop() kills the server
 * process and disposes both windows on the event thread.
 */
package pelratec.visualizer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelratec.Gui;
import pelratec.Session;
import pelratec.network.Link;
import pelratec.remotecontrol.RemoteControlGUI;
import pelratec.resources.Resources;
import pelratec.simulator.Vehicle;
import pelratec.util.ViewSpecification;

/** The visualizer watches the server of a session that runs scenario.data. */
class VisualizerGUITest
{
  private static RemoteControlGUI fRemoteControl;
  private static VisualizerGUI fGui;

  @BeforeAll
  static void connect() throws Exception
  {
    Session.startServer();
    fRemoteControl = Session.remoteControl();
    Gui.press("Start / continue simulator");
    Resources.fvisShowAboutBox = false;
    Gui.inBackground(() -> new VisualizerGUI()).join();
    fGui = Gui.window(VisualizerGUI.class);
    Gui.fErrors.clear();
    Gui.press(VisualizerGUI.class, "Connect");
    // An enabled "Stop viewing" button is the sign that viewing has begun.
    Gui.until(Session.button(fGui, "Stop viewing")::isEnabled);
  }

  @AfterAll
  static void stop()
  {
    Session.fServer.destroyForcibly();
    EventQueue.invokeLater(fGui::dispose);
    EventQueue.invokeLater(fRemoteControl::dispose);
  }

  private static void choose(String aLabel)
  {
    EventQueue.invokeLater(() -> fGui.actionPerformed(new ActionEvent(fGui, ActionEvent.ACTION_PERFORMED, aLabel)));
  }

  private static CheckboxMenuItem displayItem(String aLabel)
  {
    // The menu at index 1 of the bar is searched; a missing label fails with an AssertionError
    // naming it.
    Menu display = fGui.getMenuBar().getMenu(1);
    for (int i = 0; i < display.getItemCount(); i++)
      if (display.getItem(i).getLabel().equals(aLabel)) return (CheckboxMenuItem)display.getItem(i);
    throw new AssertionError(aLabel);
  }

  /** The newest vehicle the visualizer has received on the merge, which every view shows. */
  private static Vehicle someVehicle()
  {
    Vehicle[] found = new Vehicle[1];
    Gui.until(() -> {
      Link merge = (Link)Resources.fNetwork.fLinks.get(new Integer(3));
      // The queue can still be null before the first data arrives; an empty enumeration stands in
      // for it then.
      Enumeration e = merge.fVehicleQueue == null ? new Vector().elements() : merge.fVehicleQueue.elements();
      while (e.hasMoreElements()) {
        Vehicle v = (Vehicle)e.nextElement();
        // The smallest distance traveled marks the newest vehicle; the wait repeats until at least
        // one is found.
        if (found[0] == null || v.fDistanceTraveled < found[0].fDistanceTraveled) found[0] = v;
      }
      return found[0] != null;
    });
    return found[0];
  }

  @Test
  void receivesTheNetworkAndItsViewsAndThenTheVehicles()
  {
    assertEquals(6, Resources.fNetwork.fLinks.size());
    assertEquals(2, Resources.fvisViewSpecifications.size());
    // The current view name must be one of the received specifications.
    assertTrue(Resources.fvisViewSpecifications.containsKey(Resources.fvisViewSpecification));
    assertTrue(someVehicle().fLicensePlate.startsWith("MV-"));
    Gui.press(VisualizerGUI.class, "Stop viewing");
    Gui.press(VisualizerGUI.class, "Start viewing");
    assertTrue(Session.button(fGui, "Stop viewing").isEnabled());
    assertTrue(Gui.fErrors.isEmpty(), Gui.fErrors.toString());
  }

  @Test
  void aChosenViewSendsItsLinksAndStaysChosen()
  {
    String first = ((ViewSpecification)Resources.fvisViewSpecifications.elements().nextElement()).fName;
    String other = first.equals("Merge") ? "Overview" : "Merge";
    // Splitting on the phrase gives one part more than its occurrences; a larger count later means
    // new active links were sent.
    int sent = Session.fConsole.toString().split("Set active links").length;
    Gui.press(VisualizerGUI.class, "View specification");
    Choice views = Gui.all(Gui.window(ViewSpecificationBox.class), Choice.class).get(0);
    views.select(other);
    // Choice.select fires no ItemEvent, so the event is dispatched by hand.
    EventQueue.invokeLater(() -> views.dispatchEvent(new ItemEvent(views, ItemEvent.ITEM_STATE_CHANGED, other, ItemEvent.SELECTED)));
    Gui.until(() -> Session.fConsole.toString().split("Set active links").length > sent);
    assertEquals(other, Resources.fvisViewSpecification);

    Gui.press(VisualizerGUI.class, "View specification");
    assertEquals(other, Gui.all(Gui.window(ViewSpecificationBox.class), Choice.class).get(0).getSelectedItem());
    // Cancel must leave the view chosen above in place.
    Gui.press(ViewSpecificationBox.class, "Cancel");
    assertEquals(other, Resources.fvisViewSpecification);

    // numbers typed without Enter count, in this dialog and in the frame delay's, and the
    // numbers left alone stay as the view has them
    int theta = Resources.fvisEyePointTheta;
    Gui.press(VisualizerGUI.class, "View specification");
    // The fourth field gets 777 without Enter; it must become the eye point rho while theta stays
    // as it was.
    Gui.all(Gui.window(ViewSpecificationBox.class), TextField.class).get(3).setText("777");
    Gui.press(ViewSpecificationBox.class, "OK");
    assertEquals(777, Resources.fvisEyePointRho);
    assertEquals(theta, Resources.fvisEyePointTheta);
    Gui.press(VisualizerGUI.class, "Set frame delay");
    Gui.all(Gui.window(SetFrameDelayBox.class), TextField.class).get(0).setText("3");
    Gui.press(SetFrameDelayBox.class, "OK");
    assertEquals(3, Resources.fvisFrameDelay);
    assertTrue(Gui.fErrors.isEmpty(), Gui.fErrors.toString());
  }

  @Test
  void tracksAChosenVehicle()
  {
    String plate = someVehicle().fLicensePlate;
    // Set far outside the network's x range of 0 to 2100, so reaching that range shows that
    // tracking moved the view point.
    Resources.fvisViewPointX = -5000;
    choose("Vehicle to track...");
    TextField field = Gui.all(Gui.window(VehicleTrackBox.class), TextField.class).get(0);
    field.setText("MV-0");
    Gui.fire(field, "MV-0");
    // MV-0 was fired, but the plate typed afterwards without Enter is the one OK must use.
    field.setText(plate);
    Gui.press(VehicleTrackBox.class, "OK");
    assertEquals(plate, Resources.fvisLicensePlateToTrack);
    assertTrue(displayItem("Tracking mode").getState());
    Gui.until(() -> Resources.fvisViewPointX >= 0 && Resources.fvisViewPointX <= 2100);
    // Turned off so the view point does not keep moving in the other tests.
    Resources.fvisTrackingMode = false;
  }

  @Test
  void logsTheLoopDetectorToAFile(@TempDir Path aDir) throws Exception
  {
    choose("Start logging");
    Session.chooseFile(aDir, "log.txt");
    Gui.sleep(1500);
    choose("Stop logging");
    Gui.until(() -> aDir.resolve("log.txt").toFile().length() > 0);
    List<String> lines = Files.readAllLines(aDir.resolve("log.txt"));
    assertTrue(lines.get(0).startsWith("Clocktick") && lines.get(0).contains("Loopdetector"), lines.get(0));
    assertTrue(lines.size() > 1 && lines.get(1).contains("Entrance"), lines.toString());

    // a disconnect ends a running log and writes out what it holds
    choose("Start logging");
    Session.chooseFile(aDir, "cut.txt");
    Gui.sleep(1500);
    Gui.press(VisualizerGUI.class, "Stop viewing");
    Gui.sleep(500);
    // The disconnect must end the running log and write what it holds to cut.txt.
    Gui.press(VisualizerGUI.class, "Disconnect");
    Gui.until(() -> aDir.resolve("cut.txt").toFile().length() > 0);
    Gui.press(VisualizerGUI.class, "Connect");
    // Reconnected so the tests that follow still receive data.
    Gui.until(Session.button(fGui, "Stop viewing")::isEnabled);
  }

  @Test
  void theLegendAndTheStepKeysDoWhatTheySay()
  {
    CheckboxMenuItem legend = displayItem("Show legend");
    assertFalse(legend.getState());
    // setState fires no ItemEvent, so one is dispatched to make the legend show.
    legend.setState(true);
    EventQueue.invokeLater(() -> legend.dispatchEvent(new ItemEvent(legend, ItemEvent.ITEM_STATE_CHANGED, "Show legend", ItemEvent.SELECTED)));
    Gui.until(() -> Gui.window(VLegend.class).isShowing());

    int distance = Resources.kvisDistanceStepSize, rotation = Resources.kvisRotateStepSize;
    // D doubles the distance step and C the rotation step, as the asserts below check.
    for (int key : new int[] { KeyEvent.VK_D, KeyEvent.VK_C })
      fGui.keyPressed(new KeyEvent(fGui, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    assertEquals(2 * distance, Resources.kvisDistanceStepSize);
    assertEquals(2 * rotation, Resources.kvisRotateStepSize);
    // Forty presses of S halve the distance step again and again; the test expects it to stop at 1
    // rather than reach 0.
    for (int i = 0; i < 40; i++)
      fGui.keyPressed(new KeyEvent(fGui, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
    assertEquals(1, Resources.kvisDistanceStepSize);
  }
}
