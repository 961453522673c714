// Stand-in for a Play services OAuth scope that GoogleApiClient.Builder takes.
package com.google.android.gms.common.api;

public class Scope {
}
