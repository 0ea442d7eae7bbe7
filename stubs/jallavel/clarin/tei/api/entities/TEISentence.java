// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

import java.util.List;
import java.util.Map;

public class TEISentence {

    private final Map<AnnotationLayer, String> ids;

    private final List<TEIMorph> morphs;

    private final List<TEINamedEntity> topLevelNamedEntities;

    private final List<TEIGroup> topLevelGroups;

    private final List<TEIWord> topLevelWords;

    public TEISentence(Map<AnnotationLayer, String> ids, List<TEIMorph> morphs, List<TEINamedEntity> topLevelNamedEntities, List<TEIGroup> topLevelGroups, List<TEIWord> topLevelWords) {
        this.ids = ids;
        this.morphs = morphs;
        this.topLevelNamedEntities = topLevelNamedEntities;
        this.topLevelGroups = topLevelGroups;
        this.topLevelWords = topLevelWords;
    }

    /**
     * The morphosyntax layer's id.
     */
    public String getId() {
        return getId(AnnotationLayer.MORPHOSYNTAX);
    }

    /**
     * The sentence's id in the given layer's file, or null where that file does not name it.
     */
    public String getId(AnnotationLayer layer) {
        return ids.get(layer);
    }

    public List<TEIMorph> getMorphs() {
        return morphs;
    }

    /**
     * Null where the names layer does not name this sentence.
     */
    public List<TEINamedEntity> getTopLevelNamedEntities() {
        return topLevelNamedEntities;
    }

    public List<TEIGroup> getTopLevelGroups() {
        return topLevelGroups;
    }

    public List<TEIWord> getTopLevelWords() {
        return topLevelWords;
    }
}
