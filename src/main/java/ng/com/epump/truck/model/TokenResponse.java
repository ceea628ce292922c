/*
 * Holds a token response decoded by Gson, whose SerializedName annotations tie JSON keys to fields
 * named differently.
 */
package ng.com.epump.truck.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    /**
     * The JSON key "token" fills AccessToken; a reply without that key leaves it null.
     */
    @SerializedName("token")
    private String AccessToken;

    /**
     * Has no annotation, so Gson uses the field name error as the key.
     */
    private String error;

    @SerializedName("role")
    private String Role;

    @SerializedName("firstName")
    private String FirstName;

    @SerializedName("lastName")
    private String LastName;

    @SerializedName("phone")
    private String PhoneNumber;

    /**
     * The "email" key lands in Username, which getUsername returns.
     */
    @SerializedName("email")
    private String Username;

    /**
     * Read from the key driverId; stays 0 when the key is absent.
     */
    private int driverId;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.AccessToken = accessToken;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        this.Username = username;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }

    public String getRole() {
        return Role;
    }

    public void setRole(String role) {
        this.Role = role;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }
}
