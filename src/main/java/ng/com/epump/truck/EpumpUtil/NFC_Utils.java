package ng.com.epump.truck.EpumpUtil;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ng.com.epump.truck.model.CardModel;

/**
 * Reads and writes a fuel card's record (CardModel JSON) kept as an NDEF record on the card's tag.
 * valid is 0 for a usable tag, 1 when no tag came, 2 when the tag holds no NDEF data. The record
 * carries the PIN padded as the server keeps it, so the PIN as typed opens it.
 */
public class NFC_Utils {

    public int valid;
    private final Intent intent;
    private final Tag tag;
    private final Gson gson = new Gson();
    private String type = "dt";

    public NFC_Utils(Context ctx, Intent intent, Tag tag) {
        this.intent = intent;
        this.tag = tag;
        valid = tag == null ? 1 : Ndef.get(tag) == null ? 2 : 0;
    }

    /** The card record of the given type as JSON; a record whose PIN doesn't match carries only an error. */
    public String readFromTag(String type, String pin) {
        this.type = type;
        CardModel card = null;
        NdefMessage message = message();
        if (message != null) {
            for (NdefRecord record : message.getRecords()) {
                if (Arrays.equals(record.getType(), type.getBytes(StandardCharsets.US_ASCII))) {
                    card = gson.fromJson(new String(record.getPayload(), StandardCharsets.UTF_8), CardModel.class);
                }
            }
        }
        if (card == null) {
            card = new CardModel();
            card.setError("No card record on this tag");
        } else if (!Hash.padPassword(pin).equals(card.getPin())) {
            card = new CardModel();
            card.setError("Incorrect PIN");
        }
        return gson.toJson(card);
    }

    /** Writes the record back to the tag; false when the PIN doesn't match it or the write fails. */
    public boolean updateRecord(Tag tag, String json, String pin) {
        CardModel card = gson.fromJson(json, CardModel.class);
        Ndef ndef = Ndef.get(tag);
        if (card == null || ndef == null || !Hash.padPassword(pin).equals(card.getPin())) return false;
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, type.getBytes(StandardCharsets.US_ASCII),
                new byte[0], json.getBytes(StandardCharsets.UTF_8));
        try {
            ndef.connect();
            ndef.writeNdefMessage(new NdefMessage(record));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                ndef.close();
            } catch (Exception ignored) {
            }
        }
    }

    private NdefMessage message() {
        Parcelable[] raw = intent == null ? null : intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (raw != null && raw.length > 0) return (NdefMessage) raw[0];
        Ndef ndef = tag == null ? null : Ndef.get(tag);
        return ndef == null ? null : ndef.getCachedNdefMessage();
    }
}
