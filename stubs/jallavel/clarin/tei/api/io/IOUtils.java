// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.io;

import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class IOUtils {

    /**
     * Every directory at or under root that holds a header.xml, sorted by path.
     */
    public static List<File> getNKJPDirs(File root) {
        List<File> res = Lists.newArrayList();
        for (File file : Files.fileTraverser().depthFirstPreOrder(root)) {
            if (new File(file, "header.xml").isFile()) {
                res.add(file);
            }
        }
        Collections.sort(res);
        return res;
    }
}
