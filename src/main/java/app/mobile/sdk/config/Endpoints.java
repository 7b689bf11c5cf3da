package app.mobile.sdk.config;

/**
 * Where the SDK talks to: the API base URL and the client credentials.
 */
public class Endpoints {

    private final String url;
    private final String id;
    private final String secret;

    public Endpoints(String url, String id, String secret) {
        this.url = url;
        this.id = id;
        this.secret = secret;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }
}
