// Part of the backend stand-in (see StubServer): teachers' accounts, login, registration and password codes.
package backend;

public class AccountEndpoints {

    public static void register(StubServer server) {
    }
}
