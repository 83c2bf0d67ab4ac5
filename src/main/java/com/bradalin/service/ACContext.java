/*
 * Holds a request's identity; every field except the major domain id is fixed at construction, and
 * that id is 0 until setMajorDomainId is called.
 */
package com.bradalin.service;

/** Who sends a request: major domain (name and id), sub-domain and user id. */
public class ACContext {
    private final String majorDomain;
    private final String subDomain;
    private final long userId;
    /**
     * Not final, because it is filled in after construction; read it only after setMajorDomainId
     * has run.
     */
    private long majorDomainId;

    public ACContext(String majorDomain, String subDomain, long userId) {
        this.majorDomain = majorDomain;
        this.subDomain = subDomain;
        this.userId = userId;
    }

    public ACContext(String majorDomain, long userId) {
        // Leaves the sub-domain empty rather than null, so ACServiceClient sends an empty
        // X-AC-Sub-Domain value instead of the text "null".
        this(majorDomain, "", userId);
    }

    public void setMajorDomainId(long majorDomainId) {
        this.majorDomainId = majorDomainId;
    }

    public String getMajorDomain() {
        return majorDomain;
    }

    public long getMajorDomainId() {
        return majorDomainId;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public long getUserId() {
        return userId;
    }
}
