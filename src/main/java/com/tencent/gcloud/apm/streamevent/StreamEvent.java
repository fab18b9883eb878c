/*
 * Carries an event category string and a linked flag that starts false and, once linkSession is
 * called, stays true because nothing resets it.
 */
package com.tencent.gcloud.apm.streamevent;

public class StreamEvent {
    private String mEventCategory;
    private boolean mIsLinked = false;

    public String getEventCategory() {
        return mEventCategory;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    public void linkSession(){
        mIsLinked = true;
    }

    public void setEventCategory(String eventCategory) {
        this.mEventCategory = eventCategory;
    }
}
