/*
 * An ad entry that only inherits the string id from Weight.AdsWeight.
 */
package com.calvolio.ad.json;

public class AdInfo extends Weight.AdsWeight {
}
