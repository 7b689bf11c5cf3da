// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
package com.facebook.share.model;

public class SharePhotoContent {
}
