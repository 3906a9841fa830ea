/*
 * Checks each Client call against the in-memory StandInServer that the locator hands out for an
 * address. Each test connects to a fresh random address, and the locator keeps one server per
 * address for the JVM's life, so an insert, update or delete made by one test never reaches
 * another. Every record a test expects therefore comes from the publication files as the server
 * first loads them, plus what that test writes.
 */
package org.talend.sage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.talend.sage.test.QueryAndReaderBehavior;

import com.adonix.www.WSS.CAdxParamKeyValue;

/**
 * One test a job of Client, each against a stand-in server of its own.
 */
public class ClientTest {

    static Client connect() throws Exception {
        Client client = new Client();
        // The random UUID gives this client a server of its own, so the records it sees are the
        // ones the publication files start with.
        client.ConnectService("http://localhost/x3/" + UUID.randomUUID());
        // Without a context, the server refuses every call for lack of a pool alias, as
        // callsAnswerOnlyOnceTheContextIsSet checks.
        client.setContext("FRA", "ERP", "", "WSUSER", "");
        return client;
    }

    static CAdxParamKeyValue[] keys(Client client, String key, String value) {
        // Collections.singletonMap accepts a null value, which
        // querySummaryTakesNullAndEmptyValuesAsAny relies on.
        return client.createCAdxKeyValues(Collections.singletonMap(key, value));
    }

    @Test(expected = IllegalArgumentException.class)
    public void connectRefusesAnEmptyEndpoint() throws Exception {
        new Client().ConnectService("");
    }

    @Test
    public void callsAnswerOnlyOnceTheContextIsSet() throws Exception {
        Client client = new Client();
        client.ConnectService("http://localhost/x3/" + UUID.randomUUID());
        // Before setContext, the server answers status 0, and the test expects Client to give null
        // for that rather than throw.
        assertNull(client.getDescription("ITMDET"));
        client.setContext("FRA", "ERP", "", "WSUSER", "");
        assertTrue(client.getDescription("ITMDET").contains("<ADXDOC>"));
    }

    @Test
    public void describeGivesTheDescriptionOrNull() throws Exception {
        Client client = connect();
        assertTrue(client.getDescription("ITMDET").contains("<FLD NAM=\"ITMTAG\" DIM=\"3\"/>"));
        // The server finds no file for an unknown publication and answers status 0, which the test
        // expects to come back as null.
        assertNull(client.getDescription("NOSUCH"));
    }

    @Test
    public void insertedValuesReadBack() throws Exception {
        Client client = connect();
        Parameter item = client.addParameter("ITMDET");
        item.setValue("ITM0_1", "ITMREF", "BOX0001");
        item.setValue("ITM0_1", "ITMTAG", Arrays.asList("CARDBOARD", "SMALL"));
        item.setValue("ITM1_1", "STOFCY", Arrays.asList("FR011", "FR012"));
        // The server's save takes the record's key from its ADXKEY fields and refuses a key that
        // is missing, empty or already stored.
        client.insert("ITMDET", item.toString());

        Result box = client.read("ITMDET", keys(client, "ITMREF", "BOX0001"));
        assertEquals("BOX0001", box.getStringValue("ITM0_1", "ITMREF"));
        assertEquals(Arrays.asList("CARDBOARD", "SMALL"), box.getListValue("ITM0_1", "ITMTAG"));
        assertEquals(Arrays.asList("FR011", "FR012"), box.getListValue("ITM1_1", "STOFCY"));
    }

    @Test
    public void querySummaryTakesNullAndEmptyValuesAsAny() throws Exception {
        Client client = connect();
        // Both calls expect the two records the publication starts with, with a limit of 10, so an
        // empty value must count as any, just as a null one does.
        assertEquals(2, client.querySummary("ITMDET", keys(client, "ITMREF", null), 10).size());
        assertEquals(2, client.querySummary("ITMDET", keys(client, "ITMREF", ""), 10).size());
        List<Summary> one = client.querySummary("ITMDET", keys(client, "ITMREF", "CONTS00059"), 10);
        assertEquals(1, one.size());
        assertEquals("CONTS00059", one.get(0).getStringValue("ITMREF"));
    }

    @Test
    public void queryReadsEachRecordInFull() throws Exception {
        Client client = connect();
        // The server's query lists only the ADXKEY fields of each line, so CUSTOMER and QTY can
        // only come from a full record of each order.
        List<Result> orders = client.query("ORDER", keys(client, "ORDDAT", "20100713"), 10);
        assertEquals(2, orders.size());
        assertEquals("C001", orders.get(0).getStringValue("ORD0_1", "CUSTOMER"));
        assertEquals("40", orders.get(1).getStringValue("ORD1_1", "QTY"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void queryRefusesAFieldThatIsNoKey() throws Exception {
        Client client = connect();
        // The test expects the exception to be thrown, not a null or empty answer.
        client.query("ORDER", keys(client, "CUSTOMER", "C001"), 10);
    }

    @Test
    public void readOfAMissingRecordIsNull() throws Exception {
        Client client = connect();
        // The server's find fails when no record matches, giving status 0, which the test expects
        // to be read as null.
        assertNull(client.read("ITMDET", keys(client, "ITMREF", "NOSUCH")));
    }

    @Test
    public void updateChangesTheGivenValuesOnly() throws Exception {
        Client client = connect();
        Parameter change = client.addParameter("ITMDET");
        change.setValue("ITM0_1", "ITMDES", "Steel container 40 ft");
        change.setValue("ITM1_1", "STOFCY", "FR011");
        change.setValue("ITM1_1", "QTY", "7");
        // The server's modify swaps in each given field of a group the record already has and
        // keeps the others, while any other element given replaces the old one with the same ID
        // whole.
        client.update("ITMDET", keys(client, "ITMREF", "CONTS00059"), change.toString());

        Result item = client.read("ITMDET", keys(client, "ITMREF", "CONTS00059"));
        assertEquals("Steel container 40 ft", item.getStringValue("ITM0_1", "ITMDES"));
        assertEquals(Arrays.asList("7"), item.getListValue("ITM1_1", "QTY"));
        // ITMTAG was not given in the change, so it keeps the value the record started with.
        assertEquals(Arrays.asList("STEEL", "CONTAINER"), item.getListValue("ITM0_1", "ITMTAG"));
    }

    @Test
    public void deletedRecordIsGone() throws Exception {
        Client client = connect();
        client.delete("ITMDET", keys(client, "ITMREF", "CONTS00059"));
        // The delete removed the record from the server's in-memory document, so this read finds
        // nothing.
        assertNull(client.read("ITMDET", keys(client, "ITMREF", "CONTS00059")));
    }

    @Test
    public void probeProgramPrintsTheRecordOfTheRightKey() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush lets everything printed reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            QueryAndReaderBehavior.main(new String[0]);
        } finally {
            // Restoring in finally means a failure in main still leaves System.out as it was for
            // later tests.
            System.setOut(out);
        }
        // Index 1 is the text after the first marker. If the marker was never printed, the split
        // has no second part and the test fails with an index error.
        String right = printed.toString().split("read with right key and Value:")[1];
        assertTrue(right.contains("<FLD NAME=\"ITMDES\">Steel container 20 ft</FLD>"));
    }
}
