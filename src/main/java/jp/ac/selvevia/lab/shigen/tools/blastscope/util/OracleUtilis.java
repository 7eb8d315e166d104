/*
 * Looks up a resource link for an accession number. Each call loads the Oracle thin driver, opens
 * a connection and runs one parameterised query that compares the accession with a value extracted
 * from an XML column. It returns the LINK of the first row found. A missing driver returns "LOAD
 * FAILED", while no match or any query error returns the literal "NULL".
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class OracleUtilis {
	public String getLinkByAcc(String acc){
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet rst = null;
		String result = "NULL";
		
		try{
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch(ClassNotFoundException ce) {
		    ce.printStackTrace();
		    return "LOAD FAILED";
		}
		try	{
	        con = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:brw","appuser","PASSWORD");
	        smt = con.prepareStatement(
	        	"select r.LINK from RESOURCES r, CATEGORY c " + 
			    "WHERE r.organism_id = c.organism_id and r.category_id = c.category_id and c.db_flg = 1 " +
			    "and r.RESOURCE_PROPERTIES.extract('//Feature/en[@key=\"AccNo\"]/text()').getStringVal() = ?");
	        smt.setString(1, acc);
	        rst = smt.executeQuery();
	        // Only the first row is read, and the query has no ORDER BY, so which row comes first
	        // when several match is not fixed.
	        if (rst.next()) {
	            result = rst.getString("LINK");
	        }

		} catch (Exception e) {
	        e.printStackTrace();
		} finally {
			try {
				if (rst != null) rst.close();
				if (smt != null) smt.close();
				if (con != null) con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return result;
	}
}
