/*
 * Parses four Row elements with a namespace-aware SAX reader into CarListHandler. It checks that
 * only rows with a real car number become CarInfo entries, in document order, with their speed and
 * up/down status kept as strings.
 */
package com.drabeto;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class CarListHandlerTest {

	@Test
	public void rowsMarkedDashDashOrWithoutNumberAreSkipped() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		CarListHandler handler = new CarListHandler();
		reader.setContentHandler(handler);
		// The second row's number is "--" and the third row has no FCarNumber, so both are dropped
		// and the list holds 浙A1 then 浙A2.
		reader.parse(new InputSource(new StringReader("<Rows><Row FCarNumber=\"浙A1\" FSpeed=\"30\" FIsAir=\"1\" FUpDownStatus=\"1\"/>"
				+ "<Row FCarNumber=\"--\"/><Row FSpeed=\"12\"/><Row FCarNumber=\"浙A2\" FSpeed=\"0\" FIsAir=\"0\" FUpDownStatus=\"2\"/></Rows>")));
		List cars = handler.getCars();
		assertEquals(2, cars.size());
		assertEquals("浙A1", ((CarInfo) cars.get(0)).getCarNumber());
		assertEquals("30", ((CarInfo) cars.get(0)).getSpeed());
		assertEquals("浙A2", ((CarInfo) cars.get(1)).getCarNumber());
		assertEquals("2", ((CarInfo) cars.get(1)).getUpDownStatus());
	}
}
