/*
 * Checks simulator rules on network.data without running a server. loadTheExample seeds the random
 * generator with 7 so runs repeat, sets the reaction time bounds, and loads the example into the
 * Simulator's private static network field, reached by reflection. call() runs private Simulator
 * methods by name. The tests share that one network, so a test that changes it, such as the lane
 * count of link 1, sets it back at its end.
 */
package pelratec.simulator;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/** The rules that the simulation rests on, on network.data. */
class SimulatorRulesTest
{
  private static Simulator fSimulator;
  private static Network fNetwork;

  @BeforeAll
  static void loadTheExample() throws Exception
  {
    Resources.fMessages = new Messages("language-english.data");
    Resources.fsimRNG = new Random(7);
    Resources.fsimReactionTimeMean = -0.2f;
    Resources.fsimReactionTimeStdDev = 0.3f;
    Resources.fsimReactionTimeMin = 0.4f;
    Resources.fsimReactionTimeMax = 2.0f;
    Resources.fsimLoopDetectors = new Hashtable();
    fSimulator = new Simulator();
    Field network = Simulator.class.getDeclaredField("fNetwork");
    network.setAccessible(true);
    // get(null) works because the field is static.
    fNetwork = (Network)network.get(null);
    fNetwork.loadFromFile("network.data");
  }

  private static Link link(int aID) { return (Link)fNetwork.fLinks.get(new Integer(aID)); }

  private static Object call(String aMethod, Object... aArguments) throws Exception
  {
    // The first declared method with that name is taken; overloads are not told apart.
    for (Method m : Simulator.class.getDeclaredMethods())
      if (m.getName().equals(aMethod)) {
        m.setAccessible(true);
        // invoke unboxes the Integer arguments for int parameters.
        return m.invoke(fSimulator, aArguments);
      }
    throw new NoSuchMethodException(aMethod);
  }

  @Test
  void generatorsKeepTheRouteSharesAndTheFlowRate()
  {
    RoutingTableEntry entry = new RoutingTableEntry();
    entry.fOriginNode = (Node)fNetwork.fNodes.get(new Integer(1));
    entry.fNetworkEntranceLink = new Link();
    entry.fNetworkEntranceLink.fVehicleQueue = new Vector();
    entry.fFlowRate = 1800;
    entry.fFleetMix = 100;
    entry.fNrOfRoutes = 3;
    entry.fRoutes = new Node[3][];
    // One set has two rare routes of 1 percent, the other an even spread; each must be hit in
    // proportion.
    for (int[] shares : new int[][] { { 1, 1, 98 }, { 20, 30, 50 } }) {
      entry.fPercentages = shares;
      VehicleGenerator generator = new VehicleGenerator();
      generator.setRoutingTableEntry(entry);
      int[] taken = new int[3];
      for (int t = 0; t < 20000; t++) {
        generator.generate(t * 100000);
        // The test takes exactly one vehicle from the entrance queue per call, so remove(0)
        // requires each call to have produced one.
        Vehicle v = (Vehicle)entry.fNetworkEntranceLink.fVehicleQueue.remove(0);
        taken[v.fRouteNr]++;
      }
      for (int i = 0; i < 3; i++)
        assertEquals(shares[i] / 100.0, taken[i] / 20000.0, 0.006, "route " + i + " of " + java.util.Arrays.toString(shares));
    }

    // an hour of negative-exponential gaps, each vehicle cleared from the entrance at once
    VehicleGenerator generator = new VehicleGenerator();
    generator.setRoutingTableEntry(entry);
    int generated = 0;
    // 36000 ticks make an hour, so at 1800 vehicles an hour the count must come within 180, or 10
    // percent.
    for (int t = 1; t <= 36000; t++) {
      generator.generate(t);
      generated += entry.fNetworkEntranceLink.fVehicleQueue.size();
      entry.fNetworkEntranceLink.fVehicleQueue.clear();
    }
    assertEquals(1800, generated, 180);
  }

  @Test
  void vehiclesStayOnLanesThatExist() throws Exception
  {
    // a third lane on the highway west runs into the merge, whose right-hand ramp lane comes first
    link(1).fNrOfLanes = 3;
    fNetwork.calcGeometry();
    // Geometry and ordering must be in place before moving vehicles; the queues are then reset to
    // empty.
    fSimulator.topologicallySortNetwork();
    Enumeration e = fNetwork.fLinks.elements();
    while (e.hasMoreElements()) ((Link)e.nextElement()).fVehicleQueue = new Vector();

    Vehicle crossing = new Vehicle(), behind = new Vehicle(), astray = new Vehicle();
    crossing.setType(Vehicle.kCar);
    crossing.fCurrentLink = link(1);
    // One unit before the end of the first segment at speed 100, so it crosses onto link 3 in this
    // step.
    crossing.fPositionOnCurrentSegment = link(1).fLengths[0] - 1;
    crossing.fCurrentLane = 2;
    crossing.fSpeed = 100;
    // the vehicle behind the one that leaves the link moves on in the same step
    behind.setType(Vehicle.kCar);
    behind.fCurrentLink = link(1);
    behind.fPositionOnCurrentSegment = 10;
    // The test expects speed 36 to move this vehicle one unit in a step, from 10 to 11.
    behind.fSpeed = 36;
    astray.setType(Vehicle.kCar);
    astray.fCurrentLink = link(5);
    // Lane 7 does not exist on link 5; the vehicle is expected to end up on lane 1.
    astray.fCurrentLane = 7;
    astray.fSpeed = 10;
    link(1).fVehicleQueue.addElement(crossing);
    link(1).fVehicleQueue.addElement(behind);
    link(5).fVehicleQueue.addElement(astray);
    call("moveVehicles");

    assertSame(link(3), crossing.fCurrentLink);
    assertEquals(2, crossing.fCurrentLane);
    assertEquals(1, astray.fCurrentLane);
    assertEquals(11, ((Vehicle)link(1).fVehicleQueue.elementAt(0)).fPositionOnCurrentSegment, 0.001);
    // Restored so the other tests see two lanes on link 1 again.
    link(1).fNrOfLanes = 2;
  }

  @Test
  void aRightHandMergeMapsEveryMainlineLaneBack() throws Exception
  {
    fNetwork.calcGeometry();
    Link merge = link(3);
    for (int lane = 0; lane < merge.fNrOfLanes; lane++) {
      int before = (Integer)call("calcLaneNrInPreviousSegment", lane, 1, merge);
      // Each merge lane maps back to itself shifted by the ramp's lanes: with one ramp lane, merge
      // lane 0 comes from lane 1, and going forward from it gives lane 0 again.
      assertEquals(lane + merge.fNrOfLanesOnRamp, before);
      assertEquals(lane, call("calcLaneNrInNextSegment", before, 0, merge));
    }
    // -1 marks a lane with no counterpart in the next segment.
    assertEquals(-1, call("calcLaneNrInNextSegment", 0, 0, merge));
  }
}
