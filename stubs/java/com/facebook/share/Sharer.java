// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
package com.facebook.share;

public interface Sharer {
    abstract class Result {
        public abstract String getPostId();
    }
}
