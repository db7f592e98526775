package com.elvalio.resources;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * The string resources whose text makes the resource checksum (DeviceUtils.getResourceChecksum).
 */
public class StringIds {
    /**
     * Adding, removing or changing these ids changes the resource checksum.
     */
    public int app_name = R.string.app_name;
    public int primary_opcode = R.string.primary_opcode;
    public int today = R.string.today;
    public int yesterday = R.string.yesterday;
    public int unknown = R.string.unknown;
}
