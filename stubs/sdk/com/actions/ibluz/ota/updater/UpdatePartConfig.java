// Stand-in for the Actions Bluetooth SDK's UpdatePartConfig. It reads assets/OTA.xml:
// <ota packet="bytes per OTA message"> with one <part bank="0x10" name="voice" max="bytes"/> per bank.
package com.actions.ibluz.ota.updater;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UpdatePartConfig {

    public static class Part {
        public final int bank;
        public final String name;
        public final int maxSize;

        Part(int bank, String name, int maxSize) {
            this.bank = bank;
            this.name = name;
            this.maxSize = maxSize;
        }
    }

    private final List<Part> parts = new ArrayList<>();
    private int packetSize = 512;

    public UpdatePartConfig(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("ota".equals(parser.getName())) {
                    packetSize = Integer.decode(parser.getAttributeValue(null, "packet"));
                } else if ("part".equals(parser.getName())) {
                    parts.add(new Part(Integer.decode(parser.getAttributeValue(null, "bank")),
                            parser.getAttributeValue(null, "name"), Integer.decode(parser.getAttributeValue(null, "max"))));
                }
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("bad OTA config", e);
        } finally {
            in.close();
        }
    }

    public int getPacketSize() {
        return packetSize;
    }

    public Part getPart(int bank) {
        for (Part part : parts) {
            if (part.bank == (bank & 0xFF)) {
                return part;
            }
        }
        return null;
    }
}
