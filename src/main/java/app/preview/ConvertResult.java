/*
 * Response of the document conversion call; PreviewDownloader reads its boolean data.
 */
package app.preview;

import app.common.network.BooleanResponse;

public class ConvertResult extends BooleanResponse {
}
