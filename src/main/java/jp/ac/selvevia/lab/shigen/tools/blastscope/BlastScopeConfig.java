/*
 * Keeps the program's settings in one shared Properties object read from blastscope.properties.
 * The two getters load it on first use, exit the process if loading fails, and turn a missing key
 * into an empty string or zero.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope;

import java.io.InputStream;
import java.util.Properties;

/**
 * Blast解析プログラム設定情報
 */
public class BlastScopeConfig {

	/**
	 * Null until the first load. After a failed load it stays an empty, non-null set, because it
	 * is replaced before load runs.
	 */
	private static Properties param;

	//設定ファイルから指定した設定値を取得します
	public static String getValueString(String key){

		String value = "";
		if(param == null) {
    		try {
                 loadConfig();
            }
            catch (Exception ex) {
                System.err.println("Properties parameter error");
                System.exit(1);
            }
        }

        try{
            value = param.getProperty(key);
            // A missing key yields "" rather than null, so callers can call methods on the result.
            if(value == null)value = "";
            else if(value.equals(""))value = "";
        }
        catch(Exception  exc ){
			System.out.println("Properties parameter error : " + key );
			value = "";
		}
		return value;
    }

	//設定ファイルから指定した設定値を取得します
	public static int getValueInt(String key){

		if(param == null) {
			try {
				loadConfig();
			}
			catch (Exception ex) {
				System.err.println("Properties parameter error");
				System.exit(1);
			}
		}

		// Stays 0 for a missing key and for a value Integer.parseInt rejects, which is also
		// reported on stderr; e.g. "12" gives 12, "abc" gives 0.
		int valueInt = 0;
		try{
			String valueString = getValueString(key);
			if(!valueString.equals("")){
				valueInt = Integer.parseInt(valueString);
			}
		}
		catch(Exception  exc ){
			System.err.println("Properties parameter error : " + key );
		}
		return valueInt;

	}

	//設定ファイルを読み込みます
	public static void loadConfig() throws Exception {

		// Read from the classpath beside the BlastScope class; failures are printed here and
		// rethrown.
		String configFile = "blastscope.properties";
		// The relative name resolves against the BlastScope class's package on the classpath. A
		// missing file gives a null stream, which load rejects, so it is reported and rethrown
		// like a read error.
		try (InputStream in = Class.forName("jp.ac.selvevia.lab.shigen.tools.blastscope.BlastScope").getResourceAsStream(configFile)) {
			param = new java.util.Properties();
			param.load(in);
		}
		catch (Exception e) {
			System.out.println("Can't load config file:"+configFile);
			e.printStackTrace();
			throw e;
		}
	}
}
