/*
 * Holds AdsWeight, the base type whose only field is a string id.
 */
package com.calvolio.ad.json;

public class Weight {

	public static class AdsWeight {
		public String id;
	}
}
