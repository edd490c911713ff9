/*
 * Abstract class with no fields or methods.
 */
package com.cyteRa.core;

public abstract class Base { 
	
}
