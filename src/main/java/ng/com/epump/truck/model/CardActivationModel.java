package ng.com.epump.truck.model;

/**
 * Body of POST /Card/WebActivate: the card holder's details as typed, with no validation here.
 */
public class CardActivationModel {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String cardNumber;

    public CardActivationModel(String firstName, String lastName, String email, String phone, String cardNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.cardNumber = cardNumber;
    }
}
