/*
 * Holds the application's shared settings as public static fields, grouped for the server
 * configuration, network modeler, network viewer, remote control, simulation server and
 * visualizer, with final constants serving as defaults for the mutable fields. loadConfiguration
 * reads a fixed set of keys from pelratec2000.ini in the working directory and overwrites the
 * matching mutable fields, and saveConfiguration writes those same fields back under the same
 * keys, so a saved file loads again. Both methods are instance methods but touch only static
 * state, so every instance sees and changes the same values. Fields not covered by the ini, such
 * as colors, display flags, simulation parameters and view state, keep their initializers until
 * something assigns them.
 */
package pelratec.resources;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import pelratec.engine3d.Point3D;
import pelratec.engine3d.SphericalPoint;
import pelratec.network.Network;
import pelratec.util.Messages;
import pelratec.util.Report;

/**
 Contains constants that are used throughout this application.
 */
public class Resources
  {
  // ----------------------------------------
  // -- method declaration
  // ----------------------------------------

  // reads the viewer, modeler, remote control and visualizer settings from pelratec2000.ini;
  // exits the application when the file or one of its keys is missing or invalid
  public void loadConfiguration()
  {
    // Holds the key currently being read so the generic catch can name it; an error thrown while
    // loading the stream itself, before the first key is recorded, is reported with this initial
    // value.
    String LastProperty = "";
    try {
      // The relative name resolves against the process working directory; if no such file exists
      // the constructor throws FileNotFoundException, which the first catch handles.
      FileInputStream ConfigurationFile = new FileInputStream("pelratec2000.ini");
      Properties Configuration = new Properties();
      // Properties.load parses key=value lines and skips lines starting with '#', so the header
      // block that saveConfiguration writes is ignored here.
      Configuration.load(ConfigurationFile);

      // Every key follows the same four steps: record the name, fetch it, throw on null so a
      // missing key is reported, then parse. Integer.valueOf throws NumberFormatException for text
      // such as "80O" or "800.5", and the generic catch reports that under this same key.
      LastProperty = "NetworkViewerXSize";
      String Value = Configuration.getProperty("NetworkViewerXSize");
      if (Value == null) {
        throw new Exception();
      }
      // The Integer from valueOf is unboxed into the int field; fields read before a failing key
      // already hold their new values, but the process exits in that case anyway.
      fnvXSize = Integer.valueOf(Value);

      LastProperty = "NetworkViewerYSize";
      Value = Configuration.getProperty("NetworkViewerYSize");
      if (Value == null) {
        throw new Exception();
      }
      fnvYSize = Integer.valueOf(Value);

      LastProperty = "NetworkViewerUpdateDelayMs";
      Value = Configuration.getProperty("NetworkViewerUpdateDelayMs");
      if (Value == null) {
        throw new Exception();
      }
      fnvUpdateDelayMs = Integer.valueOf(Value);

      LastProperty = "NetworkViewerUpdateSteps";
      Value = Configuration.getProperty("NetworkViewerUpdateSteps");
      if (Value == null) {
        throw new Exception();
      }
      fnvUpdateSteps = Integer.valueOf(Value);

      LastProperty = "NetworkViewerShowAboutBox";
      Value = Configuration.getProperty("NetworkViewerShowAboutBox");
      if (Value == null) {
        throw new Exception();
      }
      // Boolean.valueOf never throws: only "true", ignoring case, gives true, so a misspelt value
      // like "yes" sets the flag to false instead of stopping the program.
      fnvShowAboutBox = Boolean.valueOf(Value);

      LastProperty = "NetworkModelerXSize";
      Value = Configuration.getProperty("NetworkModelerXSize");
      if (Value == null) {
        throw new Exception();
      }
      fnmXSize = Integer.valueOf(Value);

      LastProperty = "NetworkModelerYSize";
      Value = Configuration.getProperty("NetworkModelerYSize");
      if (Value == null) {
        throw new Exception();
      }
      fnmYSize = Integer.valueOf(Value);

      LastProperty = "NetworkModelerLegendXSize";
      Value = Configuration.getProperty("NetworkModelerLegendXSize");
      if (Value == null) {
        throw new Exception();
      }
      fnmLegendXSize = Integer.valueOf(Value);

      LastProperty = "NetworkModelerLegendYSize";
      Value = Configuration.getProperty("NetworkModelerLegendYSize");
      if (Value == null) {
        throw new Exception();
      }
      fnmLegendYSize = Integer.valueOf(Value);

      LastProperty = "NetworkModelerPixelsToMove";
      Value = Configuration.getProperty("NetworkModelerPixelsToMove");
      if (Value == null) {
        throw new Exception();
      }
      fnmPixelsToMove = Integer.valueOf(Value);

      LastProperty = "NetworkModelerSelectionProximity";
      Value = Configuration.getProperty("NetworkModelerSelectionProximity");
      if (Value == null) {
        throw new Exception();
      }
      fnmSelectionProximity = Integer.valueOf(Value);

      LastProperty = "NetworkModelerShowAboutBox";
      Value = Configuration.getProperty("NetworkModelerShowAboutBox");
      if (Value == null) {
        throw new Exception();
      }
      fnmShowAboutBox = Boolean.valueOf(Value);

      LastProperty = "RemoteControlXSize";
      Value = Configuration.getProperty("RemoteControlXSize");
      if (Value == null) {
        throw new Exception();
      }
      frcXSize = Integer.valueOf(Value);

      LastProperty = "RemoteControlYSize";
      Value = Configuration.getProperty("RemoteControlYSize");
      if (Value == null) {
        throw new Exception();
      }
      frcYSize = Integer.valueOf(Value);

      LastProperty = "RemoteControlShowAboutBox";
      Value = Configuration.getProperty("RemoteControlShowAboutBox");
      if (Value == null) {
        throw new Exception();
      }
      frcShowAboutBox = Boolean.valueOf(Value);

      LastProperty = "VisualizerXSize";
      Value = Configuration.getProperty("VisualizerXSize");
      if (Value == null) {
        throw new Exception();
      }
      fvisXSize = Integer.valueOf(Value);

      LastProperty = "VisualizerYSize";
      Value = Configuration.getProperty("VisualizerYSize");
      if (Value == null) {
        throw new Exception();
      }
      fvisYSize = Integer.valueOf(Value);

      LastProperty = "VisualizerLegendXSize";
      Value = Configuration.getProperty("VisualizerLegendXSize");
      if (Value == null) {
        throw new Exception();
      }
      fvisLegendXSize = Integer.valueOf(Value);

      LastProperty = "VisualizerLegendYSize";
      Value = Configuration.getProperty("VisualizerLegendYSize");
      if (Value == null) {
        throw new Exception();
      }
      fvisLegendYSize = Integer.valueOf(Value);

      LastProperty = "VisualizerShowAboutBox";
      Value = Configuration.getProperty("VisualizerShowAboutBox");
      if (Value == null) {
        throw new Exception();
      }
      fvisShowAboutBox = Boolean.valueOf(Value);

      // The stream is closed only on this success path; both catch branches end the process
      // instead.
      ConfigurationFile.close();
    }
    catch (FileNotFoundException e) {
      // FileNotFoundException is caught before the generic Exception branch because Java requires
      // the more specific handler first; swapping them would not compile.
      System.out.println("Error : pelratec2000.ini not found.");
      // The process exits with status 1, so a caller that checks the exit status sees the failure.
      System.exit(1);
    }
    catch (Exception e) {
      // Reached for a missing key, an unparsable number, or an IOException from Properties.load,
      // each reported with the last key recorded in LastProperty.
      System.out.println("No valid value for key [" + LastProperty + "] found in pelratec2000.ini.");
      System.exit(1);
    }
  }

  // writes the current viewer, modeler, remote control and visualizer settings to pelratec2000.ini
  public void saveConfiguration() throws IOException
  {
    // FileOutputStream creates the file or truncates an existing one, so every earlier line,
    // including keys this method does not write, is lost.
    FileOutputStream ConfigurationFile = new FileOutputStream("pelratec2000.ini");
    PrintWriter Configuration = new PrintWriter(ConfigurationFile);

    String HorizontalLine = "# ----------------------------------";
    Date CurrentDate = new Date();
    // The locale is fixed to English so the weekday and month names in the header do not depend on
    // the machine's default locale.
    String CreatedLine = "# Created  : " + DateFormat.getDateInstance(DateFormat.FULL, Locale.ENGLISH).format(CurrentDate);

    // extend the horizontal line so it is at least as long as the creation line
    int CreatedLineLength = CreatedLine.length();
    // Worked example: if CreatedLine is five characters longer than HorizontalLine, the loop runs
    // for i = 1 to 5 and appends five dashes, making both lines equally long; if it is not longer,
    // the rule stays as it is.
    int HorizontalLineLength = HorizontalLine.length();
    if (CreatedLineLength > HorizontalLineLength) {
      for (int i = 1; i <= CreatedLineLength - HorizontalLineLength; i++) {
        HorizontalLine = HorizontalLine + "-";
      }
    }

    // Every header line starts with '#', which Properties.load treats as a comment, so the header
    // never turns into keys.
    Configuration.println(HorizontalLine);
    Configuration.println("# Filename : pelratec2000.ini");
    Configuration.println(CreatedLine);
    Configuration.println("# Author   : John Doe");
    Configuration.println("# Target   : Pelratec 2000");
    Configuration.println("#");
    Configuration.println("# All rights reserved.");
    Configuration.println("# Example Research Institute");
    Configuration.println(HorizontalLine);
    Configuration.println();

    // These key names must match those in loadConfiguration exactly, or the next load exits with a
    // missing-key message. println of an int writes its decimal digits and of a boolean writes
    // "true" or "false", which Integer.valueOf and Boolean.valueOf read back.
    Configuration.print("NetworkViewerXSize=");
    Configuration.println(fnvXSize);
    Configuration.print("NetworkViewerYSize=");
    Configuration.println(fnvYSize);
    Configuration.print("NetworkViewerUpdateDelayMs=");
    Configuration.println(fnvUpdateDelayMs);
    Configuration.print("NetworkViewerUpdateSteps=");
    Configuration.println(fnvUpdateSteps);
    Configuration.print("NetworkViewerShowAboutBox=");
    Configuration.println(fnvShowAboutBox);
    // Blank lines only separate the groups; Properties.load skips them.
    Configuration.println();

    Configuration.print("NetworkModelerXSize=");
    Configuration.println(fnmXSize);
    Configuration.print("NetworkModelerYSize=");
    Configuration.println(fnmYSize);
    Configuration.print("NetworkModelerLegendXSize=");
    Configuration.println(fnmLegendXSize);
    Configuration.print("NetworkModelerLegendYSize=");
    Configuration.println(fnmLegendYSize);
    Configuration.print("NetworkModelerPixelsToMove=");
    Configuration.println(fnmPixelsToMove);
    Configuration.print("NetworkModelerSelectionProximity=");
    Configuration.println(fnmSelectionProximity);
    Configuration.print("NetworkModelerShowAboutBox=");
    Configuration.println(fnmShowAboutBox);
    Configuration.println();

    Configuration.print("RemoteControlXSize=");
    Configuration.println(frcXSize);
    Configuration.print("RemoteControlYSize=");
    Configuration.println(frcYSize);
    Configuration.print("RemoteControlShowAboutBox=");
    Configuration.println(frcShowAboutBox);
    Configuration.println();

    Configuration.print("VisualizerXSize=");
    Configuration.println(fvisXSize);
    Configuration.print("VisualizerYSize=");
    Configuration.println(fvisYSize);
    Configuration.print("VisualizerLegendXSize=");
    Configuration.println(fvisLegendXSize);
    Configuration.print("VisualizerLegendYSize=");
    Configuration.println(fvisLegendYSize);
    Configuration.print("VisualizerShowAboutBox=");
    Configuration.println(fvisShowAboutBox);

    // Closing flushes the buffered text to the file. PrintWriter's print methods do not throw
    // IOException, so the declared IOException can come only from opening the FileOutputStream.
    Configuration.close();
  }

  // ----------------------------------------
  // -- global declarations
  // ----------------------------------------
  static public Messages fMessages = null;
  /**
   * Both shared references start null, and nothing in this class assigns them.
   */
  static public Network fNetwork = null;

  // ----------------------------------------
  // -- Resources for the server configuration
  // ----------------------------------------
  static public final int fcfgXSize = 800, fcfgYSize = 500;

  // ----------------------------------------
  // -- Resources for the network modeler
  // ----------------------------------------
  
    // ---- values for differrent monitor resolutions ----
  static public final int knmDefault800x600XSize = 800, knmDefault800x600YSize = 555;
  /**
   * Default modeler frame sizes per screen resolution; only the 800x600 pair is used as an
   * initializer in this class.
   */
  static public final int knmDefault1024x768XSize = 1024, knmDefault1024x768YSize = 725;
  static public final int knmDefault1280x1024XSize = 1280, knmDefault1280x1024YSize = 980;
  
    // ---- dimensions of the frame ---- 
  static public int fnmXSize = knmDefault800x600XSize, fnmYSize = knmDefault800x600YSize;

    // ---- dimensions of the legend ---
  static public final int knmDefaultLegendXSize = 400, knmDefaultLegendYSize = 260;
  /**
   * Replaced by NetworkModelerLegendXSize and NetworkModelerLegendYSize on load and written back
   * on save.
   */
  static public int fnmLegendXSize = knmDefaultLegendXSize, fnmLegendYSize = knmDefaultLegendYSize;
  
    // ---- dimensions of the link canvas ----
  static public int knmLinkCanvasXSize = 250, knmLinkCanvasLaneHeight = 30;

    // ---- color settings ----
  static public final Color knmBorderColor = Color.magenta;
  /**
   * Fixed drawing colors; being final Color references, they cannot be reassigned.
   */
  static public final Color knmAxisColor = Color.yellow;
  static public final Color knmZoomFactorColor = Color.yellow;
  static public final Color knmMessageColor = Color.white;
  static public final Color knmIDColor = Color.white;
  static public final Color knmOriginNodeColor = Color.blue;
  static public final Color knmDestinationNodeColor = Color.green;
  static public final Color knmJunctionNodeColor = Color.white;
  static public final Color knmBendNodeColor = Color.lightGray;
  static public final Color knmEnvironmentNodeColor = Color.orange;
  static public final Color knmTunnelLinkColor = Color.yellow;
  static public final Color knmHighwayLinkColor = Color.green;
  static public final Color knmSeparatedOnRampLinkColor = Color.blue;
  static public final Color knmMergedOnRampLinkColor = Color.cyan;
  static public final Color knmSeparatedOffRampLinkColor = Color.red;
  static public final Color knmMergedOffRampLinkColor = Color.darkGray;
  static public final Color knmNarrowingLinkColor = Color.white;
  static public final Color knmWideningLinkColor = Color.orange;
  /**
   * Seven speed-band colors given as RGB components in the range 0 to 255.
   */
  static public final Color knm0To19SpeedColor = new Color(255, 255, 0);
  static public final Color knm20To39SpeedColor = new Color(0, 255, 0);
  static public final Color knm40To59SpeedColor = new Color(0, 155, 155);
  static public final Color knm60To79SpeedColor = new Color(0, 155, 255);
  static public final Color knm80To99SpeedColor = new Color(0, 0, 255);
  static public final Color knm100To119SpeedColor = new Color(150, 0, 155);
  static public final Color knm120AndUpSpeedColor = new Color(255, 0, 0);
  
    // ---- drawing resources ----
  static public final int knmDefaultPixelsToMove = 50;
  /**
   * Replaced on load by NetworkModelerPixelsToMove.
   */
  static public int fnmPixelsToMove = knmDefaultPixelsToMove;

    // ---- selecting resources ----
  static public final int knmDefaultSelectionProximity = 50;
  /**
   * Replaced on load by NetworkModelerSelectionProximity.
   */
  static public int fnmSelectionProximity = knmDefaultSelectionProximity;

    // ---- flags ----
  static public final boolean knmDefaultShowAboutBox = true;
  /**
   * Only this flag is stored in the ini; the display flags below keep their initial true until
   * changed at run time and are never saved.
   */
  static public boolean fnmShowAboutBox = knmDefaultShowAboutBox;
  static public boolean fnmShowAxes = true;
  static public boolean fnmShowZoomFactor = true;
  static public boolean fnmShowNodes = true;
  static public boolean fnmShowNodeIDs = true;
  static public boolean fnmShowLinkIDs = true;
  static public boolean fnmSpreadLinkIDs = true;
  static public boolean fnmColorLinksAccordingToType = true;
  static public boolean fnmShowEnvironmentIDs = true;

    // ---- spline interpolation ----
  static public final int knmMinSplineInterpolation = 3;
  /**
   * The minimum above is a separate constant; nothing in this class clamps this value to it.
   */
  static public int fnmSplineInterpolation = 32;

  // ----------------------------------------
  // -- Resources for the network viewer
  // ----------------------------------------

    // ---- values for differrent monitor resolutions ----
  static public final int knvDefault800x600XSize = 800, knvDefault800x600YSize = 495;
  static public final int knvDefault1024x768XSize = 1024, knvDefault1024x768YSize = 665;
  /**
   * Viewer frame defaults per screen resolution, each height smaller than the modeler's for the
   * same resolution.
   */
  static public final int knvDefault1280x1024XSize = 1280, knvDefault1280x1024YSize = 920;

    // ---- dimensions of the frame ----
  static public int fnvXSize = knvDefault800x600XSize, fnvYSize = knvDefault800x600YSize;

    // ---- color settings ----
  static public final Color knvBorderColor = Color.magenta;
  static public final Color knvInformationColor = Color.yellow;
  static public final Color knvGridColor = Color.orange;
  static public final Color knvIDColor = Color.white;
  static public final Color knvBoundingBoxColor = Color.blue;
  static public final Color knvAxesColor = Color.red;
  static public final Color knvLinkColor = Color.green;
  static public final Color knvNodeColor = Color.blue;

    // ---- general configuration ----
  static public final int knvDefaultUpdateDelayMs = 10;
  /**
   * The delay and step count are stored as NetworkViewerUpdateDelayMs and
   * NetworkViewerUpdateSteps; the about-box flag as NetworkViewerShowAboutBox.
   */
  static public int fnvUpdateDelayMs = knvDefaultUpdateDelayMs;
  static public final int knvDefaultUpdateSteps = 10;
  static public int fnvUpdateSteps = knvDefaultUpdateSteps;
  static public final boolean knvDefaultShowAboutBox = true;
  static public boolean fnvShowAboutBox = knvDefaultShowAboutBox;

    // ---- viewing resources ----
  static public Point3D fnvViewPoint = null;
  static public SphericalPoint fnvEyePoint = null;
  static public boolean fnvPerspectiveMode = true;

    // ---- rendering resources ----
  static public boolean fnvShowIDs = true;
  static public boolean fnvShowNodes = true;
  static public boolean fnvShowLinks = true;
  static public boolean fnvRenderSplines = true;
  /**
   * Each knvMin constant is paired with a current value below it; this class does not enforce the
   * minimum on that value.
   */
  static public final int knvMinSplineInterpolation = 3;
  static public int fnvSplineInterpolation = 8;
  static public boolean fnvShowEnvironment = true;
  static public final int knvMinOvalInterpolation = 8;
  static public int fnvOvalInterpolation = 1024;
  static public boolean fnvShowBoundingBox = true;
  static public boolean fnvShowAxes = true;
  static public boolean fnvShowGrid = true;
  static public boolean fnvPointGridType = true;
  static public final int knvMinGridFrequency = 5;
  static public int fnvGridFrequency = 100;
  /**
   * Runtime rendering settings only, none of them saved by saveConfiguration.
   */
  static public int fnvGridHeight = 0;
  static public int fnvDistanceStepSize = 250;
  static public int fnvRotateStepSize = 5;

  // ----------------------------------------
  // -- Resources for the remote control
  // ----------------------------------------

    // ---- values for differrent monitor resolutions ----
  static public final int krcDefault800x600XSize = 300, krcDefault800x600YSize = 400;
  /**
   * All three resolution defaults for the remote control are the same 300 by 400 size.
   */
  static public final int krcDefault1024x768XSize = 300, krcDefault1024x768YSize = 400;
  static public final int krcDefault1280x1024XSize = 300, krcDefault1280x1024YSize = 400;

    // ---- dimensions of the frame ----
  static public int frcXSize = krcDefault800x600XSize, frcYSize = krcDefault800x600YSize;

    // ---- general configuration ----
  static public final boolean krcDefaultShowAboutBox = true;
  /**
   * Stored as RemoteControlShowAboutBox.
   */
  static public boolean frcShowAboutBox = krcDefaultShowAboutBox;

    // ---- log resources ----
  static public Report fServerLog = null;

  // ----------------------------------------
  // -- Resources for the server
  // ----------------------------------------

    // ---- parameters ----
  static public final float ksimCarLength = 4.0f, ksimCarWidth = 1.6f /*1.6 meter*/, ksimCarHeight = 1.4f;
  /**
   * Vehicle dimensions; the inline comments mark the units as meters.
   */
  static public final float ksimTruckLength = 16.9f /*16.9 meter*/, ksimTruckWidth = 2.6f /*2.6 meter*/, ksimTruckHeight = 3.8f;

  /**
   * Mutable, unlike the vehicle dimensions, and not part of the ini.
   */
  static public float fsimGravitationalConstant = 9.81f; // m/s^2

    // ---- car-following related parameters ----
    static public float fsimCarFollowingMinSpaceHeadway = 0.5f, fsimCarFollowingMinSpaceHeadwayExcess = 1.0f;
    /**
     * Each headway value has an Excess companion declared beside it; both are plain floats with no
     * checks here.
     */
    static public float fsimCarFollowingMinTimeHeadway = 0.02f, fsimCarFollowingMinTimeHeadwayExcess = 0.08f;
    static public float fsimCarFollowingMaxTimeHeadway = 0.50f, fsimCarFollowingMaxTimeHeadwayExcess = 0.50f;
  
  static public float fsimCarFollowingAlphaMin = 1.55f;
  static public float fsimCarFollowingBetaMin = 1.08f;
  static public float fsimCarFollowingGammaMin = 1.20f;

  static public float fsimCarFollowingAlphaPlus = 2.15f ;
  /**
   * The only negative coefficient among the six Min and Plus values.
   */
  static public float fsimCarFollowingBetaPlus = - 1.67f ;
  static public float fsimCarFollowingGammaPlus = 0.89f;

  // ---- reference values ----

  static public float fsimCriticalRampDistance = 0.75f; // fraction of total nodal space; defines when a vehicle is near a ramp

  // ---- Motorized Lane Changing (MLC) related parameters ----
  static public int fsimPowerOfMLCProbability = 2;

   /**
    * Lead and lag gaps each pair a minimum with an Excess value, like the headway fields.
    */
   static public float fsimLaneChangingMinLeadGap = 0.5f, fsimLaneChangingMinLeadGapExcess = 0.5f;
   static public float fsimLaneChangingMinLagGap = 0.7f, fsimLaneChangingMinLagGapExcess = 1.0f;

  static public int fsimAllowTrucksOnLanes = 3;

    // ---- traffic pattern ----
  static public int fsimStartTime = 0;

  static public int fsimPercentageMiddleLaneDrivers = 0;

  /**
   * These float fields have no initializer, so by Java rules they hold 0.0f until assigned.
   */
  static public float fsimReactionTimeMean, fsimReactionTimeStdDev;
  static public float fsimReactionTimeMin, fsimReactionTimeMax;

  static public float fsimInitialVehicleSpeed;

  static public int fsimCycleHoldTime = 0;
  
    // ---- reference values ----
  static public float fsimMinSpaceAtEntrance;

    // ---- calibration parameters ----
  static public boolean fsimAggressionAndExcessCoupled = false;
  /**
   * Simulation calibration values are not loaded from or saved to the ini.
   */
  static public int fsimMinTimeLeftDuringOvertaking = 50;

    // ---- vehicle routing ----
  static public Vector fsimRoutingTable = null;
  static public Random fsimRNG = null;
  static public Hashtable fsimLoopDetectors = null;

  // ----------------------------------------
  // -- Resources for the visualizer
  // ----------------------------------------
  
    // ---- values for differrent monitor resolutions ----
  static public final int kvisDefault800x600XSize = 800, kvisDefault800x600YSize = 555;
  /**
   * Visualizer defaults match the modeler's numbers for each resolution.
   */
  static public final int kvisDefault1024x768XSize = 1024, kvisDefault1024x768YSize = 725;
  static public final int kvisDefault1280x1024XSize = 1280, kvisDefault1280x1024YSize = 980;
  
    // ---- dimensions of the frame ----
  static public int fvisXSize = kvisDefault800x600XSize, fvisYSize = kvisDefault800x600YSize;

    // ---- dimensions of the legend ----
  static public final int kvisDefaultLegendXSize = 270, kvisDefaultLegendYSize = 270;
  /**
   * Replaced on load by VisualizerLegendXSize and VisualizerLegendYSize.
   */
  static public int fvisLegendXSize = kvisDefaultLegendXSize, fvisLegendYSize = kvisDefaultLegendYSize;

    // ---- general configuration ----
  static public final boolean kvisDefaultShowAboutBox = true;
  /**
   * Stored as VisualizerShowAboutBox; the view flags below are runtime only.
   */
  static public boolean fvisShowAboutBox = kvisDefaultShowAboutBox;

    // ---- view resources ----
  static public boolean fvisShowTrafficFlow = true;
  static public boolean fvisAnimateVehicles = true;
  static public boolean fvisShowAverageSpeeds = false;
  static public boolean fvisShowDensities = false;
  static public boolean fvisShowVehicleInformation = false;
  static public boolean fvisShowMoreVehicleDetail = false;
  static public boolean fvisColorVehiclesByAggression = false;
  static public final Color kvisBorderColor = Color.red;

    // ---- viewing resources ----
  static public Hashtable fvisViewSpecifications = null;
  /**
   * The table starts null while the selected specification starts as an empty string, so callers
   * must handle the null table separately.
   */
  static public String fvisViewSpecification = "";
  static public boolean fvisPerspectiveMode = true;
  /**
   * These int fields have no initializer and so hold 0 until assigned.
   */
  static public int fvisViewPointX, fvisViewPointY, fvisViewPointZ;
  static public int fvisEyePointRho, fvisEyePointPhi, fvisEyePointTheta;
  static public int fvisBoundingBoxMinX, fvisBoundingBoxMinY, fvisBoundingBoxMaxX, fvisBoundingBoxMaxY;

    // ---- rendering resources ----
  static public boolean fvisShowEnvironment = true;
  static public long fvisFrameDelay = 0;
  static public final Color kvisRoadSurfaceColor = Color.gray;
  static public final Color kvisRoadExtentColor = Color.white;
  static public final Color kvisMarkBendJunctionColor = Color.lightGray;
  static public final Color kvisLaneSeparationColor = Color.lightGray;
  static public final Color kvisRampSeparationColor = Color.yellow;
  /**
   * Not final despite the k prefix, unlike the neighbouring color constants.
   */
  static public int kvisRotateStepSize = 15;
  static public int kvisDistanceStepSize = 10;
  /**
   * Fixed sleeper dimensions, not adjustable at run time.
   */
  static public final float kvisSleeperLength = 2.42f, kvisSleeperWidth = 0.30f, kvisSleeperDistance = 0.32f;
  static public final Color kvisSleeperColor = Color.darkGray;
  static public final Color kvisRailroadColor = Color.gray;
  /**
   * Uses the float Color constructor, whose components run from 0.0 to 1.0 rather than 0 to 255.
   */
  static public final Color kvisCarColor = new Color (0.40f, 0, 0.60f);
  static public final Color kvisTruckColor = new Color (0, 0, 0.95f);
  static public final Color kvisCarEdgeColor = new Color (0.80f, 0, 1.00f);
  static public final Color kvisTruckEdgeColor = Color.cyan;
  static public final Color kvisDOTColor = Color.yellow;
  static public final Color kvisBlinkerColor = Color.yellow;

    // ---- legend ----
  static public boolean fvisShowLegend = true;

  
  /**
   * Tracking is off by default, and neither value is saved to the ini.
   */
  static public String fvisLicensePlateToTrack = "MV-";
  static public boolean fvisTrackingMode = false;
  };
