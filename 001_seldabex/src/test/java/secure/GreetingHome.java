package secure;

/** The home class of the secure test application's EJB reference ejb/Greeting. */
public class GreetingHome {

    public String create() {
        // Uses the runtime class name, so the output shows which class the reference was bound to.
        return "greeting from " + getClass().getName();
    }
}
