// Stand-in for Firebase Dynamic Links' ShortDynamicLink (see FirebaseDynamicLinks): with no link
// service, the "short" link is the long link itself.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
