/*
 * Tests Network's text file and stream formats, its analysis and its geometry on the example
 * network.data in the working directory. Each network gets fresh English Messages; example() loads
 * the sample, lines() reads a Report out line by line, and streamed() serializes a network so two
 * can be compared byte for byte. The tests check that saving, loading and streaming keep every
 * part, that bad input raises GeneralError with a category, and that analyse reports each broken
 * reference it is given.
 */
package pelratec.network;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelratec.exceptions.GeneralError;
import pelratec.util.Messages;
import pelratec.util.Report;

class NetworkTest
{
  /**
   * JUnit gives each test a new empty directory here.
   */
  @TempDir Path fDir;

  private static Messages messages() throws GeneralError { return new Messages("language-english.data"); }

  private static Network example() throws GeneralError
  {
    Network n = new Network(messages());
    n.loadFromFile("network.data");
    return n;
  }

  private static String lines(Report r)
  {
    StringBuffer s = new StringBuffer();
    r.initializeReadOut();
    // Reading stops at the first empty string getNextLine returns, so every counted line is one
    // before it.
    for (String l = r.getNextLine(); !l.equals(""); l = r.getNextLine()) s.append(l).append('\n');
    return s.toString();
  }

  private static byte[] streamed(Network n)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    n.writeToStream(new DataOutputStream(bytes));
    return bytes.toByteArray();
  }

  @Test
  void savedNetworkLoadsAgainWithItsModelSection() throws Exception
  {
    Network first = example();
    first.fTitle = "Ring road";
    first.fZoomFactor = 2.0f;
    first.fMapFilename = "map.gif";
    String one = fDir.resolve("one.data").toString(), two = fDir.resolve("two.data").toString();
    assertTrue(first.saveToFile(one));

    Network second = new Network(messages());
    second.loadFromFile(one);
    assertTrue(second.modelSectionRead());
    assertEquals("Ring road", second.fTitle);
    assertEquals(2.0f, second.fZoomFactor);
    assertEquals("map.gif", second.fMapFilename);
    // A color read by name from the file is expected to be the very Color.green constant.
    assertSame(Color.green, ((Environment)second.fEnvironment.elementAt(0)).fColor);
    Link merge = (Link)second.fLinks.get(new Integer(3));
    assertSame(second.fNodes.get(new Integer(4)), merge.fNodes[1]);
    // A link with n nodes has n-1 segments, so it keeps n-1 lengths.
    assertEquals(merge.fNrOfNodes-1, merge.fLengths.length);
    assertTrue(second.saveToFile(two));
    // Saving a loaded file again must give identical text, so a round trip neither adds nor drops
    // anything.
    assertEquals(Files.readString(Path.of(one)), Files.readString(Path.of(two)));
  }

  @Test
  void loadAndSaveReportTheirErrors() throws Exception
  {
    Network n = new Network(messages());
    GeneralError missing = assertThrows(GeneralError.class, () -> n.loadFromFile(fDir.resolve("none.data").toString()));
    assertEquals(GeneralError.kFileError, missing.errorCategory());

    String text = Files.readString(Path.of("network.data"));
    Path bad = fDir.resolve("bad.data");
    Files.writeString(bad, text.replace("1 1 0 0 0 \"West\"", "1 1 zero 0 0 \"West\""));
    GeneralError number = assertThrows(GeneralError.class, () -> n.loadFromFile(bad.toString()));
    assertEquals(GeneralError.kParseError, number.errorCategory());
    assertTrue(number.message().contains(String.valueOf(text.substring(0, text.indexOf("1 1 0 0 0")).split("\n").length + 1)), number.message());

    Files.writeString(bad, text.replace("green", "purple"));
    // An unknown color name is rejected as well.
    assertThrows(GeneralError.class, () -> n.loadFromFile(bad.toString()));

    // a name that goes on in the next line after a backslash
    Files.writeString(bad, text.replace("\"Exit road\" 2 7 9", "\"Exit \\\n road\" 2 7 9"));
    n.loadFromFile(bad.toString());
    assertEquals("Exit road", ((Link)n.fLinks.get(new Integer(6))).fName);

    Files.writeString(bad, text.substring(0, text.indexOf("[Model]")));
    // A file cut before [Model] still loads all 6 links but reports no model section.
    n.loadFromFile(bad.toString());
    assertFalse(n.modelSectionRead());
    assertEquals(6, n.fLinks.size());

    // Saving to a directory path fails by returning false rather than by throwing.
    assertFalse(n.saveToFile(fDir.toString()));
  }

  @Test
  void streamedNetworkReadsBackEqual() throws Exception
  {
    Network first = example();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    first.writeToStream(out);
    // An int written between the network and the time stamp lets the test check that
    // readFromStream consumed exactly the network's bytes.
    out.writeInt(4242);
    first.fTimeStamp = 1234L;
    first.writeTimeStampToStream(out);

    Network second = new Network(messages());
    // Node 99 is there beforehand; its absence after reading shows that reading replaces what the
    // network held.
    second.fNodes.put(new Integer(99), new Node());
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    second.readFromStream(in, false);
    assertEquals(4242, in.readInt());
    second.readTimeStampFromStream(in);
    assertEquals(1234L, second.fTimeStamp);

    assertNull(second.fNodes.get(new Integer(99)));
    assertArrayEquals(streamed(first), streamed(second));
    Link exit = (Link)second.fLinks.get(new Integer(4));
    assertSame(second.fNodes.get(new Integer(7)), exit.fNodes[2]);
    assertEquals(4, exit.fLaneChangePermissions.length);
    assertTrue(second.analyse().isEmpty());
  }

  @Test
  void analyseReportsEachBrokenReference() throws Exception
  {
    assertTrue(example().analyse().isEmpty());
    // Both the intact example and an empty network pass with an empty report.
    assertTrue(new Network(messages()).analyse().isEmpty());

    Network n = example();
    Link highway = (Link)n.fLinks.get(new Integer(1));
    // Node 77 is not part of the network, so link 1 now refers to an unknown node.
    highway.fNodes[0] = new Node();
    highway.fNodes[0].fID = 77;
    ((Link)n.fLinks.get(new Integer(2))).fMainLinkConnectedToPart = 1;
    ((Link)n.fLinks.get(new Integer(3))).fMainLinkConnectedToLink = 55;
    ((Link)n.fLinks.get(new Integer(4))).fOffRampConnectedToLink = 66;
    Link single = (Link)n.fLinks.get(new Integer(6));
    single.fNrOfNodes = 1;
    ((Environment)n.fEnvironment.elementAt(0)).fNrOfNodes = 1;
    // Six separate faults were made, so the report must have exactly six lines, one for each.
    String report = lines(n.analyse());
    assertTrue(report.contains(" 77"), report);
    assertTrue(report.contains("1 and 2") || report.contains("2 and 1"), report);
    assertTrue(report.contains(" 55 "), report);
    assertTrue(report.contains(" 66,"), report);
    assertTrue(report.contains("Link 6 "), report);
    assertTrue(report.contains("Environment #1 "), report);
    assertEquals(6, report.split("\n").length, report);
  }

  @Test
  void calcGeometryJoinsLinksAndTranslateMovesEachNodeOnce() throws Exception
  {
    Network n = example();
    n.calcGeometry();
    Link merge = (Link)n.fLinks.get(new Integer(3)), exit = (Link)n.fLinks.get(new Integer(4));
    assertSame(n.fLinks.get(new Integer(1)), merge.fMainLinksPreviousLink);
    assertSame(n.fLinks.get(new Integer(2)), merge.fOnRampsPreviousLink);
    assertSame(exit, merge.fMainLinksNextLink);
    assertSame(n.fLinks.get(new Integer(6)), exit.fOffRampsNextLink);
    // The first segment of the merge is about 300 long; the range allows for rounding.
    assertTrue(merge.fLengths[0] >= 299 && merge.fLengths[0] <= 300, "" + merge.fLengths[0]);
    assertEquals(0, n.fBoundingBox.fMinX);
    assertEquals(-150, n.fBoundingBox.fMinY);
    assertEquals(2100, n.fBoundingBox.fMaxX);
    assertEquals(250, n.fBoundingBox.fMaxY);

    // Node 7 at 1600, 0, 0 must end at 1610, -20, 5; a node shared by several links that was moved
    // once per link would show 1620 or more.
    n.translate(10, -20, 5);
    Node exitNode = (Node)n.fNodes.get(new Integer(7));
    assertEquals(1610, exitNode.fXPos);
    assertEquals(-20, exitNode.fYPos);
    assertEquals(5, exitNode.fZPos);
  }
}
