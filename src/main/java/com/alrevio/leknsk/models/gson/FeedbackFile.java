package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A photo attached to a feedback request: its file name and its JPEG bytes in Base64. */
public class FeedbackFile implements Serializable {

    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("file_base64")
    @Expose
    private String fileBase64;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }
}
