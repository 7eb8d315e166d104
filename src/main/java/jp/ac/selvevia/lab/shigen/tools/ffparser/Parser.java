package jp.ac.selvevia.lab.shigen.tools.ffparser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.ac.selvevia.lab.shigen.tools.ffparser.bean.OrfData;

import org.biojava.bio.Annotation;
import org.biojava.bio.BioException;
import org.biojavax.bio.seq.RichFeature;
import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

/**
 * Reads a GenBank format flat file.
 */
public class Parser {

	/**
	 * type 1: one OrfData per feature whose key is in featureKeys, in every record of the file,
	 * with its first and last base and its gene name (the /gene qualifier, else /locus_tag).
	 * type 3: one OrfData per record, with its whole sequence and a one-line note of its name and
	 * definition. option and optionValue are not used by this reader.
	 */
	public static OrfData[] parseInputFile(String fileName, int type, String[] featureKeys, int option, Object optionValue)
			throws FileNotFoundException, BioException {
		RichSequenceIterator records = RichSequence.IOTools.readGenbankDNA(new BufferedReader(new FileReader(fileName)), null);
		List orfDataList = new ArrayList();
		while (records.hasNext()) {
			RichSequence record = records.nextRichSequence();
			if (type == 1) {
				for (Iterator features = record.getFeatureSet().iterator(); features.hasNext();) {
					RichFeature feature = (RichFeature) features.next();
					if (Arrays.asList(featureKeys).contains(feature.getType())) {
						OrfData orfData = new OrfData();
						orfData.setStart(feature.getLocation().getMin());
						orfData.setEnd(feature.getLocation().getMax());
						orfData.setGeneName(getQualifier(feature.getAnnotation(), "gene", getQualifier(feature.getAnnotation(), "locus_tag", "")));
						orfDataList.add(orfData);
					}
				}
			}
			else if (type == 3) {
				OrfData orfData = new OrfData();
				orfData.setSequence(record.seqString());
				orfData.setNote(record.getName() + " " + record.getDescription());
				orfDataList.add(orfData);
			}
		}
		return (OrfData[]) orfDataList.toArray(new OrfData[0]);
	}

	private static String getQualifier(Annotation annotation, String key, String defaultValue) {
		if (annotation.containsProperty(key)) {
			return annotation.getProperty(key).toString();
		}
		return defaultValue;
	}
}
