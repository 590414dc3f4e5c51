/*
 * Holds just a subject id, read and written through one getter and setter pair.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

/**
 * A subject a teacher answers questions in.
 */
public class SubjectDy {

    private String subjectId;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
