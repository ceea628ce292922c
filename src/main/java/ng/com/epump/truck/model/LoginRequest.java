package ng.com.epump.truck.model;

/**
 * Body of POST /account/login. Both values are sent as given.
 */
public class LoginRequest {
    private String userName;
    private String password;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
