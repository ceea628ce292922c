/*
 * Receipt layout tree with public fields: a receipt is a list of PrintField entries, each holding
 * StringField rows whose header and body TextField carry text, size, alignment and boldness as
 * given.
 */
package ng.com.epump.truck.model;

import java.util.List;

public  class GAPrint
{
    public List<PrintField> Receipt;

    public static class PrintField
    {
        /**
         * A field named String; later declarations that use String still resolve to the type.
         */
        public List<StringField> String;
        public String Bitmap;
        public int letterSpacing;
    }

    public static class StringField
    {
        public boolean isMultiline;
        public TextField header;
        public TextField body;
    }

    public static class TextField
    {
        public String text;
        public String size;
        public String align;
        public boolean isBold;
    }
}
