package com.zalvito.buyer.datamodels;

/**
 * Identity proof of a resident. A new proof has the ID "" until the server returns it. The
 * verification status is "Pending" while the proof can still be edited.
 */
public class ResidentIdentityProof {

    private String ID;

    private String nameOnProof;

    private String identityNumber;

    private String proofType;

    private String documentUrl;

    private String verificationStatus;

    public String getID() {
        return ID == null ? "" : ID;
    }

    public String getNameOnProof() {
        return nameOnProof == null ? "" : nameOnProof;
    }

    public void setNameOnProof(String nameOnProof) {
        this.nameOnProof = nameOnProof;
    }

    public String getIdentityNumber() {
        return identityNumber == null ? "" : identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getProofType() {
        return proofType == null ? "" : proofType;
    }

    public void setProofType(String proofType) {
        this.proofType = proofType;
    }

    /**
     * "" when no document is attached.
     */
    public String getDocumentUrl() {
        return documentUrl == null ? "" : documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getVerificationStatus() {
        return verificationStatus == null ? "" : verificationStatus;
    }
}
