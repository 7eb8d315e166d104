/*
 * Maps the tool's command-line options to blastall flags. addBlastOptions registers ten
 * single-letter options that each take a value. makeBlastArgs turns each option present in a
 * parsed CommandLine into a flag and value pair. The letters in both methods must stay in step,
 * since one method only reads the letters the other registered.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class BlastParameterHandler {
	/**
	 * Adds the options to the given Options object and returns that same object. Each has an empty
	 * description, and its arg name serves as help text naming the blastall flag; W is the one
	 * option given an empty arg name.
	 */
	public static Options addBlastOptions(Options opts){
		Option blastEValueOption = new Option("e", true, "");
		blastEValueOption.setArgName("\"-e\" option for blastn");
		opts.addOption(blastEValueOption);

		// Registered as lower-case f, but makeBlastArgs writes it as blastall's -F.
		Option blastFilterQSeqOption = new Option("f", true, "");
		blastFilterQSeqOption.setArgName("\"-F\" option for blastn");
		opts.addOption(blastFilterQSeqOption);

		Option blastCostToOpenGapOption = new Option("G", true, "");
		blastCostToOpenGapOption.setArgName("\"-G\" option for blastn");
		opts.addOption(blastCostToOpenGapOption);

		Option blastCostToExtendAGapOption = new Option("E", true, "");
		blastCostToExtendAGapOption.setArgName("\"-E\" option for blastn");
		opts.addOption(blastCostToExtendAGapOption);

		Option blastXDropoffValueOption = new Option("X", true, "");
		blastXDropoffValueOption.setArgName("\"-X\" option for blastn");
		opts.addOption(blastXDropoffValueOption);

		Option blastPenaltyForNtMismatchOption = new Option("P", true, "");
		blastPenaltyForNtMismatchOption.setArgName("\"-q\" option for blastn");
		opts.addOption(blastPenaltyForNtMismatchOption);

		Option blastRewardForANtMatchOption = new Option("R", true, "");
		blastRewardForANtMatchOption.setArgName("\"-r\" option for blastn");
		opts.addOption(blastRewardForANtMatchOption);

		Option blastNumberOfProssessorsOption = new Option("A", true, "");
		blastNumberOfProssessorsOption.setArgName("\"-a\" option for blastn");
		opts.addOption(blastNumberOfProssessorsOption);

		Option blastMatrixOption = new Option("M", true, "");
		blastMatrixOption.setArgName("\"-M\" option for blastn");
		opts.addOption(blastMatrixOption);

		Option blastWordSizeOption = new Option("W", true, "");
		blastWordSizeOption.setArgName("");
		opts.addOption(blastWordSizeOption);

		return opts;
	}

	/**
	 * Builds the blastall argument string from the parsed options.
	 * Some options are renamed on the way (P -> -q, R -> -r, A -> -a).
	 */
	public static String makeBlastArgs(CommandLine cmd){
		// Present options are appended in this fixed order whatever their order on the command
		// line, each followed by a space. For example, e=1e-5 and W=11 give "-e 1e-5 -W 11 ". With
		// no options the result is an empty string. Values are copied as given, without checks or
		// quoting.
		StringBuffer arg = new StringBuffer();

		if( cmd.hasOption("e")){
			arg.append(new StringBuffer("-e ").append(cmd.getOptionValue("e")).append(" ").toString());
		}
		if( cmd.hasOption("f")){
			arg.append(new StringBuffer("-F ").append(cmd.getOptionValue("f")).append(" ").toString());
		}
		if( cmd.hasOption("G")){
			arg.append(new StringBuffer("-G ").append(cmd.getOptionValue("G")).append(" ").toString());
		}
		if( cmd.hasOption("E")){
			arg.append(new StringBuffer("-E ").append(cmd.getOptionValue("E")).append(" ").toString());
		}
		if( cmd.hasOption("X")){
			arg.append(new StringBuffer("-X ").append(cmd.getOptionValue("X")).append(" ").toString());
		}
		if( cmd.hasOption("P")){
			arg.append(new StringBuffer("-q ").append(cmd.getOptionValue("P")).append(" ").toString());
		}
		if( cmd.hasOption("R")){
			arg.append(new StringBuffer("-r ").append(cmd.getOptionValue("R")).append(" ").toString());
		}
		if( cmd.hasOption("A")){
			arg.append(new StringBuffer("-a ").append(cmd.getOptionValue("A")).append(" ").toString());
		}
		if( cmd.hasOption("M")){
			arg.append(new StringBuffer("-M ").append(cmd.getOptionValue("M")).append(" ").toString());
		}
		if( cmd.hasOption("W")){
			arg.append(new StringBuffer("-W ").append(cmd.getOptionValue("W")).append(" ").toString());
		}
		
		return arg.toString();
	}
}
