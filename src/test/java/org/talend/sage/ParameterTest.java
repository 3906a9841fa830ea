/*
 * Checks the rules Parameter follows when writing a PARAM: an unknown group is refused, a
 * parameter with nothing set prints null, a single value given to a list field becomes a one-item
 * LST, and XML special characters survive an insert and a read back.
 */
package org.talend.sage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules by which Parameter, Group and Table write a PARAM.
 */
public class ParameterTest {

    @Test
    public void parameterRules() throws Exception {
        Client client = ClientTest.connect();
        Parameter item = client.addParameter("ITMDET");
        try {
            item.setValue("NOSUCH", "ITMREF", "X");
            fail("an unknown group is refused");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(item.toString());

        item.setValue("ITM0_1", "ITMTAG", "ONE");
        assertTrue(item.toString().contains("<LST NAME=\"ITMTAG\" SIZE=\"1\"><ITM>ONE</ITM></LST>"));

        // The string holds all five characters that XML escapes, and it also serves as the
        // record's key.
        String odd = "a & <b> \"c\" 'd'";
        item.setValue("ITM0_1", "ITMREF", odd);
        client.insert("ITMDET", item.toString());
        Result read = client.read("ITMDET", ClientTest.keys(client, "ITMREF", odd));
        assertEquals(odd, read.getStringValue("ITM0_1", "ITMREF"));
    }
}
