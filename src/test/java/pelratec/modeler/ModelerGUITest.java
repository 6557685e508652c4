/*
 * Exercises the network modeler through its window. Each test starts a fresh ModelerGUI on the
 * loaded configuration with the about box off, then posts menu actions as ActionEvents on the
 * event queue, fills in the dialogs they open and checks the shared network in Resources.fNetwork.
 * Dialog fields are found by component name and index, and their text is either fired as Enter or
 * only typed, so both ways into a dialog's values are covered. Gui.fErrors is cleared after setup
 * and checked at the end of each test, so errors that Gui collects during the run fail it.
 */
package pelratec.modeler;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelratec.Gui;
import pelratec.network.Environment;
import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.ConfirmationBox;
import pelratec.util.Messages;
import pelratec.util.ReportBox;

class ModelerGUITest
{
  private ModelerGUI fGui;
  private Component fCanvas;

  @BeforeEach
  void start() throws Exception
  {
    new Resources().loadConfiguration();
    Resources.fnmShowAboutBox = false;
    Resources.fMessages = new Messages("language-english.data");
    // join waits until the constructing thread has finished, so window() below finds the frame.
    Gui.inBackground(() -> new ModelerGUI()).join();
    fGui = Gui.window(ModelerGUI.class);
    fCanvas = Gui.named(fGui, "EditorCanvas").get(0);
    // no window manager exposes the canvas once the modeler allows drawing, so it is painted here
    EventQueue.invokeAndWait(() -> fCanvas.paint(fCanvas.getGraphics()));
    // Cleared here so that only errors raised by the test body itself are checked later.
    Gui.fErrors.clear();
  }

  @AfterEach
  void stop() { EventQueue.invokeLater(fGui::dispose); }

  /** Chooses a menu item or button of the modeler. */
  private void act(String aLabel)
  {
    // Posted rather than called, so the handler runs on the event thread and a dialog it opens
    // leaves the test thread free to find and press it; the label must match the action command
    // the modeler compares against.
    EventQueue.invokeLater(() -> fGui.actionPerformed(new ActionEvent(fGui, ActionEvent.ACTION_PERFORMED, aLabel)));
  }

  private static void enter(Container aDialog, String aField, int aIndex, String aText)
  {
    // aIndex counts only among components with that name, in the order Gui.named returns them.
    TextField field = (TextField)Gui.named(aDialog, aField).get(aIndex);
    field.setText(aText);
    Gui.fire(field, aText);
  }

  private static void choose(Container aDialog, int aIndex, String aItem)
  {
    Choice choice = Gui.all(aDialog, Choice.class).get(aIndex);
    choice.select(aItem);
    // Choice.select changes the shown item without firing an ItemEvent, so the event is dispatched
    // by hand on the event thread before Gui.idle is called.
    EventQueue.invokeLater(() -> choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, aItem, ItemEvent.SELECTED)));
    Gui.idle();
  }

  /** The text field of this class and index in a dialog, typed into without Enter. */
  private static void type(Container aDialog, String aField, int aIndex, String aText)
  {
    ((TextField)Gui.named(aDialog, aField).get(aIndex)).setText(aText);
  }

  private void addNode(int aX, int aY)
  {
    act("Add node");
    // The sleep lets the posted action run before the canvas is clicked.
    Gui.sleep(200);
    Gui.click(fCanvas, aX, aY);
    // The fifth CfgInputBox of the node dialog takes the name, so a click at x 250 gives "Node
    // 250", as checked below.
    type(Gui.window(NodeBox.class), "CfgInputBox", 4, "Node " + aX);
    Gui.press(NodeBox.class, "OK");
  }

  private static Network network() { return Resources.fNetwork; }

  /** Saves the network through the modeler's Save network dialog and reads the file back. */
  private Network saveAndReload(Path aFile) throws Exception
  {
    act("Save network");
    FileDialog save = Gui.window(FileDialog.class);
    save.setDirectory(aFile.getParent() + "/");
    save.setFile(aFile.getFileName().toString());
    // Disposing the dialog once directory and file are set completes the choice; the wait below
    // then holds until the file has content.
    save.dispose();
    Gui.until(() -> aFile.toFile().length() > 0);
    Network saved = new Network(Resources.fMessages);
    saved.loadFromFile(aFile.toString());
    return saved;
  }

  @Test
  void buildsEditsAndDeletesPartsOfANetwork(@TempDir Path aDir) throws Exception
  {
    addNode(100, 300);
    addNode(400, 300);
    addNode(250, 150);
    Gui.until(() -> network().fNodes.size() == 3);
    // Nodes get IDs from 0 in the order they are added, so the third one, clicked at x 250, is ID
    // 2.
    assertEquals("Node 250", ((Node)network().fNodes.get(new Integer(2))).fName);

    act("Add link");
    LinkBox linkBox = Gui.window(LinkBox.class);
    // "0,1" joins nodes 0 and 1, so the link's second node must be the node with ID 1.
    enter(linkBox, "CfgNodesInputBox", 0, "0,1");
    type(linkBox, "CfgInputBox", 3, "Ring");
    Gui.press(LinkBox.class, "OK");
    Gui.until(() -> network().fLinks.size() == 1);
    Link link = (Link)network().fLinks.get(new Integer(0));
    assertSame(network().fNodes.get(new Integer(1)), link.fNodes[1]);
    assertEquals("Ring", link.fName);

    // the link is no terminator and its dialog showed "Main link" as the part it and an off-ramp
    // connect to
    Network saved = saveAndReload(aDir.resolve("built.data"));
    Link savedLink = (Link)saved.fLinks.get(new Integer(0));
    assertEquals(Link.kConnectedToMainLink, savedLink.fMainLinkConnectedToPart);
    assertEquals(Link.kConnectedToMainLink, savedLink.fOffRampConnectedToPart);

    // a new link's lane changes open at once; with two lanes one of them can be forbidden
    act("Lane change permissions");
    // The first pass, on a one-lane link, is only confirmed; the link is then given two lanes
    // through the first Choice of its dialog.
    Gui.press(LinkIDBox.class, "OK");
    Gui.press(LaneChangesBox.class, "OK");
    act("Edit link");
    Gui.press(LinkIDBox.class, "OK");
    choose(Gui.window(LinkBox.class), 0, "2");
    Gui.press(LinkBox.class, "OK");
    act("Lane change permissions");
    Gui.press(LinkIDBox.class, "OK");
    LaneChangesBox lanes = Gui.window(LaneChangesBox.class);
    Checkbox first = Gui.all(lanes, Checkbox.class).get(0);
    // Only the ItemEvent is sent, as unticking the first box would cause; the wait below checks
    // that lane 0 became kNotAllowed.
    EventQueue.invokeLater(() -> first.dispatchEvent(new ItemEvent(first, ItemEvent.ITEM_STATE_CHANGED, first, ItemEvent.DESELECTED)));
    Gui.press(LaneChangesBox.class, "OK");
    Gui.until(() -> ((Link)network().fLinks.get(new Integer(0))).fLaneChangePermissions[0] == Link.kNotAllowed);

    // Both environments include node 0, so deleting that node below removes both of them.
    for (String nodes : new String[] { "0,2", "0,1" }) {
      act("Add environment");
      EnvironmentBox environment = Gui.window(EnvironmentBox.class);
      enter(environment, "CfgNodesInputBox", 0, nodes);
      type(environment, "CfgInputBox", 2, "Park " + nodes);
      Gui.press(EnvironmentBox.class, "OK");
    }
    Gui.until(() -> network().fEnvironment.size() == 2);
    assertEquals("Park 0,1", ((Environment)network().fEnvironment.elementAt(1)).fName);

    // node 0 takes the link and both environments with it
    act("Delete node");
    Gui.sleep(200);
    Gui.click(fCanvas, 100, 300);
    Gui.press(ConfirmationBox.class, "Yes");
    Gui.until(() -> network().fNodes.size() == 2);
    assertTrue(network().fLinks.isEmpty());
    assertTrue(network().fEnvironment.isEmpty());
    // Repainting after the deletion draws a network whose parts were removed, so any drawing error
    // reaches Gui.fErrors.
    fGui.repaint();
    Gui.idle();
    assertTrue(Gui.fErrors.isEmpty(), Gui.fErrors.toString());
  }

  @Test
  void analysesSavesLoadsAndTranslatesANetwork(@TempDir Path aDir) throws Exception
  {
    act("Load network");
    FileDialog open = Gui.window(FileDialog.class);
    // network.data is taken from the working directory.
    open.setDirectory(Path.of("").toAbsolutePath() + "/");
    open.setFile("network.data");
    open.dispose();
    Gui.press(ConfirmationBox.class, "Yes");
    Gui.until(() -> network().fLinks.size() == 6);
    // The window title shows the loaded network's title in brackets.
    assertEquals("Pelratec 2000 Network Modeler [Example highway]", fGui.getTitle());

    // what is typed without Enter counts once OK is pressed
    act("General settings");
    type(Gui.window(GeneralSettingsBox.class), "CfgInputBox", 2, "Ring road");
    Gui.press(GeneralSettingsBox.class, "OK");
    assertEquals("Pelratec 2000 Network Modeler [Ring road]", fGui.getTitle());
    act("Edit link");
    type(Gui.window(LinkIDBox.class), "CfgInputBox", 0, "4");
    Gui.press(LinkIDBox.class, "OK");
    // The link number typed without Enter in the ID box is the one whose dialog opens.
    assertEquals("4", ((TextField)Gui.named(Gui.window(LinkBox.class), "CfgInputBox").get(0)).getText());
    Gui.press(LinkBox.class, "Cancel");

    act("Analyse network");
    assertEquals("Analysis: the network complies", Gui.window(ReportBox.class).getTitle());
    Gui.press(ReportBox.class, "OK");

    Network saved = saveAndReload(aDir.resolve("saved.data"));
    assertTrue(saved.modelSectionRead());
    assertEquals(50, saved.fOriginXOffset);
    assertEquals(4.0f, saved.fScaleFactor);

    act("Translate network manually");
    TranslateNetworkBox translate = Gui.window(TranslateNetworkBox.class);
    enter(translate, "CfgInputBox", 0, "100");
    type(translate, "CfgInputBox", 1, "-50");
    Gui.press(TranslateNetworkBox.class, "OK");
    Node exit = (Node)network().fNodes.get(new Integer(7));
    // Node 7 lies at x 1600, y 0 in network.data, so moving by 100 and -50 puts it at 1700, -50;
    // the -50 was only typed, never fired.
    Gui.until(() -> exit.fXPos == 1700);
    assertEquals(-50, exit.fYPos);

    ((Link)network().fLinks.get(new Integer(3))).fMainLinkConnectedToLink = 99;
    // Link 3 now points at a link 99 that does not exist, so the analysis is expected to fail.
    act("Analyse network");
    assertEquals("Analysis: the network does not comply", Gui.window(ReportBox.class).getTitle());
    Gui.press(ReportBox.class, "OK");
    assertTrue(Gui.fErrors.isEmpty(), Gui.fErrors.toString());
  }
}
