package com.a8.csdk.http;

import com.a8.csdk.model.CsdkPayInfoData;
import com.google.gson.reflect.TypeToken;

/**
 * Type token for pay info
 * 
 * 
 */
final class PayInfoTypeToken extends TypeToken<CsdkPayInfoData> {

}
