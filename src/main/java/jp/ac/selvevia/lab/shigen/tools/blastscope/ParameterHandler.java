/*
 * Turns the blastscope command-line arguments into a ParameterHolder. handleParameters declares
 * the options on a commons-cli Options set, lets BlastParameterHandler add its BLAST options,
 * parses the arguments with a PosixParser and then copies each option into the holder. The -m mode
 * is read first because most later options are either accepted or only reported as ignored,
 * depending on that mode. A bad value goes through transactError, which prints the option's
 * description and the usage text and ends the process with status 1. An option given in a mode
 * that does not use it only prints a NOTICE through printInvalidModeMessage.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.awt.Color;

import jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq.BlastParameterHandler;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.BlastCommon;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * One instance keeps the parse state shared by handleParameters and its helper methods. Each call
 * to handleParameters rebuilds the options and replaces the holder, so checkParameter and
 * transactError see the state of the most recent call.
 */
public class ParameterHandler {
	
	/**
	 * Indexed by the mode number that parseModeOption accepts (0 to 4), in the same order as the
	 * -m help text, so printInvalidModeMessage can turn a mode into a readable name.
	 */
	private final String[] modeNames = {"Normal-mode", "Grouping-mode", "2Sequences-mode", "2GenbankFiles-mode", "DataFile-mode"};
	
	/*--------------------
	 * フィールド
	 -------------------- */
	ParameterHolder params; 
	/**
	 * Created in handleParameters. checkParameter and transactError reuse it to print usage, so
	 * they need handleParameters to have run first.
	 */
	HelpFormatter helpFormatter;
	/**
	 * After handleParameters it also holds the BLAST options. transactError looks up descriptions
	 * here, so every option letter passed to it must be declared in this set.
	 */
	Options options;
	/**
	 * Result of the last parse. checkParameter reads the raw -i value from it.
	 */
	CommandLine cmd;
	
	/*--------------------
	 * コンストラクタ
	 -------------------- */
	public ParameterHandler() {
	}
	
	
	/*--------------------
	 * コマンドライン引数の解析
	 -------------------- */
	public ParameterHolder handleParameters(String[] args) {
		
		/*** Option setting ***/
		helpFormatter = new HelpFormatter();
		
		
	    // Every option below is built with hasArg true, so each expects a value. Each description
	    // string is also appended to the error text that transactError prints.
	    options = new Options();
	    
    	// -i (input file)
	    Option inputFileOption = new Option("i",true,"Input XML file (ex:blastresult.xml) [String]");
	    inputFileOption.setArgName("InputXMLFile");
	    options.addOption(inputFileOption);
	    // -o (OutputFileName)
	    Option outputFileOption = new Option("o", true,"Output HTML file (ex:out.html) [String]");
	    outputFileOption.setArgName("OutputFileName");
	    options.addOption(outputFileOption);

	    // -m mode number (Mode id)
	    Option drawModeOption = new Option("m", true,"mode [Integer] (default = 0)\n0: normal mode (default), \n1: grouping mode, \n2: 2 sequences mode, \n3: 2 GenBank format files mode, \n4: data file mode");
	    drawModeOption.setArgName("Mode");
	    options.addOption(drawModeOption);
	    
	    // -s  (SortParameter)
	    Option sortIdOption = new Option("s", true,
	    		                "sortID [Integer] (default = 0) (for Normal-mode, Grouping-mode, DataFile-mode)\n" +
	    		                "0:hitNumber       (ascending)\n" +
	    		                "1:bitScore        (descending)\n" +
	    		                "2:queryFrom       (ascending)\n" +
	    		                "3:definition      (ascending)\n" +
	    		                "4:alignmentLength (descending)\n" +
	    		                "5:group discriminating string (ascending)");
	    sortIdOption.setArgName("SortID");
	    options.addOption(sortIdOption);
	    
	    
	    // -w  (ImageWidth)
	    Option imageWidthOption = new Option("w", true, "Image width [Integer] (default = 1000) (for Normal-mode, Grouping-mode only)");
	    imageWidthOption.setArgName("ImageWidth");
	    options.addOption(imageWidthOption);
	    
	    // -a startBP endBP (AreaSpecification)
	    Option queryAreaOption = new Option("a", true, "A range restriction on the query (ex：-a 1500 3000) (for Normal-mode, Grouping-mode, DataFile-mode)");
	    // -a carries two values, start and end, which parseAreaOption receives as an array from
	    // getOptionValues.
	    queryAreaOption.setArgs(2);
	    queryAreaOption.setArgName("StartBP EndBP");
	    // Because the values are optional, the parser also accepts -a with fewer than two values.
	    // parseAreaOption then rejects that input through its length check.
	    queryAreaOption.setOptionalArg(true);
	    options.addOption(queryAreaOption);
	    
	    // -c r,g,b   (HspMarkerColor)
	    Option markerColorOption = new Option("c", true,"Hsp marker Color (default:plural colors) (for Normal-mode, Grouping-mode)\nformat:-c red,green,blue" +
	    		"   Specify each Color in a numerical value 0-255(ex:-c 200,210,150) ]   ");
	    markerColorOption.setArgName("RGBColorCode");
	    options.addOption(markerColorOption);
	    
	    // -r T/F (MarkerRim)
	    Option markerFrameOption = new Option("r", true,"Draw rim of marker [T/F] (default:T) (for Normal-mode, Grouping-mode)");
	    markerFrameOption.setArgName("ViewFrame");
	    options.addOption(markerFrameOption);
	    
	    // -p  (CompleteIdentityMode)
	    Option completeIdentityOption = new Option("p", true,"Draw only copletely matched HSP [T/F] (default:F)");
	    completeIdentityOption.setArgName("DrawOnlyPerfectIdentityHSPs");
	    options.addOption(completeIdentityOption);
	    
	    // -l (MinimalAlinmentLength)
	    Option minimalAlinmentLengthOption = new Option("l", true,"Miminimal alignment length [Integer] (use zero for no limits) (default:0)");
	    minimalAlinmentLengthOption.setArgName("MinimalAlignmentLength");
	    options.addOption(minimalAlinmentLengthOption);
	    
	    // -d (LimitNumer)
	    Option dataFileHitOption = new Option("d", true, "Limit number of hits (use zero for all hits) [Integer] (default = 0) (for Normal-mode, Grouping-mode, DataFile-mode)");
	    dataFileHitOption.setArgName("LimitNumberOfHits");
	    options.addOption(dataFileHitOption);
	    
	    // -h  (Limit number of Hsp)
	    Option dataFileHspOption = new Option("h", true, "Limit number of HSPs (use zero for all hits) [Integer] (default = 0)");
	    dataFileHspOption.setArgName("LimitNumberOfHsps");
	    options.addOption(dataFileHspOption);
	    
	    // -C (DataFileContents)
	    Option dataFileContentsOption = new Option("C", true, "Contents of output data file [String] (for Data File Mode only)");
	    dataFileContentsOption.setArgName("DataFileContents");
	    options.addOption(dataFileContentsOption);
	    
	    // -S  (Partition String for definition)
	    Option dataFileDefinitionSeparatorOption = new Option("S", true, "Partition String of definition [String] (for Data File Mode only)");
	    dataFileDefinitionSeparatorOption.setArgName("DefinitionSeparator");
	    options.addOption(dataFileDefinitionSeparatorOption);
	    
	    // -I T/F  (output all iteration data)
	    Option dataFileIterationOption = new Option("I", true, ": -I Output all iteration data [T/F] (default = F) (for Datafile-mode only)");
	    dataFileIterationOption.setArgName("OutputAllIterationData");
	    options.addOption(dataFileIterationOption);

	    // -u (use bl2seq result file)
	    Option bl2seqOption = new Option("u", true, "Use bl2seq result file (tabular text file) [T/F] (default = F) (for 2Sequence-mode only)");
	    bl2seqOption.setArgName("UseBl2seqResult");
	    options.addOption(bl2seqOption);
	    
	    // -v shiftBP   (move query)
	    Option verticalShiftBpOption = new Option("v", true, "Move query sequence marker downward(bp) [Integer](for 2Sequence-mode, 2GenbankFiles-mode)");
	    verticalShiftBpOption.setArgName("MoveQueryMarker");
	    options.addOption(verticalShiftBpOption);
	    
	    // -V shiftBP   (move Target)
	    Option shiftTargetSeqOption = new Option("V", true, "Move target sequence marker downward(bp) [Integer](for 2Sequence-mode, 2GenbankFiles-mode)");
	    shiftTargetSeqOption.setArgName("MoveTargetMarker");
	    options.addOption(shiftTargetSeqOption);
	    
	    // -z Vertical scale   (Vertical scale)
	    Option verticalScaleOption = new Option("z", true, "Vertical scale [Integer](default:200) (for 2Sequence-mode, 2GenbankFiles-mode)");
	    verticalScaleOption.setArgName("VerticalScale");
	    options.addOption(verticalScaleOption);
	    
	    // -q  (QueryGeneData)
	    Option importQueryGeneDataFileOption = new Option("q", true, "File name of query data to import [String](for 2Sequence-mode, 2GenbankFiles-mode)");
	    importQueryGeneDataFileOption.setArgName("QueryDataFile");
	    options.addOption(importQueryGeneDataFileOption);
	    
	    // -t  (TargetGeneData)
	    Option importTargetGeneDataFileOption = new Option("t", true, "File name of target data to import [String](for 2Sequence-mode, 2GenbankFiles-mode)");
	    importTargetGeneDataFileOption.setArgName("TargetDataFile");
	    options.addOption(importTargetGeneDataFileOption);
	    
	    // -Q  (QueryGeneGbkFile)
	    Option importQueryGeneGbkFileOption = new Option("Q", true, "File name of query Genbank file to import [String](for 2Sequence-mode, 2GenbankFiles-mode)");
	    importQueryGeneGbkFileOption.setArgName("QueryGbkFile");
	    options.addOption(importQueryGeneGbkFileOption);

	    // -U  (TargetGeneGbkFile)
	    Option importTargetGeneGbkFileOption = new Option("U", true, "File name of query Genbank file to import [String](for 2Sequence-mode, 2GenbankFiles-mode)");
	    importTargetGeneGbkFileOption.setArgName("TargetGbkFile");
	    options.addOption(importTargetGeneGbkFileOption);
	    
	    // -j T/F (AdjustGenomeMarkerHeight)
	    Option adjustGenomeMarkerHeightOption = new Option("j",true,"Adjust query/target marker height to longer one side [T/F] (default = F) (for 2Sequence-mode, 2GenbankFiles-mode)");
	    adjustGenomeMarkerHeightOption.setArgName("AdjustMarkerHeight");
	    options.addOption(adjustGenomeMarkerHeightOption);
	    
	    // -x exec tblastx
	    Option tblastxOption = new Option("x", true, "Excute BLAST on tblastx [T/F]");
	    tblastxOption.setArgName("UseTblastxProgram");
	    options.addOption(tblastxOption);
	    
	    // The returned Options replaces the local set. makeBlastArgs later reads the BLAST options
	    // from the same parsed command line.
	    options = BlastParameterHandler.addBlastOptions(options);
	    
	    /*** オプションのパース ***/
		CommandLineParser parser = new PosixParser();
		try {
			// Any parse failure, such as an undeclared letter or a missing value, lands in the
			// catch, which prints usage and exits. After this block cmd is always set.
			cmd = parser.parse(options, args);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Parameter Error");
			helpFormatter.printHelp("blastscope", options, true);
			System.exit(1);
		}
		// A new holder for each call. Options that are not given keep whatever values
		// ParameterHolder starts with.
		params = new ParameterHolder();
		// Output names come from -i or -o (or, in mode 3, from the BLAST result), so the stored
		// prefix is used rather than one derived from the input file.
		params.setDownload(false);
		
		/*** Set Output mode ***/
		if (cmd.hasOption("m")) {
			// The mode must be stored before anything else, because nearly every check below
			// compares against params.getMode(). Without -m, the holder's starting mode applies.
			parseModeOption(cmd.getOptionValue("m"));
		}
			

		/*** -i (Input XML file)  ***/
		if (cmd.hasOption("i")) {
			// 2Genbank files mode以外のとき
			if (params.getMode() != ParameterHolder.MODE_2GBK) {
				String wkXmlFileName = cmd.getOptionValue("i");
				params.setInputFileName(wkXmlFileName);
				// The output prefix is first taken from the input name. For example, -i
				// blastresult.xml yields the prefix that BlastCommon derives from that name. A
				// later -o replaces it.
				params.setOutputFilePrefix(BlastCommon.getFileNamePrefix(wkXmlFileName));
			}
			// 2GenBankFile Modeのとき
			else {
				// In the two-GenBank-files mode, -i is not stored; it only produces a notice.
				printInvalidModeMessage("i", params.getMode());
			}
		}
		else {
			// A missing -i is fatal in every mode except the two-GenBank-files mode.
			if (params.getMode() != ParameterHolder.MODE_2GBK) {
				System.err.println("ERROR -i (file name) option is indispensable (for all mode expect 2GenbankFiles-mode).");
				helpFormatter.printHelp("blastscope", options, true);
				System.exit(1);
			}
		}
		
		
		/*** -l (MinimalAlignmentLength) ***/
		if (cmd.hasOption("l")) {
			try {
				// A non-numeric value throws NumberFormatException, which reaches the catch and
				// exits. Zero or negative numbers are stored as given.
				params.setMinimalAlinmentLength(Integer.parseInt(cmd.getOptionValue("l")));
			} catch (Exception e) {
				System.err.println("不正なオプションが指定されました。 :-l [integer]");
				helpFormatter.printHelp("blastScope", options,true);
				System.exit(1);
			}
		}
		
		/*** -o (Output html file name) ***/
		if (cmd.hasOption("o")) {
			// -o is handled after -i, so its prefix overrides the one taken from the input file,
			// and its directory becomes the output path.
			params.setOutputFilePrefix(BlastCommon.getFileNamePrefix(cmd.getOptionValue("o")));
			params.setOutputFilePath(BlastCommon.getFileDir(cmd.getOptionValue("o")));
		}

		/*** -a  (Query range specification) ***/
		// StartBP・EndBPの指定
		if (cmd.hasOption("a")) {
			// getOptionValues can return fewer than two entries, or none, because the argument is
			// optional. parseAreaOption handles both cases.
			parseAreaOption(cmd.getOptionValues("a"));
		}

		/*** -h  (max HspNumber) ***/
		// 最大HSP数の指定数の指定
		if (cmd.hasOption("h")) parseMaxHspNumberOption(cmd.getOptionValue("h"));
				
		/*** -p  (CompleteIdentityMode) ***/
		if (cmd.hasOption("p")) parseCompleteIdentityModeOption(cmd.getOptionValue("p"));
		
		
		
		/*┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼
		    Normal-mode, Group-mode and DataFile-modeのみ
		┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼*/
		
		/*** -d (MaxHit number)  ***/
		if (cmd.hasOption("d")) parseMaxHitNumberOption(cmd.getOptionValue("d"));
			
		/*** -s sortID ***/
		if (cmd.hasOption("s")) parseSortIdOption(cmd.getOptionValue("s"));
		
		/*┼┼┼┼┼┼┼┼┼┼┼┼┼
		    Normal-mode and Group-modeのみ
		┼┼┼┼┼┼┼┼┼┼┼┼┼*/
		/*** -w (ImageWidth) ***/
		if (cmd.hasOption("w")) parseImageWidthOption(cmd.getOptionValue("w"));

		/*** -c r,g,b  (Hsp marker Color) ***/
		if (cmd.hasOption("c")) parseHspMarkerColorOption(cmd.getOptionValue("c"));

		/*** -r T/F (Marker rim) ***/
		// ﾏｰｶｰの淵を描くかどうか
		if (cmd.hasOption("r")) parseMarkerRimOption(cmd.getOptionValue("r"));
	
		
		/*┼┼┼┼┼┼┼┼┼┼┼┼┼
     	 2Sequences-modeのみ
		┼┼┼┼┼┼┼┼┼┼┼┼┼┼*/
		
		/*** -u (use bl2seq result file)  (for 2Sequence-mode only) ***/
		if (cmd.hasOption("u")) {
			// -u is honoured only in the two-sequences mode.
			if (params.getMode() == ParameterHolder.MODE_2SEQ) {
				String arg = cmd.getOptionValue("u");
				try {
					// Only the exact, case-sensitive strings T and F are accepted. Anything else
					// throws into the catch, so one error path serves all bad values.
					if      (arg.equals("F")) params.setBl2seqFlag(false);
					else if (arg.equals("T")) params.setBl2seqFlag(true);
					else throw new Exception();
				} catch (Exception ex) {
					transactError("u", arg);
				}
			}
			else {
				printInvalidModeMessage("u", params.getMode());
			}
		}
		
		/*┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼
		 2Sequences-mode, 2GenbankFiles-modeのみ
		┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼ */
		
		/** -v (move query) ***/
		if (cmd.hasOption("v")) {
			// -v and -V are alternatives that write the same vertical-shift field. The else-if on
			// -V means -V is only examined when -v is absent.
			if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
				try {
					int shiftBp = Integer.parseInt(cmd.getOptionValue("v"));
					params.setVerticalShift(shiftBp);
				} catch (Exception e) {
					transactError("v", cmd.getOptionValue("v"));
				}
				// 二つのオプションを同時に使えないようにする
				if (cmd.hasOption("V")) {
					System.err.println("ERROR Can't use options \"-v\",\"-V\" at the same time.");
					System.exit(1);
				}
			}
			else {
				printInvalidModeMessage("v", params.getMode());
			}
		}	
		// V (move target) ====================
		else if (cmd.hasOption("V")) {
			if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
				try {
					int shiftBp = Integer.parseInt(cmd.getOptionValue("V"));
					// The target shift is stored as a negative query shift. For example, -V 500
					// stores -500 and -v 500 stores 500.
					params.setVerticalShift(-shiftBp);
				} catch (Exception e) {
					transactError("V", cmd.getOptionValue("V"));
				}
			}
			else {
				printInvalidModeMessage("V", params.getMode());
			}
		}
			
		/*** -z (Vertical scale factor) ***/
		if (cmd.hasOption("z")) {
			if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
				try {
					// Any integer is accepted. A non-numeric value goes to transactError and
					// exits.
					params.setVerticalScale(Integer.parseInt(cmd.getOptionValue("z")));
				} catch (Exception e) {
					transactError("z", cmd.getOptionValue("z"));
				}
			}
			else {
				printInvalidModeMessage("z", params.getMode());
			}
		}
		
		/*** -q  (Query gene file) ***/
		if (cmd.hasOption("q")) {
			// -q must be handled before -Q, because the -Q conflict check reads the query file
			// that this line stores.
			if ((params.getMode() == ParameterHolder.MODE_2SEQ) || (params.getMode() == ParameterHolder.MODE_2GBK)) {
				params.setQueryGeneInformationFile(cmd.getOptionValue("q"));
			}
			else {
				printInvalidModeMessage("q", params.getMode());
			}
		}
		
		/*** -t  (Target gene file) ***/
		if (cmd.hasOption("t")) {
			if ((params.getMode() == ParameterHolder.MODE_2SEQ) || (params.getMode() == ParameterHolder.MODE_2GBK)) {
				params.setTargetGeneInformationFile(cmd.getOptionValue("t"));
			}
			else {
				printInvalidModeMessage("t", params.getMode());
			}
		}
		
		/*** -Q (Query Gene Genbank file) ***/
		if (cmd.hasOption("Q")) {
			if ((params.getMode()==ParameterHolder.MODE_2SEQ) || (params.getMode()==ParameterHolder.MODE_2GBK)) {
				// Only a non-empty -q value conflicts with -Q. An empty -q string lets -Q through.
				if (params.getQueryGeneInformationFile() != null && (params.getQueryGeneInformationFile().length() != 0)) {
					System.err.println("ERROR \"You can't use \"-Q\"  option and \"-q\" option at the same time.");
					System.exit(1);
				}
				else {
					params.setQueryGbkFile(cmd.getOptionValue("Q"));
				}
			}
			else {
				printInvalidModeMessage("Q", params.getMode());
			}
		}
		else {
			// Both -Q and -U are mandatory in the two-GenBank-files mode, since that mode reads no
			// -i input.
			if (params.getMode() == ParameterHolder.MODE_2GBK) {
				System.err.println("ERROR \"-Q (GenBank-format file name)\" option is indispensable for 2GenbankFiles-mode.");
				helpFormatter.printHelp("blastScope", options,true);
				System.exit(1);
			}
		}
		
		/*** -U (Target Gene Genbank file) ***/
		if (cmd.hasOption("U")) {
			if ((params.getMode()==ParameterHolder.MODE_2SEQ) || (params.getMode()==ParameterHolder.MODE_2GBK)) {
				// ２つ以上のTargetファイルの指定は許可しない
				if (params.getTargetGeneInformationFile() != null && (params.getTargetGeneInformationFile().length() != 0)) {
					System.err.println("ERROR \"You can't use \"-U\"  option and \"-t\" option at the same time.");
					System.exit(1);
				}
				// ファイルを追加する
				else {
					params.setTargetGbkFile(cmd.getOptionValue("U"));
				}
			}
			else {
				printInvalidModeMessage("U", params.getMode());
			}
		}
		else {
			if (params.getMode() == ParameterHolder.MODE_2GBK) {
				System.err.println("ERROR \"-U (GenBank-format file name)\" option is indispensable for 2GenbankFiles-mode.");
				helpFormatter.printHelp("blastScope", options,true);
				System.exit(1);
			}
		}
		
		/*** -j T/F (AdjustGenomeMarkerHeight) ***/
		if (cmd.hasOption("j")) {
			// The value is read before the mode check so the catch block can report it.
			String arg = cmd.getOptionValue("j");
			if ((params.getMode() == ParameterHolder.MODE_2SEQ) || (params.getMode() == ParameterHolder.MODE_2GBK)) {
				try {
					if      (arg.equals("F")) params.setAdjustGenomeMarkerHeight(false);
					else if (arg.equals("T")) params.setAdjustGenomeMarkerHeight(true);
					else throw new Exception();
				} catch (Exception ex) {
					transactError("j", arg);
				}
			}
			else {
				printInvalidModeMessage("j", params.getMode());
			}	
		}
		
		/*** -x T/F (Execute tblastx) ***/
		if (cmd.hasOption("x") == true) {
			String arg = cmd.getOptionValue("x");
			// Unlike -j, -x is honoured only in the two-GenBank-files mode. The two-sequences mode
			// gets only a notice.
			if (params.getMode() == ParameterHolder.MODE_2GBK) {
				try {
					if      (arg.equals("F")) params.setTblastxFlag(false);
					else if (arg.equals("T")) params.setTblastxFlag(true);
					else throw new Exception();
				} catch (Exception ex) {
					transactError("x", arg);
				}
			}
			else {
				printInvalidModeMessage("x", params.getMode());
			}	
		}
		
		/*** その他オプションのチェック ***/
		// BLASTのオプションを読み取る
		params.setBlastArg(BlastParameterHandler.makeBlastArgs(cmd));
		
		/*┼┼┼┼┼┼┼┼┼┼┼┼┼
	        DataFile-modeのみ
		┼┼┼┼┼┼┼┼┼┼┼┼┼┼┼*/
				
		/*** -C (DataFileContents) ***/
		if (cmd.hasOption("C")) {
			// The contents string is stored unchecked and only in the data-file mode.
			parseDataFileContentsOption(cmd.getOptionValue("C"));
		}
		
		/*** -S  (Partition String for definition) ***/
		if (cmd.hasOption("S")) {
			// The separator is stored as given, with no validation, and only in the data-file
			// mode.
			parseDataFileDefinitionSeparatorOption(cmd.getOptionValue("S"));
		}
		
		/*** -I T/F  (output all iteration data) ***/
		if (cmd.hasOption("I")) {
			// Uses the same exact T/F rule as the other flag options.
			parseAllIterationDataOption(cmd.getOptionValue("I"));
		}
	    
	    // The same object stays in params, so checkParameter and other callers see the values
	    // returned here.
	    return params;
	}
	
	/*********************
	 *  パラメータのチェック
	 *********************/
	public void checkParameter(){
		// -i (Input file)がセットされているかどうかのチェック
		if ((params.getInputFileName() == null                ||
			 params.getInputFileName().length() == 0)         &&
			 params.getMode() != ParameterHolder.MODE_2GBK) {
			// Unlike handleParameters, this branch only prints the message and usage. It does not
			// exit.
			System.err.println("ERROR Input file name (-i) is indispensable  (except \"2 GenBank format files\" mode)");
			helpFormatter.printHelp("blastScope", options,true);
		}
		// GenbankFileModeのとき
		else if ((params.getInputFileName() != null && 
				  params.getInputFileName().length() != 0) && params.getMode() == ParameterHolder.MODE_2GBK) {
			// The notice quotes the raw -i value from cmd rather than the stored input name.
			System.out.println("NOTICE Invalid option : \"-i " + cmd.getOptionValue("i") + "  This option invalid in 2 GenBank format files mode. ");
		}
	}
	/************************
	 * モードオプションのパース
	 ************************/
	private void parseModeOption(String arg) {
		try {
			// Accepts 0 to 4, the range that modeNames covers. For example, "-m 7" throws in the
			// range check and "-m x" throws NumberFormatException. Both reach transactError and
			// exit, so a mode stored here always indexes modeNames safely.
			int mode = Integer.parseInt(arg);
			if (mode < 0 || mode > 4) {
				throw new Exception();
			}
			params.setMode(mode);
		} catch (Exception e) {
			transactError("m", arg);
		}
	}
	
	/********************
	 * sortオプションのパース
	 ********************/
	private void parseSortIdOption(String arg) {
		// 2Sequence-modeと2GenbankFiles-Modeのときは何もしない
		if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
			// In the two-sequences and two-GenBank-files modes the sort ID is not parsed at all;
			// it only produces a notice.
			printInvalidModeMessage("s", params.getMode());
		}
		else {
			try {
				int sortId = Integer.parseInt(arg);
				// 0 to 5 matches the six sort keys listed in the -s help text.
				if (sortId < 0 || sortId > 5) throw new Exception();
				params.setSortId(sortId);
			} catch (Exception e) {
					transactError("s", arg);
			}
		}
	}
	
	/**********************
	 * -a option (Query range) option
	 **********************/
	private void parseAreaOption(String[] args) {
		// 2Sequence-modeと2GenbankFiles-Modeのときは何もしない
		if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
			printInvalidModeMessage("a", params.getMode());
		}
		else {
			try {
				// Covers -a given with only one value. A null array also ends up in the catch,
				// because reading its length throws NullPointerException.
				if (args.length < 2) throw new Exception();
				if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
					printInvalidModeMessage("a", params.getMode());
				}
				else {
					// For example, -a 1500 3000 gives startBp 1500 and endBp 3000. Equal values,
					// such as -a 10 10, pass both checks.
					int startBp = Integer.parseInt(args[0]);
					int endBp = Integer.parseInt(args[1]);
					if (startBp > endBp) {
						System.err.println("StartBP > EndBP");
						throw new Exception();
					}
					// Positions start at 1, so 0 and negative starts are rejected. A negative end
					// is already caught by the start-greater-than-end test when the start is
					// positive.
					if (startBp <= 0) {
						System.err.println("StartBP <= 0");
						throw new Exception();
					}
					// The area-mode flag is set only after both bounds have passed their checks.
					// Bad input exits before any of the three setters run.
					params.setAreaMode(true);
					params.setAppointedQueryStartBp(startBp);
					params.setAppointedQueryEndBp(endBp);
				}
			} catch (Exception e) {
				// Rebuilds the given values for the error text, each followed by a space, so the
				// input "1500 abc" is shown as "1500 abc ". The null test keeps this loop safe
				// when no values were given.
				String arg = "";
				for (int i=0; args != null && i<args.length; i++) {
					arg += args[i] + " ";
				}
				transactError("a", arg);
			}
		}
	}
	
	/*****************
	 * -d オプションのパース
	 *****************/
	private void parseMaxHitNumberOption(String arg) {
		// 2Sequence-modeと2GenbankFiles-Modeのときは何もしない
		if (params.getMode() == ParameterHolder.MODE_2SEQ || params.getMode() == ParameterHolder.MODE_2GBK) {
			printInvalidModeMessage("d", params.getMode()); 
		}
		else {
			try {
				// Any integer is stored. The help text gives 0 the meaning of no limit.
				params.setMaxHitNumber(Integer.parseInt(arg));
			} catch (Exception e) {
				transactError("d", arg);
			}
		}
	}
	
	/*****************
	 * -h オプションのパース
	 *****************/
	private void parseMaxHspNumberOption(String arg) {
		try {
			// Unlike -d, -h is parsed in every mode.
			params.setMaxHspNumber(Integer.parseInt(arg));
		} catch (Exception e) {
			transactError("h", arg);
		}
	}
	
	/**********************
	 * -p オプションのパース
	 **********************/
	private void parseCompleteIdentityModeOption(String arg) {
		// The comparison is case-sensitive, so "t" or "true" goes to transactError.
		if (arg.equals("T")) {
			params.setCompleteIdentityMode(true);
		}
		else if (arg.equals("F")) {
			params.setCompleteIdentityMode(false);
		}
		else {
			transactError("p", arg);
		}
	}
	
	/**********************
	 * -w option (Image width)
	 **********************/
	private void parseImageWidthOption(String arg) {
		if (params.getMode() == ParameterHolder.MODE_NORMAL || params.getMode() == ParameterHolder.MODE_GROUP) {
			try {
				final int MINIMUM_WIDTH = 400;
				// The parsed width is stored first and then replaced when it is too small. For
				// example, -w 250 or -w 300 prints the message and stores 400, while -w 301 keeps
				// 301.
				params.setImageWidth(Integer.parseInt(arg));
				if (Integer.parseInt(arg) <= 300) {	
					System.err.println("ERROR -w : Please use value greater than 300.");
					params.setImageWidth(MINIMUM_WIDTH);
				}
			} catch (Exception e) {
				transactError("w", arg);
			}
		}
		else {
			printInvalidModeMessage("w", params.getMode());
		}
	}
	
	/****************
	 * オプションのパース
	 ***************/
	private void parseHspMarkerColorOption(String arg) {
		if (params.getMode() == ParameterHolder.MODE_NORMAL || params.getMode() == ParameterHolder.MODE_GROUP) {
			PatternMatcher matcher = new Perl5Matcher();
			PatternCompiler compiler = new Perl5Compiler();
			Pattern colorPattern = null;
			
			try {
				// A fixed Jakarta ORO Perl5 pattern. A compile failure prints the stack trace and
				// exits, so colorPattern is never null below.
				colorPattern = compiler.compile("(\\d+),(\\d+),(\\d+)");
			} catch (MalformedPatternException e) {
				e.printStackTrace();
				System.exit(1);
			}
			
			try {
				// matches requires the whole string to fit the pattern. "200,210,150" matches, but
				// "200, 210,150" (with a space) or "-5,0,0" (minus sign) does not, because \d+
				// allows only digits.
				if (!matcher.matches(arg, colorPattern)) {
					throw new Exception();
				}

				MatchResult result = matcher.getMatch();
				// The flag is set before the values are checked, but any failure below exits the
				// process, so a half-set colour never reaches the caller.
				params.setColorOptionFlag(true);
				
				// A digit run too long for int, such as 99999999999, throws NumberFormatException
				// and reaches the same catch.
				int redValue   = Integer.parseInt(result.group(1));
				int greenValue = Integer.parseInt(result.group(2));
				int blueValue  = Integer.parseInt(result.group(3));

				// Values such as 300 match the pattern but fail here. Each component must fit the
				// 0 to 255 range that java.awt.Color accepts.
				if (redValue < 0 || redValue > 255 ||
					greenValue < 0 || greenValue > 255 ||
					blueValue < 0 || blueValue > 255) {
					throw new Exception();
				}

				Color hspMarkerColor = new Color(redValue,greenValue,blueValue);
				params.setHspMarkerColor(hspMarkerColor);

			} catch (Exception e) {
				transactError("c", arg);
			}
		}
		else {
			// Normal-modeとGroup-mode以外のときは何もしない
			printInvalidModeMessage("c", params.getMode());
		}
	}
	
	/*****************
	 * オプションのパース
	 *****************/
	private void parseMarkerRimOption(String arg) {
		// Normal-modeとGroup-mode以外のときは何もしない
		if (params.getMode() == ParameterHolder.MODE_NORMAL || params.getMode() == ParameterHolder.MODE_GROUP) {
			try {
				if      (arg.equals("F")) params.setMarkerRimFlag(false);
				else if (arg.equals("T")) params.setMarkerRimFlag(true);
				else throw new Exception();
			} catch (Exception ex) {
				transactError("r", arg);
			}
		}
		else {
			// In other modes this option prints its own notice, which names the given value,
			// instead of going through printInvalidModeMessage.
			System.out.println("NOTICE Invalid option : \"-r " + arg + "\"  This option valid in NormalMode and GroupMode only. ");
		}
	}
	
	/*****************
	 * オプションのパース
	 *****************/
	private void parseDataFileContentsOption(String arg) {
		// The contents string is stored only in the data-file mode; other modes only print a
		// notice.
		if (params.getMode() == ParameterHolder.MODE_DATAFILE) {
			params.setDataFileContents(arg);
		}
		else {
			printInvalidModeMessage("C", params.getMode());
		}
	}
	
	/**********************
	 * オプションのパース
	 **********************/
	private void parseDataFileDefinitionSeparatorOption(String arg) {
		// The separator string is stored only in the data-file mode.
		if (params.getMode() == ParameterHolder.MODE_DATAFILE) {
			params.setDataFileDefinitionSeparator(arg);
		}
		else {
			printInvalidModeMessage("S", params.getMode());
		}
	}
	
	/**********************
	 * オプションのパース
	 **********************/
	private void parseAllIterationDataOption(String arg) {
		// This flag is accepted only in the data-file mode and follows the same exact T/F rule as
		// the other flags.
		if (params.getMode() == ParameterHolder.MODE_DATAFILE) {
			try {
				if      (arg.equals("F")) params.setAllIterationDataFlag(false);
				else if (arg.equals("T")) params.setAllIterationDataFlag(true);
				else throw new Exception();		 
			} catch (Exception ex) {
				transactError("I", arg);
			}
		}
		else {
			printInvalidModeMessage("I", params.getMode());
		}
	}
	/**********************
	 * コンソールに表示する入力エラーメッセージの生成
	 **********************/
	
	private void transactError(String optionChar, String arg) {
		// getOption must find optionChar in options. The description is appended right after the
		// closing quote of the echoed argument.
		String message = "ERROR Invalid parameter : \"-" + optionChar + " " + arg + "\"" + this.options.getOption(optionChar).getDescription();
		System.err.println(message);
		helpFormatter.printHelp("blastScope", options,true);
		// The process always exits here, so callers never continue after a call to transactError.
		// For this reason their catch blocks need no return.
		System.exit(1);
	}
	
	/**********************
	 * コンソールに表示する、無効なオプション指定に関する警告の生成
	 **********************/
	public void printInvalidModeMessage(String optionChar, int mode) {
		// mode must be 0 to 4 to index modeNames. Values stored through parseModeOption always
		// fall in that range.
		String modeName = modeNames[mode];
		String message = "NOTICE Invalid option : \"-" + optionChar + "\"  This option is invalid in " + modeName + ".";
		// This prints to standard output, not standard error, and does not exit, so parsing goes
		// on with the option left unset.
		System.out.println(message);
	}

	
	
}
