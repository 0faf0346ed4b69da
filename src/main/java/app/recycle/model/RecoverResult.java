package app.recycle.model;

import app.common.network.BooleanResponse;

/**
 * @see RecycleApi#recoverFiles(ResultCallback, String, String, String)
 */
public class RecoverResult extends BooleanResponse {
}
