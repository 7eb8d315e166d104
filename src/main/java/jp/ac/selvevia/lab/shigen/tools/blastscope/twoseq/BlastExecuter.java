/*
 * Builds a BLAST XML report from a query and a target GenBank-format file by running external
 * programs. makeBlastXml writes each input out as a FASTA file, formats the target FASTA file as a
 * database with formatdb, and then runs blastall with the query against it. formatdb must finish
 * before blastall reads the database, and both calls block until their process exits. When
 * blastall cannot be started or exits with a non-zero code, the JVM is stopped with
 * System.exit(1).
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.twoseq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.ac.selvevia.lab.shigen.tools.blastscope.ParameterHolder;
import jp.ac.selvevia.lab.shigen.tools.blastscope.util.BlastCommon;
import jp.ac.selvevia.lab.shigen.tools.ffparser.Parser;
import jp.ac.selvevia.lab.shigen.tools.ffparser.bean.OrfData;

import org.biojava.bio.BioException;

/**
 * TO DO
 * 同一管理下で2つ以上のblastscope を実行した場合、
 * フォルダに同じ名前の配列ファイルがあると、ffn, xml の名前が重複する。
 */

public class BlastExecuter {
	public BlastExecuter() {}
	
	public String makeBlastXml(ParameterHolder params) throws BioException, IOException{
		
		// The query is written as FASTA but never formatted; only the target becomes a database.
		String queryFastaFile = this.makeFastaFile(params.getQueryGbkFile());
		
		String targetFastaFile = this.makeFastaFile(params.getTargetGbkFile());
		
		this.execFormatdb(targetFastaFile);
		String xmlFileName = this.execBlastall(queryFastaFile, targetFastaFile, params.getBlastArg(), params.isTblastxFlag());
		
		return xmlFileName;
	}
	
	/**
	 * Writes every parsed record as a FASTA entry whose header is the record's note and whose body
	 * is its sequence. The output is named from the input's prefix plus .ffn, overwriting any file
	 * of that name.
	 */
	private String makeFastaFile(String gbkFileName) throws BioException, IOException{
		String fastaFileName = new StringBuffer(String.valueOf(BlastCommon.getFileNamePrefix(gbkFileName))).append(".ffn").toString();
		
		OrfData[] orfData = Parser.parseInputFile(gbkFileName, 3, null, 0, null);
		
		// The writer uses the platform default charset.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fastaFileName)));
		for(int i = 0; i < orfData.length; i++) {
			bw.write(new StringBuffer(">").append(orfData[i].getNote()).append("\n").toString());
			bw.write(orfData[i].getSequence());
			bw.write("\n");
		}
		bw.close();
		
		return fastaFileName;
	}
	
	
	/**
	 * Blocks until formatdb exits; -p F tells formatdb the input is nucleotide. Its exit code is
	 * not checked, and an interrupt prints the trace and returns normally.
	 */
	public void execFormatdb(String targetFastaFile){
		String command = new StringBuffer("formatdb -i ").append(targetFastaFile).append(" -p F").toString();
		Runtime runtime = Runtime.getRuntime();
		Process process;
		try {
			process = runtime.exec(command);
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	public String execBlastall(String queryFastaFile, String targetFastaFile, String blastArg, boolean tblastxFlag){
		// Joins both prefixes, so prefixes q and t give q_t.xml.
		String outputXmlFile = new StringBuffer(String.valueOf(BlastCommon.getFileNamePrefix(queryFastaFile)))
										.append("_")
										.append(BlastCommon.getFileNamePrefix(targetFastaFile))
										.append(".xml")
										.toString();


		Runtime runtime = Runtime.getRuntime();
		Process process;
		
		String program = "";
		// Both programs search a nucleotide database, which matches the -p F passed to formatdb.
		if( tblastxFlag ){
			program = "tblastx";
		} else {
			program = "blastn";
		}

		
		// -m 7 makes blastall write XML. Runtime.exec(String) splits the command on whitespace, so
		// the file names must contain no spaces. blastArg goes last, so its flags follow the fixed
		// ones.
		String command = new StringBuffer("blastall -p ")
								.append(program)
								.append(" -m 7 -i ")
								.append(queryFastaFile)
								.append(" -d ")
								.append(targetFastaFile)
								.append(" -o ")
								.append(outputXmlFile)
								.append(" ")
								.append(blastArg)
								.toString();
		
		System.out.println(new StringBuffer("BLAST command : ").append(command).toString());
		
		try {
			process = runtime.exec(command);
			process.waitFor();
			// On a non-zero exit, stderr is echoed and the whole program ends, as it does when
			// blastall cannot be started.
			if(process.exitValue() != 0 ){
				System.err.println("BLASTプログラムでエラーが発生しました。");
				String line;
				BufferedReader out = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				while((line = out.readLine()) != null){
					System.err.println(line);
				}
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		
		return outputXmlFile;
		
	}
	
}
