package com.qihoo.cloudisk.function.account.enterprise;

import app.cloud.disk.sdk.net.request.ApiRequester;

/**
 * Cookie source of the enterprise-scoped clients (pay, free trial): the signed-in user's qid, eid
 * and token, as ApiRequester builds them.
 */
public class CookieHeaderProvider extends ApiRequester {
}
