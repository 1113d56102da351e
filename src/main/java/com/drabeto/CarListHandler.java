/*
 * Collects vehicles during a SAX parse. A Row start element fills currentCar from its attributes,
 * and the matching Row end element appends it to the list. startDocument must run before any Row,
 * because cars is only allocated there; getCars returns null until then.
 */
package com.drabeto;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each Row element into a CarInfo, skipping rows whose FCarNumber is "--"
 * or missing.
 */
public final class CarListHandler extends DefaultHandler {
/**
* 保存car的list *
*/
private List cars;
/**
 * 当前车辆对象 *
 */
private CarInfo currentCar = null;

/**
 * Returns the live list, not a copy, with cars in document order.
 */
public final List getCars() {
   return this.cars;
}

public final void characters(char[] ch, int start, int length) {
}

public final void endDocument() throws SAXException {
   super.endDocument();
}

/**
 * Matching uses localName, which can be empty when the parser is not namespace-aware, and then no
 * Row is ever recognized.
 */
public final void endElement(final String uri, final String localName, final String qName) {
   if ("faces".equals(localName)) {

   } else if ("Row".equals(localName)) {
       if (this.currentCar != null) {
           this.cars.add(this.currentCar);
       }
       // Reset so a skipped row cannot append the previous car a second time.
       this.currentCar = null;
   }
}

public final void startDocument() {
   cars = new ArrayList();
}

public final void startElement(final String uri, final String localName, final String qName,
                         final Attributes attributes) {
   if ("faces".equals(localName)) {

   } else if ("Row".equals(localName)) {

       String carNumber = attributes.getValue("FCarNumber");
       // A row without FCarNumber is skipped like a "--" row, so Log.v never gets a null message.
       if (carNumber != null && !"--".equals(carNumber)) {
           this.currentCar = new CarInfo();
           Log.v("carNumber", carNumber);
           this.currentCar.setCarNumber(carNumber);
           // Any of these attributes missing from the row is stored as null.
           this.currentCar.setTx(attributes.getValue("TX"));
           this.currentCar.setTy(attributes.getValue("TY"));
           this.currentCar.setAzimuth(attributes.getValue("FAzimuth"));
           this.currentCar.setUpDownStatus(attributes.getValue("FUpDownStatus"));
           this.currentCar.setSpeed(attributes.getValue("FSpeed"));
           this.currentCar.setTemperature(attributes.getValue("FInsideTemperature"));
           this.currentCar.setIsAir(attributes.getValue("FIsAir"));
       } else {
           Log.v("carNumber", "--");
       }
   }
}
}
