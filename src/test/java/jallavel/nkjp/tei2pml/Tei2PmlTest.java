/*
 * Runs Tei2Pml end to end on the sample text directory, in two ways: runMain calls main in this
 * JVM and returns what log4j logged, while runChildJvm starts a separate JVM so that exit status
 * and default charset can be tested. Output files are read as UTF-8, trimmed and compared with the
 * files under expected in the test resources. Every output root sits in the TemporaryFolder, so
 * each test starts with empty output directories.
 */
package jallavel.nkjp.tei2pml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does, on the sample text in src/test/resources/sample.
 */
public class Tei2PmlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The sample directory is found through the classpath; every test reads it, and copySample
     * copies it.
     */
    private final File sample = new File(Resources.getResource("sample").getPath());

    @Test
    public void namesLayerIsWrittenAsPml() throws Exception {
        // With no --pars4chunk the whole text goes to one file, the one with the -0 suffix.
        File out = new File(tmp.getRoot(), "names");
        runMain("--nkjp-root", sample.getPath(), "--pml-names-root", out.getPath());
        assertEquals(expected("names.xml"), read(new File(out, "NKJP_sample-0.xml")));

        // The Polish letters stay UTF-8 under another default charset.
        File latin = new File(tmp.getRoot(), "latin");
        // The child JVM runs with ISO-8859-1 as its default charset, so matching the same expected
        // file shows that output does not follow the default charset.
        runChildJvm("--nkjp-root", sample.getPath(), "--pml-names-root", latin.getPath());
        assertEquals(expected("names.xml"), read(new File(latin, "NKJP_sample-0.xml")));
    }

    @Test
    public void groupsLayerIsWrittenAsPmlBesideNames() throws Exception {
        File names = new File(tmp.getRoot(), "names");
        File groups = new File(tmp.getRoot(), "groups");
        // Both roots are given in one run, and the names file is checked too, so adding the groups
        // layer must leave the names output unchanged.
        runMain("--nkjp-root", sample.getPath(), "--pml-names-root", names.getPath(), "--pml-groups-root", groups.getPath());
        assertEquals(expected("groups.xml"), read(new File(groups, "NKJP_sample-0.xml")));
        assertEquals(expected("names.xml"), read(new File(names, "NKJP_sample-0.xml")));
    }

    @Test
    public void eachChunkOfParagraphsGetsItsOwnFile() throws Exception {
        File out = new File(tmp.getRoot(), "chunks");
        // One paragraph per chunk gives two files for the sample, numbered 0 and 1.
        runMain("--nkjp-root", sample.getPath(), "--pml-names-root", out.getPath(), "--pars4chunk", "1");
        assertEquals(Arrays.asList("NKJP_sample-0.xml", "NKJP_sample-1.xml"), list(out));
        String first = read(new File(out, "NKJP_sample-0.xml"));
        String second = read(new File(out, "NKJP_sample-1.xml"));
        // The first file ends with the second sentence of paragraph 1 and has none of paragraph 2,
        // so the split falls between paragraphs.
        assertTrue(first.contains("<subId>0</subId>") && first.contains("<sent id=\"morph_1.2-s\" pid=\"morph_1-p\" ord=\"2\">"));
        assertFalse(first.contains("morph_2.1-s"));
        // Sentence ords start again in each file.
        assertTrue(second.contains("<subId>1</subId>") && second.contains("<sent id=\"morph_2.1-s\" pid=\"morph_2-p\" ord=\"1\">"));

        // Without the option the same text yields a single file.
        File whole = new File(tmp.getRoot(), "whole");
        runMain("--nkjp-root", sample.getPath(), "--pml-names-root", whole.getPath());
        assertEquals(Arrays.asList("NKJP_sample-0.xml"), list(whole));
    }

    @Test
    public void walkSkipsUnreadableTextsAndPassesOverMissingLayers() throws Exception {
        // Builds a corpus of three copies: a/good is intact, b/broken has a morphosyntax file cut
        // off mid-document, and c/bare keeps only its morphosyntax and groups files.
        File root = tmp.newFolder("corpus");
        copySample(new File(root, "a/good"));
        File broken = copySample(new File(root, "b/broken"));
        Files.asCharSink(new File(broken, "ann_morphosyntax.xml"), Charsets.UTF_8).write("<teiCorpus><TEI>");
        // Without its words file, the groups file alone is no layer.
        File bare = copySample(new File(root, "c/bare"));
        new File(bare, "ann_named.xml").delete();
        new File(bare, "ann_words.xml").delete();

        File names = new File(tmp.getRoot(), "names");
        File groups = new File(tmp.getRoot(), "groups");
        String log = runMain("--nkjp-root", root.getPath(), "--pml-names-root", names.getPath(), "--pml-groups-root", groups.getPath());

        // Progress lines read "index / total", a tab, then the directory; a/good is first of the
        // three, at index 0.
        assertTrue(log, log.contains("0 / 3\t" + new File(root, "a/good")));
        // The broken text is logged as FAILED, and the run goes on to the next text.
        assertTrue(log, log.contains("FAILED " + broken));
        // SimpleLayout writes "LEVEL - message", so both warnings must follow the progress line
        // for bare directly, first names, then groups.
        assertTrue(log, log.contains("2 / 3\t" + bare + "\nWARN - Ignoring names\nWARN - Ignoring groups"));
        // The output keeps the name NKJP_sample-0.xml although the directory is a/good, so the
        // name does not come from the directory. A single file in each root means that the broken
        // and bare texts wrote nothing.
        assertEquals(expected("names.xml"), read(new File(names, "NKJP_sample-0.xml")));
        assertEquals(Arrays.asList("NKJP_sample-0.xml"), list(names));
        assertEquals(Arrays.asList("NKJP_sample-0.xml"), list(groups));
    }

    @Test
    public void badArgumentsPrintUsageAndExitWithOne() throws Exception {
        // A missing --nkjp-root, or no output root at all, must print the usage text and end with
        // exit status 1.
        String noRoot = runChildJvm("--pml-names-root", tmp.getRoot().getPath());
        assertTrue(noRoot, noRoot.startsWith("exit 1\n") && noRoot.contains("Usage: java -jar tei2pml.jar --nkjp-root <nkjp-root>"));

        String noOutput = runChildJvm("--nkjp-root", sample.getPath());
        assertTrue(noOutput, noOutput.startsWith("exit 1\n") && noOutput.contains("--pars4chunk <pars4chunk>"));
        assertTrue(noOutput, noOutput.contains("Must provide at least one of: [--pml-names-root <pml-names-root>], [--pml-groups-root <pml-groups-root>]"));
    }

    /**
     * Runs Tei2Pml.main in this JVM and returns what it logged.
     */
    private static String runMain(String... args) throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender collects every logger's output through the root logger for this run only.
        Logger.getRootLogger().addAppender(appender);
        try {
            Tei2Pml.main(args);
        } finally {
            // Removed in finally even when main throws; otherwise later runs would keep writing
            // into this test's log too.
            Logger.getRootLogger().removeAppender(appender);
        }
        return log.toString();
    }

    /**
     * Runs Tei2Pml in a child JVM, since it calls System.exit, with ISO-8859-1 as its default
     * charset, and returns "exit N" and a newline, then all it printed.
     */
    private static String runChildJvm(String... args) throws Exception {
        // Uses the same java binary and classpath as the test JVM, with the main class given by
        // name.
        List<String> command = Lists.newArrayList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), Tei2Pml.class.getName());
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the output, so the usage text is captured wherever the
        // program prints it.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The whole output is read before waitFor; waiting first could stall if the child filled
        // the pipe buffer.
        String output = new String(ByteStreams.toByteArray(process.getInputStream()), Charsets.UTF_8);
        return "exit " + process.waitFor() + "\n" + output;
    }

    /**
     * Copies each entry of the sample directory into to, creating to and its parents first, and
     * returns to so a test can alter the copy.
     */
    private File copySample(File to) throws Exception {
        to.mkdirs();
        for (File file : sample.listFiles()) {
            Files.copy(file, new File(to, file.getName()));
        }
        return to;
    }

    private static String expected(String name) throws Exception {
        // Trimmed, like read, so a trailing newline on one side alone does not fail a comparison.
        return Resources.toString(Resources.getResource("expected/" + name), Charsets.UTF_8).trim();
    }

    private static String read(File file) throws Exception {
        return Files.asCharSource(file, Charsets.UTF_8).read().trim();
    }

    private static List<String> list(File dir) {
        List<String> res = Lists.newArrayList(dir.list());
        // File.list gives no fixed order, so names are sorted in natural order before comparison.
        res.sort(null);
        return res;
    }
}
