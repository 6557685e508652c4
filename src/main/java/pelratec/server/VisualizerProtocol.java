package pelratec.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import pelratec.network.Link;
import pelratec.resources.Resources;
import pelratec.simulator.LoopDetector;
import pelratec.simulator.Simulator;
import pelratec.simulator.Vehicle;
import pelratec.util.Messages;
import pelratec.util.ViewSpecification;

/**
 * This class implements the "visualizer protocol" of PelraTec. It's used by
 * clients that want to visualize the simulation of a network.
 */
public class VisualizerProtocol extends Protocol {

    /** Code used to indicate that the client wants to download the simulator's network. */
    public static final int kDownloadNetwork = 0;

    /** Code used to indicate that the client wants to set the active links. */
    public static final int kSetActiveLinks = 1;

    /** Code used to indicate that the client wants to request data from the server. */
    public static final int kRequestData = 2;

    /** Code used to indicate that the client wants to disconnect from the server. */
    public static final int kDisconnect = 3;

    /** Resources for accessing all common items. */
    private Resources fResources = new Resources();

    /** Object for managing the simulation. */
    private Simulator fSimulator = new Simulator();

    /** List of active links (for performing visualization); none until the client sets them. */
    private Vector fActiveLinks = new Vector();

    /**
     * Constructs a VisualizerProtocol object, given parameters to set the necessary
     * properties.
     *
     * @param IP        IP-address of the client connected to the server.
     * @param in        input stream from the client.
     * @param out       output stream to the client.
     */
    public VisualizerProtocol(InetAddress IP, DataInputStream in, DataOutputStream out) {
        super(IP, in, out);
    }

    /**
     * This method defines the way communication between client and server is being handled.
     * It reads one request from the client and answers it.
     */
    public synchronized void communicateWithClient() {
        // Handles exactly one request per call. Any IOException logs a disconnect and clears
        // fIsOperational, so a client that closes mid-request ends the connection.
        try {
            // The first int picks the request (0 to 3, matching the k constants). Any other value
            // is answered with a single false and the connection stays up.
            int Request = fIn.readInt();
            if (Request == kDownloadNetwork) {
                // When the simulator is not ready, the reply is only one false. The client has to
                // read this flag before it can expect any network data.
                if (fSimulator.isSimulatorReady()) {
                    // Indicate that the server is ready to send the network to the client.
                    fOut.writeBoolean(true);
                    // The ready flag is flushed on its own, so the client has it before the
                    // network is written.
                    fOut.flush();

                    // Send the network.
                    showMessage(fMessages.lookup("messageSendingNetworkToVisualizer"));
                    fSimulator.writeNetworkToStream(fOut);

                    // Send the current time stamp.
                    showMessage(fMessages.lookup("messageSendingTimeStampToVisualizer"));
                    fSimulator.writeTimeStampToStream(fOut);

                    // Send the current view specifications.
                    showMessage(fMessages.lookup("messageSendingViewSpecificationsToVisualizer"));
                    // The view specifications are sent as a count followed by one record each.
                    // Field order per record: name, perspective flag, view point x/y/z, eye
                    // rho/phi/theta, bounding box min x/y and max x/y, environment flag. The
                    // client reader must use the same order.
                    fOut.writeInt(fResources.fvisViewSpecifications.size());
                    Enumeration ViewSpecificationEnum = fResources.fvisViewSpecifications.elements();
                    while (ViewSpecificationEnum.hasMoreElements()) {
                        ViewSpecification viewSpecification = (ViewSpecification)ViewSpecificationEnum.nextElement();
                        fOut.writeUTF(viewSpecification.fName);
                        fOut.writeBoolean(viewSpecification.fPerspectiveMode);
                        fOut.writeInt(viewSpecification.fViewPointX);
                        fOut.writeInt(viewSpecification.fViewPointY);
                        fOut.writeInt(viewSpecification.fViewPointZ);
                        fOut.writeInt(viewSpecification.fEyePointRho);
                        fOut.writeInt(viewSpecification.fEyePointPhi);
                        fOut.writeInt(viewSpecification.fEyePointTheta);
                        fOut.writeInt(viewSpecification.fBoundingBoxMinX);
                        fOut.writeInt(viewSpecification.fBoundingBoxMinY);
                        fOut.writeInt(viewSpecification.fBoundingBoxMaxX);
                        fOut.writeInt(viewSpecification.fBoundingBoxMaxY);
                        fOut.writeBoolean(viewSpecification.fShowEnvironment);
                    }
                    fOut.flush();
                }
                else {
                    // Indicate that the server is not yet ready to send the network.
                    fOut.writeBoolean(false);
                    fOut.flush();
                }
            }
            else if (Request == kSetActiveLinks) {
                showMessage(fMessages.lookup("messageSetActiveLinksReceived"));

                // Each request replaces the whole set rather than adding to it. A negative count
                // leaves the set empty. No acknowledgment is written for this request.
                fActiveLinks = new Vector();
                int NrOfActiveLinks = fIn.readInt();
                for (int i=0 ; i<NrOfActiveLinks ; i++) {
                    int LinkID = fIn.readInt();
                    // An ID the network does not hold stores null. The null is kept so the list
                    // stays in the order the client sent; data replies carry no link IDs, so the
                    // client matches vehicle blocks to links by position.
                    Link link = (Link)fResources.fNetwork.fLinks.get(new Integer(LinkID));
                    fActiveLinks.addElement(link);
                }
            }
            else if (Request == kRequestData) {
                // Send the current time stamp.
                fSimulator.writeTimeStampToStream(fOut);

                // Send the state of the server.
                fOut.writeBoolean(fSimulator.isSimulatorRunning());
                // Unlike kDownloadNetwork, this reply has no leading ready flag. It is: time
                // stamp, running flag, master clock, one vehicle block per active link, loop
                // detectors, total vehicle count.
                fOut.writeInt(fSimulator.getMasterClock());

                // Send the data of the active links.
                Enumeration ActiveLinkEnum = fActiveLinks.elements();
                // One block per active link, written in the order the links were set, including
                // links stored as null.
                while (ActiveLinkEnum.hasMoreElements()) {
                    Link link = (Link)ActiveLinkEnum.nextElement();

                    // Clone all vehicles of the link before sending them.
                    synchronized (this) {
                        // The queue is copied first so the count written below always equals the
                        // number of records that follow, even if the simulator changes the queue
                        // meanwhile.
                        Vector TempVehicleQueue = new Vector();
                        // a link id that the network does not hold stands for a link
                        // without vehicles
                        Enumeration VehicleEnum = (link == null ? new Vector() : link.fVehicleQueue).elements();
                        try {
                            while (VehicleEnum.hasMoreElements()) {
                                Vehicle vehicle = (Vehicle)VehicleEnum.nextElement();
                                Vehicle TempVehicle = new Vehicle();
                                vehicle.cloneTo(TempVehicle);
                                TempVehicleQueue.addElement(TempVehicle);
                            }
                        }
                        catch (NoSuchElementException e) {
                            // Stop the cloning process at the point where the element
                            // disappeared.
                        }

                        // A count of 0 is written for a null link or an empty queue.
                        fOut.writeInt(TempVehicleQueue.size());
                        VehicleEnum = TempVehicleQueue.elements();
                        while (VehicleEnum.hasMoreElements()) {
                            Vehicle vehicle = (Vehicle)VehicleEnum.nextElement();
                            // Record field order per vehicle must match the client reader.
                            // writeUTF throws on a null license plate, and every vehicle needs a
                            // non-null fDriver.
                            fOut.writeInt(vehicle.fType);
                            fOut.writeUTF(vehicle.fLicensePlate);
                            fOut.writeFloat(vehicle.fSpeed);
                            fOut.writeFloat(vehicle.fCurrentAcceleration);
                            fOut.writeFloat(vehicle.fDistanceTraveled);
                            fOut.writeInt(vehicle.fCurrentSegment);
                            fOut.writeFloat(vehicle.fPositionOnCurrentSegment);
                            fOut.writeInt(vehicle.fCurrentLane);
                            fOut.writeBoolean(vehicle.fDesiredSpeedReached);
                            fOut.writeFloat(vehicle.fDriver.fDesiredSpeed);
                            fOut.writeFloat(vehicle.fDriver.fAggression);
                            fOut.writeBoolean(vehicle.fDriver.fMiddleLaneDriver);
                            fOut.writeBoolean(vehicle.fMandatoryLocationReached);
                            fOut.writeBoolean(vehicle.fLeftBlinkerOn);
                            fOut.writeBoolean(vehicle.fRightBlinkerOn);
                        }
                    }
                }

                // Send the loop detector data.
                fOut.writeInt(fResources.fsimLoopDetectors.size());
                // Each loop detector needs a non-null fLocation, because only its node ID is sent.
                Enumeration LoopDetectorEnum = fResources.fsimLoopDetectors.elements();
                while (LoopDetectorEnum.hasMoreElements()) {
                    LoopDetector loopDetector = (LoopDetector)LoopDetectorEnum.nextElement();
                    fOut.writeUTF(loopDetector.fName);
                    fOut.writeInt(loopDetector.fLocation.fID);
                    fOut.writeInt(loopDetector.fTimeForMeasurement);
                    fOut.writeInt(loopDetector.fVehiclesPassed);
                    fOut.writeInt(loopDetector.fCarsPassed);
                    fOut.writeInt(loopDetector.fTrucksPassed);
                    fOut.writeFloat(loopDetector.fAverageSpeed);
                    fOut.writeFloat(loopDetector.fAverageFlowRate);
                    fOut.writeFloat(loopDetector.fAverageDensity);
                }

                // Send the current number of vehicles in the network.
                int TotalNrOfVehicles = 0;
                // This counts vehicles on every link in the network, not only the active ones. The
                // queues are read live, uncopied, so the total need not equal the sum of the
                // counts sent above.
                Enumeration LinkEnum = fResources.fNetwork.fLinks.elements();
                while (LinkEnum.hasMoreElements()) {
                    Link link = (Link)LinkEnum.nextElement();
                    TotalNrOfVehicles += link.fVehicleQueue.size();
                }
                fOut.writeInt(TotalNrOfVehicles);

                fOut.flush();
            }
            else if (Request == kDisconnect) {
                showMessage(fMessages.lookup("messageDisconnectReceived"));

                // Send an acknowledgment to the client.
                fOut.writeBoolean(true);
                // The acknowledgment is flushed before logging and before fIsOperational is
                // cleared, so the client gets it even though the connection ends after this
                // request.
                fOut.flush();

                // Write to a log file that we disconnected.
                Date CurrentDate = new Date();
                // Short date with medium time, in the default locale.
                String Timestamp = DateFormat.getDateTimeInstance(
                                                  DateFormat.SHORT,
                                                  DateFormat.MEDIUM
                                              ).format(CurrentDate);
                String ReportString = fMessages.lookup("messageLogDisconnect",
                                                       Timestamp,
                                                       String.valueOf(fIP),
                                                       getProtocolAbbreviation()
                                                      );
                fResources.fServerLog.addLine(ReportString);

                // Finally, stop the server-connection.
                fIsOperational = false;
            }
            else {
                showMessage(fMessages.lookup("errorInvalidRequestReceived"));
                // Unlike a disconnect, fIsOperational is left set, so the next call reads a new
                // request.
                fOut.writeBoolean(false); // contra-acknowledgment
                fOut.flush();
            }
        }
        catch (IOException e) {
            // This writes the same log line as a regular disconnect, so the log does not tell the
            // two apart.
            showMessage(fMessages.lookup("errorCommunicationFailure"));

            // Write to a log file that we disconnected.
            Date CurrentDate = new Date();
            String Timestamp = DateFormat.getDateTimeInstance(
                                                  DateFormat.SHORT,
                                                  DateFormat.MEDIUM
                                              ).format(CurrentDate);
            String ReportString = fMessages.lookup("messageLogDisconnect",
                                                   Timestamp,
                                                   String.valueOf(fIP),
                                                   getProtocolAbbreviation()
                                                  );
            fResources.fServerLog.addLine(ReportString);

            fIsOperational = false;
        }
    }

    /**
     * Returns the protocol ID.
     *
     * @return The protocol ID.
     */
    public int getProtocol() {
        return kVisualizerProtocol;
    }

    /**
     * Returns the protocol abbreviation (for use in the server log).
     *
     * @return The protocol abbreviation
     */
    public String getProtocolAbbreviation() {
        return fMessages.lookup("textVisualizerProtocolAbbreviation");
    }

    /**
     * Translates this protocol to the description corresponding to the language of
     * the messages parameter.
     *
     * @param messages      User interface messages.
     *
     * @return The protocol description that corresponds to the language of the messages parameter.
     */
    public String translate(Messages messages) {
        return messages.lookup("textVisualizerProtocol");
    }

}
