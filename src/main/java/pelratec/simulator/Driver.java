package pelratec.simulator;

import pelratec.resources.Resources;

/**
 * Represents a driver of a vehicle. Drivers drive at a certain desired speed,
 * depending on various characteristics. Each driver reacts with a certain reaction
 * time to changes in their environment.
 */
public class Driver {

    /** Driver's reaction time, expressed in tenths of seconds. */
    public int fReactionTime;

    /** Driver's reaction time left, expressed in tenths of seconds. */
    public int fReactionTimeLeft;

    /** A measurement of the driver's aggression, ranging from <code>0.0</code> to <code>1.0</code>. */
    public float fAggression;

    /** Flag to indicate whether the driver is a middle-lane driver or not. */
    public boolean fMiddleLaneDriver;

    /** This is the excess in the desired speed of the driver. */
    public float fExcessForSpeedLimits;

    /** The driver's desired driving speed (is different from the speed of the vehicle!). */
    public float fDesiredSpeed;

    // ----------- car-following model ------------------------
    /** Speed-invariance (fixed throughout entire simulation). */
    public float fSpeedInvariance;

    /** Minimum space headway. */
    public float fMinSpaceHeadway;

    /** Minimum time headway. */
    public float fMinTimeHeadway;

    /** Maximum time headway. */
    public float fMaxTimeHeadway;
    // ------------------------------------------------------------------------------------

    // ----------- lane-changing model parameters -------------------------
    /** Minimum lead gap. */
    public float fMinLeadGap;

    /** Minimum lag gap. */
    public float fMinLagGap;
    // --------------------------------------------------------------------

    /** Reference to a resources object. */
    private Resources fResources;

    /**
     * Sets the driver model's characteristics, initializing all reaction times and parameters.
     */
    public void setCharacteristics() {
        // Database objects.
        fResources = new Resources();

        // --------------- reaction time model ---------------------------------
        // Get a reaction time from a lognormal distribution.
        float ReactionTime = 0f;
        // The value is lognormal, exp(mean + stddev * N(0,1)), in seconds. It is redrawn until it
        // lies within [min, max], so min must not exceed max or the loop never ends.
        do {
            ReactionTime = (float)Math.exp(fResources.fsimReactionTimeStdDev*fResources.fsimRNG.nextGaussian()+fResources.fsimReactionTimeMean);
        } while ((ReactionTime < fResources.fsimReactionTimeMin) || (ReactionTime > fResources.fsimReactionTimeMax));
        // Seconds are converted to tenths, with halves rounded up: 1.24 s becomes 12 and 1.25 s
        // becomes 13.
        fReactionTime = Math.round(ReactionTime*10f);
        fReactionTimeLeft = fReactionTime;
        // ---------------------------------------------------------------------

        fAggression = fResources.fsimRNG.nextFloat();         // between 0 and 1 (0: calm, 1: very aggressive).

        // Assign the value for middle-lane driver.
        if ((fResources.fsimRNG.nextFloat()*100f) < fResources.fsimPercentageMiddleLaneDrivers)
            fMiddleLaneDriver = true;
        else
            fMiddleLaneDriver = false;

        // The percentile runs from 0 to 100 inclusive, because rounding nextFloat()*100 can give
        // 100. The last bucket therefore covers 95 to 100, six values against ten for most others.
        int Percentile = 0;

        // Pick the excess over the speed limit from a percentile table.
        if (fResources.fsimAggressionAndExcessCoupled) {
            // Coupled, a more aggressive driver always gets an equal or larger excess. For
            // example, aggression 0.42 gives percentile 42 and an excess of 7.1.
            Percentile = Math.round(fAggression*100f);
        }
        else {
            Percentile = Math.round(fResources.fsimRNG.nextFloat()*100f);
        }
        if (Percentile < 5)
            fExcessForSpeedLimits = -16.8f;
        else if (Percentile < 15)
            fExcessForSpeedLimits = -6.2f;
        else if (Percentile < 25)
            fExcessForSpeedLimits = 0.7f;
        else if (Percentile < 35)
            fExcessForSpeedLimits = 3.5f;
        else if (Percentile < 45)
            fExcessForSpeedLimits = 7.1f;
        else if (Percentile < 55)
            fExcessForSpeedLimits = 10.1f;
        else if (Percentile < 65)
            fExcessForSpeedLimits = 14.6f;
        else if (Percentile < 75)
            fExcessForSpeedLimits = 19.2f;
        else if (Percentile < 85)
            fExcessForSpeedLimits = 24.2f;
        else if (Percentile < 95)
            fExcessForSpeedLimits = 32.2f;
        else
            fExcessForSpeedLimits = 40f;

        fDesiredSpeed = 0f;  // will be set later in <code>setDesiredSpeed()</code>.

        // -------- car-following model parameters ---------
        // Use a linear function with a negative slope. The more aggressive the driver, the
        // less his/her speed-invariance and headways.
        fSpeedInvariance = (1f-fAggression)*20f;
        // Each parameter falls linearly from base+excess at aggression 0 to the base alone at
        // aggression 1. At 0.25 it is base + 0.75*excess. Speed invariance likewise runs from 20
        // down to 0.
        fMinSpaceHeadway = fResources.fsimCarFollowingMinSpaceHeadway+(1f-fAggression)*fResources.fsimCarFollowingMinSpaceHeadwayExcess;
        fMinTimeHeadway = fResources.fsimCarFollowingMinTimeHeadway+(1f-fAggression)*fResources.fsimCarFollowingMinTimeHeadwayExcess;
        fMaxTimeHeadway = fResources.fsimCarFollowingMaxTimeHeadway+(1f-fAggression)*fResources.fsimCarFollowingMaxTimeHeadwayExcess;
        // -------------------------------------------------------------------

        // ------------ lane-changing model parameters -----------------------
        // Use a linear function with negative slope. The more aggressive the driver, the
        // shorter his/her gaps.
        fMinLeadGap = fResources.fsimLaneChangingMinLeadGap+(1f-fAggression)*fResources.fsimLaneChangingMinLeadGapExcess;
        // Gaps follow the same base-plus-scaled-excess rule as the headways.
        fMinLagGap = fResources.fsimLaneChangingMinLagGap+(1f-fAggression)*fResources.fsimLaneChangingMinLagGapExcess;
        // -------------------------------------------------------------------
    }

    /**
     * Clones this object's data to another driver object.
     *
     * @param duplicate     Driver object that can be used as a clone.
     */
    public void cloneTo(Driver duplicate) {
        // Copies every public field. The duplicate's fResources is not touched.
        duplicate.fReactionTime = fReactionTime;
        duplicate.fReactionTimeLeft = fReactionTimeLeft;
        duplicate.fAggression = fAggression;
        duplicate.fMiddleLaneDriver = fMiddleLaneDriver;
        duplicate.fExcessForSpeedLimits = fExcessForSpeedLimits;
        duplicate.fDesiredSpeed = fDesiredSpeed;
        duplicate.fSpeedInvariance = fSpeedInvariance;
        duplicate.fMinSpaceHeadway = fMinSpaceHeadway;
        duplicate.fMinTimeHeadway = fMinTimeHeadway;
        duplicate.fMaxTimeHeadway = fMaxTimeHeadway;
        duplicate.fMinLeadGap = fMinLeadGap;
        duplicate.fMinLagGap = fMinLagGap;
    }

    /**
     * Set the desired speed of this driver.
     *
     * @param SpeedLimit                Speed limit on a segment.
     * @param MaximumSpeedPossible      Max speed of a vehicle.
     */
    public void setDesiredSpeed(int SpeedLimit, float MaximumSpeedPossible) {
        // The excess can be negative, giving a speed below the limit. Only the upper bound is
        // applied. For example, limit 100 with excess 14.6 gives 114.6, cut to
        // MaximumSpeedPossible if that is lower.
        fDesiredSpeed = SpeedLimit+fExcessForSpeedLimits;
        if (fDesiredSpeed > MaximumSpeedPossible) {
            // In this instance, the vehicle will be driving at its maximum speed.
            fDesiredSpeed = MaximumSpeedPossible;
        }
    }

}
