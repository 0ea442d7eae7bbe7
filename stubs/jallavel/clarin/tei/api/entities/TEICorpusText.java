// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

import java.util.List;
import java.util.Set;

/**
 * One NKJP text directory as read: its paragraphs and the annotation layers it has.
 */
public class TEICorpusText {

    private final List<TEIParagraph> paragraphs;

    private final Set<AnnotationLayer> annotationLayers;

    public TEICorpusText(List<TEIParagraph> paragraphs, Set<AnnotationLayer> annotationLayers) {
        this.paragraphs = paragraphs;
        this.annotationLayers = annotationLayers;
    }

    public List<TEIParagraph> getParagraphs() {
        return paragraphs;
    }

    public Set<AnnotationLayer> getAnnotationLayers() {
        return annotationLayers;
    }
}
