/*
 * Looks up header values in a raw HTTP header block, given as a reader, string or bytes, and
 * parses single "Name: value" lines. The byte and string forms wrap their input and hand it to the
 * reader form, which returns the first matching value, or an empty string if none matches. The
 * integer forms parse that value.
 */
package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.core.util.Debug;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

public class HTTPHeader {
    private static int MAX_LENGTH = 1024;

    private String name;

    private String value;

    public HTTPHeader(String name, String value) {
        setName(name);
        setValue(value);
    }

    public static final int getIntegerValue(String header, String headerParam) {
        try {
            return Integer.parseInt(getValue(header, headerParam));
        } catch (Exception e) {
            return 0;
        }
    }

    public static final int getIntegerValue(byte[] data, String headerParam) {
        try {
            return Integer.parseInt(getValue(data, headerParam));
        } catch (Exception e) {
            return 0;
        }
    }

    public HTTPHeader(String line) {
        setName("");
        setValue("");
        if (line == null) {
            return;
        }

        // Splits at the first colon only, so "Host: a:80" gives name "Host" and value "a:80"; a
        // line with no colon keeps both empty, and hasName() then returns false.
        int index = line.indexOf(':');
        if (index < 0) {
            return;
        }

        String name = line.substring(0, index);
        String value = line.substring(index + 1);

        setName(name.trim());
        setValue(value.trim());
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean hasName() {
        if (name == null) {
            return false;
        }
        if (name.length() <= 0) {
            return false;
        }
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static final String getValue(LineNumberReader lineReader,
            String headerParam) {
        // Upper-casing both sides makes the match case-insensitive.
        headerParam = headerParam.toUpperCase();
        try {
            String line = lineReader.readLine();
            // Stops at the first empty line, which ends a header block, so body text after it is
            // never matched.
            while (line != null && line.length() > 0) {
                HTTPHeader header = new HTTPHeader(line);
                if (header.hasName() == true) {
                    if (header.getName().toUpperCase().equals(headerParam)) {
                        return header.getValue();
                    }
                }
                line = lineReader.readLine();
            }
        } catch (IOException e) {
            Debug.warning(e);
        }
        return "";
    }

    public static final String getValue(String header, String headerParam) {
        if (header.length() <= 0) {
            Debug.warning("invalid input data");
            return "";
        }

        StringReader strReader = new StringReader(header);
        // The buffer is the header length capped at MAX_LENGTH; longer lines are still read in
        // full.
        LineNumberReader lineReader = new LineNumberReader(strReader, Math.min(
                header.length(), MAX_LENGTH));
        return getValue(lineReader, headerParam);
    }

    public static final String getValue(byte[] data, String headerParam) {
        // Bytes are decoded with the platform default charset.
        return getValue(new String(data), headerParam);
    }
}
