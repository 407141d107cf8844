/*
 * Checked exception that carries only a message string.
 */
package cn.com.solvovex.bacchus.modules.exception;

public class BacchusException extends Exception {
	public BacchusException(String msg) {
		super(msg);
	}
}
