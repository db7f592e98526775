package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/**
 * What the switch reports for the operator code: the features it offers, the top-up port and the
 * advertisement texts.
 */
public class StunInfo {
    public boolean IM;
    public boolean CALLTHROUGH;
    public boolean AUTO_PROVISION;
    public int mobileTopUpServerPort;
    /**
     * Starts as an empty list rather than null.
     */
    public List advertisementTexts = new ArrayList();
}
