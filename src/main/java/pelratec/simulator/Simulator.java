package pelratec.simulator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * Drives the simulation loop and its vehicle models. All state is static, so every instance shares
 * one network, one clock and one set of generators.
 */
public class Simulator implements Runnable
{ 
    // ================================================================================================================
    // Class variables
    // ================================================================================================================
    
    // General
    private static volatile boolean fSimulatorReady;            // if set, the simulator is ready for simulation, because a 
                                                                // valid supernetwork, simulation scenario and calibration
                                                                // settings have been supplied
    private static volatile boolean fSimulatorRunning;          // if set, the simulator is simulating
    private static Resources fResources;                        // holder for all resources
    private static Messages fMessages;                          // messages object
    private static Network fNetwork;                            // supernetwork
    private static Vector fLinkProcessingOrder;                 // links in topological order 
    private static MasterClock fMasterClock;                    // clock
    private static Vector fVehicleGenerators;                   // vehicle generators 
    private static Link fStartLink;                             // start link
    private static boolean fInstanceCreated = false;            // flag to indicate that constructor has run
        

    // ================================================================================================================
    // Constructor
    // ================================================================================================================
    
    public Simulator()
    {
        // construct only once
        if (!fInstanceCreated)
        {
            // init variables
            fSimulatorReady = false;
            fSimulatorRunning = false;
            
            // Resources owns the messages and the network, so it must exist before either is read.
            // Network takes the messages in its constructor, so fMessages must be set first.
            fResources = new Resources();                   // MUST be first statement to ensure create-before-use !!!
            fMessages = fResources.fMessages;               // MUST be second statement to ensure create-before-use !!!
            fResources.fNetwork = new Network(fMessages);   // MUST be third statement to ensure create-before-use !!!
            fNetwork = fResources.fNetwork;                 // MUST be fourth statement to ensure create-before-use !!!

            // Processing order and generators stay null until topologicallySortNetwork and
            // createVehicleGenerators run. The tick methods and resetSimulator use them without a
            // null check.
            fLinkProcessingOrder = null;
            fMasterClock = new MasterClock();
            fVehicleGenerators = null;
            
            // set the instance flag
            fInstanceCreated = true;
        }
    }
    
    
    // ================================================================================================================
    // Public class methods
    // ================================================================================================================

    /**
     * Prepare the simulator for a scenario upload. 
     * <ul> 
     * <li>[re]set the simulator-ready flag.
     * <li>[re]set the simulator-running flag.
     * </ul>
     */
    public void prepareForScenarioUpload()
    {
        // Clearing ready forces checkNetwork to be run again before the simulator can start.
        fSimulatorReady = false;
        fSimulatorRunning = false;
    }
    
    /**
     * Import a network from an input stream.
     * 
     * @param inputStream an inputstream.
     */
    public void readNetworkFromStream(DataInputStream inputStream)
    {
        // read network
        fNetwork.readFromStream(inputStream, true);
    }

    /**
     * Export the network to an output stream.
     * 
     * @param outputStream an outputstream.
     */
    public void writeNetworkToStream(DataOutputStream outputStream)
    {
        // write network
        fNetwork.writeToStream(outputStream);       
    }
    
    /**
     * Only export the timestamp of the network to an output stream.
     * 
     * @param outputStream an outputstream.
     */
    public void writeTimeStampToStream(DataOutputStream outputStream)
    {
        fNetwork.writeTimeStampToStream(outputStream);       
    }
 
    /**
     * Set the timestamp of the supernetwork to the current time.
     */
    public void setTimeStamp()
    {
        // A timestamp in milliseconds since the epoch, sent with writeTimeStampToStream.
        fNetwork.fTimeStamp = System.currentTimeMillis();
        return;
    }
    
    /**
     * Check the supernetwork.
     * 
     * @return true if the network data integrity is proven, false otherwise.
     */
    public boolean checkNetwork()
    {
        // check technical integrity of network
        fSimulatorReady = fResources.fNetwork.analyse().isEmpty();
        
        // Ready only when analyse reports no problems, that is, when it returns an empty
        // collection.
        return isSimulatorReady();
    }
    
    /**
     * Calculate all link geometries in the supernetwork.
     */
    public void calcNetworkGeometry()
    {
        fNetwork.calcGeometry();
    }

    /**
     * Sort the supernetwork topologically.
     */
    public void topologicallySortNetwork()
    {
        // The resulting order is downstream first: a link is added only after its next link, or
        // both next links for an off-ramp, has been added. Processing in this order updates
        // leaders before followers.
        fLinkProcessingOrder = new Vector();
        
        // reset topological sort flags
        Enumeration linkEnumeration = fNetwork.fLinks.elements();
        // The flags have to be cleared, because the sort may run again on the same links.
        while (linkEnumeration.hasMoreElements())
            ((Link) linkEnumeration.nextElement()).fTopologicallySorted = false;
        
        // topological sort 
        int nrSorted = 0, nrEligibleLinksFound;
        while (nrSorted < fNetwork.fLinks.size())
        {
            nrEligibleLinksFound = 0;
            // find all eligible links
            linkEnumeration = fNetwork.fLinks.elements();
            // The scan stops at the first eligible link, so each pass adds at most one link and
            // the next pass starts over. This is quadratic in the number of links.
            while (nrEligibleLinksFound == 0 && linkEnumeration.hasMoreElements())
            {
                Link link = (Link) linkEnumeration.nextElement();
                if (!link.fTopologicallySorted)
                {
                    // A terminator has no next link, so it is always eligible and starts the
                    // chain.
                    if (link.fIsTerminator)
                    {
                        // terminator
                        nrEligibleLinksFound = 1;
                    }
                    else
                    {
                        // Off-ramp types 5 and 6 have two downstream links, and both must be
                        // sorted first.
                        if (link.fType == Link.kSeparatedOffRamp || link.fType == Link.kMergedOffRamp)
                        {
                            // off-ramp      
                            if (link.fMainLinksNextLink.fTopologicallySorted && link.fOffRampsNextLink.fTopologicallySorted)
                                nrEligibleLinksFound = 1;
                        }
                        else
                        {
                            // regular link
                            if (link.fMainLinksNextLink.fTopologicallySorted)
                                nrEligibleLinksFound = 1;
                        }
                    } 
                }
                 
                // did we find an eligible link ?
                if (nrEligibleLinksFound == 1)
                {                                           
                    // yes, update bookkeeping
                    link.fTopologicallySorted = true;
                    fLinkProcessingOrder.addElement(link);        
                    ++nrSorted;
                }  
            }

            // did we find an eligible link ?  
            if (nrEligibleLinksFound == 0)
            {
                // no, take the first unsorted link to break the deadlock
                nrEligibleLinksFound = 0;
                linkEnumeration = fNetwork.fLinks.elements();
                while (nrEligibleLinksFound == 0 && linkEnumeration.hasMoreElements())
                {
                    Link link = (Link) linkEnumeration.nextElement();
                    if (!link.fTopologicallySorted)
                    {
                        nrEligibleLinksFound = 1;
                        
                        // update bookkeeping
                        link.fTopologicallySorted = true;
                        fLinkProcessingOrder.addElement(link);      
                        ++nrSorted;
                    }
                }
            }
        }
    }
    
    /**
     * Return the master clock.
     * 
     * @return the master clock.
     */
    public int getMasterClock()
    {
        return fMasterClock.get();
    }
    
    /**
     * Return a string representing the master clock.
     * 
     * @return a string representing the master clock.
     */
    public String getMasterClockString()
    {
        return fMasterClock.translate(fMasterClock.get());
    }
    
    /**
     * (Re)create the vehicle generators in the network. Create exactly one generator per routing table entry.
     */
    public void createVehicleGenerators()
    {
        // construct the list
        fVehicleGenerators = new Vector();

        // One generator per routing table entry. An empty table gives no generators and no
        // traffic.
        Enumeration rteEnumeration = fResources.fsimRoutingTable.elements();
        while (rteEnumeration.hasMoreElements())
        {                       
            RoutingTableEntry rte = (RoutingTableEntry) rteEnumeration.nextElement();
            VehicleGenerator vg = new VehicleGenerator();
            vg.setRoutingTableEntry(rte);
            
            // append to the list
            fVehicleGenerators.addElement(vg);
        }
    }
        
    /**
     * Return the simulator's ready state.
     * 
     * @return true if the simulator is ready for simulation, false otherwise.
     */
    public boolean isSimulatorReady()
    {
        return fSimulatorReady;
    }

    /**
     * Return the simulator's running state.
     * 
     * @return true if the simulator is running, false otherwise.
     */
    public boolean isSimulatorRunning()
    {
        return fSimulatorRunning;
    }

    /**
     * Start/continue the simulator.
     */
    public boolean startContinueSimulator()
    {
        // Only a ready, stopped simulator starts. The return value tells the caller whether the
        // state changed.
        if (fSimulatorReady && !fSimulatorRunning)
        {
            fSimulatorRunning = true;
            return true;
        }

        return false;
    }

    /**
     * Stop the simulator.
     */
    public boolean stopSimulator()
    {
        if (fSimulatorReady && fSimulatorRunning)
        {
            fSimulatorRunning = false;
            return true;
        }

        return false;
    }
    
    /**
     * Reset the simulator.
     */
    public boolean resetSimulator()
    {
        // A reset needs prior readiness and createVehicleGenerators, because fVehicleGenerators is
        // used without a null check. It waits until a running step is done.
        if (fSimulatorReady)
        synchronized (Simulator.class)
        {
            // stop simulation
            fSimulatorRunning = false;

            // rewind master clock
            fMasterClock.set(fResources.fsimStartTime);
            
            // reseed random number generator 
            fResources.fsimRNG = new Random();       // automatically seeded
            
            // clear all vehicle queues
            Enumeration linkEnumeration = fNetwork.fLinks.elements();
            while (linkEnumeration.hasMoreElements())
            {                       
                Link link =  (Link) linkEnumeration.nextElement();
                // Clearing the queues is done by replacing them with new empty Vectors, which
                // drops every vehicle.
                link.fVehicleQueue = new Vector();
            }                

            // reload all vehicle generators (no need to recreate them)
            Enumeration vgEnumeration = fVehicleGenerators.elements();
            while (vgEnumeration.hasMoreElements())
            {                       
                VehicleGenerator vg = (VehicleGenerator) vgEnumeration.nextElement();
                vg.reset();
            }
            
            // reinit all loop detectors
            Enumeration ldEnumeration = fResources.fsimLoopDetectors.elements();
            while (ldEnumeration.hasMoreElements())
            {                       
                LoopDetector ld = (LoopDetector) ldEnumeration.nextElement();
                ld.reset();
            }            
                        
            return true;
        }

        return false;
    }
  
    /**
     * Required to meet the interface of the Runnable class
     */
    public synchronized void run()
    {
        // outer loop
        while (true)
        {   
            // middle loop; a step and a reset take turns, and a reset that came in while this
            // step waited for its turn ends the loop
            while (fSimulatorReady && fSimulatorRunning)
            synchronized (Simulator.class)
            {
                if (!fSimulatorRunning) break;

                // generate vehicles
                generateVehicles();
                
                // call the car following and lane changing models 
                invokeModels();
                
                // move vehicles
                moveVehicles();
                
                // update loop detectors
                updateLoopDetectors();
                
                // time
                fMasterClock.advance();
                // A hold time of 0 runs the steps as fast as possible. Otherwise sleep slows each
                // cycle down by that many milliseconds.
                if (fResources.fsimCycleHoldTime != 0)
                {
                    try
                    {
                        Thread.sleep(fResources.fsimCycleHoldTime);
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing
                    } 
                }
            } 
        }    
    }
    
    
    // ================================================================================================================
    // Private class methods
    // ================================================================================================================

    
    /**
     * Generate vehicles.
     */
    private synchronized void generateVehicles()
    {
        Enumeration generatorEnumeration = fVehicleGenerators.elements();
        while (generatorEnumeration.hasMoreElements())
        {                       
            VehicleGenerator vg = (VehicleGenerator) generatorEnumeration.nextElement();
            // Generators decide from the current clock value whether to inject a vehicle.
            vg.generate(fMasterClock.get());
        }
    } 
    
    /**
     * Invoke car following CF and lane changing LC models for each vehicle.
     */
    private synchronized void invokeModels()
    {
        Vehicle vehicle = null;
        
        // link loop
        Enumeration linkEnumeration = fLinkProcessingOrder.elements();
        // Links are visited in topological order, with downstream links first, and each queue is
        // visited leader first.
        while (linkEnumeration.hasMoreElements())
        {           
            Link link = (Link) linkEnumeration.nextElement();
            
            // vehicle loop
            Enumeration vehicleEnumeration = link.fVehicleQueue.elements();
            while (vehicleEnumeration.hasMoreElements())
            {           
                vehicle = (Vehicle) vehicleEnumeration.nextElement();
                
                // set the instantaneous desired speed for this segment on the current link
                vehicle.fDriver.setDesiredSpeed(vehicle.fCurrentLink.fSpeedLimit, vehicle.getMaximumSpeed(vehicle.fCurrentLink.fGrades[vehicle.fCurrentSegment]));
                
                // call the lane changing model
                invokeLaneChangeModel(vehicle);

                // call the car following model 
                invokeCarFollowingModel(vehicle);
            }
        }
    }

    
    /**
     * Lane changing logic.
     * 
     * @param vehicle vehicle for which the courtesy/forced lane changing is modeled. 
     */
    private synchronized void invokeLaneChangeModel(Vehicle vehicle)
    {   
        boolean courtesyLaneChange  = false;
        boolean forcedLaneChange    = false;
                   
        // decrement the time left during overtaking
        if (vehicle.fTimeLeftDuringOvertaking > 0)
            --vehicle.fTimeLeftDuringOvertaking;

        // only act once the reaction time has elapsed
        if (vehicle.fDriver.fReactionTimeLeft <= 0)
        {
            // check if it is time to invoke the forced lane changing component
            vehicle.fTargetLane = vehicle.fCurrentLane;     // default to current lane
            int laneDelta = 0;
             
            if (!vehicle.fMandatoryLocationReached)
            {
                // no, determine target lane to merge to
                if (vehicle.fMandatoryLocationOnLink == Vehicle.kMainLink)
                {
                    // special case
                    if (vehicle.fCurrentSegment == vehicle.fCurrentLink.fNrOfNodes-2)  // last segment of the link
                    {
                        vehicle.fMandatoryLocationReached = true;
                    }
                    else
                    {
                        // we have to merge
                        if (vehicle.fCurrentLink.fLocation == Link.kLeft)
                        {
                            // left
                            vehicle.fTargetLane = vehicle.fTargetLane-1;
                            // laneDelta is the number of lanes still to cross. Larger values
                            // shrink the critical distance below, so the forced merge starts
                            // earlier.
                            laneDelta = vehicle.fCurrentLane - vehicle.fCurrentLink.fNrOfLanes + 1; // could be negative !
                        }
                        else
                        {
                            // right
                            vehicle.fTargetLane = vehicle.fTargetLane+1;
                            laneDelta = vehicle.fCurrentLink.fNrOfLanesOnRamp - vehicle.fCurrentLane;   // could be negative !   
                        }
                        // done determining target lane to merge to
                        forcedLaneChange = true;
                    }
                }
                else if (vehicle.fCurrentSegment != 0)
                {
                    // we have to merge
                    if (vehicle.fCurrentLink.fLocation == Link.kLeft)
                    {
                        // left
                        vehicle.fTargetLane = vehicle.fTargetLane+1;
                        laneDelta = vehicle.fCurrentLink.fNrOfLanes - vehicle.fCurrentLane; // could be negative !
                    }
                    else
                    {
                        // right
                        vehicle.fTargetLane = vehicle.fTargetLane-1;
                        laneDelta = vehicle.fCurrentLane - vehicle.fCurrentLink.fNrOfLanesOnRamp + 1;
                    }
                    // done determining target lane to merge to
                    forcedLaneChange = true;
                }
                
                // should we invoke the forced lane changing component?
                if (forcedLaneChange)
                {
                    // no, reset, assume no yet
                    forcedLaneChange = false;
                    
                    // determine driver's range of critical distances to target lane on the ramp
                    float criticalDistance = vehicle.fDriver.fAggression * fResources.fsimCriticalRampDistance * vehicle.fCurrentLink.fRampLength;
                    if (laneDelta == 2)
                    {
                        criticalDistance /= 2;
                    }
                    else if (laneDelta > 2)
                    {
                        criticalDistance /= 4;
                    }
                    // Below this minimum there is no forced attempt. It is a sixteenth of the
                    // ramp, but never more than half the critical distance, so the window stays
                    // non-empty. Example: a 400 m ramp gives 25 m.
                    float criticalDistanceMin = vehicle.fCurrentLink.fRampLength/16;
                    if (criticalDistanceMin >= criticalDistance)
                    {
                        criticalDistanceMin = criticalDistance/2;
                    }
                    
                    // actually calculate probability    
                    if (vehicle.fDistanceTraveledOnRamp >= criticalDistance)
                    {
                        // we are overshooting the mark, we absolutely must change lanes now
                        forcedLaneChange = true;
                    }
                    else if (vehicle.fDistanceTraveledOnRamp >= criticalDistanceMin)
                    {
                        // we are not overshooting the mark yet, but carry on traveling and increase our probability on the way
                        float probabilityLaneChange = (float) Math.pow(vehicle.fDistanceTraveledOnRamp / criticalDistance, fResources.fsimPowerOfMLCProbability);
                        // get a [0,1] uniform random variable deviate
                        float u = fResources.fsimRNG.nextFloat();
                        if (u <= probabilityLaneChange)
                        {
                            // yes, we start looking for a gap
                            forcedLaneChange = true;
                        }
                    }
                }
            }

            // This is a courtesy change. The first branch moves left to pass when the vehicle is
            // held below its desired speed and is not on a mandatory path. The else branch moves
            // right otherwise.
            if (!forcedLaneChange)
            {                
                // check if it is time to invoke the courtesy lane changing component
                if (!vehicle.fDesiredSpeedReached && !vehicle.fFreeFlowing && vehicle.fMandatoryLocationReached)
                {
                    // determine target lane (if any)
                    boolean potentialTargetLaneFound = false;
                                        
                    if (vehicle.fCurrentLink.fType == Link.kTunnel || vehicle.fCurrentLink.fType == Link.kHighway)
                    {
                        // Lanes are numbered from 0 on the right, so lane +1 is to the left.
                        if (vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes-1)    // is there a lane to the left?
                        {
                            vehicle.fTargetLane = vehicle.fCurrentLane + 1;
                            potentialTargetLaneFound = true;
                        }
                    }
                    else if (vehicle.fCurrentLink.fType == Link.kMergedOnRamp)
                    {
                        if (vehicle.fCurrentSegment < vehicle.fCurrentLink.fNrOfNodes-2) // if not the last segment
                        {
                            if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes-1)   // if we are not on the leftmost mainline lane
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane + 1;
                                potentialTargetLaneFound = true;
                            }
                            else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanesOnRamp+vehicle.fCurrentLink.fNrOfLanes-1)
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane + 1;
                                potentialTargetLaneFound = true;
                            }
                        }
                    }
                    else if (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp)
                    {
                        if (vehicle.fCurrentSegment > 0) // if not the first segment
                        {
                            if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane != vehicle.fCurrentLink.fNrOfLanes-1 &&
                                vehicle.fCurrentLane != vehicle.fCurrentLink.fNrOfLanes+vehicle.fCurrentLink.fNrOfLanesOnRamp-1)   // if we are not on the leftmost mainline lane
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane + 1;
                                potentialTargetLaneFound = true;
                            }
                            else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane != vehicle.fCurrentLink.fNrOfLanesOnRamp-1 &&
                                vehicle.fCurrentLane != vehicle.fCurrentLink.fNrOfLanesOnRamp+vehicle.fCurrentLink.fNrOfLanes-1)
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane + 1;
                                potentialTargetLaneFound = true;
                            }
                        }
                    }
                        
                    // see if there was a target lane?
                    boolean laneChangePossible = false;
                    if (potentialTargetLaneFound)
                    {
                        // yes, let's see if we can and want to change to it
                        // find lead vehicle in the target lane
                        vehicle.fLeadVehicle = findVehicleInFront(vehicle, vehicle.fTargetLane);
            
                        // does such a vehicle exist?
                        if (vehicle.fLeadVehicle == null)
                        {
                            laneChangePossible = true;
                        }
                        else
                        {
                            // yes, check speed
                            if (vehicle.fLeadVehicle.fSpeed >= vehicle.fSpeed+vehicle.fDriver.fSpeedInvariance)
                                laneChangePossible = true;
                        }
                    
                        // check for lane change permissions
                        if (laneChangePossible)
                        {
                            boolean laneChangingAllowed = true;
                            
                            // on every link, lane 0 is the rightmost lane, and lane nrOfLanes-1 is the leftmost lane
                            try
                            {
                                // The permission array holds two bytes per lane. Index 2*lane
                                // allows a move to the left from that lane, and index 2*lane+1
                                // allows a move to the right into it. An array that is missing or
                                // too short makes the access fail, and that is taken as "allowed".
                                laneChangingAllowed = vehicle.fCurrentLink.fLaneChangePermissions[2*vehicle.fCurrentLane] == (byte) 1;
                            }
                            catch (ArrayIndexOutOfBoundsException e1)
                            {
                                // no or wrong rules defined, assume no rules
                                laneChangingAllowed = true;
                            }
                            
                            if (laneChangingAllowed == false)
                            {
                                // driver elects not to change lanes
                                laneChangePossible = false;
                            }
                            else
                            {
                                // final check to see if trucks are allowed in the lane
                                if (vehicle.fType == Vehicle.kTruck)
                                {
                                    int targetLane = vehicle.fTargetLane;
                                    if (vehicle.fCurrentLink.fType == Link.kTunnel || vehicle.fCurrentLink.fType == Link.kHighway)
                                    {
                                        // mainlines
                                        laneChangePossible = targetLane < fResources.fsimAllowTrucksOnLanes;
                                        
                                        // overtaking?
                                        vehicle.fBusyOvertaking = laneChangePossible;
                                    }
                                    else if (vehicle.fCurrentLink.fType == Link.kMergedOnRamp)
                                    {
                                        // on-ramp
                                        if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes)  // if we are on a mainline lane
                                        {
                                            // mainlines
                                            laneChangePossible = targetLane < fResources.fsimAllowTrucksOnLanes;
                                        
                                            // overtaking?
                                            vehicle.fBusyOvertaking = laneChangePossible;
                                        }
                                        else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesOnRamp)    // if we are on a mainline lane
                                        {
                                            // mainlines
                                            laneChangePossible = targetLane-vehicle.fCurrentLink.fNrOfLanesOnRamp < fResources.fsimAllowTrucksOnLanes;
                                        
                                            // overtaking?
                                            vehicle.fBusyOvertaking = laneChangePossible;
                                        }
                                    }
                                    else if (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp)
                                    {
                                        // off-ramp
                                        if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes)  // if we are on a mainline lane
                                        {
                                            // mainlines
                                            laneChangePossible = targetLane < fResources.fsimAllowTrucksOnLanes;
                                       
                                            // overtaking?
                                            vehicle.fBusyOvertaking = laneChangePossible;
                                        }
                                        else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesOnRamp)    // if we are on a mainline lane
                                        {
                                            // mainlines
                                            laneChangePossible = targetLane-vehicle.fCurrentLink.fNrOfLanesOnRamp < fResources.fsimAllowTrucksOnLanes;
                                        
                                            // overtaking?
                                            vehicle.fBusyOvertaking = laneChangePossible;
                                        }
                                    }
                                }
                                else    // other vehicles can change at will, no restrictions, consider it overtaking
                                {
                                    // Any vehicle other than a truck that passes starts the
                                    // overtaking hold timer when the change succeeds.
                                    vehicle.fBusyOvertaking = true;
                                }
                            }
                        }
                    }   // else no target lane found
                    
                    if (laneChangePossible)
                    {
                        // yes, we arrive here, when we have found a suitable vehicle and want to change
                        courtesyLaneChange = true;
                    }
                }
                else
                {
                    // check if it is time to invoke the courtesy lane changing component
                    // determine target lane (if any)
                    boolean potentialTargetLaneFound = false;
                    
                    if (vehicle.fCurrentLink.fType == Link.kTunnel || vehicle.fCurrentLink.fType == Link.kHighway)
                    {
                        if (vehicle.fCurrentLane > 0)    // is there a lane to the right?
                        {
                            vehicle.fTargetLane = vehicle.fCurrentLane - 1;
                            potentialTargetLaneFound = true;
                        }
                    }
                    else if (vehicle.fCurrentLink.fType == Link.kMergedOnRamp)
                    {
                        if (vehicle.fCurrentSegment < vehicle.fCurrentLink.fNrOfNodes-2) // if not the last segment
                        {
                            if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane > 0)   // if we are not on the rightmost mainline lane
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane-1;
                                potentialTargetLaneFound = true;
                            }
                            else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane > vehicle.fCurrentLink.fNrOfLanesOnRamp)
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane-1;
                                potentialTargetLaneFound = true;
                            }
                        }
                    }
                    else if (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp)
                    {
                        if (vehicle.fCurrentSegment > 0) // if not the first segment
                        {
                            if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane != 0 &&
                                vehicle.fCurrentLane != vehicle.fCurrentLink.fNrOfLanes)   // if we are not on the rightmost mainline lane
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane-1;
                                potentialTargetLaneFound = true;
                            }
                            else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane != 0 &&
                                vehicle.fCurrentLane != vehicle.fCurrentLink.fNrOfLanesOnRamp)
                            {
                                vehicle.fTargetLane = vehicle.fCurrentLane-1;
                                potentialTargetLaneFound = true;
                            }
                        }
                    }
                
                    // check minimum time left during overtaking
                    if (vehicle.fTimeLeftDuringOvertaking > 0)
                    {
                        // we have just done an overtaking maneuver, we want to stay for a while in at least the passing lane
                        potentialTargetLaneFound = false;
                    }
                    
                    // see if there was a target lane?
                    boolean laneChangePossible = false;
                    if (potentialTargetLaneFound)
                    {
                        // yes, let's see if we can and want to change to it
                        // find lead vehicle in the target lane
                        vehicle.fLeadVehicle = findVehicleInFront(vehicle, vehicle.fTargetLane);
            
                        // does such a vehicle exist?
                        if (vehicle.fLeadVehicle == null)
                        {
                            laneChangePossible = true;
                        }
                        else
                        {
                            // yes, check speed
                            float spaceHeadway = calcSpaceHeadwayInFront(vehicle, vehicle.fLeadVehicle)-fResources.fsimCarFollowingMinSpaceHeadway;
                            float timeHeadway;
                            timeHeadway = calcTimeHeadway(spaceHeadway, vehicle.fSpeed);
                            // A standing vehicle never moves right. When the gap is short in time,
                            // the change is made only if the target lane's leader is not slower by
                            // more than the invariance.
                            if (vehicle.fSpeed == 0)
                            {
                                laneChangePossible = false;     // standing still, no lane change
                            }
                            else if (timeHeadway < vehicle.fDriver.fMinTimeHeadway)
                            {
                                laneChangePossible = vehicle.fLeadVehicle.fSpeed >= vehicle.fSpeed-vehicle.fDriver.fSpeedInvariance;
                            }
                            else
                            {
                                // everything ok
                                laneChangePossible = true;
                            }
                        }

                        // check for lane change permissions
                        if (laneChangePossible)
                        {
                            boolean laneChangingAllowed = true;
                            
                            // on every link, lane 0 is the rightmost lane, and lane nrOfLanes-1 is the leftmost lane
                            try
                            {
                                laneChangingAllowed = vehicle.fCurrentLink.fLaneChangePermissions[2*vehicle.fTargetLane+1] == (byte) 1;
                            }
                            catch (ArrayIndexOutOfBoundsException e1)
                            {
                                // no or wrong rules defined, assume no rules
                                laneChangingAllowed = true;
                            }
                            
                            if (laneChangingAllowed == false)
                            {
                                // driver elects not to change lanes
                                laneChangePossible = false;
                            }
                            else if (vehicle.fDriver.fMiddleLaneDriver)
                            {
                                // the driver does not move into the rightmost lane
                                int targetLane = vehicle.fTargetLane;
                                // A middle lane driver never moves into the rightmost mainline
                                // lane, which is lane 0, or lane fNrOfLanesOnRamp on a right ramp
                                // link.
                                if (vehicle.fCurrentLink.fType == Link.kTunnel || vehicle.fCurrentLink.fType == Link.kHighway)
                                {
                                    laneChangePossible = targetLane > 0;
                                }
                                else if (vehicle.fCurrentLink.fType == Link.kMergedOnRamp)
                                {
                                    // on-ramp
                                    if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes)  // if we are on a mainline lane
                                    {
                                        // mainlines
                                        laneChangePossible = targetLane > 0;
                                    }
                                    else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesOnRamp)    // if we are on a mainline lane
                                    {
                                        // mainlines
                                        laneChangePossible = targetLane-vehicle.fCurrentLink.fNrOfLanesOnRamp > 0;
                                    }
                                }
                                else if (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp)
                                {
                                    // off-ramp
                                    if (vehicle.fCurrentLink.fLocation == Link.kLeft && vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes)  // if we are on a mainline lane
                                    {
                                        // mainlines
                                        laneChangePossible = targetLane > 0;
                                    }
                                    else if (vehicle.fCurrentLink.fLocation == Link.kRight && vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesOnRamp)    // if we are on a mainline lane
                                    {
                                        // mainlines
                                        laneChangePossible = targetLane-vehicle.fCurrentLink.fNrOfLanesOnRamp > 0;
                                    }
                                }
                            }
                        }
                    }   // else no target lane found
                    
                    if (laneChangePossible)
                    {
                        // yes, we arrive here, when we have found a suitable vehicle and want to change
                        courtesyLaneChange = true;
                    }
                }
            }
        }     
        
        // A forced merge already under way keeps retrying each step until it succeeds or the
        // vehicle leaves the link.
        if (vehicle.fBusyForcedMerging || forcedLaneChange || courtesyLaneChange)
        {
            // courtesy, forced, or continuing forced merging lane change
            // try to execute the lane changing maneuver
            tryToExecuteLaneChange(vehicle, forcedLaneChange);
        }
    }
    
    /**
     * Lane changing logic.
     * 
     * @param vehicle vehicle for which the lane changing intention is now tested. 
     * @param forceLaneChange if true, the lane change will be  attempted forcibly, i.e. in an emergency mode.
     */
    private synchronized void tryToExecuteLaneChange(Vehicle vehicle, boolean forceLaneChange)
    {
        // de-activate the blinkers
        vehicle.fLeftBlinkerOn = false;
        vehicle.fRightBlinkerOn = false;
        
        // A standing vehicle does not change lanes this step. Its blinkers have already been
        // switched off, and any forced merge state stays as it is.
        if (vehicle.fSpeed == 0)
            return;
        
        int laneChangeAllowed = 0;
        
        // find lead and lag vehicles in the target lane
        vehicle.fLeadVehicle = findVehicleInFront(vehicle, vehicle.fTargetLane);
        // A missing neighbour gives headway 0 minus the minimum headway. This is harmless, because
        // a null neighbour counts as OK before its headway is read.
        float leadSpaceHeadway = calcSpaceHeadwayInFront(vehicle, vehicle.fLeadVehicle)-fResources.fsimCarFollowingMinSpaceHeadway;
        vehicle.fLagVehicle = findVehicleBehind(vehicle, vehicle.fTargetLane);
        float lagSpaceHeadway = calcSpaceHeadwayBehind(vehicle, vehicle.fLagVehicle)-fResources.fsimCarFollowingMinSpaceHeadway;
                    
        // can we change lane to the target lane?
        boolean leadOk = false, lagOk = false;
        
        // check spatial headways
        if (vehicle.fLeadVehicle == null)
        {
            // no lead vehicle found
            leadOk = true;
        }
        else
        {
            // now get the space headway with the lead and check it
            if (leadSpaceHeadway >= vehicle.fDriver.fMinLeadGap)
                leadOk = true;
        }

        if (vehicle.fLagVehicle == null)
        {
            // no lag vehicle found
            lagOk = true;
        }
        else
        {
            // now get the space headway with the lag and check it
            if (lagSpaceHeadway >= vehicle.fDriver.fMinLagGap)
                lagOk = true;
        }

        if (leadOk && lagOk)
        {
            laneChangeAllowed = 1;
        }
        
        if (laneChangeAllowed == 1)
        {
            // yes, change
            vehicle.fCurrentLane = vehicle.fTargetLane;
            
            if (vehicle.fBusyOvertaking)
            {
                // real overtaking maneuver, load counter
                vehicle.fTimeLeftDuringOvertaking = fResources.fsimMinTimeLeftDuringOvertaking;
                vehicle.fBusyOvertaking = false;
            }
            
            if (!vehicle.fMandatoryLocationReached)
            {
                // check if we have arrived at the first lane to take, and if so, change location flag
                if (vehicle.fMandatoryLocationOnLink == Vehicle.kMainLink)
                {
                    // special case
                    if (vehicle.fCurrentSegment < vehicle.fCurrentLink.fNrOfNodes-2)          // not yet on the last segment of the link
                    {
                        if (vehicle.fCurrentLink.fLocation == Link.kLeft)
                        {
                            // left
                            if (vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanes)
                                vehicle.fMandatoryLocationReached = true;
                        }
                        else
                        {
                            // right
                            if (vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesOnRamp)
                                vehicle.fMandatoryLocationReached = true;
                        }
                    }
                    else    // on the last segment of the link
                    {
                       vehicle.fMandatoryLocationReached = true;
                    }
                }
                else
                {
                    // regular case
                    if (vehicle.fCurrentSegment > 0)                  // past the first segment of the link
                    {
                        if (vehicle.fCurrentLink.fLocation == Link.kLeft)
                        {
                            // left
                            if (vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanes)
                                vehicle.fMandatoryLocationReached = true;
                        }
                        else
                        {
                            // right
                            if (vehicle.fCurrentLane < vehicle.fCurrentLink.fNrOfLanesOnRamp)
                                vehicle.fMandatoryLocationReached = true;
                        }
                    }
                }
            }
            
            // the lane change is finished
            vehicle.fBusyForcedMerging = false;
            
            // The yield request sent to the lag vehicle is withdrawn after a successful change.
            if (vehicle.fLagVehicle != null)    
            {
                vehicle.fLagVehicle.fYielding = false;
                vehicle.fLagVehicle = null;
            }
        }
        else
        {
            // A failed forced attempt sets the merging state, which is kept over later steps. The
            // blinker shows the side, and the lag vehicle is asked to yield, so on its own
            // car-following step it treats this vehicle as its leader.
            if (forceLaneChange || vehicle.fBusyForcedMerging)
            {
                vehicle.fBusyForcedMerging = true;
                 
                // activate the blinkers
                if (vehicle.fTargetLane > vehicle.fCurrentLane)
                {
                    // activate the left blinker
                    vehicle.fLeftBlinkerOn = true;
                    vehicle.fRightBlinkerOn = false;
                }
                else
                {
                    // activate the right blinker
                    vehicle.fLeftBlinkerOn = false;
                    vehicle.fRightBlinkerOn = true;
                }
                
                // ask the lag vehicle to yield (relay the merge desire of one vehicle to another)
                if (vehicle.fLagVehicle != null)
                {    
                    vehicle.fLagVehicle.fYielding = true;
                    vehicle.fLagVehicle.fVehicleToYieldTo = vehicle;
                }
            }
        }
    }

    /**
     * Car following logic.
     * 
     * @param vehicle vehicle for which the car following model is invoked. 
     */
    private synchronized void invokeCarFollowingModel(Vehicle vehicle)
    {
        // determine the vehicle we are car following
        vehicle.fVehicleInFront = findVehicleInFront(vehicle, vehicle.fCurrentLane);
        // now calculate space and and time headway with the lead
        vehicle.fSpaceHeadway = calcSpaceHeadwayInFront(vehicle, vehicle.fVehicleInFront)-fResources.fsimCarFollowingMinSpaceHeadway;
        // With no vehicle in front, both headways come out negative or 0. That keeps the GM branch
        // below from running, because it needs a time headway above the minimum.
        vehicle.fTimeHeadway = calcTimeHeadway(vehicle.fSpaceHeadway, vehicle.fSpeed);
        
        // are we busy merging into the target lane?
        if (vehicle.fBusyForcedMerging)
        {
            // look for a (the) leading vehicle in the target lane
            if (vehicle.fLeadVehicle != null)
            {    
                // there is a leading vehicle in the target lane, see whether we choose it as our new lead vehicle
                float spaceHeadway = calcSpaceHeadwayInFront(vehicle, vehicle.fLeadVehicle)-fResources.fsimCarFollowingMinSpaceHeadway;
                float timeHeadway = calcTimeHeadway(spaceHeadway, vehicle.fSpeed); 
                // While merging, the vehicle follows whichever leader is closer, the one in its
                // own lane or the one in the target lane, so it slows for its merge gap.
                if (vehicle.fVehicleInFront == null || spaceHeadway < vehicle.fSpaceHeadway)
                {
                    // there is a leading vehicle in the target lane, and it exerts greater influence upon us than from that in our current lane
                    // that lead vehicle from the target lane is the new lead in the current lane
                    vehicle.fVehicleInFront = vehicle.fLeadVehicle;
                    vehicle.fSpaceHeadway = spaceHeadway;
                    vehicle.fTimeHeadway = timeHeadway;
                }    
            }
        }    
        else
        {
            // are we dealing with an neighbour vehicle that wants to merge to the current lane?
            if (vehicle.fYielding)
            {
                // there is a yield vehicle, see whether we choose it as our new lead vehicle
                if (vehicle.fVehicleToYieldTo != null)
                {
                
                    float spaceHeadway = calcSpaceHeadwayInFront(vehicle, vehicle.fVehicleToYieldTo)-fResources.fsimCarFollowingMinSpaceHeadway;
                    float timeHeadway = calcTimeHeadway(spaceHeadway, vehicle.fSpeed); 
                    if (vehicle.fVehicleInFront == null || spaceHeadway < vehicle.fSpaceHeadway)
                    {
                        // there is a yield vehicle, and it exerts greater influence upon us than from that in our current lane
                        // that yield vehicle is the new lead 
                        vehicle.fVehicleInFront = vehicle.fVehicleToYieldTo;
                        vehicle.fSpaceHeadway = spaceHeadway;
                        vehicle.fTimeHeadway = timeHeadway;
                    }    
                }
        
                // reset it for the next run            
                vehicle.fYielding = false;
                vehicle.fVehicleToYieldTo = null;
            }
        }

        // Vehicle is car following only when its speed is not zero, and if we are already in a regular car following state
        if (vehicle.fSpeed != 0 && 
            vehicle.fTimeHeadway > vehicle.fDriver.fMinTimeHeadway && vehicle.fTimeHeadway < vehicle.fDriver.fMaxTimeHeadway)
        {   
            // GM model
            float deltaSpeed = vehicle.fVehicleInFront.fSpeed-vehicle.fSpeed;
            
            float alpha = 0;            // sensitivity parameter
            float beta = 0;            // inverse velocity parameter
            float gamma = 0;           // inverse distance parameter
            if (vehicle.fSpeed < vehicle.fVehicleInFront.fSpeed)      // acceleration, speed_dr < speed_lead
            {
                alpha = fResources.fsimCarFollowingAlphaPlus;
                beta = fResources.fsimCarFollowingBetaPlus;
                gamma = fResources.fsimCarFollowingGammaPlus;
            }
            else                                                                // deceleration, speed_dr >= speed_lead
            {
                alpha = fResources.fsimCarFollowingAlphaMin;
                beta = fResources.fsimCarFollowingBetaMin;
                gamma = fResources.fsimCarFollowingGammaMin;
            }
            // General Motors stimulus-response: a = alpha × v^beta / gap^gamma × Δv, with speeds
            // turned from km/h to m/s. Example: alpha 1, beta 0, gamma 1, gap 20 m and Δv 7.2 km/h
            // give 2/20, or 0.1 m/s².
            vehicle.fNewAcceleration = (float) (alpha*(Math.pow(vehicle.fSpeed/3.6f, beta)/Math.pow(vehicle.fSpaceHeadway, gamma))*deltaSpeed/3.6f);
            vehicle.fFreeFlowing = false;
            
            vehicle.fCurrentAcceleration = vehicle.fNewAcceleration;
        }
 
        // has the reaction time elapsed?
        if (vehicle.fDriver.fReactionTimeLeft <= 0)
        {
            // at the start of a step, we use the stored acceleration
            vehicle.fCurrentAcceleration = vehicle.fNewAcceleration;
            
            // invoke free flowing component
            handleFreeFlowingRegime(vehicle);
            
            // reset the timer at the end
            vehicle.fDriver.fReactionTimeLeft = vehicle.fDriver.fReactionTime;
        }
        else
        {
            // decrement the remaining reaction time
            vehicle.fDriver.fReactionTimeLeft--;
        }
        
        // reset fDesiredSpeedReached
        vehicle.fDesiredSpeedReached = false;
        
        // get/set new speed and position in this simulation run
        // invoke the car following regime emergency handler
        boolean emergencyCarFollowingHandled = handleCarFollowingEmergencyRegime(vehicle);
        
        // handle the post-desired speed reached regime
        if (!emergencyCarFollowingHandled)
        {
            // Within ±invariance of the desired speed, acceleration is zeroed so the speed stays
            // put, and fDesiredSpeedReached stops passing changes.
            if (vehicle.fSpeed >= vehicle.fDriver.fDesiredSpeed-vehicle.fDriver.fSpeedInvariance && 
                vehicle.fSpeed <= vehicle.fDriver.fDesiredSpeed+vehicle.fDriver.fSpeedInvariance)
            {
                vehicle.fCurrentAcceleration = 0;

                // we arrive here when the desired speed has been reached
                vehicle.fDesiredSpeedReached = true;
            }
            else
            {
                // apply the calculated acceleration to the speed
                vehicle.fSpeed = vehicle.fSpeed + vehicle.fCurrentAcceleration*3.6f/10.0f;

                // protect against negative speeds
                if (vehicle.fSpeed < 0)
                    vehicle.fSpeed = 0;
            }
        }
        
        // zero safety!
        if (vehicle.fVehicleInFront != null)
        {
            // distances travelled by both vehicles in this simulation step
            float vfSpeed = vehicle.fSpeed/3.6f/10.0f;
            float vifSpeed = vehicle.fVehicleInFront.fSpeed/3.6f/10.0f;

            // If moving this step would close the gap, after the leader's own move, the vehicle
            // stops dead. This stops vehicles overlapping.
            if (((vehicle.fSpaceHeadway-vfSpeed)+vifSpeed) <= 0)
            {
                vehicle.fSpeed = 0;
                vehicle.fNewAcceleration = 0;
                vehicle.fCurrentAcceleration = vehicle.fNewAcceleration;
            }
        }
    }
     
    /**
     * Model the free flowing regime.
     * 
     * @param vehicle vehicle for which the free flowing regime is modeled. 
     */
    private synchronized void handleFreeFlowingRegime(Vehicle vehicle)
    {
        // if the time headway exceeds the car following range, the desired speed takes control
        // if there is no leading vehicle, then it always takes speed upper control
        if (vehicle.fVehicleInFront == null)
        {
            // no vehicle ahead
            if (vehicle.fSpeed < vehicle.fDriver.fDesiredSpeed-vehicle.fDriver.fSpeedInvariance)
            {
                // slower than desired speed, let's try to adjust it
                vehicle.fNewAcceleration = vehicle.getMaximumAcceleration(vehicle.fCurrentLink.fGrades[vehicle.fCurrentSegment]);   
            }        
            else if (vehicle.fSpeed > vehicle.fDriver.fDesiredSpeed+vehicle.fDriver.fSpeedInvariance)
            {
                // faster than desired speed, let's try to adjust it
                vehicle.fNewAcceleration = vehicle.getNormalDeceleration();
            }
            else
            {
                vehicle.fNewAcceleration = 0;
            }                                                

            // calculate new acceleration, and set free flow characteristics
            vehicle.fFreeFlowing = true;
        }
        else
        {
            // leading vehicle exists
            if (vehicle.fSpeed != 0)
            {
                // only regarded when moving
                if (vehicle.fTimeHeadway > vehicle.fDriver.fMaxTimeHeadway)
                {
                    // the vehicle in front is far ahead
                    if (vehicle.fSpeed < vehicle.fDriver.fDesiredSpeed-vehicle.fDriver.fSpeedInvariance)    
                    {
                        // slower than desired speed, let's try to adjust it
                        vehicle.fNewAcceleration = vehicle.getMaximumAcceleration(vehicle.fCurrentLink.fGrades[vehicle.fCurrentSegment]);
                    }
                    else if (vehicle.fSpeed > vehicle.fDriver.fDesiredSpeed+vehicle.fDriver.fSpeedInvariance)
                    {
                        // faster than desired speed, let's try to adjust it
                        vehicle.fNewAcceleration = vehicle.getNormalDeceleration();
                    }
                    else
                    {
                        vehicle.fNewAcceleration = 0;
                    }                                                
                } // else time headway within car following range --> car following
            }
            else
            {
                // we are standing in the congestion
                if (vehicle.fSpaceHeadway < vehicle.fDriver.fMinSpaceHeadway)
                {
                    // keep stopped, because of insufficient space headway in the queue
                    vehicle.fNewAcceleration = 0;
                }
                else
                {
                    // we can get out of the stalled situation!
                    vehicle.fNewAcceleration = vehicle.getMaximumAcceleration(vehicle.fCurrentLink.fGrades[vehicle.fCurrentSegment]);
                }
            }

            // set free flow characteristics
            vehicle.fFreeFlowing = true;
        }
    }
    
    /**
     * Model the car following regime.
     * 
     * @param vehicle vehicle for which the car following regime is modeled. 
     * @return true if an emergency car following situation occured, false otherwise. 
     */
    private synchronized boolean handleCarFollowingEmergencyRegime(Vehicle vehicle)
    {
        // check if in a emergency situation in this car following regime
        boolean carFollowingEmergencyRegimeActivated = false;
        
        // now check other rules
        if (vehicle.fVehicleInFront != null)
        {
            // leading vehicle exists
            if (vehicle.fSpeed != 0)
            {
                // only regarded when moving
                if (vehicle.fTimeHeadway < vehicle.fDriver.fMinTimeHeadway)
                { 
                    // dr is too close to his leading vehicle
                    carFollowingEmergencyRegimeActivated = true;
                }
            }
            else
            {
                // we are standing in the congestion, check 'safety'
                if (vehicle.fSpaceHeadway < vehicle.fDriver.fMinSpaceHeadway)
                {
                    // we are too close to our lead vehicle
                    carFollowingEmergencyRegimeActivated = true;
                }
            }
            
            // An emergency overrides GM and free flow: it brakes by at least the vehicle's maximum
            // deceleration and applies the result to the speed right away.
            if (carFollowingEmergencyRegimeActivated)
            {
                if (vehicle.fSpeed > vehicle.fVehicleInFront.fSpeed)
                {
                    // faster than the vehicle in front

                    vehicle.fNewAcceleration = vehicle.getMaximumDeceleration();

                    float deltaSpeed = (vehicle.fSpeed-vehicle.fVehicleInFront.fSpeed)/3.6f;
                    // This is the constant deceleration needed to match the leader's speed within
                    // the gap: a_lead − Δv²/(2·gap). Example: Δv of 10 m/s over 20 m gives a_lead
                    // − 2.5. The smaller, harsher value wins.
                    float newAcceleration = vehicle.fVehicleInFront.fCurrentAcceleration-(deltaSpeed*deltaSpeed*0.5f/vehicle.fSpaceHeadway);
                    if (newAcceleration < vehicle.fNewAcceleration)
                        vehicle.fNewAcceleration = newAcceleration;
                }
                else
                {
                    // not faster than the vehicle in front

                    vehicle.fNewAcceleration = vehicle.getMaximumDeceleration();        

                    // When not closing in, the vehicle still brakes at least to the leader's
                    // acceleration plus a quarter of the maximum deceleration, to open the gap
                    // again.
                    float newAcceleration = vehicle.fVehicleInFront.fCurrentAcceleration+0.25f*vehicle.getMaximumDeceleration();
                    if (newAcceleration < vehicle.fNewAcceleration)
                        vehicle.fNewAcceleration = newAcceleration;                
                }

                vehicle.fCurrentAcceleration = vehicle.fNewAcceleration;
                vehicle.fSpeed = vehicle.fSpeed+vehicle.fCurrentAcceleration*3.6f/10.0f;
                                
                // protect against negative speeds
                if (vehicle.fSpeed <= 0)
                {
                    vehicle.fSpeed = 0;
                    vehicle.fNewAcceleration = 0;
                    vehicle.fCurrentAcceleration = vehicle.fNewAcceleration;
                }

                // set free flow characteristics
                vehicle.fFreeFlowing = false;
            }
        }
        
        return carFollowingEmergencyRegimeActivated;
    }
    
    /**
     * Update the vehicle's coordinates on the network and move them to the next links on their route. 
     */
    private synchronized void moveVehicles()
    {
        Vehicle vehicle = null;
        
        // link loop
        Enumeration linkEnumeration = fLinkProcessingOrder.elements();
        while (linkEnumeration.hasMoreElements())
        {           
            Link link = (Link) linkEnumeration.nextElement();
            
            // vehicle loop, over a copy of the queue, because a vehicle that leaves the link is
            // removed from the queue itself
            Enumeration vehicleEnumeration = ((Vector) link.fVehicleQueue.clone()).elements();
            while (vehicleEnumeration.hasMoreElements())
            {           
                vehicle = (Vehicle) vehicleEnumeration.nextElement();
                // previousLink is set only once a vehicle hops links, so the catch block knows
                // which queues could hold the vehicle.
                Link previousLink = null;
                
                try
                {
                    // distance travelled in this simulation step
                    float speed = vehicle.fSpeed/3.6f/10.0f;
                    // store distance travelled
                    vehicle.fDistanceTraveled += speed;
                    // store distance travelled on current ramp
                    if ((vehicle.fCurrentLink.fType == Link.kSeparatedOnRamp ||
                         vehicle.fCurrentLink.fType == Link.kMergedOnRamp) &&
                         vehicle.fCurrentSegment < vehicle.fCurrentLink.fNrOfNodes-2
                          ||
                        (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp ||
                         vehicle.fCurrentLink.fType == Link.kMergedOffRamp) &&
                         vehicle.fCurrentSegment > 0
                        )
                    {
                        vehicle.fDistanceTraveledOnRamp += speed;
                    }
                                            
                    // sanity checks off current segment and lane number
                    if (vehicle.fCurrentSegment < 0)
                    {
                        vehicle.fCurrentSegment = 0;
                    }
                    else if (vehicle.fCurrentSegment >= vehicle.fCurrentLink.fNrOfNodes-1)
                    {
                        vehicle.fCurrentSegment = vehicle.fCurrentLink.fNrOfNodes-2;
                    }
                   
                    if (vehicle.fCurrentLane < 0)
                    {
                        vehicle.fCurrentLane = 0;
                    }
                    else if (vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesAtNode[vehicle.fCurrentSegment])
                    {
                        vehicle.fCurrentLane = vehicle.fCurrentLink.fNrOfLanesAtNode[vehicle.fCurrentSegment]-1;
                    }
                    
                    // does the vehicle stay on the current segment?
                    if (vehicle.fPositionOnCurrentSegment+speed < vehicle.fCurrentLink.fLengths[vehicle.fCurrentSegment])
                    {
                        // yes --> stay on the segment
                        vehicle.fPositionOnCurrentSegment += speed;
                    }
                    else
                    {
                        // no --> move the dr to the next segment of the link, or to the next link
                        if (vehicle.fCurrentSegment < vehicle.fCurrentLink.fNrOfNodes-2)
                        {
                            // dr stays on the link, but now moves to the next segment, dr does not hop to the next link
                            // calculate current->next segment lane switch
                            vehicle.fCurrentLane = calcLaneNrInNextSegment(vehicle.fCurrentLane, vehicle.fCurrentSegment, vehicle.fCurrentLink);
                            // an ending on-ramp lane puts the vehicle on the nearest mainline lane
                            if (vehicle.fCurrentLink.fType == Link.kMergedOnRamp && vehicle.fCurrentLane == -1)
                            {
                                if (vehicle.fCurrentLink.fLocation == Link.kLeft)
                                {
                                    // left
                                    vehicle.fCurrentLane = vehicle.fCurrentLink.fNrOfLanes-1;
                                }
                                else
                                {
                                    // right
                                    vehicle.fCurrentLane = 0;
                                }
                            }
                            // move down to the next segment on the same link
                            vehicle.fPositionOnCurrentSegment = speed-(vehicle.fCurrentLink.fLengths[vehicle.fCurrentSegment]-vehicle.fPositionOnCurrentSegment);
                            vehicle.fCurrentSegment++;
                        }
                        else
                        {
                            // register this vehicle traversal with a loop detector on the node
                            Node node = vehicle.fCurrentLink.fNodes[link.fNrOfNodes-1];
                            LoopDetector ld = (LoopDetector) fResources.fsimLoopDetectors.get(new Integer(node.fID));
                            if (ld != null)
                            {
                                ld.countVehicle(vehicle);
                            }
                                
                            // is the vehicle at a terminator link?
                            if (vehicle.fCurrentLink.fIsTerminator)
                            {
                                // do not migrate the vehicle to the next hop, do remove it from the simulation
                                vehicle.fCurrentLink.fVehicleQueue.removeElement(vehicle);
                                vehicle = null;
                            }
                            else
                            {
                                // over to the next link, here the dr has hopped to the next link
                                // which link to take is determined by route, indices from the routing table and a comparison with IDs
                                boolean offRampToOffRampChange = false;
                                previousLink = vehicle.fCurrentLink;
                                
                                // determine next link depending on node 
                                if (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp || vehicle.fCurrentLink.fType == Link.kMergedOffRamp)
                                {
                                    int nextNodeIDOnRoute = 0;
                                    // The route is an array of nodes, and the index starts at -1
                                    // before the first junction. The node after the next junction
                                    // is at index+2, or 1 at the start.
                                    if (vehicle.fIndexOfLastJunctionNodePassed == -1)
                                    {
                                        // last junction at index 0, which is the first node on the route
                                        nextNodeIDOnRoute = vehicle.fRTE.fRoutes[vehicle.fRouteNr][1].fID;
                                    }
                                    else
                                    {
                                        // last junction at index >= 1
                                        nextNodeIDOnRoute = vehicle.fRTE.fRoutes[vehicle.fRouteNr][vehicle.fIndexOfLastJunctionNodePassed+2].fID;
                                    }
                                                                
                                    // check whether next node ID on route is identical to off-ramp node ID
                                    if (nextNodeIDOnRoute == vehicle.fCurrentLink.fOffRampsNextLink.fNodes[vehicle.fCurrentLink.fOffRampsNextLink.fNrOfNodes-1].fID)
                                    {
                                        // the off-ramp should be taken
                                        vehicle.fCurrentLink = vehicle.fCurrentLink.fOffRampsNextLink;
                                        offRampToOffRampChange = true;
                                    }
                                    else
                                    {
                                        // stay on the mainlines
                                        vehicle.fCurrentLink = vehicle.fCurrentLink.fMainLinksNextLink;
                                    }
                                }
                                else
                                {
                                    // regular link
                                    vehicle.fCurrentLink = vehicle.fCurrentLink.fMainLinksNextLink;
                                }
                                
                                // Each link hop counts as passing one junction node. The route
                                // indices above rely on this matching the route array.
                                vehicle.fIndexOfLastJunctionNodePassed++;
                                
                                // determine mandatory location status
                                if (vehicle.fCurrentLink.fType == Link.kTunnel || vehicle.fCurrentLink.fType == Link.kHighway)
                                {
                                    vehicle.fMandatoryLocationOnLink = Vehicle.kMainLink;
                                    vehicle.fMandatoryLocationReached = true;
                                }
                                else if (vehicle.fCurrentLink.fType == Link.kMergedOnRamp)
                                {
                                    // on-ramp
                                    vehicle.fMandatoryLocationOnLink = Vehicle.kMainLink;

                                    // On an on-ramp link, vehicles entering from the ramp must
                                    // still merge. Those from the mainline have no mandatory goal.
                                    if (previousLink.fID == vehicle.fCurrentLink.fMainLinksPreviousLink.fID)
                                    {
                                        // coming from the mainlines
                                        vehicle.fMandatoryLocationReached = true;          
                                    }
                                    else
                                    {
                                        // coming from the on-ramp, mandatory location not reached yet
                                        vehicle.fMandatoryLocationReached = false;  
                                    }                                                    
                                }
                                else if (vehicle.fCurrentLink.fType == Link.kSeparatedOffRamp)
                                {
                                    // off-ramp
                                    int nextNodeIDOnRoute = 0;
                                    // The index has just been incremented, so this looks one
                                    // junction further along than the check made before the hop.
                                    if (vehicle.fIndexOfLastJunctionNodePassed == -1)
                                    {
                                        nextNodeIDOnRoute = vehicle.fRTE.fRoutes[vehicle.fRouteNr][1].fID;
                                    }
                                    else
                                    {
                                        nextNodeIDOnRoute = vehicle.fRTE.fRoutes[vehicle.fRouteNr][vehicle.fIndexOfLastJunctionNodePassed+2].fID;
                                    }
                                    
                                    // check whether next node ID on route is identical to off-ramp node ID
                                    if (nextNodeIDOnRoute == vehicle.fCurrentLink.fOffRampsNextLink.fNodes[vehicle.fCurrentLink.fOffRampsNextLink.fNrOfNodes-1].fID)
                                    {
                                        // we must take the off-ramp
                                        vehicle.fMandatoryLocationOnLink = Vehicle.kOffRamp;
                                        // mandatory location on ramp not reached yet
                                        vehicle.fMandatoryLocationReached = false;
                                    }
                                    else
                                    {
                                        // we stay on the mainlines
                                        vehicle.fMandatoryLocationOnLink = Vehicle.kMainLink;
                                        // mandatory location is reached on arrival
                                        vehicle.fMandatoryLocationReached = true;
                                    }
                                }
                                
                                // reset states
                                vehicle.fDistanceTraveledOnRamp = 0;
                                
                                // A merge cannot go on across links. The merge state and any yield
                                // request end at the hop.
                                vehicle.fBusyForcedMerging = false;
                                if (vehicle.fLagVehicle != null)
                                {   
                                    vehicle.fLagVehicle.fYielding = false;
                                    vehicle.fLagVehicle = null;
                                }
                                
                                // move vehicle to the first segment on the next link, carry over the overstepped distance
                                int prevSegment = vehicle.fCurrentSegment;
                                vehicle.fCurrentSegment = 0;
                                // prevSegment is the last segment of the previous link, so the
                                // overshoot beyond its end carries onto segment 0.
                                vehicle.fPositionOnCurrentSegment = speed-(previousLink.fLengths[prevSegment]-vehicle.fPositionOnCurrentSegment);
                                
                                // calculate current->next link lane switch
                                if (previousLink.fType == Link.kSeparatedOffRamp && offRampToOffRampChange)
                                    {
                                        // calculate entry lane position into next link (after taking the off-ramp)
                                        if (previousLink.fLocation == Link.kLeft)
                                        {
                                            // left
                                            if (vehicle.fCurrentLane < previousLink.fNrOfLanes)
                                                vehicle.fCurrentLane = previousLink.fNrOfLanes;
                                        }
                                        else
                                        {
                                            // right
                                            if (vehicle.fCurrentLane >= previousLink.fNrOfLanesOnRamp)
                                                vehicle.fCurrentLane = previousLink.fNrOfLanesOnRamp-1;
                                        }
                                    }
                                
                                // map the lane onto the next link and keep it within range
                                vehicle.fCurrentLane = calcLaneNrInNextLink(vehicle.fCurrentLane, previousLink, vehicle.fCurrentLink);
                                
                                // As above, a lane past the last lane becomes the last lane. A -1
                                // from the mapping becomes lane 0.
                                if (vehicle.fCurrentLane >= vehicle.fCurrentLink.fNrOfLanesAtNode[0])
                                {
                                    vehicle.fCurrentLane = vehicle.fCurrentLink.fNrOfLanesAtNode[0]-1;
                                }
                                else if (vehicle.fCurrentLane < 0)
                                {
                                    vehicle.fCurrentLane = 0;
                                }

                                // remove it from the current vehicle queue and add to next link
                                previousLink.fVehicleQueue.removeElement(vehicle);
                                vehicle.fCurrentLink.fVehicleQueue.addElement(vehicle);
                            } // not at terminator
                        }   // end move to next link
                    }   // end moving vehicle further
                }   // defensive insurance
                catch (ArrayIndexOutOfBoundsException e)
                {
                    // do not teleport the vehicle, remove it from the simulation
                    Link removalLink = vehicle.fCurrentLink;
                    
                    if (previousLink != null)
                        previousLink.fVehicleQueue.removeElement(vehicle);
                    
                    if (removalLink != null)
                        removalLink.fVehicleQueue.removeElement(vehicle);
                }                
            }   // end vehicle loop
            
            // reorder vehicle queue in driving order
            quicksort(link.fVehicleQueue, 0, link.fVehicleQueue.size()-1);
            
        }   // end link loop     
    }

    /**
     * Sorts the queue in place, so that vehicles further along come first. Index k is the pivot
     * position: each element at j that isGreaterThan the pivot is rotated in front of it. The
     * rotation works by copying field values with cloneTo, so the Vehicle objects stay in their
     * slots and their contents move. A field that another vehicle points to (fLeadVehicle,
     * fLagVehicle, fVehicleToYieldTo) then refers to whichever vehicle's data now sits in that
     * slot. For an empty queue r is -1, so nothing happens.
     */
    private static void quicksort(Vector queue, int p, int r)
    {
        // quicksort - in-place
        if (r > p)
        {
            int k = p;
            
            for (int j=p+1; j<=r; j++)
            {
                // v holds a copy of element j, because element j is overwritten during the
                // rotation that follows.
                Vehicle v = new Vehicle();
                ((Vehicle)queue.elementAt(j)).cloneTo(v);
                
                if (v.isGreaterThan((Vehicle)queue.elementAt(k)))
                {
                    ((Vehicle)queue.elementAt(k+1)).cloneTo((Vehicle)queue.elementAt(j));
                    ((Vehicle)queue.elementAt(k)).cloneTo((Vehicle)queue.elementAt(k+1));
                    v.cloneTo((Vehicle)queue.elementAt(k));
                    k++;
                }
            }
            
            // The pivot now sits at index k. Only the parts on each side of it are sorted further.
            quicksort(queue, p, k-1);
            quicksort(queue, k+1, r);
        }        
    }
    
    private synchronized void updateLoopDetectors()
    {
        Enumeration ldEnumeration = fResources.fsimLoopDetectors.elements();
        while (ldEnumeration.hasMoreElements())
        {
            ((LoopDetector) ldEnumeration.nextElement()).update();
        }
    }

    /**
     * Locate the vehicle/vehicles in front of the supplied vehicle.
     * 
     * @param vehicle vehicle for which the vehicle in front is determined. 
     */
    private synchronized Vehicle findVehicleInFront(Vehicle vehicle, int targetLane)
    {       
        Vehicle vif = null;
        boolean vehicleFound = false;
        int tempTargetLane = targetLane;
                
        int currentSegment = vehicle.fCurrentSegment;
        // The queue is kept in driving order with the leader first, so vehicles ahead have lower
        // indices. If the vehicle is not in its link's queue, indexOf gives -1 and level starts at
        // -2, which skips the loop.
        int level = vehicle.fCurrentLink.fVehicleQueue.indexOf(vehicle)-1;
        
        while(vehicleFound == false && level >= 0)
        {
            vif = (Vehicle) vehicle.fCurrentLink.fVehicleQueue.elementAt(level);
            
            // does the vehicle in front have the same segment number?
            if (vif.fCurrentSegment != currentSegment)
            {
                // no, project to current path
                for (int i = currentSegment; i < vif.fCurrentSegment; i++)
                {
                    // The target lane is stepped forward segment by segment to match the segment
                    // of the candidate vehicle. A -1 means the lane ends, so nothing in it can be
                    // ahead.
                    tempTargetLane = calcLaneNrInNextSegment(tempTargetLane, i, vehicle.fCurrentLink);
                    if (tempTargetLane == -1)
                    {
                        // the lane does not continue, vehicle in front does not exist
                        return null;
                    }
                }
                // everything ok, next segment
                currentSegment = vif.fCurrentSegment;
            }  
            
            // does the vehicle in front have the same lane number?
            if (vif.fCurrentLane == tempTargetLane)
            {
                // yes, we are done
                vehicleFound = true;
            }
            else
            {
                // no
                level--;
            }
        }              
        if (vehicleFound == true)
        {
            // yes, we know which vehicle is closest ahead in the target lane
            return vif;
        }
        else
        {
            // no, is there a vehicle on the next link on the lane that the target lane leads into
            if (vehicle.fCurrentLink.fIsTerminator)
            {
                // if there is a terminator on the node ahead, report no vehicle
                return null;
            }

            // not at terminator, project lane down the path
            for (int i = currentSegment; i < vehicle.fCurrentLink.fNrOfNodes-1-1; i++)
            {
                tempTargetLane = calcLaneNrInNextSegment(tempTargetLane, i, vehicle.fCurrentLink);
                if (tempTargetLane == -1)
                {
                    // the lane does not continue, vehicle in front does not exist
                    return null;
                }
            }
            
            // now locate the lane on the next link that the target lane leads into
            Link previousLink = vehicle.fCurrentLink;
  
            // we need to check which next link the lane leads to
            Link upstreamLink = null;
            
            // On an off-ramp link the lane number decides between the mainline branch and the ramp
            // branch. Example with a left off-ramp and fNrOfLanes 3: lanes 0 to 2 continue on the
            // mainline, and lanes 3 and up go to the ramp.
            if (previousLink.fType == Link.kSeparatedOffRamp)
            {
                // off-ramp
                if (previousLink.fLocation == Link.kLeft)
                {
                    // left
                    if (tempTargetLane < previousLink.fNrOfLanes)
                    {
                        // go to mainlines
                        upstreamLink = previousLink.fMainLinksNextLink;
                    }
                    else
                    {
                        // go to off-ramp
                        upstreamLink = previousLink.fOffRampsNextLink;
                    }
                }
                else
                {
                    // right
                    if (tempTargetLane < previousLink.fNrOfLanesOnRamp)
                    {
                        // go to off-ramp
                        upstreamLink = previousLink.fOffRampsNextLink;
                    }
                    else
                    {
                        // go to mainlines
                        upstreamLink = previousLink.fMainLinksNextLink;
                    }
                }
            }
            else
            {
                // regular link
                upstreamLink = previousLink.fMainLinksNextLink;
            }
            
            // calculate lane nr on the next link
            int upstreamLink_LaneNr = calcLaneNrInNextLink(tempTargetLane, previousLink, upstreamLink);
            

            // do the same matching loop as before on the next link
            boolean dangerousVehicle = false;
            if (upstreamLink.fVehicleQueue.size() == 0)
            {
                // no vehicles, false
                return null;        
            }
            else
            {   
                // vehicles on this link
                vehicleFound = false;
                vif = null;
                dangerousVehicle = false;
                
                // The search on the next link starts at its last queue element, which is the
                // vehicle nearest its entrance, and moves toward the leader.
                level = upstreamLink.fVehicleQueue.size()-1;
                vif = (Vehicle) upstreamLink.fVehicleQueue.elementAt(level);
                int currentSegment_ofVehicleOnIncomingLinks = vif.fCurrentSegment;
                while(vehicleFound == false && level >= 0)
                {
                    vif = (Vehicle) upstreamLink.fVehicleQueue.elementAt(level);
                    // does the vehicle in front have the same segment number?
                    if (vif.fCurrentSegment != currentSegment_ofVehicleOnIncomingLinks)
                    {
                        // no, project to current path
                        for (int i = currentSegment_ofVehicleOnIncomingLinks; i < vif.fCurrentSegment; i++)
                        {
                            upstreamLink_LaneNr = calcLaneNrInNextSegment(upstreamLink_LaneNr, i, upstreamLink);
                            if (upstreamLink_LaneNr == -1)
                            {
                                // the lane does not continue, no vehicle in front
                                return null;
                            }
                        }
                        // everything ok, next segment
                        currentSegment_ofVehicleOnIncomingLinks = vif.fCurrentSegment;
                    }  
                    
                    // does the vehicle in front have the same lane number?
                    if (vif.fCurrentLane == upstreamLink_LaneNr)
                    {
                        // yes, we are done
                        vehicleFound = true;
                        dangerousVehicle = true;
                    }
                    else
                    {
                        // no, check next one
                        level--;
                    }
                }          
            } 
            
            if (dangerousVehicle == true)
            {
                // yes, we know which vehicle is closest ahead in the target lane
                return vif;
            }
            
            // apparently no vehicles in the target lane, lane is currently uncontested
            return null;
        }
    }
    
    /**
     * Calculate the lane number that can be used on the next segment, given a current lane number and a link segment.
     * 
     * @param laneNr the current lane number.
     * @param segmentNr the current segment number.
     * @param link the link on which the lane number is determined.
     */
    private synchronized int calcLaneNrInNextSegment(int laneNr, int segmentNr, Link link)
    {        
        // A result of -1 means the lane does not exist on the next segment.
        int nextLaneNr = -1;
        
        // what is the maximum segment number?
        int maxSegmentNr = link.fNrOfNodes-1;
        
        // are we at the last segment already?
        if (segmentNr == maxSegmentNr-1)
        {
            // do not change now, moveVehicles moves the vehicle to the next link
            return laneNr;
        }
        else
        {
            // we are not at the last segment yet.
            // determine lane number on the next segment, depending on the type of link that we are dealing with
            if (link.fType == Link.kTunnel || link.fType == Link.kHighway)
            {
                // yes, we are on the mainline link
                nextLaneNr = laneNr;
            }
            else if (link.fType == Link.kMergedOnRamp)
            {
                // yes, we are on a on-ramp
                // see if we are at the segment right before the end of the on-ramp
                if (segmentNr < maxSegmentNr-2)
                {
                    // no
                    nextLaneNr = laneNr;
                }
                else
                {
                    // we are at the one but last segment
                    if (link.fLocation == Link.kLeft)
                    {
                        // left
                        if (laneNr < link.fNrOfLanes)        // is the dr on a mainline lane?
                        {
                            // yes
                            nextLaneNr = laneNr;
                        }
                        else
                        {
                            // no such lane on the next segment
                            nextLaneNr = -1;
                        }  
                    }
                    else
                    {
                        // right
                        if (laneNr < link.fNrOfLanesOnRamp)        // is the dr on an on-ramp lane?
                        {
                            // yes, no such lane on the next segment
                            nextLaneNr = -1;
                        }
                        else
                        {
                            // no, it's all fine and dandy
                            nextLaneNr = laneNr-link.fNrOfLanesOnRamp;        
                        }
                    }   
                }                    
            }
            else if (link.fType == Link.kSeparatedOffRamp)
            {   
                // see if we are at the first segment of the off-ramp
                if (segmentNr > 0)
                {
                    // no
                    nextLaneNr = laneNr;
                }
                else
                {
                    // we are at the first segment
                    if (link.fLocation == Link.kLeft)
                    {
                        // left
                        nextLaneNr = laneNr;
                    }
                    else
                    {
                        // right
                        nextLaneNr = laneNr+link.fNrOfLanesOnRamp;       
                    }
                }
            }
            else
            {
                // invalid type for the current link
                nextLaneNr = -1;
            }
        }
        
        return nextLaneNr;
    }
    
    /**
     * Calculate the lane number that can be used on the next link, given a current lane number and a current link.
     * 
     * @param laneNr the current lane number.
     * @param link the current link.
     * @param nextLink the next link.
     */
    private synchronized int calcLaneNrInNextLink(int laneNr, Link link, Link nextLink)
    {
        // This stays -1 for combinations not handled here, such as link type 3 or 6, or a type 1,
        // 2 or 4 link leading into a type 3 or 6 link. Callers clamp a -1 lane to 0.
        int nextLaneNr = -1;
        
        // determine lane number on the next link, depending on the type of link that we are dealing with
        if (link.fType == Link.kTunnel || link.fType == Link.kHighway || link.fType == Link.kMergedOnRamp)
        {    
            if (nextLink.fType == Link.kTunnel || nextLink.fType == Link.kHighway || nextLink.fType == Link.kSeparatedOffRamp)
            {
                // lane numbers carry over
                nextLaneNr = laneNr;
            }
            else if (nextLink.fType == Link.kMergedOnRamp)
            {
                // next link is an on-ramp, lane numbering depends on the part the main link connects to
                if (link.fMainLinkConnectedToPart == Link.kConnectedToMainLink)
                {
                    if (nextLink.fLocation == Link.kLeft)
                    {
                        // left
                        nextLaneNr = laneNr;
                    }
                    else
                    {
                        // right
                        nextLaneNr = laneNr+nextLink.fNrOfLanesOnRamp;
                    }
                }
                else
                {
                    if (nextLink.fLocation == Link.kLeft)
                    {
                        // left
                        nextLaneNr = laneNr+nextLink.fNrOfLanes;
                    }
                    else
                    {
                        // right
                        nextLaneNr = laneNr;
                    }
                }
            }
        }
        else if (link.fType == Link.kSeparatedOffRamp)
        {
            // off-ramp
            if (link.fLocation == Link.kLeft)
            {
                // left
                if (laneNr < link.fNrOfLanes)
                    nextLaneNr = laneNr;
                else
                    nextLaneNr = laneNr-link.fNrOfLanes;
            }
            else
            {
                // right
                if (laneNr < link.fNrOfLanesOnRamp)
                    nextLaneNr = laneNr;
                else
                    nextLaneNr = laneNr-link.fNrOfLanesOnRamp;
            }
        }
        
        return nextLaneNr;
    }

    /**
     * Calculate the space headway to the supplied vehicle from the current vehicle position.
     * 
     * @param vehicle vehicle for which the space headway is calculated. 
     * @param vif vehicle in front, can be null.
     */
    private synchronized float calcSpaceHeadwayInFront(Vehicle vehicle, Vehicle vif)
    {
        // do we have an existing leader vehicle ?
        if (vif == null)
        {
            // A 0 result for "no vehicle" is only meaningful when callers check for null first.
            // Subtracting the minimum headway from it gives a negative headway.
            return 0f;      // no
        }
        else
        {
            // yes, is it on the same link as dr ?
            if (vehicle.fCurrentLink.fID == vif.fCurrentLink.fID)
            {
                // yes, is it even on the same segment ? 
                if (vif.fCurrentSegment == vehicle.fCurrentSegment)
                {
                    //  yes, then we can directly just subtract the positions
                    return (vif.fPositionOnCurrentSegment-vif.fLength)-vehicle.fPositionOnCurrentSegment;
                }
                else
                {
                    // no, remaining distance on the current segment
                    float space = vehicle.fCurrentLink.fLengths[vehicle.fCurrentSegment]-vehicle.fPositionOnCurrentSegment;

                    // add all intermediate segment lengths
                    for (int i = vehicle.fCurrentSegment+1; i < vif.fCurrentSegment; i++)
                    {
                        space += vehicle.fCurrentLink.fLengths[i];
                    }

                    // add the distance on the final segment
                    space += vif.fPositionOnCurrentSegment-vif.fLength;

                    return space;
                }
            }
            else
            {
                // no, remaining distance on the current segment
                float space = vehicle.fCurrentLink.fLengths[vehicle.fCurrentSegment]-vehicle.fPositionOnCurrentSegment;
        
                // add the remaining segments of the current link
                for (int i = vehicle.fCurrentSegment+1; i < vehicle.fCurrentLink.fNrOfNodes-1; i++)
                {
                    space += vehicle.fCurrentLink.fLengths[i];
                }
                // add the segments of the vehicle's link
                for (int i = 0; i < vif.fCurrentSegment; i++)
                {
                    space += vif.fCurrentLink.fLengths[i];
                }
                // add the distance on the final segment
                space += vif.fPositionOnCurrentSegment-vif.fLength;

                return space;
            }    
        }                      
    }
    
    /**
     * Calculate the time headway to the supplied vehicle from the current vehicle position.
     * 
     * @param spaceHeadway the space headway for which the time headway is calculated. 
     * @param ownSpeed the current speed of the vehicle whose time headway is calculated.
     */
    private synchronized float calcTimeHeadway(float spaceHeadway, float ownSpeed)
    {
        // Speeds are in km/h. Dividing by 3.6 gives m/s, so the headway comes out in seconds.
        // Example: 20 m at 72 km/h is 20/20, which gives 1 s. A standing vehicle returns 0.
        if (ownSpeed != 0)
            return spaceHeadway/(ownSpeed/3.6f);
        else 
            return 0f;
    }
        
    /**
     * Locate the vehicle/vehicles behind the supplied vehicle.
     * 
     * @param vehicle vehicle for which the vehicle behind is determined. 
     * @param targetLane the lane in which the vehicle behind is searched.
     */
    private synchronized Vehicle findVehicleBehind(Vehicle vehicle, int targetLane)
    {
        Vehicle vib = null;
        boolean vehicleFound = false;
        int tempTargetLane = targetLane;
                
        int currentSegment = vehicle.fCurrentSegment;
        // Vehicles behind have higher indices in the leader-first queue.
        int level = vehicle.fCurrentLink.fVehicleQueue.indexOf(vehicle)+1;
        
        while(vehicleFound == false && level < vehicle.fCurrentLink.fVehicleQueue.size())
        {
            vib = (Vehicle) vehicle.fCurrentLink.fVehicleQueue.elementAt(level);
            
            // does the vehicle behind have the same segment number?
            if (vib.fCurrentSegment != currentSegment)
            {
                // no, project to current path, can only step upstream
                for (int i = currentSegment; i > vib.fCurrentSegment; i--)
                {
                    tempTargetLane = calcLaneNrInPreviousSegment(tempTargetLane, i, vehicle.fCurrentLink);
                    if (tempTargetLane == -1)
                    {
                        // the lane does not exist upstream, vehicle behind does not exist
                        return null;
                    }
                }
                // everything ok, next segment
                currentSegment = vib.fCurrentSegment;
            }  
            
            // does the vehicle behind have the same lane number?
            if (vib.fCurrentLane == tempTargetLane)
            {
                // yes, we are done
                vehicleFound = true;
            }
            else
            {
                // no
                level++;
            }
        }              
        if (vehicleFound == true)
        {
            // yes, we know which vehicle is closest behind in the target lane
            return vib;
        }
        else
        {
            // no, is there a vehicle on the previous link on the lane that leads into the target lane
            if ((vehicle.fCurrentLink.fType == Link.kTunnel || vehicle.fCurrentLink.fType == Link.kHighway) && vehicle.fCurrentLink.fMainLinksPreviousLink == null)
            {
                // a mainline link without previous link, report no vehicle
                return null;
            }

            // project lane up the path
            for (int i = currentSegment; i > 0; i--)
            {
                tempTargetLane = calcLaneNrInPreviousSegment(tempTargetLane, i, vehicle.fCurrentLink);
                if (tempTargetLane == -1)
                {
                    // the lane does not exist upstream, vehicle behind does not exist
                    return null;
                }
            }
            
            // now locate the lane on the previous link that leads into the target lane
            Link nextLink = vehicle.fCurrentLink;
  
            // we need to check which previous link actually can reach the current one
            Link downstreamLink = null;
            
            // On an on-ramp link, the lane number shows whether it came from the mainline
            // predecessor or the ramp predecessor.
            if (nextLink.fType == Link.kMergedOnRamp)
            {
                // we have to see if 'target lane' really lands in the on-ramp or in the mainlines
                if (nextLink.fLocation == Link.kLeft)
                {
                    // left
                    if (tempTargetLane < nextLink.fNrOfLanes)
                    {
                        // come from mainlines
                        downstreamLink = nextLink.fMainLinksPreviousLink;
                    }
                    else
                    {
                        // come from on-ramp
                        downstreamLink = nextLink.fOnRampsPreviousLink;
                    }
                }
                else
                {
                    // right
                    if (tempTargetLane < nextLink.fNrOfLanesOnRamp)
                    {
                        // come from on-ramp
                        downstreamLink = nextLink.fOnRampsPreviousLink;
                    }
                    else
                    {
                        // come from mainlines
                        downstreamLink = nextLink.fMainLinksPreviousLink;
                    }
                }
            }
            else
            {
                // regular link
                downstreamLink = nextLink.fMainLinksPreviousLink;
            }
            
            // calculate lane nr on the previous link
            int downstreamLinkLaneNr = calcLaneNrInPreviousLink(tempTargetLane, nextLink, downstreamLink);
            
            // do the same matching loop as before on the previous link
            boolean dangerousVehicle = false;
            if (downstreamLink.fVehicleQueue.size() == 0)
            {
                // no vehicles, false
                return null;        
            }
            else
            {   
                // the previous link contains vehicles, further testing required
                vehicleFound = false;
                vib = null;
                dangerousVehicle = false;
                
                // The search on the upstream link starts at its leader, index 0, which is the
                // vehicle closest to us, and works backwards.
                level = 0;
                vib = (Vehicle) downstreamLink.fVehicleQueue.elementAt(level);
                int currentSegment_ofVehicleOnIncomingLinks = vib.fCurrentSegment;
                while(vehicleFound == false && level < downstreamLink.fVehicleQueue.size())
                {
                    vib = (Vehicle) downstreamLink.fVehicleQueue.elementAt(level);
                    // does the vehicle behind have the same segment number?
                    if (vib.fCurrentSegment != currentSegment_ofVehicleOnIncomingLinks)
                    {
                        // no, project to current path, can only project upstream
                        for (int i = currentSegment_ofVehicleOnIncomingLinks; i > vib.fCurrentSegment; i--)
                        {
                            downstreamLinkLaneNr = calcLaneNrInPreviousSegment(downstreamLinkLaneNr, i, downstreamLink);
                            if (downstreamLinkLaneNr == -1)
                            {
                                // the lane does not exist upstream, no vehicle behind
                                return null;
                            }
                        }
                        // everything ok, next segment
                        currentSegment_ofVehicleOnIncomingLinks = vib.fCurrentSegment;
                    }  
                    
                    // does the vehicle behind have the same lane number?
                    if (vib.fCurrentLane == downstreamLinkLaneNr)
                    {
                        // yes, we are done
                        vehicleFound = true;
                        dangerousVehicle = true;
                    }
                    else
                    {
                        // no, check next one
                        level++;
                    }
                }          
            } 
            
            if (dangerousVehicle == true)
            {
                // yes, we know which vehicle is closest behind in the target lane
                return vib;
            }
            
            // apparently no vehicles in the target lane, lane is currently uncontested
            return null;
        }
    }
    
    /**
     * Calculate the lane number that can be used on the previous segment, given a current lane number and a link segment.
     * 
     * @param laneNr the current lane number.
     * @param segmentNr the current segment number.
     * @param link the link on which the lane number is determined.
     */
    private synchronized int calcLaneNrInPreviousSegment(int laneNr, int segmentNr, Link link)
    {        
        // This returns -1 when the lane has no counterpart on the previous segment.
        int nextLaneNr = -1;
        
        // what is the maximum segment number?
        int maxSegmentNr = link.fNrOfNodes-1;
        
        // are we at the first segment already?
        if (segmentNr == 0)
        {
            // nothing to project on the first segment
            return laneNr;
        }
        else
        {
            // we are not at the first segment yet.
            // determine lane number on the previous segment, depending on the type of link that we are dealing with
            if (link.fType == Link.kTunnel || link.fType == Link.kHighway)
            {
                // yes, we are on the mainline link
                nextLaneNr = laneNr;
            }
            else if (link.fType == Link.kMergedOnRamp)
            {
                // yes, we are on a on-ramp
                // see if we are at the last segment of the on-ramp
                if (segmentNr == maxSegmentNr-1)
                {
                    // On the last on-ramp segment, with a right ramp, every mainline lane is
                    // shifted up by fNrOfLanesOnRamp. Any other lane keeps -1.
                    if (link.fLocation == Link.kLeft)
                    {
                        // left
                        nextLaneNr = laneNr;
                    }
                    else
                    {
                        // right
                        if (laneNr < link.fNrOfLanes)
                        {
                            nextLaneNr = laneNr + link.fNrOfLanesOnRamp;
                        }
                    }
                }
                else
                {                    
                    // no, we are moving down the on-ramp
                    nextLaneNr = laneNr;
                }                    
            }
            else if (link.fType == Link.kSeparatedOffRamp)
            {   
                // see if we are at the segment right after the start of the off-ramp
                if (segmentNr > 1)
                {
                    // no
                    nextLaneNr = laneNr;
                }
                else
                {
                    if (link.fLocation == Link.kLeft)
                    {
                        // left
                        if (laneNr < link.fNrOfLanes)
                        {
                            // mainline lane
                            nextLaneNr = laneNr;
                        }
                        else
                        {
                            // the lane does not exist on the previous segment
                            nextLaneNr = -1;
                        }
                    }
                    else
                    {
                        // right
                        if (laneNr < link.fNrOfLanesOnRamp)
                        {
                            // the lane does not exist on the previous segment
                            nextLaneNr = -1;
                        }
                        else
                        {
                            // no, all fine and dandy
                            nextLaneNr = laneNr-link.fNrOfLanesOnRamp;        
                        }
                    }
                }
            }
            else
            {
                // invalid type for the current link
                nextLaneNr = -1;
            }
        }
        
        return nextLaneNr;
    }
    
    /**
     * Calculate the lane number that can be used on the previous link, given a current lane number and a current link.
     * 
     * @param laneNr the current lane number.
     * @param link the current link.
     * @param previousLink the previous link.
     */
    private synchronized int calcLaneNrInPreviousLink(int laneNr, Link link, Link previousLink)
    {
        // Like the forward mapping, this stays -1 for link types that have no rule here.
        int nextLaneNr = -1;
        
        // determine lane number on the previous link, depending on the type of link that we are dealing with
        if (link.fType == Link.kTunnel || link.fType == Link.kHighway || link.fType == Link.kSeparatedOffRamp)
        {    
            // Coming out of an off-ramp link (type 5 or 6), the branch we entered from decides the
            // offset. Mainline lanes on a right ramp shift up by the ramp lane count, and ramp
            // lanes on a left ramp shift up by the mainline lane count.
            if (previousLink.fType == Link.kTunnel || previousLink.fType == Link.kHighway || previousLink.fType == Link.kMergedOnRamp)
            {
                // lane numbers carry over
                nextLaneNr = laneNr;
            }
            else
            {
                // previous link has an off-ramp
                if (link.fID == previousLink.fMainLinksNextLink.fID)
                {
                    // we come from its mainlines
                    if (previousLink.fLocation == Link.kLeft)
                    {
                        // left
                        nextLaneNr = laneNr;
                    }
                    else
                    {
                        // right
                        nextLaneNr = laneNr+previousLink.fNrOfLanesOnRamp;
                    }
                }
                else
                {
                    // we come from its off-ramp
                    if (previousLink.fLocation == Link.kLeft)
                    {
                        // left
                        nextLaneNr = laneNr+previousLink.fNrOfLanes;
                    }
                    else
                    {
                        // right
                        nextLaneNr = laneNr;
                    }
                }
            }
        }
        else if (link.fType == Link.kMergedOnRamp)
        {    
            // on-ramp
            if (link.fLocation == Link.kLeft)
            {
                // left
                if (laneNr < link.fNrOfLanes)
                    nextLaneNr = laneNr;
                else
                    nextLaneNr = laneNr-link.fNrOfLanes;
            }
            else
            {
                // right
                if (laneNr < link.fNrOfLanesOnRamp)
                    nextLaneNr = laneNr;
                else
                    nextLaneNr = laneNr-link.fNrOfLanesOnRamp;
            }
        }
        
        return nextLaneNr;
    }

    /**
     * Calculate the space headway to the supplied vehicle.
     * 
     * @param vehicle vehicle for which the space headway is calculated. 
     * @param vib vehicle in behind, can be null.
     */
    private synchronized float calcSpaceHeadwayBehind(Vehicle vehicle, Vehicle vib)
    {
        // do we have an existing follow vehicle ?
        if (vib == null)
        {
            return 0f;      // no
        }
        else
        {
            // yes, is it on the same link as dr ?
            if (vehicle.fCurrentLink.fID == vib.fCurrentLink.fID)
            {
                // yes, is it even on the same segment ? 
                if (vib.fCurrentSegment == vehicle.fCurrentSegment)
                {
                    //  yes, then we can directly just subtract the positions
                    return (vehicle.fPositionOnCurrentSegment-vehicle.fLength)-vib.fPositionOnCurrentSegment;
                }
                else
                {
                    // no
                    float space = vehicle.fPositionOnCurrentSegment-vehicle.fLength;

                    // add all intermediate segment lengths
                    for (int i = vehicle.fCurrentSegment-1; i > vib.fCurrentSegment; i--)
                    {
                        space += vehicle.fCurrentLink.fLengths[i];
                    }

                    // add the remaining distance on the final segment
                    space += vib.fCurrentLink.fLengths[vib.fCurrentSegment]-vib.fPositionOnCurrentSegment;
                    return space;
                }
            }
            else
            {
                // no, the vehicle behind is on another link
                float space = vehicle.fPositionOnCurrentSegment-vehicle.fLength;
        
                // add the previous segments of the current link
                for (int i = vehicle.fCurrentSegment-1; i >= 0; i--)
                {
                    space += vehicle.fCurrentLink.fLengths[i];
                }
                // add the remaining segments of the vehicle's link
                for (int i = vib.fCurrentLink.fNrOfNodes-2; i > vib.fCurrentSegment; i--)
                {
                    space += vib.fCurrentLink.fLengths[i];
                }
                // add the remaining distance on the final segment
                space += vib.fCurrentLink.fLengths[vib.fCurrentSegment]-vib.fPositionOnCurrentSegment;
                return space;
            }    
        }                      
    }
}
