package com.a8.csdk.http;

import com.a8.csdk.model.CsdkUsersActionData;
import com.google.gson.reflect.TypeToken;

/**
 * Type token for action
 * 
 * 
 */
final class UsersActionTypeToken extends TypeToken<CsdkUsersActionData> {

}
