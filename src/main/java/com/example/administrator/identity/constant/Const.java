/*
 * Shared constants: the endpoint URLs for the app's server requests, all on one host, plus the
 * fixed client type, client id and terminal values that ResultActivity sends with each
 * verification request.
 */
package com.example.administrator.identity.constant;

public class Const {

    public static final String APP_URL_ACTIVED="http://www.identity-service.example/application/actived";
    public static final String APP_URL_SAVE_SIGN="http://www.identity-service.example/application/saveSign";
    public static final String APP_URL_GET_GROUP="http://www.identity-service.example/application/getGroup";
    public static final String APP_URL_CHANGE_PSWD="http://www.identity-service.example/user/update";
    public static final String APP_URL_LOGIN="http://www.identity-service.example/app/login";
    public static final String APP_URL_USER_RESET="http://www.identity-service.example/user/reset";
    public static final String APP_URL_APPLICATION_LIST="http://www.identity-service.example/app/applicationList";
    public static final String APP_URL_APPLICATION_DETAIL="http://www.identity-service.example/application/appDetail";
    public static final String APP_URL_VERSION="http://www.identity-service.example/app/version";
    /**
     * These three values are sent unchanged as the "clienttype", "clientid" and "terminal" form
     * parameters; nothing is read from the device.
     */
    public static final String CLIENT_TYPE="1";
    public static final String CLIENT_ID="1111";
    public static final String TERMINAL="APP认证";
}
