// Stand-in for a Play services API that GoogleApiClient.Builder takes.
package com.google.android.gms.common.api;

public class Api {
}
