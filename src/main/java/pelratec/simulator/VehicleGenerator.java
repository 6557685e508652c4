package pelratec.simulator;

import pelratec.resources.Resources;

/**
 * <h1>VehicleGenerator</h1>
 * <h2>A class representing the origin objects used in the network
 * model</h2>
 * <p>
 * Class to generate vehicles and to place/pass them on an origin node in the network.
 */
public class VehicleGenerator {
    /**
     * Resources
     */
    private Resources fResources = new Resources();

    /**
     * Data about line-up and distribution
     */
    private RoutingTableEntry fRTE = null;

    private int fPreviousDepartureTime = 0;
    private int fCurrentInterDepartureTime = 0;
    private int fCurrentClocktick = 0;

    private int[] fPercentageMap = null;

    private int fLastLaneUsed = 0;

    /**
     * Constructor.
     */
    public VehicleGenerator() {
        // Do nothing -- Initial declaration only
    }

    /**
     * Setting routing data
     *
     * @param r RoutingtableEntry object.
     */
    public void setRoutingTableEntry(RoutingTableEntry r) {
        int nextSchedElement = 0;
        fRTE = r;

        // Create percentage map
        fPercentageMap = new int[100];

        for (int i = 0; i < fRTE.fNrOfRoutes; i++) {
            // Copy percentage into "lookup-table"like data structure
            if (fRTE.fPercentages[i] != 0) {
                // Copy data into map
                for (int j = 0; j < fRTE.fPercentages[i]; j++) {
                    // Each route with a nonzero percentage fills a run of slots equal to its
                    // percentage starting at nextSchedElement.
                    fPercentageMap[j + nextSchedElement] = i;
                }

                // Copy mapped indexes
                nextSchedElement += fRTE.fPercentages[i];
            }
        }

        // Reset the timing and lane settings
        reset();
    }

    /**
     * Does reset of previous departure time, inter-departure time and lane setting
     */
    public void reset() {
        fPreviousDepartureTime = 0;
        fCurrentInterDepartureTime = 0;
        fLastLaneUsed = 0;
    }

    /**
     * Attempts to generate a new vehicle to be placed in the origin node
     *
     * @param t Current clock tick in tenths of seconds.
     */
    public void generate(int t) {
        // Store current clock tick
        fCurrentClocktick = t;

        // Only generate a vehicle when the inter-departure time has elapsed
        // and there is enough space at the entrance of the link
        if ((Math.abs(fCurrentClocktick - fPreviousDepartureTime ) < fCurrentInterDepartureTime) || !enoughSpaceOnLink()) {
            return;
        }

        // Generate vehicle according to the selected distribution of inter-
        // departure times (negative exponential or uniform)
        // fDistributionFactor is the percentage chance of drawing a uniform gap instead of an
        // exponential one.
        if (Resources.fsimRNG.nextFloat() <  fRTE.fDistributionFactor / 100.0f ) {
            // Generate vehicle according to uniform distribution
            fCurrentInterDepartureTime = (int) Math.ceil(1.0f / fRTE.fFlowRate * 36000.0f);
        } else {
            // Generate vehicle according to negative-exponential distribution
            float rand = 0;

            // A zero draw is retried because the log of zero is negative infinity.
            while (rand == 0.0f) {
                rand = Resources.fsimRNG.nextFloat();
            }

            // The log of a value in (0,1) is negative, so subtracting it gives a positive gap; each
            // gap is drawn afresh, as in the uniform branch.
            fCurrentInterDepartureTime = - (int) Math.ceil(Math.log(rand) / fRTE.fFlowRate * 36000.0);
        }

        // Actually generate vehicle and place it on the entry
        fPreviousDepartureTime = fCurrentClocktick;

        createAndPlaceVehicle();
    }

    /**
     * Check to see if there is minimum space for vehicle
     */
    private boolean enoughSpaceOnLink() {
        // If there is no vehicle on queue, there is enough space
        if ((fRTE.fNetworkEntranceLink.fVehicleQueue.size() == 0)) {
            // Indicate that there is enough space
            return true;
        }

        // Get the last vehicle in the link's queue
        Vehicle v = (Vehicle) fRTE.fNetworkEntranceLink.fVehicleQueue.lastElement();

        // Only a vehicle still on the first segment can block the entrance
        if (v.fCurrentSegment == 0) {
            // The vehicle's position minus its length gives the free space behind its rear, which
            // must exceed the minimum entrance gap.
            if (v.fPositionOnCurrentSegment - v.fLength > Resources.fsimMinSpaceAtEntrance) {
                // Indicate that there is enough space
                return true;
            }

            // Not enough space behind the last vehicle
            else {
                return false;
            }

        }

        // Last vehicle has already left the first segment
        return true;
    }

    /**
     * Creates and places vehicle
     */
    private void createAndPlaceVehicle() {
        Vehicle vn = new Vehicle();

        // Set the vehicle type
        if ((int) (Resources.fsimRNG.nextFloat() * 100.0f) < fRTE.fFleetMix) {
            vn.setType(Vehicle.kCar);
        } else {
            vn.setType(Vehicle.kTruck);
        }

        // Set the vehicle license plate number
        vn.fLicensePlate = new StringBuffer("MV").append("-").append(String.valueOf(fRTE.fOriginNode.fID)).append("-").append(String.valueOf(fCurrentClocktick)).toString();

        // Set the vehicle speed and accelerations
        vn.fSpeed = Resources.fsimInitialVehicleSpeed;
        vn.fCurrentAcceleration = 0.0f;
        vn.fNewAcceleration = 0.0f;

        // Initialize the driver model parameters randomly
        vn.fDriver = new Driver();
        vn.fDriver.setCharacteristics();

        // Reset the distance traveled
        vn.fDistanceTraveled = 0.0f;

        // Set the routing and distribution info for the new vehicle
        vn.fRTE = fRTE;
        vn.fRouteNr = fPercentageMap[((int) (Math.floor(Resources.fsimRNG.nextFloat() * 100.0f)))];
        vn.fIndexOfLastJunctionNodePassed = -1;

        // Set current location
        vn.fCurrentLink = fRTE.fNetworkEntranceLink;
        vn.fCurrentSegment = 0;
        vn.fPositionOnCurrentSegment = 0;
        vn.fCurrentLane = fLastLaneUsed;
        // Lanes are assigned round-robin, wrapping back to lane 0 after the last lane of the
        // entrance link.
        fLastLaneUsed++;

        if (fLastLaneUsed >= fRTE.fNetworkEntranceLink.fNrOfLanes) {
            fLastLaneUsed = 0;
        }

        // Set the interaction properties for the new vehicle
        vn.fSpaceHeadway = 0.0f;
        vn.fTimeHeadway = 0.0f;
        vn.fVehicleInFront = null;

        // Set the line-up properties for the new vehicle
        vn.fDesiredSpeedReached = false;
        vn.fMandatoryLocationOnLink = Vehicle.kMainLink;
        vn.fMandatoryLocationReached = true;

        // Place the vehicle on origin
        fRTE.fNetworkEntranceLink.fVehicleQueue.addElement(vn);
    }
}
