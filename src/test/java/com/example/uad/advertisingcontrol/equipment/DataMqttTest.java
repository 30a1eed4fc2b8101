/*
 * Unit test for Data_mqtt, which parses a JSON reply from a box into a result and up to five
 * numbered elements, filled from the reply's values in order.
 */
package com.example.uad.advertisingcontrol.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.uad.advertisingcontrol.Model.Data_mqtt;

import org.junit.Test;

/** The box's answers are split into their string values; the last one is kept too. */
public class DataMqttTest {
    @Test
    public void keepsEveryValueOfAReplyUpToSix() {
        // The first value becomes the result and the second becomes element_1; with only two
        // values, element_2 stays null.
        Data_mqtt two = new Data_mqtt("{\"result\":\"ok\",\"volume\":\"40\"}");
        assertEquals("ok", two.getResult());
        assertEquals("40", two.getElement_1());
        assertNull(two.getElement_2());
        // Six values a to f: 0 becomes the result and 1 to 5 become element_1 to element_5, so the
        // last value is kept.
        Data_mqtt six = new Data_mqtt("{\"a\":\"0\",\"b\":\"1\",\"c\":\"2\",\"d\":\"3\",\"e\":\"4\",\"f\":\"5\"}");
        assertEquals("4", six.getElement_4());
        assertEquals("5", six.getElement_5());
    }
}
