package ng.com.epump.truck.EpumpUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password hash kept on the device, and the form in which PINs go to the server.
 */
public class Hash {

    /** MD5 of the password; LoginActivity stores it as PASSWORD_HASH, HomeActivity compares with it. */
    public static byte[] getHashMD5(String password) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
    }

    /** The PIN left-padded with zeros to six characters, the least a server password takes. */
    public static String padPassword(String pin) {
        StringBuilder padded = new StringBuilder(pin);
        while (padded.length() < 6) padded.insert(0, '0');
        return padded.toString();
    }
}
