/*
 * Reads a BLAST XML report from the input file named in the parameters into BlastOutput,
 * Iteration, Hit and Hsp beans, streaming through one static pull parser. parseXML finds the
 * BlastOutput start tag and hands off to makeBlastOutputData, which reads the header and parameter
 * fields and then descends through makeIterationData, makeHitData and makeHspData. Each helper
 * must be entered with the parser on its element's start tag, and each returns once it reaches the
 * matching end tag. HSPs are filtered by the parameter modes. Hits left with no HSPs are dropped
 * from their iteration.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.blast;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.BlastOutput;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hit;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Hsp;
import jp.ac.selvevia.lab.shigen.tools.blastscope.blast.bean.Iteration;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.Formatter;

import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.SymbolList;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataParser{

	/**
	 * Shared by every method: each helper continues from wherever the previous call left this
	 * parser's position.
	 */
	private static XmlPullParser parser = new KXmlParser();

	public static BlastOutput parseXML(ParameterHolder params) throws IllegalSymbolException, XmlPullParserException, IOException{

		// The reader is closed in the finally block even when parsing throws; the parser keeps no
		// reference that is reset here.
		FileReader reader = new FileReader(params.getInputFileName());
		int type;
		BlastOutput blastOutput = null;
		try {
			parser.setInput(reader);
			while((type=parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG){
					String lname = parser.getName();
					if (lname.equals("BlastOutput")){
						blastOutput = makeBlastOutputData(params);
					}
				}
			}
		} finally {
			reader.close();
		}

		// Stays null when the document has no BlastOutput start tag.
		return blastOutput;
	}

	private static BlastOutput makeBlastOutputData(ParameterHolder params)
		throws IllegalSymbolException, IOException, XmlPullParserException
	{

		BlastOutput retBlastOutput = new BlastOutput();
		String tmpTagName = ""; //最初は空文字で初期化

		//タグがBlastOutput_iterationsになるまで呼ばれます
		while(parser.getEventType()!=XmlPullParser.START_TAG||!parser.getName().equals("BlastOutput_iterations")){
			if(parser.getEventType() == XmlPullParser.START_TAG){//XmlPullParser.START_TAG = 2
				tmpTagName = parser.getName();

				if(tmpTagName.equals("BlastOutput_program")){
					retBlastOutput.setProgram(parseElement());

				}else if(tmpTagName.equals("BlastOutput_version")){
					retBlastOutput.setVersion(parseElement());

				}else if(tmpTagName.equals("BlastOutput_db")){
					retBlastOutput.setDb(parseElement());

				}else if(tmpTagName.equals("BlastOutput_query-id")){
					// Integer.parseInt throws NumberFormatException on non-numeric text, and that
					// exception propagates out of parseXML.
					retBlastOutput.setQueryId(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("BlastOutput_query-def")){
					retBlastOutput.setQueryDef(parseElement());

				}else if(tmpTagName.equals("BlastOutput_query-len")){
					retBlastOutput.setQueryLength(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("BlastOutput_query-seq")){
					// DNATools.createDNA throws IllegalSymbolException for letters outside the DNA
					// alphabet, so a non-DNA query sequence aborts the whole parse.
					SymbolList seq = DNATools.createDNA(parseElement());/*もらってきたquery-seqを文字列から変換*/
					retBlastOutput.setQuerySequence(seq);

				}else if(tmpTagName.equals("Parameters_matrix")){
					retBlastOutput.setParametersMatrix(parseElement());

				}else if(tmpTagName.equals("Parameters_expect")){
					retBlastOutput.setParametersExpect(Float.parseFloat(parseElement()));

				}else if(tmpTagName.equals("Parameters_include")){
					retBlastOutput.setParametersInclude(Float.parseFloat(parseElement()));

				}else if(tmpTagName.equals("Parameters_sc-match")){
					retBlastOutput.setParametersScMatch(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("Parameters_sc-mismatch")){
					retBlastOutput.setParametersScMismatch(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("Parameters_gap-open")){
					retBlastOutput.setParametersGapOpen(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("Parameters_gap-extend")){
					retBlastOutput.setParametersGapExtend(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("Parameters_filter")){
					retBlastOutput.setParametersFillter(parseElement());

				}else if(tmpTagName.equals("Parameters_pattern")){
					retBlastOutput.setParametersPattern(parseElement());

				}else if(tmpTagName.equals("Parameters_entrez-query")){
					retBlastOutput.setParametersEntrezQuery(parseElement());

				}else{
					// An unrecognised start tag is passed over with two events, for example a leaf
					// tag and its text, or a container tag and its indentation text. Child
					// elements of a container are therefore still reached and examined by this
					// loop.
					parser.next();
					parser.next();
				}
			}else{
				parser.next();
			}
		}

		// Becomes false as soon as any iteration has at least one kept hit; both branches below
		// return the same object either way.
		boolean noHitFlag = true;
		//タグがEND_DOCUMENTになるまで呼ばれます
		while(parser.getEventType()!=XmlPullParser.END_DOCUMENT){
			if(parser.getEventType() == XmlPullParser.START_TAG&&parser.getName().equals("BlastOutput_iterations")){/*BlastOutput_iterations要素以下でIteration要素が出現したら処理する*/
				List iterationList = new ArrayList();

				// makeIterationData returns with the parser on the Iteration end tag, and the else
				// branch then steps past it.
				while(parser.getEventType()!=XmlPullParser.END_TAG||!parser.getName().equals("BlastOutput_iterations")){/*BlastOutput_iterations要素タグが終了したらwhile文を抜ける*/
					if(parser.getEventType() == XmlPullParser.START_TAG&&parser.getName().equals("Iteration")){
						Iteration iteration = makeIterationData(params, retBlastOutput.getProgram());
						if(iteration.getHits()!=null&&iteration.getHits().length!=0)
							noHitFlag = false;
						iterationList.add(iteration);
					}else{
						parser.next();
					}
				}
				// Only set when a BlastOutput_iterations element exists; otherwise the iterations
				// property is never assigned.
				retBlastOutput.setItetations((Iteration[])iterationList.toArray(new Iteration[0]));//リストから変換
			}else{
				parser.next();
			}
		}

		if(noHitFlag){/*ヒットの有無にかかわらずretBlastOutputを返す*/
			return retBlastOutput;
		}else{
			return retBlastOutput;
		}
	}


	private static Iteration makeIterationData(ParameterHolder params, String program)
		throws NumberFormatException, IllegalSymbolException, IOException, XmlPullParserException
	{
		Iteration iteration = new Iteration();
		// Holds the Hit_num of the last hit parsed, including hits later dropped for having no
		// HSPs. For hits 1 to 5 where hit 5 keeps no HSPs, the total hit count is still 5.
		int lastHitNumber = 0;
		
		// Steps past the Iteration start tag and the text event after it.
		parser.next();
		parser.next();

		while(parser.getEventType()!=XmlPullParser.END_TAG||!parser.getName().equals("Iteration")){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				if(parser.getName().equals("Iteration_iter-num")){
					iteration.setIterationNumber(Integer.parseInt(parseElement()));

				}else if(parser.getName().equals("Iteration_hits")){
					List hitList = new ArrayList();

					while(parser.getEventType()!=XmlPullParser.END_TAG||!parser.getName().equals("Iteration_hits")){
						if(parser.getEventType() == XmlPullParser.START_TAG&&parser.getName().equals("Hit")){
							Hit hit = makeHitData(params, program);
							lastHitNumber = hit.getHitNumber();//終了ヒット数を取得
							// A hit whose HSPs were all removed by filtering is not added to the
							// iteration.
							if(hit.getHsps().length>0){
								hitList.add(hit);
							}
						}else{
							parser.next();
						}
					}
					// When an iteration has no Iteration_hits element, setHits is never called and
					// the hits stay at the bean's default.
					iteration.setHits((Hit[])hitList.toArray(new Hit[0]));//リストから変換
					hitList = null;
				}else if(parser.getName().equals("Statistics_db-num")){
					iteration.setStatisticsDbNum(Integer.parseInt(parseElement()));

				}else if(parser.getName().equals("Statistics_db-len")){
					iteration.setStatisticsDbLength(parseElement());

				}else if(parser.getName().equals("Statistics_hsp-len")){
					iteration.setStatisticsHspLength(Integer.parseInt(parseElement()));

				}else if(parser.getName().equals("Statistics_eff-space")){
					iteration.setStatisticsEffSpace(Float.parseFloat(parseElement()));

				}else if(parser.getName().equals("Statistics_kappa")){
					iteration.setStatisticsKappa(Float.parseFloat(parseElement()));

				}else if(parser.getName().equals("Statistics_lambda")){
					iteration.setStatisticsLambda(Float.parseFloat(parseElement()));

				}else if(parser.getName().equals("Statistics_entropy")){
					iteration.setStatisticsEntropy(Float.parseFloat(parseElement()));

				}else if(parser.getName().equals("Iteration_message")){
					iteration.setMessage(parseElement());
				}else{
					parser.next();
					parser.next();
				}
			}else{
				parser.next();
			}

		}
		//終了ヒット数を取得
		iteration.setTotalHitCount(lastHitNumber);
		return iteration;
	}



	private static Hit makeHitData(ParameterHolder params, String program)
		throws IllegalSymbolException, IOException, XmlPullParserException
	{
		Hit hit = new Hit();
		String tmpTagName = ""; //最初は空文字で初期化

		// The header loop ends after handling the Hit_hsps start tag through the generic two-event
		// skip, which leaves the parser just inside the HSP list. Hit_num must therefore precede
		// Hit_hsps so that it can be passed to makeHspData.
		while(!tmpTagName.equals("Hit_hsps")){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				tmpTagName = parser.getName();

				if(tmpTagName.equals("Hit_num")){
					hit.setHitNumber(Integer.parseInt(parseElement()));

				}else if(tmpTagName.equals("Hit_id")){
					hit.setId(parseElement());

				}else if(tmpTagName.equals("Hit_def")){
					hit.setDefinition(parseElement());

				}else if(tmpTagName.equals("Hit_accession")){
					hit.setAccession(parseElement());

				}else if(tmpTagName.equals("Hit_len")){
					hit.setLength(Integer.parseInt(parseElement()));

				}else{
					parser.next();
					parser.next();
				}
			}else{
				parser.next();
			}
		}


		List newHspList = new ArrayList();
		int totalHspCount = 0;
		
		while(parser.getEventType()!=XmlPullParser.END_TAG||!parser.getName().equals("Hit")){
			if(parser.getEventType() == XmlPullParser.START_TAG&&parser.getName().equals("Hsp")){
				Hsp hsp = makeHspData(hit.getHitNumber());
				// Records the Hsp_num of the last HSP read, before any filtering, so it counts
				// HSPs as reported in the file.
				totalHspCount = hsp.getHspNumber();	//hitあたりの出現Hsp数を取得
				
				// The direction is decided from the BlastOutput_program value and the bl2seq flag
				// before any filter runs.
				hsp.decideDirection(program, params.isBl2seqFlag());

				// 完全一致属性のHspのみを対象とする
				if(params.isCompleteIdentityMode() && !hsp.getCompleteFlag()){
					// No parser.next() is needed here, because makeHspData left the parser on the
					// Hsp end tag and the loop's else branch steps past it.
					continue;
				}
				// 範囲指定
				else if(params.isAreaMode()){
					// Taken together, the four tests keep any HSP whose query span overlaps the
					// appointed range at least at one position. With a range of 100 to 200, an HSP
					// spanning 150 to 250 passes the second test, and one spanning 250 to 300
					// fails all four. Area mode skips the minimum-length check below.
					int min = Math.min(hsp.getQueryFrom(), hsp.getQueryTo());	//hsp の始端と終端をおのおの大小比べて取得
					int max = Math.max(hsp.getQueryFrom(), hsp.getQueryTo());
					if(params.getAppointedQueryStartBp()<=min && params.getAppointedQueryEndBp()>=max){	//hsp が範囲内に完全一致
						newHspList.add(hsp);
					}
					else if(params.getAppointedQueryStartBp()<=min && params.getAppointedQueryEndBp()>=min){	//hsp が範囲内に一部かぶる
						newHspList.add(hsp);
					}
					else if(params.getAppointedQueryStartBp()<=max && params.getAppointedQueryEndBp()>=max){	//hsp が範囲内に一部かぶる
						newHspList.add(hsp);
					}
					else if(params.getAppointedQueryStartBp()>=min && params.getAppointedQueryEndBp()<=max){	//hsp に範囲が内包される
						newHspList.add(hsp);
					}
				}
				else{
					//もしユーザがhspアライメント長で摘出条件を指定したら，これを実行
					if(params.getMinimalAlinmentLength()!=0 && params.getMinimalAlinmentLength()>hsp.getAlignLength()){
						continue;
					}
					newHspList.add(hsp);
				}
			}else{
				parser.next();
			}
		}
		
		hit.setTotalHspCount(totalHspCount);

		//もし属性フィルタリング後にどのHspも残らなかった場合はほかし
		if(newHspList.size()>0){
			// The top values come from the first kept HSP in file order. When nothing is kept, the
			// HSP array and the top values are left unset.
			hit.setHsps((Hsp[])newHspList.toArray(new Hsp[0]));
			newHspList = null;
				//先頭のHspの値をHitのTop属性に設定する
				hit.setTopEvalue(Formatter.formatTopEValue(hit.getHsps()[0].getEValue()));
				hit.setTopBitScore(String.valueOf(hit.getHsps()[0].getBitScore()));
				hit.setTopQueryFrom(Integer.toString(hit.getHsps()[0].getQueryFrom()));
				hit.setTopQueryTo(Integer.toString(hit.getHsps()[0].getQueryTo()));

		}

		return hit;
	}

	/**
	 * Reads the children of one Hsp until its end tag and leaves the parser on that tag. Any field
	 * absent from the XML stays 0 or an empty string.
	 */
	private static Hsp makeHspData(int hitNumber)
		throws IllegalSymbolException, IOException, XmlPullParserException
	{
		int hspNumber = 0;
		String bitScore = new String();
		double score = 0;
		String eValue = new String();
		int queryFrom = 0;
		int queryTo = 0;
		int hitFrom = 0;
		int hitTo = 0;
		int patternFrom = 0;
		int patternTo = 0;
		int queryFrame = 0;
		int hitFrame = 0;
		int identity = 0;
		int positive = 0;
		int gaps = 0;
		int alignLength = 0;
		int density = 0;
		String querySequence = new String();
		String hitSequence = new String();
		String midLine = new String();

		String tmpTagName = ""; //最初は空文字で初期化

		//タグがHspになるまで呼ばれます
		while(parser.getEventType()!=XmlPullParser.END_TAG||!parser.getName().equals("Hsp")){

			if(parser.getEventType() == XmlPullParser.START_TAG){
				tmpTagName = parser.getName();
				if(tmpTagName.equals("Hsp_num")){
					hspNumber = Integer.parseInt(parseElement());
				}else if(tmpTagName.equals("Hsp_bit-score")){
					bitScore = parseElement();

				}else if(tmpTagName.equals("Hsp_score")){
					score = Double.parseDouble(parseElement());

				}else if(tmpTagName.equals("Hsp_evalue")){
					eValue = parseElement();

				}else if(tmpTagName.equals("Hsp_query-from")){
					queryFrom = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_query-to")){
					queryTo = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_hit-from")){
					hitFrom = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_hit-to")){
					hitTo = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_pattern-from")){
					patternFrom = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_pattern-to")){
					patternTo = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_query-frame")){
					queryFrame = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_hit-frame")){
					hitFrame = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_identity")){
					identity = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_positive")){
					positive = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_gaps")){
					gaps = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_align-len")){
					alignLength = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_density")){
					density = Integer.parseInt(parseElement());

				}else if(tmpTagName.equals("Hsp_qseq")){
					querySequence = parseElement();

				}else if(tmpTagName.equals("Hsp_hseq")){
					hitSequence = parseElement();

				}else if(tmpTagName.equals("Hsp_midline")){
					midLine = parseElement();

				}else{
					parser.next();
					parser.next();
				}
			}else{
				parser.next();
			}
		}
		Hsp hsp = new Hsp(hspNumber,  hitNumber, bitScore, score, eValue, queryFrom, queryTo, hitFrom, hitTo, patternFrom, patternTo, queryFrame, hitFrame, identity, positive, gaps, alignLength, density, querySequence, hitSequence, midLine);
		return hsp;
	}

	/**
	 * Expects the parser on a start tag whose only content is text. The first next() moves onto
	 * that text, and the second moves onto the end tag. The caller's loop then steps past the end
	 * tag with its own next().
	 */
	private static String parseElement()
		throws IOException, XmlPullParserException
	{
		String text = "";

		parser.next();
		text = parser.getText();
		parser.next();

		return text;
	}
}
