package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.eos.EOSAssignment;

/**
 * The session's ILRD bucket: the EOS assignment of the experiment "ilrd_bucket".
 */
public class MeldelixMoPubILRDBucket {
    private final EOSAssignment mAssignment;

    public MeldelixMoPubILRDBucket(EOSAssignment assignment) {
        mAssignment = assignment;
    }

    public EOSAssignment getAssignment() {
        return mAssignment;
    }
}
