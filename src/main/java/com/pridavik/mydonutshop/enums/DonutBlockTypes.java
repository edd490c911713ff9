/*
 * Enumerates three block categories, each with a fixed integer id that getId returns; getType
 * returns null for every constant.
 */
package com.pridavik.mydonutshop.enums;

import com.cyteRa.actions.Identifiable;

public enum DonutBlockTypes implements Identifiable<DonutBlockTypes>{
	FREE(555),
	FILLINGS(0),
	DECORATIONS(1);
	
	private final int id;
	
	DonutBlockTypes(int id){
		this.id = id;
	}
	@Override
	public DonutBlockTypes getType() {
		return null;
	}

	@Override
	public int getId() {
		return id;
	}
		
}
