package app.recycle.model;

import app.common.network.BooleanResponse;

/**
 * @see RecycleApi#deleteFiles(ResultCallback, String, String, String)
 */
public class DeleteResult extends BooleanResponse {
}
