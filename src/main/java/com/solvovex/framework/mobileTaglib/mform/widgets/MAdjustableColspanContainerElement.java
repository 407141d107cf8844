/*
 * Subclass of MAdjustableColspanElement that adds only a serialVersionUID, so containers such as
 * MButtonsTagImpl inherit colspan, nextTagFollowed and their JSON output unchanged.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

public class MAdjustableColspanContainerElement extends MAdjustableColspanElement
{	
	private static final long serialVersionUID = 1L;
}
