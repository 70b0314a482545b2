// Stand-in for the Firebase Realtime Database error (DatabaseError), under the shrunk name that
// the app uses: the reason a read failed.
package unnamed;

public final class er {
    private final String message;

    er(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
