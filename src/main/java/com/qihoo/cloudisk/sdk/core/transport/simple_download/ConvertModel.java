/*
 * Response model for the document-convert request; PreviewDownloader reads its boolean data as the
 * conversion result and its errno through checkResponse.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

import com.qihoo.cloudisk.sdk.net.model.BooleanModel;

public class ConvertModel extends BooleanModel {
}
