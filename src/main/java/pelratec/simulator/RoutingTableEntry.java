package pelratec.simulator;

import pelratec.network.Link;
import pelratec.network.Node;

/**
 * This class represents a routing table entry. Most of its data fields point to data
 * fields in other objects.
 */
public class RoutingTableEntry {

    /** Origin node. */
    public Node fOriginNode;

    /** Entrance link of the origin node. */
    public Link fNetworkEntranceLink;

    /** Flow rate at specified link. */
    public int fFlowRate;

    /** Distribution factor. */
    public int fDistributionFactor;

    /** Fleet mix. */
    public int fFleetMix;

    /** Number of routes at this node. */
    public int fNrOfRoutes;

    /** Occurrence of routes expressed as percentages. */
    public int[] fPercentages;

    /** Actual routes. */
    public Node[][] fRoutes;

    /**
     * Constructs an empty RoutingTableEntry.
     */
    public RoutingTableEntry() {
        // The arrays start as null, not empty, with fNrOfRoutes 0. Code filling the entry sets
        // them.
        fOriginNode = null;
        fNetworkEntranceLink = null;
        fFlowRate = 0;
        fDistributionFactor = 0;
        fFleetMix = 0;
        fNrOfRoutes = 0;
        fPercentages = null;
        fRoutes = null;
    }

}
