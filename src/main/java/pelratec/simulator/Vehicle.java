package pelratec.simulator;

import pelratec.network.Link;
import pelratec.resources.Resources;

/**
 * <h1>Vehicle</h1>
 * <h2>A class representing the vehicle objects used in the simulation
 * model</h2>
 */
public class Vehicle {
    /**
     * Individual vehicle data
     */
    // Static data
    public int fType;
    public String fLicensePlate;
    public float fLength;
    public float fWidth;
    public float fHeight;

    // Dynamic data
    public float fSpeed;
    public float fCurrentAcceleration;
    public float fNewAcceleration;
    public Driver fDriver;
    public float fDistanceTraveled;

    // Data about vehicle's trip generation, routing, distribution
    public RoutingTableEntry fRTE;
    public int fRouteNr;
    public int fIndexOfLastJunctionNodePassed;

    // Data about the current location of the vehicle
    public Link fCurrentLink;
    public int fCurrentSegment;
    public float fPositionOnCurrentSegment;
    public int fCurrentLane;

    // Interaction info
    public boolean fFreeFlowing;
    public float fSpaceHeadway;
    public float fTimeHeadway;

    public Vehicle fVehicleInFront;

    // Behaviour on a segment
    public boolean fDesiredSpeedReached;

    public int fMandatoryLocationOnLink;
    public boolean fMandatoryLocationReached;

    public int fTargetLane;
    public float fDistanceTraveledOnRamp;

    // Behavior on multi-lane segment
    public Vehicle fLeadVehicle;
    public Vehicle fLagVehicle;

    public boolean fBusyForcedMerging;

    public boolean fYielding;

    public Vehicle fVehicleToYieldTo;

    public int fTimeLeftDuringOvertaking;
    public boolean fBusyOvertaking;

    // Indication of whether turning lights are on
    public boolean fLeftBlinkerOn;
    public boolean fRightBlinkerOn;

    // Resources
    protected Resources fResources = new Resources();

    /**
     * Technical stuff
     */
    // vehicle type flag values
    public static final int kCar = 1;
    public static final int kTruck = 2;

    // destination type flag values
    public static final int kOffRamp = 1;
    public static final int kMainLink = 2;

    /**
     * Constructor
     */
    public Vehicle() {
        // A new vehicle starts as a car type but with zero size; only setType fills in length,
        // width and height.
        fType = kCar;
        fLicensePlate = "MV";

        // Set size of vehicle
        fLength = 0;
        fWidth = 0;
        fHeight = 0;

        // Initialize driving data
        fSpeed = 0;
        fCurrentAcceleration = 0;
        fNewAcceleration = 0;

        // No driver yet
        fDriver = null;

        // Not started trip yet
        fDistanceTraveled = 0.0f;
        fRTE = null;
        fRouteNr = 0;
        // -1 marks that no junction node has been passed yet, so the first junction is index 0.
        fIndexOfLastJunctionNodePassed = -1;

        // Initialize positions
        fCurrentLink = null;
        fCurrentSegment = 0;
        fPositionOnCurrentSegment = 0;
        fCurrentLane = 0;

        // No vehicle in front
        fFreeFlowing = true;
        fSpaceHeadway = 0;
        fTimeHeadway = 0;
        fVehicleInFront = null;

        // Line-up characteristics
        fDesiredSpeedReached = false;

        // By default the vehicle has no off-ramp goal and counts as already at its mandatory
        // location.
        fMandatoryLocationOnLink = kMainLink;
        fMandatoryLocationReached = true;
        fTargetLane = 0;
        fDistanceTraveledOnRamp = 0;

        // Lane-changing characteristics
        fLeadVehicle = null;
        fLagVehicle = null;

        fBusyForcedMerging = false;

        fYielding = false;
        fVehicleToYieldTo = null;

        fTimeLeftDuringOvertaking = 0;
        fBusyOvertaking = false;

        // Indication of whether turning lights are on
        fLeftBlinkerOn = false;
        fRightBlinkerOn = false;
    }

    /**
     * Cloning objects
     *
     * @param v Vehicle.
     */
    public void cloneTo(Vehicle v) {
        // Copy all data members
        v.fType = fType;
        v.fLicensePlate = fLicensePlate;

        v.fLength = fLength;
        v.fWidth = fWidth;
        v.fHeight = fHeight;

        v.fSpeed = fSpeed;
        v.fCurrentAcceleration = fCurrentAcceleration;
        v.fNewAcceleration = fNewAcceleration;

        v.fDriver = new Driver();
        // The clone gets its own Driver, so driver settings can change per copy; this throws if
        // this vehicle has no driver yet.
        fDriver.cloneTo(v.fDriver);

        v.fDistanceTraveled = fDistanceTraveled;
        // The routing entry, link and neighbouring vehicles are shared references, not copies, so
        // the clone still points at the same network objects.
        v.fRTE = fRTE;
        v.fRouteNr = fRouteNr;
        v.fIndexOfLastJunctionNodePassed = fIndexOfLastJunctionNodePassed;

        v.fCurrentLink = fCurrentLink;
        v.fCurrentSegment = fCurrentSegment;
        v.fPositionOnCurrentSegment = fPositionOnCurrentSegment;
        v.fCurrentLane = fCurrentLane;

        v.fFreeFlowing = fFreeFlowing;
        v.fSpaceHeadway = fSpaceHeadway;
        v.fTimeHeadway = fTimeHeadway;
        v.fVehicleInFront = fVehicleInFront;

        v.fDesiredSpeedReached = fDesiredSpeedReached;

        v.fMandatoryLocationOnLink = fMandatoryLocationOnLink;
        v.fMandatoryLocationReached = fMandatoryLocationReached;
        v.fTargetLane = fTargetLane;
        v.fDistanceTraveledOnRamp = fDistanceTraveledOnRamp;

        v.fLeadVehicle = fLeadVehicle;
        v.fLagVehicle = fLagVehicle;

        v.fBusyForcedMerging = fBusyForcedMerging;

        v.fYielding = fYielding;
        v.fVehicleToYieldTo = fVehicleToYieldTo;

        v.fTimeLeftDuringOvertaking = fTimeLeftDuringOvertaking;
        v.fBusyOvertaking = fBusyOvertaking;

        v.fLeftBlinkerOn = fLeftBlinkerOn;
        v.fRightBlinkerOn = fRightBlinkerOn;
    }

    /**
     * Setting type
     *
     * @param t   New Vehicle type.
     */
    public void setType(int t) {
        // Set the type of the new vehicle (car, truck, ...)
        fType = t;

        // Set the physical appearance of the new vehicle
        if (fType == kCar) {
            // Size of car: 1,6 x 4,0
            fLength = 4.0f;
            fWidth = 1.6f;
            // 1.4 high, as the visualizer draws it
            fHeight = 1.4f;
        } else {
            // Size of truck: 2,6 x 16,9
            fLength = 16.9f;
            fWidth = 2.6f;
            fHeight = 3.8f;
        }
    }

    /**
     * Getting maximum speed
     *
     * @param sl  Gradient to use.
     * @return Maximum speed on given gradient.
     */
    public float getMaximumSpeed(float sl) {
        // Get the appropriate method for different vehicles
        if (fType == kCar) {
            // Every type other than kCar falls through to the truck tables here and in the other
            // type dispatchers below.
            return getMaximumSpeedOfCar(sl);
        }

        return getMaximumSpeedOfTruck(sl);
    }

    /**
     * Getting maximum acceleration
     *
     * @param sl  Gradient to use.
     * @return Maximum acceleration on given gradient.
     */
    public float getMaximumAcceleration(float sl) {
        // The gradient is in percent, so each percent of slope removes g/100 of acceleration; with
        // g at 9.81 and a 3 percent climb, a car at 30 km/h gets 1.8 - 0.29 = 1.51 m/s^2. A
        // negative slope adds acceleration.
        return getMaximumAccelerationOnLevelTerrain()
                - sl * Resources.fsimGravitationalConstant / 100.0f;
    }

    /**
     * Getting maximum acceleration on level terrain
     *
     * @return value.
     */
    public float getMaximumAccelerationOnLevelTerrain() {
        // Get the appropriate method for different vehicles
        if (fType == kCar) {
            return getMaximumAccelerationOfCarOnLevelTerrain();
        }

        return getMaximumAccelerationOfTruckOnLevelTerrain();
    }

    /**
     * Getting normal deceleration
     *
     * @return value.
     */
    public float getNormalDeceleration() {
        // Get the appropriate method for different vehicles
        if (fType == kCar) {
            return getNormalDecelerationOfCar();
        }

        return getNormalDecelerationOfTruck();
    }

    /**
     * Getting maximum deceleration
     *
     * @return value.
     */
    public float getMaximumDeceleration() {
        // Get the appropriate method for different vehicles
        if (fType == kCar) {
            return getMaximumDecelerationOfCar();
        }

        return getMaximumDecelerationOfTruck();
    }

    /**
     * Getting car's maximum speed
     *
     * @param sl  Gradient to use.
     * @return Maximum speed of car on given gradient.
     */
    private float getMaximumSpeedOfCar(float sl) {
        // A car has the same maximum speed on any gradient
        return 180.0f;
    }

    /**
     * Private method that supports the public
     * <code>getMaximumAccelerationOnLevelTerrain</code> method
     * It returns a value based on vehicle current speed
     *
     * @return max acceleration.
     * @see #getMaximumAccelerationOnLevelTerrain()
     */
    private float getMaximumAccelerationOfCarOnLevelTerrain() {
        // If speed < 20 km/h, return 2.7 m/s^2
        if (fSpeed < 20.0f) {
            return 2.7f;
        }

            // If speed < 45 km/h, return 1.8 m/s^2
        else if (fSpeed < 45.0f) {
            return 1.8f;
        }

            // If speed < 65 km/h, return 1.5 m/s^2
        else if (fSpeed < 65.0f) {
            return 1.5f;
        }

            // If speed < 85 km/h, return 1.0 m/s^2
        else if (fSpeed < 85.0f) {
            return 1.0f;
        }

        // Anyway, return 0.9 m/s^2
        else {
            return 0.9f;
        }
    }

    /**
     * Private method that supports the public
     * <code>getNormalDeceleration</code> method
     * It returns a value based on vehicle current speed
     *
     * @return acceleration.
     * @see #getNormalDeceleration()
     */
    private float getNormalDecelerationOfCar() {
        // If speed < 20 km/h, return -2.4 m/s^2
        if (fSpeed < 20.0f) {
            return -2.4f;
        }

            // If speed < 45 km/h, return -2.0 m/s^2
        else if (fSpeed < 45.0f) {
            return -2.0f;
        }

            // If speed < 65 km/h, return -1.5 m/s^2
        else if (fSpeed < 65.0f) {
            return -1.5f;
        }

            // If speed < 85 km/h, return -1.5 m/s^2
        else if (fSpeed < 85.0f) {
            return -1.5f;
        }

        // Anyway, return -1.5 m/s^2
        else {
            return -1.5f;
        }
    }

    /**
     * Private method that supports the public
     * <code>getMaximumDeceleration</code> method
     * It returns a value based on vehicle current speed
     *
     * @return max deceleration.
     * @see #getMaximumDeceleration()
     */
    private float getMaximumDecelerationOfCar() {
        // If speed < 20 km/h, return -3.0 m/s^2
        if (fSpeed < 20.0f) {
            return -3.0f;
        }

            // If speed < 45 km/h, return -2.9 m/s^2
        else if (fSpeed < 45.0f) {
            return -2.9f;
        }

            // If speed < 65 km/h, return -2.7 m/s^2
        else if (fSpeed < 65.0f) {
            return -2.7f;
        }

            // If speed < 85 km/h, return -2.6 m/s^2
        else if (fSpeed < 85.0f) {
            return -2.6f;
        }

        // Anyway, return -2.5 m/s^2
        else {
            return -2.5f;
        }
    }

    /**
     * Getting truck's maximumspeed
     *
     * @param sl  Gradient to use.
     * @return Maximum speed of truck on given gradient.
     */
    private float getMaximumSpeedOfTruck(float sl) {
        // Give a value based on the current slope of the terrain
        // This is only done for trucks
        // If slope < -2, return 140 km/h
        if (sl < -2.0f) {
            return 140.0f;
        }

            // If slope < -1, return 130 km/h
        else if (sl < -1.0f) {
            return 130.0f;
        }

            // If slope < 0, return 120 km/h
        else if (sl < 0.0f) {
            return 120.0f;
        }

            // If slope < 1, return 110 km/h
        else if (sl < 1.0f) {
            return 110.0f;
        }

            // If slope < 2, return 80 km/h
        else if (sl < 2.0f) {
            return 80.0f;
        }

            // If slope < 4, return 70 km/h
        else if (sl < 4.0f) {
            return 70.0f;
        }

        // Anyway, return 50 km/h
        else {
            return 50.0f;
        }
    }

    /**
     * Private method that supports the public
     * <code>getMaximumAccelerationOnLevelTerrain</code> method
     * It returns a value based on vehicle current speed
     *
     * @return max acceleration.
     * @see #getMaximumAccelerationOnLevelTerrain()
     */
    private float getMaximumAccelerationOfTruckOnLevelTerrain() {
        // If speed < 20 km/h, return 2.0 m/s^2
        if (fSpeed < 20.0f) {
            return 2.0f;
        }

            // If speed < 45 km/h, return 1.5 m/s^2
        else if (fSpeed < 45.0f) {
            return 1.5f;
        }

            // If speed < 65 km/h, return 1.0 m/s^2
        else if (fSpeed < 65.0f) {
            return 1.0f;
        }

            // If speed < 85 km/h, return 0.5 m/s^2
        else if (fSpeed < 85.0f) {
            return 0.5f;
        }

        // Anyway, return 0.4 m/s^2
        else {
            return 0.4f;
        }
    }

    /**
     * Private method that supports the public
     * <code>getNormalDeceleration</code> method
     * It returns a value based on vehicle current speed
     *
     * @return acceleration.
     * @see #getNormalDeceleration()
     */
    private float getNormalDecelerationOfTruck() {
        // If speed < 20 km/h, return -1.5 m/s^2
        if (fSpeed < 20.0f) {
            return -1.5f;
        }

            // If speed < 45 km/h, return -1.0 m/s^2
        else if (fSpeed < 45.0f) {
            return -1.0f;
        }

            // If speed < 65 km/h, return -0.7 m/s^2
        else if (fSpeed < 65.0f) {
            return -0.7f;
        }

            // If speed < 85 km/h, return -0.6 m/s^2
        else if (fSpeed < 85.0f) {
            return -0.6f;
        }

        // Anyway, return -0.5 m/s^2
        else {
            return -0.5f;
        }
    }

    /**
     * Private method that supports the public
     * <code>getMaximumDeceleration</code> method
     * It returns a value based on vehicle current speed
     *
     * @return max deceleration.
     * @see #getMaximumDeceleration()
     */
    private float getMaximumDecelerationOfTruck() {
        // If speed < 20 km/h, return -2.0 m/s^2
        if (fSpeed < 20.0f) {
            return -2.0f;
        }

            // If speed < 45 km/h, return -1.5 m/s^2
        else if (fSpeed < 45.0f) {
            return -1.5f;
        }

            // If speed < 65 km/h, return -1.0 m/s^2
        else if (fSpeed < 65.0f) {
            return -1.0f;
        }

            // If speed < 85 km/h, return -0.7 m/s^2
        else if (fSpeed < 85.0f) {
            return -0.7f;
        }

        // Anyway, return -0.6 m/s^2
        else {
            return -0.6f;
        }
    }

    /**
     * See if given vehicle is really behind this one
     *
     * @param v   The vehicle to compare with.
     * @return true if given vehicle really behind this one, otherwise false.
     */
    public boolean isGreaterThan(Vehicle v) {
        // Ordering is by segment first, then position on the segment, then lane, so two vehicles
        // at the same spot compare by lane and neither is greater when all three match; the link
        // is not compared.
        return ((fCurrentSegment > v.fCurrentSegment)
                || ((fCurrentSegment == v.fCurrentSegment)
                && (fPositionOnCurrentSegment > v.fPositionOnCurrentSegment))
                || ((fCurrentSegment == v.fCurrentSegment)
                && (fPositionOnCurrentSegment == v.fPositionOnCurrentSegment)
                && (fCurrentLane > v.fCurrentLane)));
    }
}
