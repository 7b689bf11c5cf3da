// Stand-in for Firebase Dynamic Links' DynamicLink (see FirebaseDynamicLinks): builds the long-link form.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builds a Firebase Dynamic Links long link, with the link, apn, ibi, isi, st and sd query
 * parameters on the domain prefix.
 */
public final class DynamicLink {

    public static final class Builder {
        private final Uri.Builder uri = new Uri.Builder();
        private Uri link;
        private String domain;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            uri.appendQueryParameter("apn", parameters.packageName);
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            uri.appendQueryParameter("ibi", parameters.bundleId);
            if (parameters.appStoreId != null) uri.appendQueryParameter("isi", parameters.appStoreId);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            if (parameters.title != null) uri.appendQueryParameter("st", parameters.title);
            if (parameters.description != null) uri.appendQueryParameter("sd", parameters.description);
            return this;
        }

        /**
         * Resolves at once with the long link itself, while Firebase sends the parameters to its
         * service and resolves with a shortened link, so getShortLink here gives the full query
         * URL.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain are required"));
            }
            Uri longLink = Uri.parse(domain).buildUpon().path("/")
                    .encodedQuery("link=" + Uri.encode(link.toString()) + "&" + uri.build().getEncodedQuery()).build();
            return Tasks.forResult(() -> longLink);
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;

        SocialMetaTagParameters(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public static final class Builder {
            private String title;
            private String description;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description);
            }
        }
    }
}
