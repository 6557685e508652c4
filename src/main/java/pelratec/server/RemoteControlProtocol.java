/*
 * Serves one remote-control client. Each call to communicateWithClient reads one int request code
 * and runs the matching branch, which reads its arguments from fIn and usually answers with a
 * boolean on fOut. The scenario-upload branch reads a whole scenario in a fixed order: network,
 * simulation parameters, routing table, loop detectors and view specifications. It stores them in
 * static fields of Resources and finally resets the simulator. A disconnect request, or any
 * IOException, writes a disconnect line to the server log and clears fIsOperational so that
 * isOperational returns false; a shutdown request ends the process.
 */
package pelratec.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pelratec.network.Link;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.simulator.LoopDetector;
import pelratec.simulator.RoutingTableEntry;
import pelratec.simulator.Simulator;
import pelratec.util.Messages;
import pelratec.util.ViewSpecification;

/**
 * Server-side protocol for remote controlling PelraTec.
 *
 */

public class RemoteControlProtocol extends Protocol
{
    // request codes
    public static final int kDisconnect                        = 0;
    /**
     * Request codes are compared, in this order, against the int read at the start of each
     * communicateWithClient call. A value outside 0 to 8 falls through to the final else branch,
     * which answers false.
     */
    public static final int kShowConnectionLog                 = 1;
    public static final int kUploadScenario                    = 2;
    public static final int kSetCycleHoldTime                  = 3;
    public static final int kAcquireState                      = 4;
    public static final int kStartContinueSimulator            = 5;
    public static final int kStopSimulator                     = 6;
    public static final int kResetSimulator                    = 7;
    public static final int kShutdownServer                    = 8;

    /**
     * Hides the inherited fResources field. The code in this class reaches Resources only through
     * its static fields.
     */
    private Resources fResources = new Resources();
    /**
     * Every simulator call in communicateWithClient goes to this instance, which is created
     * together with the protocol object.
     */
    private Simulator fSimulator = new Simulator();

    /**
     * Constructor.
     * @param IP address that belongs to the input and output streams
     * @param in data input stream for reading data from the client
     * @param out data output stream for writing data to the client
     */
    public RemoteControlProtocol(InetAddress IP,
            DataInputStream in, DataOutputStream out)
    {
        super(IP, in, out);
    }

    /**
     * Communicates with the client.
     * Calls methods of the Simulator object.
     * synchronized so that this server-side protocol is not called twice.
     */
    public synchronized void communicateWithClient()
    {
        // Used only by the upload branch to hold the checkNetwork result, which is also sent back
        // to the client.
        boolean Ok = true;
        String ReportString;

        try
        {
            // start comm

            // read request code
            int Request = fIn.readInt();
            // Disconnect writes a true confirmation before clearing the flag, so the client gets
            // an answer before the server stops reading from it.
            if(Request == kDisconnect)
            {
                // finish comm
                showMessage(fMessages.lookup("messageDisconnectReceived"));

                // confirm request
                fOut.writeBoolean(true);
                fOut.flush();

                Date CurrentDate = new Date();
                String Timestamp =
                    DateFormat.getDateTimeInstance(DateFormat.SHORT,
                            DateFormat.MEDIUM).format(CurrentDate);

                ReportString = fMessages.lookup("messageLogDisconnect",
                        Timestamp, String.valueOf(fIP),
                        getProtocolAbbreviation());
                Resources.fServerLog.addLine(ReportString);
                
                // no longer operational
                fIsOperational = false;
            }
            else if(Request == kShowConnectionLog)
            {
                // The log is written straight to the output stream by Report.writeToStream, which
                // decides the wire format. No boolean confirmation comes before it.
                showMessage(fMessages.lookup("messageShowConnectionLogReceived"));

                // connection log request
                showMessage(fMessages.lookup("messageSendingConnectionLog"));
                Resources.fServerLog.writeToStream(fOut);
            }
            else if(Request == kUploadScenario)
            {
                showMessage(fMessages.lookup("messageUploadScenarioReceived"));

                // uploading current scenario
                
                // prepare the simulator for a new scenario
                fSimulator.prepareForScenarioUpload();
                
                // read network
                showMessageNoNewLine(fMessages.lookup("messageReceivingNetwork"));
                // The network is read and then checked, and the check result goes back to the
                // client before any other part of the scenario is read. Whatever Ok is, the branch
                // goes on to read every later field, so the layout of this request is fixed.
                fSimulator.readNetworkFromStream(fIn);
                System.out.println();
                Ok = fSimulator.checkNetwork();
                fOut.writeBoolean(Ok);
                fOut.flush();
                if(!Ok)
                {
                    showMessage(fMessages.lookup("errorScenarioUploadFailed"));
                }
                else
                {
                    // Geometry is computed only for a network that passed checkNetwork.
                    fSimulator.calcNetworkGeometry();
                    showMessage(fMessages.lookup("messageScenarioUploadCompleted"));
                }
                // The time stamp and the topological sort below run whether or not the network
                // check passed.
                fSimulator.setTimeStamp();

                // prepare simulation
                showMessageNoNewLine(fMessages.lookup("messageTopologicallySortingNetwork"));
                fSimulator.topologicallySortNetwork();
                System.out.println(" "+fMessages.lookup("messageOk"));
                
                //
                // receive simulation parameters
                //
                
                Resources.fsimStartTime = fIn.readInt();
                // Together with the start time just read, these reads take the parameter block in
                // a fixed order: each int or float takes four big-endian bytes from
                // DataInputStream, and each boolean takes one byte. Moving or dropping any read
                // shifts every value after it.
                Resources.fsimPercentageMiddleLaneDrivers = fIn.readInt();
                Resources.fsimReactionTimeMean = fIn.readFloat();
                Resources.fsimReactionTimeStdDev = fIn.readFloat();
                Resources.fsimReactionTimeMin = fIn.readFloat();
                Resources.fsimReactionTimeMax = fIn.readFloat();
                Resources.fsimInitialVehicleSpeed = fIn.readFloat();
                Resources.fsimCycleHoldTime = fIn.readInt();
                Resources.fsimMinSpaceAtEntrance = fIn.readFloat();
                
                // Boolean flag in the middle of the float fields: it takes one byte, not four.
                Resources.fsimAggressionAndExcessCoupled = fIn.readBoolean();                
                Resources.fsimGravitationalConstant = fIn.readFloat();

                Resources.fsimCarFollowingMinSpaceHeadway = fIn.readFloat();
                Resources.fsimCarFollowingMinSpaceHeadwayExcess = fIn.readFloat();
                Resources.fsimCarFollowingMinTimeHeadway = fIn.readFloat();
                Resources.fsimCarFollowingMinTimeHeadwayExcess = fIn.readFloat();
                Resources.fsimCarFollowingMaxTimeHeadway = fIn.readFloat();
                Resources.fsimCarFollowingMaxTimeHeadwayExcess = fIn.readFloat();
                Resources.fsimCarFollowingAlphaMin = fIn.readFloat();
                Resources.fsimCarFollowingBetaMin = fIn.readFloat();
                Resources.fsimCarFollowingGammaMin = fIn.readFloat();
                Resources.fsimCarFollowingAlphaPlus = fIn.readFloat();
                Resources.fsimCarFollowingBetaPlus = fIn.readFloat();
                Resources.fsimCarFollowingGammaPlus = fIn.readFloat();
                Resources.fsimCriticalRampDistance = fIn.readFloat();

                // This field is an int, unlike its float neighbours, although each of them takes
                // four bytes on the wire.
                Resources.fsimPowerOfMLCProbability = fIn.readInt();
                Resources.fsimLaneChangingMinLeadGap = fIn.readFloat();
                Resources.fsimLaneChangingMinLeadGapExcess = fIn.readFloat();
                Resources.fsimLaneChangingMinLagGap = fIn.readFloat();
                Resources.fsimLaneChangingMinLagGapExcess = fIn.readFloat();

                Resources.fsimAllowTrucksOnLanes = fIn.readInt();
                Resources.fsimMinTimeLeftDuringOvertaking = fIn.readInt();
                
                showMessage(fMessages.lookup("messageReceivingRoutingTable"));
                // create a new routing table
                Resources.fsimRoutingTable = new Vector<RoutingTableEntry>();
                // A count of zero leaves an empty routing table, and a negative count also skips
                // the loop.
                int NrOfRoutingTableEntries = fIn.readInt();
                for(int i = 0; i < NrOfRoutingTableEntries; i++)
                {
                    RoutingTableEntry routingTableEntry = new RoutingTableEntry();
                    // read the associated node
                    int NodeNr = fIn.readInt();
                    // The origin node is looked up in the network that was just uploaded, keyed by
                    // its integer node number.
                    routingTableEntry.fOriginNode =
                        (Node)Resources.fNetwork.fNodes.get(new Integer(NodeNr));
                    // read global routing table entry attributes
                    routingTableEntry.fFlowRate = fIn.readInt();
                    routingTableEntry.fDistributionFactor = fIn.readInt();
                    routingTableEntry.fFleetMix = fIn.readInt();
                    // The route count sizes both the percentages array and the routes array. On
                    // the wire all percentages come first, then all routes. For example, with 2
                    // routes the order is p0, p1, n0, n0 node numbers, n1, n1 node numbers.
                    routingTableEntry.fNrOfRoutes = fIn.readInt();
                    // read route percentages
                    routingTableEntry.fPercentages = new int[routingTableEntry.fNrOfRoutes];
                    for(int j = 0; j < routingTableEntry.fNrOfRoutes; j++)
                    {
                        routingTableEntry.fPercentages[j] = fIn.readInt();
                    }
                    // read routes
                    routingTableEntry.fRoutes = new Node
                    [routingTableEntry.fNrOfRoutes][];
                    for(int j = 0; j < routingTableEntry.fNrOfRoutes; j++)
                    {
                        // read number of nodes in the route
                        int NrOfNodes = fIn.readInt();
                        // Each route gets its own array of its own length, so routes within one
                        // entry may have different node counts.
                        routingTableEntry.fRoutes[j] = new Node[NrOfNodes];
                        // read nodes in the route
                        for(int k = 0; k < NrOfNodes; k++)
                        {
                            NodeNr = fIn.readInt();
                            routingTableEntry.fRoutes[j][k] =
                                (Node)Resources.fNetwork.fNodes.get(new Integer(NodeNr));
                        }
                    }
                    // initialize network entrance link: the first link that
                    // starts at the origin node
                    boolean Found = false;
                    // The entrance link is the first link found in the link enumeration whose
                    // start node has the origin node's ID. If several links qualify, enumeration
                    // order decides; if none does, this code leaves fNetworkEntranceLink
                    // unassigned.
                    Enumeration LinkEnum = Resources.fNetwork.fLinks.elements();
                    while(LinkEnum.hasMoreElements() && !Found)
                    {
                        Link link = (Link) LinkEnum.nextElement();
                        // fNodes[0] is treated as the node where the link starts.
                        if(link.fNodes[0].fID == routingTableEntry.fOriginNode.fID)
                        {
                            // link can serve as entrance link
                            routingTableEntry.fNetworkEntranceLink = link;
                            Found = true;
                        }
                    }
                    // add entry to the routing table
                    Resources.fsimRoutingTable.addElement(routingTableEntry);
                }
                // Vehicle generators are created only after every routing table entry has been
                // added.
                fSimulator.createVehicleGenerators();
                
                showMessage(fMessages.lookup("messageReceivingLoopDetectors"));
                // The new table replaces the previous scenario's detectors. It is keyed by node
                // ID, so a second detector on the same node replaces the first.
                Resources.fsimLoopDetectors = 
                    new Hashtable<Integer, LoopDetector>(20, 0.80f);
                int NrOfLoopDetectors = fIn.readInt();
                for(int i = 0; i < NrOfLoopDetectors; i++)
                {
                    // Each detector arrives as a UTF name, a node ID and a measurement time, in
                    // that order.
                    String Name = fIn.readUTF();
                    int NodeID = fIn.readInt();
                    int TimeForMeasurement = fIn.readInt();
                    Node Location = (Node)Resources.fNetwork.fNodes.get(new Integer(NodeID));
                    LoopDetector loopDetector = new LoopDetector(Name, Location, TimeForMeasurement);
                    Resources.fsimLoopDetectors.put(new Integer(NodeID), loopDetector);
                }

                showMessage(fMessages.lookup("messageReceivingViewSpecifications"));
                // Keyed by view name, so a later view with the same name replaces an earlier one.
                Resources.fvisViewSpecifications = 
                    new Hashtable<String, ViewSpecification>(20, 0.80f);
                int NrOfViewSpecifications = fIn.readInt();
                for(int i = 0; i < NrOfViewSpecifications; i++)
                {
                    ViewSpecification viewSpecification = new ViewSpecification();
                    
                    // Each view is read in a fixed field order: name, perspective flag, view point
                    // x/y/z, eye point rho/phi/theta, bounding box min x/y and max x/y, and the
                    // environment flag.
                    viewSpecification.fName = fIn.readUTF();
                    viewSpecification.fPerspectiveMode = fIn.readBoolean();
                    viewSpecification.fViewPointX = fIn.readInt();
                    viewSpecification.fViewPointY = fIn.readInt();
                    viewSpecification.fViewPointZ = fIn.readInt();
                    
                    viewSpecification.fEyePointRho = fIn.readInt();
                    viewSpecification.fEyePointPhi = fIn.readInt();
                    viewSpecification.fEyePointTheta = fIn.readInt();
                    
                    viewSpecification.fBoundingBoxMinX = fIn.readInt();
                    viewSpecification.fBoundingBoxMinY = fIn.readInt();
                    viewSpecification.fBoundingBoxMaxX = fIn.readInt();
                    viewSpecification.fBoundingBoxMaxY = fIn.readInt();
                    
                    viewSpecification.fShowEnvironment = fIn.readBoolean();
                    
                    Resources.fvisViewSpecifications.put(new String(viewSpecification.fName), viewSpecification);
                }
                
                // The reset comes last so that the simulator starts from the complete new scenario
                // and parameters.
                fSimulator.resetSimulator();
            }
            else if(Request == kSetCycleHoldTime)
            {
                // set cycle hold time request
                showMessage(fMessages.lookup("messageSetCycleHoldTimeReceived"));
                // Only the static value is updated, and no reply is written for this request.
                Resources.fsimCycleHoldTime = fIn.readInt();
            }
            else if(Request == kAcquireState)
            {
                // simulator state request
                showMessage(fMessages.lookup("messageAcquireSimulatorStateReceived"));
                // Two booleans are sent, ready first and then running.
                fOut.writeBoolean(fSimulator.isSimulatorReady());
                fOut.writeBoolean(fSimulator.isSimulatorRunning());
                fOut.flush();
            }
            else if(Request == kStartContinueSimulator)
            {
                showMessage(fMessages.lookup("messageStartContinueSimulatorReceived"));
                // The simulator's own return value is sent as the reply.
                fOut.writeBoolean(fSimulator.startContinueSimulator());
                fOut.flush();
            }
            else if(Request == kStopSimulator)
            {
                showMessage(fMessages.lookup("messageStopSimulatorReceived"));
                fOut.writeBoolean(fSimulator.stopSimulator());
                fOut.flush();
            }
            else if(Request == kResetSimulator)
            {
                showMessage(fMessages.lookup("messageResetSimulatorReceived"));
                fOut.writeBoolean(fSimulator.resetSimulator());
                fOut.flush();
            }
            else if(Request == kShutdownServer)
            {
                // shutdown request: terminates the whole process
                showMessage(fMessages.lookup("messageShutdownServerReceived"));
                fOut.writeBoolean(true);
                fOut.flush();
                // The confirmation is flushed before exiting so that the client can still receive
                // it.
                System.exit(0);
            }
            else
            {
                // turn off comm
                showMessage(fMessages.lookup("errorInvalidRequestReceived"));
                
                // refuse request
                fOut.writeBoolean(false);
                // An unknown request is refused, but fIsOperational stays true, so the connection
                // keeps accepting requests.
                fOut.flush();
            }
        }
        catch(IOException e)
        {
            // finish comm
            showMessage(fMessages.lookup("errorCommunicationFailure"));
            
            // Same handling as for disconnect, without the confirmation: a timestamped disconnect
            // line goes to the server log.
            Date CurrentDate = new Date();
            String Timestamp =
                DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.MEDIUM).format(CurrentDate);

            ReportString = fMessages.lookup("messageLogDisconnect",
                    Timestamp, String.valueOf(fIP),
                    getProtocolAbbreviation());
            Resources.fServerLog.addLine(ReportString);

            // no longer operational
            fIsOperational = false;
        }
    }
    
    /**
     * Returns the protocol code of this protocol.
     * @return protocol code
     */
    public int getProtocol()
    {
        // Used by ServerSocketHandler to know when to release the remote-control slot.
        return kRemoteControlProtocol;
    }
    
    /**
     * Returns the protocol abbreviation of this protocol.
     * @return protocol abbreviation
     */
    public String getProtocolAbbreviation()
    {
        // Appears in the server-log disconnect lines written by this class.
        return fMessages.lookup("textRemoteControlProtocolAbbreviation");
    }
    
    /**
     * Translates the remote control protocol to a string.
     * @return description of this protocol
     * @param messages the Messages object to use
     */
    public String translate(Messages messages)
    {
        // Uses the Messages object that is passed in, not fMessages.
        return messages.lookup("textRemoteControlProtocol");
    }
}
