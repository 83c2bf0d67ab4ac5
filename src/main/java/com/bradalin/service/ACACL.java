package com.bradalin.service;

/** Who may read an uploaded blob: everyone. */
public class ACACL {
    public ACObject toObject() {
        return new ACObject().put("publicRead", true);
    }
}
