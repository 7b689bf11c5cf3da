// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves.
package com.twitter.sdk.android.core.models;

public class User {
}
