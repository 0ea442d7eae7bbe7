/*
 * Hands out rising ordinals from 1 for each instance, skipping the value given at construction: 2
 * gives 1, 3, 4.
 */
package jallavel.nkjp.tei2pml;

public class OrdHelper  {
    private final int forbiddenOrd;
    private int currOrd = 0;

    public OrdHelper(int forbiddenOrd) {
        this.forbiddenOrd = forbiddenOrd;
    }

    public int getNext() {
        currOrd++;
        if(currOrd == forbiddenOrd) {
            currOrd++;
        }
        return currOrd;
    }
}
