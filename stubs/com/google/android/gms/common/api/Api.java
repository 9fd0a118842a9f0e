/* Stand-in for Google Play services' API key type (written from this project's callers). */
package com.google.android.gms.common.api;

public final class Api<O> {
}
