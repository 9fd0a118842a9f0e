/* Stand-in for the Facebook SDK's Graph API response (written from this project's callers). */
package com.facebook;

public class GraphResponse {
	GraphResponse() {
	}
}
