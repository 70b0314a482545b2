// Stand-in for the Firebase Realtime Database client (FirebaseDatabase), under the shrunk name
// that the app calls. No server can be had here: it answers from one JSON document in the form of
// a database export, read from the file that the system property "mapsofcoc.database" names.
package unnamed;

public final class ev {
    /** The system property that names the JSON document. */
    public static final String DOCUMENT_PROPERTY = "mapsofcoc.database";

    private static final ev INSTANCE = new ev();
    private boolean persistenceEnabled;

    private ev() {
    }

    /** getInstance(): the one database. */
    public static ev a() {
        return INSTANCE;
    }

    /** setPersistenceEnabled(enabled): kept, nothing more. */
    public void a(boolean enabled) {
        // Only stored here; Firebase caches data on disk.
        persistenceEnabled = enabled;
    }

    public Query getReference(String path) {
        return new Query(path, null);
    }
}
