package com.garreto.blood.work;

public interface HubItem {
    String getKey();
    String getCtx();
    String getRefId();
    /**
     * Plain long; this interface fixes no unit for it.
     */
    long getAt();
}
