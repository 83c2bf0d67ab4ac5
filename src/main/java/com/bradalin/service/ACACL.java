package com.bradalin.service;

/** Who may read an uploaded blob: everyone, or only its uploader. */
public class ACACL {
    public boolean publicRead = true;

    public ACObject toObject() {
        return new ACObject().put("publicRead", publicRead);
    }
}
