package pelratec.simulator;

import pelratec.network.Node;

/**
 * Represents a loop detector that can be used by the simulator to measure traffic
 * conditions.
 */
public class LoopDetector {

    /** Name of the loop detector. */
    public String fName;

    /** Location of the loop detector (refer to the corresponding node). */
    public Node fLocation;

    /** Time for measurements, expressed in tenths of seconds. */
    public int fTimeForMeasurement;

    /** Number of vehicles that have passed the loop detector. */
    public int fVehiclesPassed;

    /** Number of cars that have passed the loop detector. */
    public int fCarsPassed;

    /** Number of trucks that have passed the loop detector. */
    public int fTrucksPassed;

    /** Time-average of the speeds of the vehicles measured over a time interval. */
    public float fAverageSpeed;

    /** Flow rate at the detector, measured over the last interval (per hour). */
    public float fAverageFlowRate;

    /** Average density at the detector location (derived by dividing flow rate by average speed). */
    public float fAverageDensity;

    /** Time in 10th seconds left until the flow rate and speed are updated. */
    private int fTimeForMeasurementLeft;

    /** Number of vehicles measured within the interval. */
    private int fNrOfVehiclesMeasured;

    /** Accumulated speeds that have been measured. */
    private float fSumOfSpeedsMeasured;

    /**
     * Constructs a LoopDetector object, given parameters to set the necessary properties.
     *
     * @param Name              Name of the loop detector.
     * @param Location          Location of the loop detector (refer to the corresponding node).
     * @param TimeForMeasurement Time in 10th seconds to update the flow rate and speed when performing measurements.
     */
    public LoopDetector(String Name, Node Location, int TimeForMeasurement) {
        fName = Name;
        fLocation = Location;
        fTimeForMeasurement = TimeForMeasurement;
        // The results start at zero and a full measurement interval begins at construction.
        reset();
    }

    /**
     * Resets all results to 0.
     */
    public void reset() {
        // The cumulative counters are cleared here as well. update() clears only the per-interval
        // speed sum and count.
        fVehiclesPassed = 0;
        fCarsPassed = 0;
        fTrucksPassed = 0;
        fAverageSpeed = 0f;
        fAverageFlowRate = 0f;
        fAverageDensity = 0f;
        // the tick that updates counts as one of the interval
        fTimeForMeasurementLeft = fTimeForMeasurement - 1;
        fNrOfVehiclesMeasured = 0;
        fSumOfSpeedsMeasured = 0f;
    }

    /**
     * Update the flow rate and average speed when time is up.
     */
    public void update() {
        // This is meant to be called once per tick. Starting from T-1, it fires on every T-th
        // call, so with T = 600 results refresh once a minute of simulated time.
        if (fTimeForMeasurementLeft <= 0) {
            if (fNrOfVehiclesMeasured == 0) {
                fAverageSpeed = 0f;
            }
            else {
                // Flow below is vehicles per tick times 36000 ticks per hour. For example, 15
                // vehicles in 600 ticks gives 900 per hour. A fTimeForMeasurement of 0 makes the
                // float division yield Infinity or NaN instead of throwing.
                fAverageSpeed = fSumOfSpeedsMeasured/fNrOfVehiclesMeasured;
            }

            // Update the flow rate.
            fAverageFlowRate = (float)fNrOfVehiclesMeasured/fTimeForMeasurement*36000f;

            // Update the average density as well.
            if (fAverageSpeed != 0.0f) { // we don't want to divide by zero.
                // Example: flow 900 at average speed 90 gives density 10.
                fAverageDensity = fAverageFlowRate/fAverageSpeed;
            }
            else {
                fAverageDensity = 0.0f;
            }

            // Reset the measurement values.
            fNrOfVehiclesMeasured = 0;
            fSumOfSpeedsMeasured = 0f;
            fTimeForMeasurementLeft = fTimeForMeasurement - 1;
        }
        else {
            fTimeForMeasurementLeft--;
        }
    }

    /**
     * Counts the vehicle for adding the right value to the flow rate.
     *
     * @param vehicle       Vehicle that passes the loop detector.
     */
    public void countVehicle(Vehicle vehicle) {
        // Any type other than kCar is counted as a truck. These totals keep growing across
        // intervals until reset().
        fVehiclesPassed++;
        if (vehicle.fType == Vehicle.kCar) // car
            fCarsPassed++;
        else
            fTrucksPassed++;

        // Increase speed measurements.
        fSumOfSpeedsMeasured += vehicle.fSpeed;
        fNrOfVehiclesMeasured++;
    }

}
