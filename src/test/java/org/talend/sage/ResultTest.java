/*
 * Checks that Result gives null for a list of size zero, and the first item when a list is read as
 * a string.
 */
package org.talend.sage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The rules by which Result reads lists.
 */
public class ResultTest {

    @Test
    public void listRules() throws Exception {
        Result result = new Result("<RESULT><GRP ID=\"G\"><LST NAME=\"NONE\" SIZE=\"0\"/>"
                + "<LST NAME=\"TWO\" SIZE=\"2\"><ITM>a</ITM><ITM>b</ITM></LST></GRP></RESULT>");
        assertNull(result.getListValue("G", "NONE"));
        assertEquals("a", result.getStringValue("G", "TWO"));
    }
}
