package com.google.android.gms.tasks;

/** Play services stand-in: the listener of a failed request. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
