package app.network;

/**
 * The code is the HTTP status, -200 for a network failure or -100 for a cache miss.
 */
public class NetworkingError {
    private final int code;
    private String error;
    private String description;
    private String message;

    public NetworkingError(int code) {
        this.code = code;
    }

    public NetworkingError(Throwable throwable, int code) {
        this.code = code;
        this.error = throwable.getClass().getSimpleName();
        this.message = throwable.getMessage();
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    /**
     * The error body the server sent, if any.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }
}
