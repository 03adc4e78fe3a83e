package stubserver;

/** A request the server refuses: its return code and a message a person can read. */
final class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
