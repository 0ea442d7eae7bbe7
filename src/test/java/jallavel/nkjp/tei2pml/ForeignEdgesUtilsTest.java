/*
 * Checks that ForeignEdgesUtils.writeForeignEdges turns two foreign parent ids into one ref
 * element holding one LM element per id, in the given order.
 */
package jallavel.nkjp.tei2pml;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class ForeignEdgesUtilsTest {

    @Test
    public void severalForeignParentsAreWrittenAsOneRefOfListMembers() throws Exception {
        StringWriter written = new StringWriter();
        OutWrapper out = new OutWrapper(written);
        out.rootStart("r");
        ForeignEdgesUtils.writeForeignEdges(Arrays.asList("g2", "g3"), out);
        out.end();
        out.close();
        // The regex drops the XML declaration and the r start tag, so only the ref block and the
        // closing r tag are compared, indented two spaces per level.
        assertEquals("\n  <ref>\n    <LM>g2</LM>\n    <LM>g3</LM>\n  </ref>\n</r>", written.toString().replaceFirst("^<\\?xml[^>]*>\n<r[^>]*>", ""));
    }
}
