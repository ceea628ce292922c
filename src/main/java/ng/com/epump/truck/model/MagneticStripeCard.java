/*
 * Parses track-1 magnetic-stripe text into card fields. split is the only method that fills the
 * fields together; it returns true and sets all six only when the track is well formed. The
 * setters and toString work with the stored values directly.
 */
package ng.com.epump.truck.model;

public class MagneticStripeCard
{
    private String CardNumber;
    private String Name;
    private String ExpiryMonth;
    private String ExpiryYear;
    private String ServiceCode;
    private String Others;

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.CardNumber = cardNumber;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getExpiryMonth() {
        return ExpiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.ExpiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return ExpiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.ExpiryYear = expiryYear;
    }

    public String getServiceCode() {
        return ServiceCode;
    }

    public void setServiceCode(String serviceCode) {
        ServiceCode = serviceCode;
    }

    public String getOthers() {
        return Others;
    }

    public void setOthers(String others) {
        Others = others;
    }

    // Parses track 1 data: %B<number>^<name>^<YYMM><service code><rest>?
    public boolean split(String track)
    {
        // track must not be null, or replaceAll throws NullPointerException. U+FFFD replacement
        // characters are removed first so they cannot break the field split.
        track = track.replaceAll( "\uFFFD", "" );
        // Splits at the first '?' with limit 2, so anything after it is ignored, and a track with
        // no '?' leaves one part and returns false.
        String[] out= track.split("\\?", 2);
        if(out.length>1) {
            // '^' is a regex metacharacter and has to be escaped to split on it literally.
            String[] clean = out[0].split("\\^");

            // Needs at least three '^' fields, the third of at least 7 characters, and any extra
            // fields are ignored. Example:
            // "%B1234^A/B^2712201X?" gives CardNumber "1234", Name "A B", ExpiryYear "2027",
            // ExpiryMonth "12", ServiceCode "201" and Others "X".
            if (clean.length > 2 && clean[2].length() >= 7) {
                // Every '/' in the name becomes a space, not only the first one.
                setName(clean[1].replace("/", " "));
                // replace removes every "%B" in the number, not just the leading one.
                setCardNumber(clean[0].replace("%B",""));
                setExpiryMonth(clean[2].substring(2,4));
                // The year is always put in the 2000s; for example, "99" becomes "2099".
                setExpiryYear("20"+clean[2].substring(0,2));
                setServiceCode(clean[2].substring(4,7));
                // May be empty when the third field is exactly seven characters long.
                setOthers(clean[2].substring(7));
                return true;
            }
        }

        // On a false return no setter has run in this call, so the fields keep whatever values
        // they held before.
        return false;
    }

    @Override
    public String toString() {
        // Prints all six fields, with null for any that were never set.
        return "MagneticStripeCard{" +
                "CardNumber='" + CardNumber + '\'' +
                ", Name='" + Name + '\'' +
                ", ExpiryMonth='" + ExpiryMonth + '\'' +
                ", ExpiryYear='" + ExpiryYear + '\'' +
                ", ServiceCode='" + ServiceCode + '\'' +
                ", Others='" + Others + '\'' +
                '}';
    }
}
