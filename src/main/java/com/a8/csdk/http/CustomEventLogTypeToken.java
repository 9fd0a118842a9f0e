package com.a8.csdk.http;

import com.a8.csdk.model.CsdkCustomEventLog;
import com.google.gson.reflect.TypeToken;

/**
 * Type token for custom event log
 * 
 * 
 */
final class CustomEventLogTypeToken extends TypeToken<CsdkCustomEventLog> {

}
