// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

import java.util.List;
import java.util.Map;

public class TEIParagraph {

    private final Map<AnnotationLayer, String> ids;

    private final List<TEISentence> sentences;

    public TEIParagraph(Map<AnnotationLayer, String> ids, List<TEISentence> sentences) {
        this.ids = ids;
        this.sentences = sentences;
    }

    public List<TEISentence> getSentences() {
        return sentences;
    }

    /**
     * The paragraph's id in the given layer's file, or null where that file holds no such
     * paragraph.
     */
    public String getId(AnnotationLayer layer) {
        return ids.get(layer);
    }
}
