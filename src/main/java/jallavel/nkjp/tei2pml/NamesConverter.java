/*
 * Writes the named entities of each sentence as an NKJP_names document. For each sentence it maps
 * every entity and morph id to its parent ids, then walks the sentence's morphs in order. A morph
 * under no top-level named entity is written as a bare seg. Otherwise the first top-level entity
 * covering it is written once, together with its nested entities and morphs. An entity under
 * several parents is written in full under the first one, with the others given as refs.
 */
package jallavel.nkjp.tei2pml;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import jallavel.clarin.tei.api.entities.AnnotationLayer;
import jallavel.clarin.tei.api.entities.TEIMorph;
import jallavel.clarin.tei.api.entities.TEINamedEntity;
import jallavel.clarin.tei.api.entities.TEINamedEntityChild;
import jallavel.clarin.tei.api.entities.TEISentence;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class NamesConverter extends Converter {

    private static final Logger logger = Logger.getLogger(NamesConverter.class);

    public NamesConverter(String id, int subId, File outFile) throws IOException, XMLStreamException {
        super(id, subId, outFile);
    }

    @Override
    public void writePrologue() throws XMLStreamException {
        out.rootStart("NKJP_names");
        out.start("head");
        out.attrElem("schema", "href", "nkjp_names_schema.xml");
        out.end();
        out.start("meta");
        out.textElem("id", id);
        out.textElem("subId", Integer.toString(subId));
        out.end();
    }

    @Override
    protected void convert(TEISentence sent, String parId, int sentOrd) throws XMLStreamException {
        // This counter numbers only ne elements and skips the sentence ordinal. With sentOrd 2,
        // three entities get ords 1, 3 and 4, while morphs get their zero-based position in the
        // sentence.
        OrdHelper ordHelper = new OrdHelper(sentOrd);
        // The top-level list is used without a null check, which relies on Converter.convert
        // passing only sentences where that list is non-null.
        Map<String, List<String>> id2ParentIds = getParentsMap(sent);

        logger.debug(id2ParentIds);
        logger.debug("===========");

        out.start("sent");
        out.attr("id", sent.getId(AnnotationLayer.MORPHOSYNTAX));
        out.attr("pid", parId);
        out.attr("ord", Integer.toString(sentOrd));
        Set<TEINamedEntity> writtenNes = Sets.newHashSet();
        for (TEIMorph morph : sent.getMorphs()) {
            // Only the first top-level entity whose leaves contain the morph is taken. Later
            // morphs of an entity already written are skipped through writtenNes.
            TEINamedEntity ne = getRootNE4Morph(sent, morph);
            if (ne == null) {
                writeMorph(morph, sent.getMorphs().indexOf(morph), Collections.EMPTY_LIST);
            } else if (!writtenNes.contains(ne)) {
                writeNE(ne, sent, id2ParentIds, Collections.EMPTY_LIST, ordHelper);
                writtenNes.add(ne);
            }
        }
        out.end();
    }

    @Override
    public void writeEpilogue() throws XMLStreamException {
        out.end();
    }

    /**
     * refs holds the parents after the first, worked out by the caller. Roots are given an empty
     * list.
     */
    private void writeNE(TEINamedEntity ne, TEISentence sent, Map<String, List<String>> id2ParentIds, List<String> refs, OrdHelper ordHelper) throws XMLStreamException {
        out.start("ne");
        out.attr("id", ne.getId().replace("named_", "morph_"));
        out.attr("type", ne.getType());
        // The attribute name is the type followed by "Type", so a date entity with a subtype gets
        // a dateType attribute.
        if (!Utils.isEmpty(ne.getSubtype())) {
            out.attr(ne.getType() + "Type", ne.getSubtype());
        }
        // The ord is taken before the children are written, so a parent's ord is lower than the
        // ords of the entities nested in it.
        out.attr("ord", Integer.toString(ordHelper.getNext()));
        out.textElem("orth", ne.getOrth());
        // Date and time entities put their base value in a when element instead of base.
        if (Arrays.asList("date", "time").contains(ne.getType())) {
            out.textElem("when", ne.getBase());
        } else {
            out.textElem("base", ne.getBase());
        }
        if (ne.getDerivation() != null) {
            out.textElem("derivType", ne.getDerivation().getDerivType());
            if (!Utils.isEmpty(ne.getDerivation().getDerivedFrom())) {
                out.textElem("derivedFrom", ne.getDerivation().getDerivedFrom());
            }
        }

        ForeignEdgesUtils.writeForeignEdges(refs, out);

        if (ne.getCertainty() != null) {
            out.textElem("cert", ne.getCertainty());
        }
        if (ne.getComment() != null) {
            out.textElem("certComment", ne.getComment());
        }

        out.start("children");
        for (TEINamedEntityChild child : ne.getChildren()) {
            // Every child is a key in the map, since getParentsMap(TEINamedEntity) records each
            // child. A child is written only under its first parent, with the rest as refs.
            if (ForeignEdgesUtils.isRealChild(ne, child, id2ParentIds)) {
                if(child.isMorph()) {
                    writeMorph((TEIMorph)child, sent.getMorphs().indexOf(child), ForeignEdgesUtils.getForeignEdges(child, id2ParentIds));
                } else {
                    writeNE((TEINamedEntity)child, sent, id2ParentIds, ForeignEdgesUtils.getForeignEdges(child, id2ParentIds), ordHelper);
                }
            }
        }
        out.end();

        out.end();

    }

    /**
     * Returns the first top-level entity covering the morph, or null when none covers it or the
     * list is null.
     */
    private TEINamedEntity getRootNE4Morph(TEISentence sent, TEIMorph morph) {
        List<TEINamedEntity> names = sent.getTopLevelNamedEntities();
        if(names != null) {
            for (TEINamedEntity ne : names) {
                if (ne.getLeaves().contains(morph)) {
                    return ne;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Numbers depth-first: each morph child takes the next value, and the entity takes one right
     * after its first child is handled. With morphs m1 and m2 this gives m1=1, ne=2, m2=3.
     */
    private Map<String, Integer> getOrdsMap(TEINamedEntity ne, OrdHelper ordHelper) {
        Map<String, Integer> res = Maps.newHashMap();
        for (TEINamedEntityChild child : ne.getChildren()) {
            if (child.isNamedEntity()) {
                res.putAll(getOrdsMap((TEINamedEntity) child, ordHelper));
            } else {
                res.put(child.getId(), ordHelper.getNext());
            }
            if (!res.containsKey(ne.getId())) {
                res.put(ne.getId(), ordHelper.getNext());
            }
        }
        return res;
    }

    /**
     * Each top-level entity gets the sentence id as its single parent, so it has no foreign edges.
     */
    private Map<String, List<String>> getParentsMap(TEISentence sent) {
        Map<String, List<String>> res = Maps.newHashMap();
        List<TEINamedEntity> names = sent.getTopLevelNamedEntities();
        for (TEINamedEntity ne : names) {
            ForeignEdgesUtils.addAllToMap(res, getParentsMap(ne));
            res.put(ne.getId(), Arrays.asList(sent.getId()));
        }
        return res;
    }

    /**
     * Parents are appended in child order, so a node shared by two sibling entities has the
     * earlier sibling as its first, real parent.
     */
    private Map<String, List<String>> getParentsMap(TEINamedEntity ne) {
        Map<String, List<String>> res = Maps.newLinkedHashMap();
        for (TEINamedEntityChild child : ne.getChildren()) {
            if (child.isNamedEntity()) {
                ForeignEdgesUtils.addAllToMap(res, getParentsMap((TEINamedEntity) child));
            }
            ForeignEdgesUtils.addToMap(res, child.getId(), ne.getId());
        }
        return res;
    }
}
