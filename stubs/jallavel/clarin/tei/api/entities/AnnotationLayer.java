// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

public enum AnnotationLayer {
    MORPHOSYNTAX, NAMES, GROUPS
}
