/*
 * Converts NKJP corpus directories into PML files, one per chunk of paragraphs, for the
 * named-entity layer, the groups layer, or both. parseArgs checks the options and ends the process
 * on bad input. main then creates the output directories and reads each corpus directory. For each
 * chunk it builds a converter and hands it to doConvert, which writes the prologue, the paragraphs
 * and the epilogue, and closes the converter even on failure. A TEIException skips only that
 * directory, while any other exception stops the run.
 */
package jallavel.nkjp.tei2pml;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;

import jallavel.clarin.tei.api.entities.AnnotationLayer;
import jallavel.clarin.tei.api.entities.TEICorpusText;
import jallavel.clarin.tei.api.entities.TEIParagraph;
import jallavel.clarin.tei.api.exceptions.TEIException;
import jallavel.clarin.tei.api.io.IOUtils;
import jallavel.clarin.tei.api.io.TEI_IO;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class Tei2Pml {

	private static final Logger logger = Logger.getLogger(Tei2Pml.class);

	private static JSAPResult parseArgs(String[] args) throws JSAPException {
		JSAP jsap = new JSAP();

		FlaggedOption nkjpRootOpt = new FlaggedOption("nkjp-root").setRequired(true).setLongFlag("nkjp-root");
		FlaggedOption pmlNamesRootOpt = new FlaggedOption("pml-names-root").setRequired(false).setLongFlag("pml-names-root");
		pmlNamesRootOpt.setHelp("directory named entity PML files will be writted to");
		FlaggedOption pmlGroupsRootOpt = new FlaggedOption("pml-groups-root").setRequired(false).setLongFlag("pml-groups-root");
		pmlGroupsRootOpt.setHelp("directory groups PML files will be writted to");
		// The value is parsed as an integer with a default of 50, and it sets how many paragraphs
		// go into each output file.
		FlaggedOption pars4ChunkOpt = new FlaggedOption("pars4chunk").setStringParser(JSAP.INTEGER_PARSER).setDefault("50").setRequired(true).setLongFlag("pars4chunk");
		pars4ChunkOpt.setHelp("number of paragraphs for one PML file");

		jsap.registerParameter(nkjpRootOpt);
		jsap.registerParameter(pmlNamesRootOpt);
		jsap.registerParameter(pmlGroupsRootOpt);
		jsap.registerParameter(pars4ChunkOpt);

		JSAPResult res = jsap.parse(args);

		if (!res.success()) {
			logger.error("Usage: java -jar tei2pml.jar " + jsap.getUsage());
			logger.error(jsap.getHelp());
			System.exit(1);
			// System.exit does not return, so this throw is never reached; it only lets the
			// compiler treat the branch as finished.
			throw new AssertionError();
		}

		// With neither output root given there would be nothing to write, so the run ends here.
		if (res.getString("pml-names-root") == null && res.getString("pml-groups-root") == null) {
			logger.error(jsap.getUsage());
			logger.error(jsap.getHelp());
			logger.error("Must provide at least one of: " + pmlNamesRootOpt.getSyntax() + ", " + pmlGroupsRootOpt.getSyntax());
			System.exit(1);
			throw new AssertionError();
		}

		return res;
	}

	public static void main(String[] args) throws JSAPException, Exception {

		JSAPResult jsapArgs = parseArgs(args);

		String wypluwkaRoot = jsapArgs.getString("nkjp-root");
		String namesRoot = jsapArgs.getString("pml-names-root", null);
		String groupsRoot = jsapArgs.getString("pml-groups-root", null);
		int pars4Chunk = jsapArgs.getInt("pars4chunk");

		if (namesRoot != null)
			createDirIfAbsent(namesRoot);
		if (groupsRoot != null)
			createDirIfAbsent(groupsRoot);

		// Counts processed directories for the progress log line.
		int i = 0;
		List<File> dirs = Lists.newArrayList(IOUtils.getNKJPDirs(new File(wypluwkaRoot)));
		int n = dirs.size();

		for (File dir : dirs) {
			try {
				logger.info("" + (i++) + " / " + n + "\t" + dir);
				TEICorpusText tei = TEI_IO.getInstance().readFromNKJPDirectory(dir);
				String teiId = NKJPHeaderReader.getHeaderId(dir);

				int parsNum = tei.getParagraphs().size();
				// A last, partial chunk is rounded up: 120 paragraphs at 50 per chunk give
				// ceil(2.4) = 3 chunks, covering [0,50), [50,100) and [100,120). A text with no
				// paragraphs gives 0 chunks and no files.
				int chunksNum = (int) Math.ceil((double) parsNum / pars4Chunk);

				for (int chunkNo = 0; chunkNo < chunksNum; ++chunkNo) {
					int from = chunkNo * pars4Chunk;
					int to = Math.min(from + pars4Chunk, parsNum);

					// A text without the requested layer gets a warning for every chunk instead of
					// a file.
					if (namesRoot != null && tei.getAnnotationLayers().contains(AnnotationLayer.NAMES)) {
						// Files are named teiId-chunkNo.xml, so the names and groups outputs of
						// one chunk share a name but sit in separate roots.
						NamesConverter namesConverter = new NamesConverter(teiId, chunkNo, new File(namesRoot, teiId + "-" + chunkNo + ".xml"));
						doConvert(tei, from, to, namesConverter);
					} else if (namesRoot != null) {
						logger.warn("Ignoring names");
					}

					if (groupsRoot != null && tei.getAnnotationLayers().contains(AnnotationLayer.GROUPS)) {
						GroupsConverter groupsConverter = new GroupsConverter(teiId, chunkNo, new File(groupsRoot, teiId + "-" + chunkNo + ".xml"));
						doConvert(tei, from, to, groupsConverter);
					} else if (groupsRoot != null) {
						logger.warn("Ignoring groups");
					}
				}

			} catch (TEIException ex) {
				// A TEI reading or format error is logged and the loop moves on to the next
				// directory.
				logger.error("FAILED " + dir, ex);
			} catch (Exception ex) {
				logger.error("FAILED on " + dir, ex);
				// Any other failure is logged with its directory and then rethrown, which ends
				// main.
				throw ex;
			}
		}
	}

	/**
	 * Writes one complete PML file for paragraphs [from, to) through the given converter.
	 */
	private static void doConvert(TEICorpusText tei, int from, int to, Converter converter) throws XMLStreamException, IOException {
		try {
			converter.writePrologue();

			// An empty range throws IllegalArgumentException after the prologue has already been
			// written, but the finally block still closes the converter.
			Preconditions.checkArgument(from < to);
			List<TEIParagraph> pars = tei.getParagraphs().subList(from, to);
			converter.convert(pars);

			converter.writeEpilogue();
		} finally {
			converter.close();
		}
	}

	/**
	 * Creates missing parent directories too.
	 */
	private static void createDirIfAbsent(String dirPath) {
		File f = new File(dirPath);
		if (!f.isDirectory())
			f.mkdirs();
	}

}
