/*
 * Request carrying an UploadFileList body, built into params by a FileUploadParamsBuilder instead
 * of the JSON builder.
 */
package com.lanravio.rose.api.request;

import com.lanravio.rose.api.FileUploadParamsBuilder;

import org.fans.http.frame.ParamsBuilder;

public class RequestForUpload extends Request {

    public RequestForUpload(RequestHeader header, UploadFileList requestBody) {
        super(header, requestBody);
    }

    /**
     * Throws ClassCastException if setRequestBody has since stored another body type.
     */
    @Override
    public UploadFileList getRequestBody() {
        return (UploadFileList) super.getRequestBody();
    }

    @Override
    public ParamsBuilder getParamsBuilder() {
        return new FileUploadParamsBuilder(this);
    }

}
