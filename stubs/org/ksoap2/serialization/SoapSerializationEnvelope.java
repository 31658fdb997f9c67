// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android is not
// on Maven Central): writes the SoapObject in bodyOut (its properties as child elements) and
// reads the response body's first element into a SoapObject in bodyIn (children with text only
// become String properties, children with elements nested SoapObjects). A SOAP Fault is thrown
// as an IOException.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: properties are written in the method's namespace (.NET services), else unqualified. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut instanceof SoapObject) {
			writeObject(writer, (SoapObject) bodyOut, true);
		}
	}

	private void writeObject(XmlSerializer writer, SoapObject obj, boolean root)
			throws IOException {
		writer.startTag(obj.namespace, obj.name);
		if (root && !dotNet) {
			writer.attribute(null, "id", "o0");
			writer.attribute(ENC, "root", "1");
		}
		String propertyNamespace = dotNet ? obj.namespace : "";
		for (int i = 0; i < obj.propertyNames.size(); i++) {
			Object value = obj.propertyValues.get(i);
			if (value instanceof SoapObject) {
				writeObject(writer, (SoapObject) value, false);
				continue;
			}
			writer.startTag(propertyNamespace, obj.propertyNames.get(i));
			if (value == null) {
				writer.attribute(XSI, "nil", "true");
			} else {
				if (value instanceof String) {
					writer.attribute(XSI, "type", "d:string");
				}
				writer.text(value.toString());
			}
			writer.endTag(propertyNamespace, obj.propertyNames.get(i));
		}
		writer.endTag(obj.namespace, obj.name);
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			bodyIn = null;
			return;
		}
		boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
		readChildren(parser, body);
		bodyIn = body;
		if (fault) {
			int index = body.propertyNames.indexOf("faultstring");
			throw new IOException("SOAP fault: "
					+ (index >= 0 ? body.propertyValues.get(index) : body));
		}
	}

	/** Reads the element the parser is on up to its end tag; the text if it has no child element. */
	private static Object readElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
		String text = readChildren(parser, obj);
		return obj.propertyNames.isEmpty() ? text : obj;
	}

	private static String readChildren(XmlPullParser parser, SoapObject obj)
			throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				String childName = parser.getName();
				obj.addProperty(childName, readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		return text.toString();
	}
}
