package phases;

import java.util.ArrayList;

import billingapi.PricingPhaseRaw;

/** Stand-in for the store's billing library data: the ordered pricing phases of a subscription offer. */
public final class PhaseList {
    public final ArrayList<PricingPhaseRaw> list;

    public PhaseList(ArrayList<PricingPhaseRaw> list) {
        this.list = list;
    }
}
