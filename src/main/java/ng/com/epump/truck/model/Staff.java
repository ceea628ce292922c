/*
 * Carries a staff member's name and contact details as four independent text properties; each
 * getter returns what its setter last stored, with no checks or formatting.
 */
package ng.com.epump.truck.model;

/**
 * A branch staff member.
 */
public class Staff {
    /**
     * All four fields start null until set, so anything built from them must allow for missing
     * parts.
     */
    private String firstName;
    private String lastName;
    private String phone;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
