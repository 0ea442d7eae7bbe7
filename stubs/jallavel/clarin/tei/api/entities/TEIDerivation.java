// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

public class TEIDerivation {

    private final String derivType;

    private final String derivedFrom;

    public TEIDerivation(String derivType, String derivedFrom) {
        this.derivType = derivType;
        this.derivedFrom = derivedFrom;
    }

    public String getDerivType() {
        return derivType;
    }

    public String getDerivedFrom() {
        return derivedFrom;
    }
}
