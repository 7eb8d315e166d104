package jp.ac.selvevia.lab.shigen.tools.blastscope.blast;

import java.util.Arrays;

import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Calculate the number of taxonomy/species and make display adjustment to format from XML-BLAST Output file.
 */
public class DataModifier {

	/** 
	 * Constructor 
	 */
	public DataModifier() {}

	/**
	 * Data format modification of BLAST result data.<br>
	 *
	 * @param blastOutput input BLAST result data.
	 * @param params BlastScope arguments.
	 * @return result of editting the input data.
	 */
	public static BlastOutput modifier( BlastOutput blastOutput , ParameterHolder params) {
		// No copy is made: the input object is changed in place and returned.
		BlastOutput modifierBlastOutput = blastOutput;

		// Null or empty iterations are returned unchanged.
		if( modifierBlastOutput.getItetations() == null || modifierBlastOutput.getItetations().length == 0 ){
			return modifierBlastOutput;
		}

		// Mode 4 with the all-iteration flag edits and keeps every iteration. All other cases go
		// to the else branch.
		if( params.getMode() == ParameterHolder.MODE_DATAFILE &&
		    params.isAllIterationDataFlag() == true ){
			Iteration[] newIterations = new Iteration[ blastOutput.getItetations().length ];

			for ( int i = 0  ; i <  modifierBlastOutput.getItetations().length ; i++ ) {
				Iteration iteration = modifierBlastOutput.getItetations()[i];
				newIterations[i] = modifyIterationData( iteration , params );
			}

			modifierBlastOutput.setItetations( newIterations );
		} else {
			Iteration[] newIterations = new Iteration[ 1 ];

			// Only the last iteration is kept, and the iterations array is replaced by a
			// one-element array holding its edited form.
			Iteration iteration = modifierBlastOutput.getItetations()[ modifierBlastOutput.getItetations().length - 1 ];
			newIterations[0] = modifyIterationData( iteration , params );

			modifierBlastOutput.setItetations( newIterations );
		}
		return modifierBlastOutput;
	}

	/**
	 * Editing method for Iteration unit of BLAST result data.<br>
	 * @param iteration The origin data of editting. 
	 * @param params BlastScope arguments.
	 * @return result of editting the input data.
	 */
	private static Iteration modifyIterationData(Iteration iteration , ParameterHolder params ) {

		if( iteration.getHits() != null ) {
			
			for ( int i = 0; i != iteration.getHits().length; i++ ) {
				Hit hit = iteration.getHits()[i];

				// Mode 4 keeps hit ids and definitions as they are.
				if( params.getMode() != ParameterHolder.MODE_DATAFILE ){

					try {
						hit = parseHitId( hit );
						hit = parseDefinition( hit, params );
					} catch (MalformedPatternException e) {
						e.printStackTrace();
						System.exit(1);
					}
				}
			}
			// The sort key is set globally right before sorting, so it must stay ahead of
			// Arrays.sort.
			Hit.setSortID(params.getSortId());
			Arrays.sort( iteration.getHits() );
		}

		// A limit of 0 means no limit. The first N hits after sorting are kept, for example 3 of
		// 10 when the limit is 3. HSPs are trimmed only on the kept hits.
		if ( params.getMaxHitNumber() != 0 && iteration.getHits() != null && iteration.getHits().length > params.getMaxHitNumber()) {
			Hit[] wkHits = iteration.getHits();
			Hit[] newHits =  new Hit[ params.getMaxHitNumber() ] ;

			for ( int i = 0; i != params.getMaxHitNumber(); i++ ) {
				Hit wkHit = wkHits[i];

				if ( params.getMaxHspNumber() != 0 && wkHit.getHsps().length > params.getMaxHspNumber()) {
					wkHit.setHsps( reduceHsps( wkHit.getHsps() , params.getMaxHspNumber()) );
				}
				newHits[i] = wkHits[i];
			}

			iteration.setHits( newHits );
			return iteration;
		} else if ( params.getMaxHspNumber() != 0 && iteration.getHits() != null ) {
			Hit[] newHits =  new Hit[ iteration.getHits().length ] ;

			for ( int i = 0; i != iteration.getHits().length; i++ ) {
				Hit wkHit = iteration.getHits()[i];
				if ( wkHit.getHsps().length > params.getMaxHspNumber()) {
					wkHit.setHsps( reduceHsps( wkHit.getHsps() , params.getMaxHspNumber()) );
				}
				newHits[i] = wkHit;
			}

			iteration.setHits( newHits );
			return iteration;
		}
		return iteration;
	}

	/**
	 * Make Hit ID for Batch/Local Blast result which is written in XML data.<br>
	 * But different format than GI number & Accession number.<br>
	 * @param hit Origin Hit object.
	 * @return result of editting the input data.
	 * @throws MalformedPatternException
	 */
	private static Hit parseHitId( Hit hit ) throws MalformedPatternException {

		PatternMatcher matcher  = new Perl5Matcher();
		PatternCompiler compiler = new Perl5Compiler();
		// matches() needs the whole id to fit. For "gi|123|gb|AB1.1|x", the gi number is 123 and
		// the accession is AB1.1.
		Pattern patternGb  = compiler.compile("gi\\|([0-9]+)\\|(gb|emb|dbj|ref|sp)\\|([A-Z0-9\\._]+)\\|.*");

		if (matcher.matches(hit.getId(), patternGb)) {

			hit.setNcbiSeqFlag(true);
			MatchResult result = matcher.getMatch();

			hit.setGiNumber(result.group(1));
			hit.setAccession(result.group(3));
		}
		return hit;
	}


	/**
	 * Make Hit Description for Batch/Local Blast result which is written in XML data.<br>
	 * But different format than GI number & Accession number.<br>
	 * @param hit Origin Hit object.
	 * @param params BlastScope arguments.
	 * @return result of editting the input data.
	 */
	private static Hit parseDefinition( Hit hit , ParameterHolder params ) {

		String wkDefinition = hit.getDefinition();
		String ncbiID = "";
		String wkGroupID = "" ;

		Perl5Util perl5util = new Perl5Util();
		String newDefinition = perl5util.substitute("s/\\'/\\'/", wkDefinition);
		wkDefinition = newDefinition;

		PatternMatcher matcher  = new Perl5Matcher();
		PatternCompiler compiler = new Perl5Compiler();

		Pattern pattern1 = null;
		Pattern pattern2 = null;
		Pattern pattern21 = null;
		Pattern pattern3 = null;

		try {
			pattern1 = compiler.compile("(gi\\|([0-9]+):)(.+)");
			pattern2 = compiler.compile("(gi\\|([0-9]+)\\|)(.+)");
			pattern21 = compiler.compile("gi\\|-\\|(.+)");
			pattern3 = compiler.compile("pecID:(\\d+)\\|(.+)");
		} catch (MalformedPatternException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// Patterns are tried in order and the first match wins. The "gi|123:" and "gi|123|" forms
		// differ only in the separator.
		if (matcher.matches(wkDefinition, pattern1)) {
			MatchResult result = matcher.getMatch();
			ncbiID = result.group(2);
			hit.setId( result.group(1));
			wkDefinition = result.group(3);
			hit.setGiNumber( ncbiID );
			hit.setGroupId("0");
			hit.setDefinition( wkDefinition );
		} else if(matcher.matches(wkDefinition, pattern2)) {
			MatchResult result = matcher.getMatch();
			ncbiID = result.group(2);
			hit.setId( result.group(1));
			wkDefinition = result.group(3);
			hit.setGiNumber( ncbiID );
			hit.setGroupId("0");
			hit.setDefinition( wkDefinition );
		} else if(matcher.matches(wkDefinition, pattern21)) {
			MatchResult result = matcher.getMatch();
			ncbiID = "";
			wkDefinition = result.group(1);
			hit.setGiNumber( ncbiID );
			hit.setGroupId("0");
			hit.setDefinition( wkDefinition );
		} else if(matcher.matches(wkDefinition, pattern3)) {
			MatchResult result = matcher.getMatch();
			int pecID = Integer.parseInt(result.group(1));
			hit.setPecId( pecID );
			hit.setGroupId("0");
			hit.setDefinition( wkDefinition );
		} else {
			if ( params.getMode() == ParameterHolder.MODE_GROUP ) {
				Pattern patternGroup  = null ;

				try {
					patternGroup  = compiler.compile("^group:([^\\|]+)\\|(.*)");
				} catch (MalformedPatternException e) {
					e.printStackTrace();
					System.exit(1);
				}

				// For "group:abc|text", the group id becomes abc and the definition becomes text.
				if (matcher.matches(wkDefinition, patternGroup)) {
					MatchResult resultGroup = matcher.getMatch();
					wkGroupID = resultGroup.group(1);
					wkDefinition = resultGroup.group(2);

					hit.setGroupId(wkGroupID);
					hit.setDefinition( wkDefinition );
				} else {
					System.out.println("no match : " + wkDefinition);
				}
			}
		}
		return null ;
	}

	/**
	 * Count taxnonomy/species number in Iteration unit of BLAST result data.
	 * @param blastOutput BLAST result data.
	 * @return result of editting the input data.
	 */
	public static BlastOutput taxonomyCounter( BlastOutput blastOutput ) {
		BlastOutput taxonomyCounterBlastOutput = blastOutput;
		// An empty iteration list, or a last iteration with no hit array, returns without setting a
		// taxonomy count.
		if( taxonomyCounterBlastOutput.getItetations().length == 0 ){
			return taxonomyCounterBlastOutput;
		}
		Iteration iteration = taxonomyCounterBlastOutput.getItetations()[ taxonomyCounterBlastOutput.getItetations().length - 1 ];
		if( iteration.getHits() == null ){
			return taxonomyCounterBlastOutput;
		}

		// Hit.setSortID is static, so it picks the key for every later Hit comparison. Arrays.sort
		// on objects is stable, so after sorting by key 8 and then key 5, hits that tie on key 5
		// stay in key 8 order.
		Hit.setSortID(8);
		Arrays.sort( iteration.getHits() );
		Hit.setSortID(5);
		Arrays.sort( iteration.getHits() );

		int wkTaxonomyCount = 0;
		String wkTaxonomyID = "";
		// This counts runs of equal group ids in the sorted order. It equals the number of
		// distinct ids only when the last sort puts equal ids next to each other.
		for ( int i = 0; i !=iteration.getHits().length; i++ ) {
			if ( wkTaxonomyID.equals( iteration.getHits()[i].getGroupId() ) != true ) {
				wkTaxonomyCount++;
			}
			wkTaxonomyID = iteration.getHits()[i].getGroupId();
		}
		taxonomyCounterBlastOutput.setTaxonomyCount( wkTaxonomyCount );

		// The iteration was sorted in place, so this stores the same object back.
		taxonomyCounterBlastOutput.getItetations()[ taxonomyCounterBlastOutput.getItetations().length - 1 ] = iteration;
		return taxonomyCounterBlastOutput;
	}

	/**
	 * Arrange the number of HSP array in Hit data.<br>
	 * @param wkHsps Origin HSP array data.
	 * @param maxHspNumber The maximum HSP number for arranged data.
	 * @return result of arranged data.
	 */
	public static Hsp[] reduceHsps( Hsp[] wkHsps , int maxHspNumber ) {
		Hsp[] newHsps = new Hsp[ maxHspNumber  ];
		for ( int j = 0; j != maxHspNumber; j++ ) {
			newHsps[j] = wkHsps[j];
		}
		return newHsps;
	}
}
