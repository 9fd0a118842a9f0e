/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * RequestMethod, the HTTP methods the project uses.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
	GET, POST
}
