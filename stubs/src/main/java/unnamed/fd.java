// Stand-in for the Firebase Realtime Database ValueEventListener, under the shrunk names that the
// app implements: a(snapshot) is onDataChange, a(error) is onCancelled.
package unnamed;

public interface fd {
    void a(eq snapshot);

    void a(er error);
}
