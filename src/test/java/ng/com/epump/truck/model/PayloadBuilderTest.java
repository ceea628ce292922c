/*
 * Checks that each PayloadBuilder factory copies only its own fields from the builder's shared
 * state into a new Payload. One builder is filled once and several payloads are taken from it, as
 * the sale screens chain them, so each test asserts both the fields carried and the fields left
 * null. It also checks that RandomGenerator yields digit-only tokens and uppercase alphanumeric
 * ids.
 */
package ng.com.epump.truck.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

/** The payloads each sale call is built from, chained as the sale screens chain them, and the random ids they carry. */
public class PayloadBuilderTest {
    private final UUID branch = UUID.randomUUID();

    @Test
    public void deviceSaleCarriesTheSaleFieldsAndNoWalletFields() {
        Date dt = new Date();
        // nm and pin are set on the builder but must not reach the device-sale payload.
        PayloadBuilder builder = new PayloadBuilder().setNm("0803").setPin("1234");
        Payload p = builder.setDi("DEV1").setTg("TAG").setDt(dt).setPd("pms").setTk(42).setOd("0").setTa(5000)
                .setTi("TX1").setPn("ABC-123").setPl(617.5).setTt("p").setBranchId(branch).deviceSalesPayload();
        assertEquals("DEV1", p.getDi());
        assertEquals("TAG", p.getTg());
        assertEquals(dt, p.getDt());
        assertEquals("pms", p.getPd());
        assertEquals(42, p.getTk());
        assertEquals("0", p.getOd());
        // A delta of 0 requires the double to match exactly.
        assertEquals(5000, p.getTa(), 0);
        assertEquals("TX1", p.getTi());
        assertEquals("ABC-123", p.getPn());
        assertEquals(617.5, p.getPl(), 0);
        assertEquals("p", p.getTt());
        assertEquals(branch, p.getBranchId());
        assertNull(p.getNm());
        assertNull(p.getPin());
    }

    @Test
    public void quickFuelSendsThePinAndItsReversalDoesNot() {
        PayloadBuilder builder = new PayloadBuilder().setTi("TX1");
        builder.setAmount(2500);
        builder.setPin("1234");
        builder.setNm("08031234567");
        builder.setMt('p');
        // quickFuelPayload leaves ti out, although the builder holds it.
        Payload fuel = builder.quickFuelPayload();
        assertEquals("08031234567", fuel.getNm());
        assertEquals("1234", fuel.getPin());
        assertEquals(2500, fuel.getAmount(), 0);
        assertEquals('p', fuel.getMt());
        assertNull(fuel.getTi());

        // The reversal is taken from the same builder and keeps number, amount and mt, but drops
        // the PIN.
        Payload reverse = builder.reverseQuickFuelPayload();
        assertEquals("08031234567", reverse.getNm());
        assertEquals(2500, reverse.getAmount(), 0);
        assertEquals('p', reverse.getMt());
        assertNull(reverse.getPin());
    }

    @Test
    public void idAndCloseShiftPayloadsCarryOnlyTheirId() {
        UUID id = UUID.randomUUID();
        // id and shiftId share one value, so a null in the other field shows each payload copied
        // only its own field.
        PayloadBuilder builder = new PayloadBuilder().setId(id).setShiftId(id).setBranchId(branch);
        assertEquals(id, builder.idPayload().getId());
        assertNull(builder.idPayload().getShiftId());
        assertEquals(id, builder.closeShiftPayload().getShiftId());
        assertNull(builder.closeShiftPayload().getBranchId());
    }

    @Test
    public void tokensAreDigitsAndIdsAreFreshAlphanumerics() {
        // Without a Random passed in, RandomGenerator(6) yields only digits; parseInt confirms
        // each token fits in an int.
        RandomGenerator token = new RandomGenerator(6);
        for (int i = 0; i < 50; i++) {
            String s = token.nextString();
            assertTrue(s, s.matches("[0-9]{6}"));
            Integer.parseInt(s);
        }
        RandomGenerator ids = new RandomGenerator(12, new SecureRandom());
        String a = ids.nextString(), b = ids.nextString();
        assertTrue(a, a.matches("[A-Z0-9]{12}"));
        // Two ids from one generator differ; with 36^12 possible values a clash is very unlikely.
        assertTrue(!a.equals(b));
    }
}
