/*
 * Base for writers that turn paragraphs of TEI sentences into one XML file, through an OutWrapper
 * opened on that file in UTF-8. The calls must come in order: writePrologue, then convert, then
 * writeEpilogue, then close. The root element opened by the prologue is ended by the epilogue, and
 * close releases the file. Subclasses supply the prologue, the output for each sentence and the
 * epilogue, while convert numbers the sentences across all paragraphs.
 */
package jallavel.nkjp.tei2pml;

import jallavel.clarin.tei.api.entities.AnnotationLayer;
import jallavel.clarin.tei.api.entities.TEIMorph;
import jallavel.clarin.tei.api.entities.TEIParagraph;
import jallavel.clarin.tei.api.entities.TEISentence;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public abstract class Converter {

    private static final Logger logger = Logger.getLogger(Converter.class);

    protected final String id;

    protected final int subId;

    protected final OutWrapper out;

    protected final File outFile;

    public Converter(String id, int subId, File outFile) throws IOException, XMLStreamException {
        this.id = id;
        this.subId = subId;
        // FileWriter creates or truncates the file, and the writer is then owned by the
        // OutWrapper, so it is released only through close().
        out = new OutWrapper(new FileWriter(outFile, StandardCharsets.UTF_8));
        this.outFile = outFile;
    }

    public abstract void writePrologue() throws XMLStreamException;

    public final void convert(List<TEIParagraph> pars) throws XMLStreamException {
        // Sentence ordinals start at 1 and carry on across paragraphs. A sentence whose top-level
        // named-entity list is null is skipped and uses no number: sentences A (null), B and C
        // give B=1 and C=2.
        int sentOrd = 1;
        for (TEIParagraph par : pars) {
            for (TEISentence sent : par.getSentences()) {
                if(sent.getTopLevelNamedEntities() != null) {
                    convert(sent, par.getId(AnnotationLayer.MORPHOSYNTAX), sentOrd);
                    sentOrd++;
                }
            }
        }
    }

    protected abstract void convert(TEISentence sent, String parId, int sentOrd) throws XMLStreamException;

    public abstract void writeEpilogue() throws XMLStreamException;

    public final void close() throws IOException, XMLStreamException {
        out.close();
    }

    /**
     * Writes a seg element with id, nps flag, ord, orth and the base of the chosen interpretation.
     * Refs are added before the element closes, and an empty refIds list adds none.
     */
    protected final void writeMorph(TEIMorph morph, int ord, List<String> refIds) throws XMLStreamException {
        out.start("seg");
        out.attr("id", morph.getId());
        out.attr("nps", Boolean.toString(morph.hasNps()));
        out.attr("ord", Integer.toString(ord));
        out.textElem("orth", morph.getOrth());
        out.textElem("base", morph.getChosenInterpretation().getBase());
        ForeignEdgesUtils.writeForeignEdges(refIds, out);
        out.end();
    }
}
