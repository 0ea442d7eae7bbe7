/*
 * Finds the xml:id of the teiHeader element in a corpus header file, header.xml in the given
 * directory. The file is read line by line in the platform default charset. The id comes from the
 * first line that starts with "<teiHeader" and carries an xml:id made of letters, digits and
 * underscores.
 */
package jallavel.nkjp.tei2pml;

import com.google.common.io.Files;

import jallavel.clarin.tei.api.exceptions.TEIException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NKJPHeaderReader {

    public static String getHeaderId(File nkjpDir) throws TEIException, IOException {
        return readHeader(new File(nkjpDir, "header.xml"));
    }

    /**
     * Gets the TEI header id from the given header file,
     * or null if none is found.
     */
    public static String readHeader(File f) throws TEIException, IOException {
        List<String> lines = Files.readLines(f, Charset.defaultCharset());
        for (String line : lines) {
            // The tag must start at column 0, so an indented line or an id on a later line does
            // not match.
            if (line.startsWith("<teiHeader")) {
                Pattern pattern = Pattern.compile("xml:id=\"([A-Za-z0-9_]+)\"");
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        }

        return null;
    }

}
