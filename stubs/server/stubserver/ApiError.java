// Stand-in for the loyalty back end (the real server can't be had): a failure reply.
package stubserver;

/** Thrown by a handler; the server answers {"success":false,"message","code"} with the HTTP status. */
public class ApiError extends RuntimeException {
    public final int status;
    public final int code;

    public ApiError(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    /** 401, 4001: client id / secret missing or wrong. */
    public static ApiError badClient() { return new ApiError(401, 4001, "Invalid client credentials"); }

    /** 401, 4002: access token missing, unknown or revoked. */
    public static ApiError badToken() { return new ApiError(401, 4002, "Invalid access token"); }

    /** 401, 4005: wrong email/username or password. */
    public static ApiError wrongLogin() { return new ApiError(401, 4005, "Invalid email or password"); }

    /** 404, 4004. */
    public static ApiError notFound(String what) { return new ApiError(404, 4004, what + " not found"); }

    /** 422, 4022: the message says what failed. */
    public static ApiError invalid(String message) { return new ApiError(422, 4022, message); }

    /** 409, 4009: already exists / already done. */
    public static ApiError conflict(String message) { return new ApiError(409, 4009, message); }
}
