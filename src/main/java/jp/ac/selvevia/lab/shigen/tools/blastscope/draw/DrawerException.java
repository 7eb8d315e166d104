/*
 * Checked exception that carries no message or cause, for failures in drawing code.
 */
package jp.ac.selvevia.lab.shigen.tools.blastscope.draw;

public class DrawerException extends Exception {
	public DrawerException() {
		super();
	}

}
